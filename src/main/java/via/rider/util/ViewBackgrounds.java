package via.rider.util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.util.TypedValue;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import via.rider.infra.R;

public class ViewBackgrounds {

    /**
     * Creates a ripple drawable with the given background and ripple color and returns the ripple drawable to use.
     * @param context           A given context
     * @param rippleRes           The ripple color resource
     * @param backgroundColorRes - The background color used behind the ripple effect.
     * @return                  The ripple drawable
     */
    public static Drawable rippleBackground(Context context, @ColorRes int rippleRes, @ColorRes int backgroundColorRes) {
        ColorStateList rippleColor = ContextCompat.getColorStateList(context, rippleRes);

        ColorDrawable background = new ColorDrawable(ContextCompat.getColor(context, backgroundColorRes));

        // With a null mask, the ripple is clipped to the background layer's bounds.
        return new RippleDrawable(rippleColor, background, null);
    }

    @DrawableRes
    public static int selectableItemBackgroundRes(Context context) {
        TypedValue outValue = new TypedValue();
        // Theme references are resolved; if the theme does not define the attribute, resourceId
        // stays 0.
        context.getTheme().resolveAttribute(R.attr.selectableItemBackground, outValue, true);
        return outValue.resourceId;
    }

    public static Bitmap drawableToBitmap(@DrawableRes int drawableRes, @ColorInt Integer tint, Context context) {
        Drawable drawable = ContextCompat.getDrawable(context, drawableRes);

        if (tint != null) {
            // Wrapping and mutating first keeps the tint off other users of the same drawable
            // resource. A null tint draws the drawable as-is.
            drawable = DrawableCompat.wrap(drawable).mutate();
            DrawableCompat.setTint(drawable, tint);
        }
        Canvas canvas = new Canvas();
        // The bitmap takes the drawable's intrinsic size. Drawables that report no intrinsic size
        // (-1) cannot be rendered this way.
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        canvas.setBitmap(bitmap);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawable.draw(canvas);

        return bitmap;
    }
}
