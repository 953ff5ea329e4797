/*
 * Loads an image through Glide for an ImageView and routes both outcomes to a caller-supplied
 * callback instead of letting Glide finish the request itself.
 */
package via.rider.util;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

public class ImageLoader {

    /**
     * Called on whichever outcome Glide reports; exactly one method runs per load.
     */
    public interface ImageLoadCallback {
        void onSuccess(Drawable result);

        void onError(Exception e);
    }

    /**
     * Loads the image at the URL and hands it to the callback, which sets it on the view itself.
     */
    public static void load(@Nullable String imageUrl, ImageView imageView, ImageLoadCallback callback) {
        Glide.with(imageView.getContext())
                .load(imageUrl)
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        callback.onError(e);
                        // Returning true marks the failure as handled, so Glide does not apply its
                        // own error handling to the view.
                        return true;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target,
                                                   boolean isFromMemoryCache, boolean isFirstResource) {
                        callback.onSuccess(resource);
                        // Returning true also stops Glide from setting the drawable on imageView;
                        // the image appears only if onSuccess puts it there.
                        return true;
                    }
                })
                .into(imageView);
    }
}
