package via.rider.util;

import android.widget.ImageView;

import androidx.annotation.DrawableRes;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;

public class GifUtils {

    /**
     * Plays the GIF drawable in the image view, repeating it at most maxLoopCount times.
     */
    public static void setGifBackground(ImageView imageView, @DrawableRes int gifRes, int maxLoopCount) {
        // Glide ties the load to the lifecycle of the image view's context. The target's second
        // argument caps the repetitions.
        Glide.with(imageView.getContext())
                .load(gifRes)
                .into(new GlideDrawableImageViewTarget(imageView, maxLoopCount));
    }
}
