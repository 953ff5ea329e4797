package via.rider.components.lottie;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.io.InputStream;

import via.rider.ViaRiderApplication;

/**
 * Finds a Lottie animation file among the application's assets; {@link #getAnimation()} is the
 * name to hand to a LottieAnimationView.
 */
public class LottieDownloader {

    @NonNull
    private final String fileName;

    public LottieDownloader(@NonNull String fileName) {
        this.fileName = fileName;
    }

    /**
     * Whether the animation file can be read.
     */
    public boolean isAvailable() {
        // Reads only the bundled assets. The stream is opened just to test that the file exists
        // and is closed at once; a missing file throws IOException and gives false.
        try (InputStream ignored = ViaRiderApplication.getInstance().getAssets().open(fileName)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    @NonNull
    public String getAnimation() {
        // Exactly the name given to the constructor.
        return fileName;
    }
}
