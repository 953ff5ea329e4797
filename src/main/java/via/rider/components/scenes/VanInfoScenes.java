package via.rider.components.scenes;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.transition.Scene;

import dc.micro_transit.R;

/**
 * The two layouts of the van info area of the accepted-ride card: the primary one with the van
 * icon large, the secondary one (shown while the QR scan is open) with a compact row.
 */
public final class VanInfoScenes {

    /**
     * Not instantiable; it only holds the scene classes.
     */
    private VanInfoScenes() {
    }

    /**
     * A scene built from an inflated layout, so its views keep their content while the other
     * scene is shown.
     */
    public abstract static class VanInfoScene {
        private final Scene scene;
        private final TextView viaNumberView;
        private final TextView viaCleView;
        private final TextView vanIdentifierView;
        private final ImageView vanIconView;

        VanInfoScene(ViewGroup sceneRoot, @LayoutRes int layoutId) {
            // Inflated against sceneRoot for its layout params but not attached; the Scene adds it
            // when entered.
            View layout = LayoutInflater.from(sceneRoot.getContext()).inflate(layoutId, sceneRoot, false);
            scene = new Scene(sceneRoot, layout);
            // Views are looked up once, so the getters return the same instances across scene
            // switches and text set on them stays. findViewById gives null for an ID the layout
            // lacks.
            viaNumberView = layout.findViewById(R.id.tvViaNumber);
            viaCleView = layout.findViewById(R.id.tvViaCle);
            vanIdentifierView = layout.findViewById(R.id.tvVanIdentifier);
            vanIconView = layout.findViewById(R.id.ivVanIcon);
        }

        public Scene getScene() {
            return scene;
        }

        public TextView getViaNumberView() {
            return viaNumberView;
        }

        public TextView getViaCleView() {
            return viaCleView;
        }

        public TextView getVanIdentifierView() {
            return vanIdentifierView;
        }

        public ImageView getVanIconView() {
            return vanIconView;
        }
    }

    public static class PrimaryScene extends VanInfoScene {
        public PrimaryScene(ViewGroup sceneRoot) {
            super(sceneRoot, R.layout.scene_van_info_primary);
        }
    }

    public static class SecondaryScene extends VanInfoScene {
        public SecondaryScene(ViewGroup sceneRoot) {
            super(sceneRoot, R.layout.scene_van_info_secondary);
        }
    }
}
