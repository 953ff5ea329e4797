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


    public interface RtlChoice<Type> {
        Type onRtl();
        Type onLtr();
    }

}
