package via.rider.util;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import dc.micro_transit.R;

public class RtlUtils {

    /**
     * Use this method to code types dependent on direction.
     * Returns onLtr by default unless rtl is enabled and direction is rtl
     */
    public static <Type> Type chooseByDirection(Context context, RtlChoice<Type> choice) {
        Context appContext = context.getApplicationContext();
        Resources resources = appContext.getResources();
        int direction = resources.getConfiguration().getLayoutDirection();

        // Right-to-left layout is chosen only when the resource flag turns it on; otherwise the
        // system RTL direction is ignored.
        if (resources.getBoolean(R.bool.bool_rtl_enabled) && direction == View.LAYOUT_DIRECTION_RTL) {
            return choice.onRtl();
        } else {
            return choice.onLtr();
        }
    }

    /**
     * True when right-to-left is enabled and the layout direction is right-to-left.
     */
    public static boolean isRtl(Context context) {
        return chooseByDirection(context, new RtlChoice<Boolean>() {
            @Override
            public Boolean onRtl() {
                return true;
            }

            @Override
            public Boolean onLtr() {
                return false;
            }
        });
    }


    public interface RtlChoice<Type> {
        Type onRtl();
        Type onLtr();
    }

}
