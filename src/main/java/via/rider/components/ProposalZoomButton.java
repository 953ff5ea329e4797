/*
 * Image button that stores the map zoom mode for a proposal screen and shows the icon matching
 * that mode.
 */
package via.rider.components;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;

import dc.micro_transit.R;

import via.rider.model.ZoomType;

public class ProposalZoomButton extends AppCompatImageView {

    /**
     * Starts as ORIGIN_DESTINATION without setting an image, so the icon changes only through
     * setZoomType.
     */
    private ZoomType zoomType = ZoomType.ORIGIN_DESTINATION;

    public ProposalZoomButton(Context context) {
        super(context);
    }

    public ProposalZoomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProposalZoomButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ZoomType getZoomType() {
        return zoomType;
    }

    public void setZoomType(@NonNull ZoomType zoomType) {
        this.zoomType = zoomType;

        // Only these two modes have icons. Any other ZoomType is stored but leaves the current
        // image in place.
        switch (this.zoomType){
            case ORIGIN_DESTINATION:
                setImageResource(R.drawable.ic_focus_map_btn);
                break;
            case ORIGIN_PICKUP:
                setImageResource(R.drawable.ic_focus_map_walking_path);
                break;
        }
    }
}
