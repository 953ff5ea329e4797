package via.rider.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import via.rider.infra.dialog.BaseDialog;

/**
 * Base of the map's selection popups (a point of interest, a public transport stop): an icon, a
 * title, details and one action button. Subclasses fill the views in populateViews. The action
 * button reports a selection; closing the popup any other way reports that the point was cleared.
 */
public abstract class BaseSelectionDialog extends BaseDialog {

    /**
     * Told whether the rider took the point shown in the popup.
     */
    public interface OnItemSelectedListener {
        void onPoiSelected();

        default void onNothingSelected() {
        }
    }

    /**
     * The popup listener; by default a cleared point counts as nothing selected.
     */
    public interface PoiSelectionListener extends OnItemSelectedListener {
        default void onPoiCleared() {
            onNothingSelected();
        }
    }

    /**
     * An intent for a screen opened from a popup; the anonymous subclass adds its extras in
     * configure, which runs while the intent is built.
     */
    protected abstract static class ActivitySlideLauncher<T extends Activity> extends Intent {
        /**
         * configure runs inside the Intent constructor, so fields the subclass declares with
         * initializers are not yet set when it runs.
         */
        public ActivitySlideLauncher(Context context, Class<?> activityClass) {
            super(context, activityClass);
            configure(this);
        }

        protected abstract void configure(@NonNull Intent intent);
    }

    protected Activity mActivity;
    /**
     * May stay null; both reports are then skipped.
     */
    protected PoiSelectionListener listener;
    /**
     * Never reset, so once the point was taken, a later dismissal of the same instance reports
     * nothing.
     */
    private boolean selected;

    protected ImageView iconView;
    protected ImageView iconImage;
    protected ImageView iconBackgroundView;
    protected TextView titleView;
    protected TextView titleText;
    protected TextView descriptionView;
    protected TextView messageText;
    protected View detailsView;
    protected TextView lineIdText;
    protected TextView stationText;
    protected View footerView;
    protected TextView identifierView;
    protected TextView linkView;
    protected Button actionButton;

    public BaseSelectionDialog(@NonNull Activity activity, int themeResId) {
        super(activity, themeResId);
        this.mActivity = activity;
    }

    /**
     * Fills the views for the point shown.
     */
    public abstract void populateViews();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(dc.micro_transit.R.layout.dialog_base_selection);
        iconView = findViewById(dc.micro_transit.R.id.ivSelectionIcon);
        // Two names for the same view, as with titleText and titleView, and messageText and
        // descriptionView.
        iconImage = iconView;
        iconBackgroundView = findViewById(dc.micro_transit.R.id.ivSelectionIconBg);
        titleView = findViewById(dc.micro_transit.R.id.tvSelectionTitle);
        titleText = titleView;
        descriptionView = findViewById(dc.micro_transit.R.id.tvSelectionDescription);
        messageText = descriptionView;
        detailsView = findViewById(dc.micro_transit.R.id.llSelectionDetails);
        lineIdText = findViewById(dc.micro_transit.R.id.tvSelectionLineId);
        stationText = findViewById(dc.micro_transit.R.id.tvSelectionStation);
        footerView = findViewById(dc.micro_transit.R.id.llSelectionFooter);
        identifierView = findViewById(dc.micro_transit.R.id.tvSelectionIdentifier);
        linkView = findViewById(dc.micro_transit.R.id.tvSelectionLink);
        actionButton = findViewById(dc.micro_transit.R.id.btnSelectionAction);
        // selected must be set before dismiss; otherwise the dismiss listener would also report
        // the point as cleared.
        actionButton.setOnClickListener(v -> {
            selected = true;
            dismiss();
            if (listener != null) {
                listener.onPoiSelected();
            }
        });
        // Runs for every dismissal, including the action button's, so the flag decides which
        // report is sent.
        setOnDismissListener(dialog -> {
            if (!selected && listener != null) {
                listener.onPoiCleared();
            }
        });
        // Runs last so that every view field is set before the subclass fills it.
        populateViews();
    }
}
