package via.rider.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.textfield.TextInputLayout;

import via.rider.infra.logging.ViaLogger;

/**
 * TextInputLayout that clears the minimum size of the children of its first child, so the inner
 * frame can shrink to its content.
 */
public class CustomTextInputLayout extends TextInputLayout {

    private static final ViaLogger log = ViaLogger.getLogger(CustomTextInputLayout.class);

    public CustomTextInputLayout(Context context) {
        super(context);
    }

    public CustomTextInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomTextInputLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void clearChildMinimumSize() {
        try {
            // Only a ViewGroup first child is handled, and failures are logged rather than thrown.
            if (getChildCount() > 0 && getChildAt(0) instanceof ViewGroup) {
                View input = getChildAt(0);
                ViewGroup group = ((ViewGroup) input);
                int count = group.getChildCount();
                if (count > 0) {
                    for (int i = 0; i < count; i++) {
                        View v = group.getChildAt(i);
                        v.setMinimumHeight(0);
                        v.setMinimumWidth(0);
                    }
                }

            }
        } catch (Exception e) {
            log.error("Unable to update input layout.", e);
        }
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // Cleared again after each add and after the password toggle changes, since each of
        // these can add or reset children.
        super.addView(child, index, params);
        clearChildMinimumSize();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Not cleared here: TextInputLayout's own measure gives the edit text a minimum height
        // again, so clearing it on every measure asks for a new layout without end.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void setPasswordVisibilityToggleEnabled(boolean enabled) {
        super.setPasswordVisibilityToggleEnabled(enabled);
        clearChildMinimumSize();
    }
}
