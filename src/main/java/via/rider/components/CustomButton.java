/*
 * A button that applies a typeface named by the first CustomFontView attribute, falling back to
 * the typeface_thin string resource when that attribute is missing or empty.
 */
package via.rider.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import dc.micro_transit.R;

import via.rider.ViaStyleables;
import via.rider.util.TypefaceUtils;

public class CustomButton extends AppCompatButton {

    public CustomButton(Context context) {
        this(context, null);
    }

    public CustomButton(Context context, AttributeSet attrs) {
        // Passing buttonStyle as the default style attribute keeps the platform button styling for
        // views created in code or from XML.
        this(context, attrs, android.R.attr.buttonStyle);
    }

    public CustomButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        String customTypeface = null;
        if (attrs != null) {
            TypedArray config = getContext().obtainStyledAttributes(attrs, ViaStyleables.CustomFontView);
            customTypeface = (String) config.getText(0);
            config.recycle();
        }

        if (TextUtils.isEmpty(customTypeface)) {
            customTypeface = context.getString(R.string.typeface_thin);
        }

        applyTypeface(customTypeface);

    }


    public void applyTypeface(String type) {
        // Skipped in the layout editor's edit mode and for a null name; other names go to
        // TypefaceUtils.
        if (type == null || isInEditMode()) {
            return;
        }
        TypefaceUtils.applyTypeface(this.getContext(), type, this);
    }
}
