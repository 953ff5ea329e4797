/*
 * Returns a blurred copy of a bitmap and leaves the input unchanged. It runs RenderScript's
 * intrinsic blur from an input allocation into an output allocation of the same type, copies the
 * result back and logs the elapsed milliseconds.
 */
package via.rider.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.SystemClock;

import androidx.renderscript.Allocation;
import androidx.renderscript.Element;
import androidx.renderscript.RenderScript;
import androidx.renderscript.ScriptIntrinsicBlur;

import via.rider.infra.logging.ViaLogger;

public class BitmapBlurUtils {

    private static final ViaLogger logger = ViaLogger.getLogger(BitmapBlurUtils.class);

    public static Bitmap blurBitmap(Context context, Bitmap bitmap, int radius) {
        long startTime = SystemClock.elapsedRealtime();

        // The copy is mutable so that output.copyTo can write the blurred pixels into it.
        Bitmap outputBitmap = bitmap.copy(bitmap.getConfig(), true);
        RenderScript rs = RenderScript.create(context);

        Allocation input = Allocation.createFromBitmap(
                rs, bitmap, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);

        Allocation output = Allocation.createTyped(rs, input.getType());

        // The U8_4 element expects four 8-bit channels per pixel, as in ARGB_8888, and the
        // intrinsic accepts a radius above 0 and up to 25.
        ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        script.setRadius(radius);
        script.setInput(input);
        script.forEach(output);

        output.copyTo(outputBitmap);
        input.destroy();
        output.destroy();
        script.destroy();
        rs.destroy();

        long endTime = SystemClock.elapsedRealtime();

        logger.debug("Blur time " + (endTime - startTime));

        return outputBitmap;
    }

}
