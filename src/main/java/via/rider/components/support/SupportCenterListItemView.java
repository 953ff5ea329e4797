/*
 * A support center row with an icon and text. It can show an optional top divider and an optional
 * top spacer. When created from XML, its styled attributes set the text, the icon and the
 * visibility of the divider and spacer. When created in code, these come from the public setters.
 * Clicks are sent to an inner container view instead of to this view.
 */
package via.rider.components.support;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import dc.micro_transit.R;

import via.rider.ViaStyleables;
import via.rider.components.CustomTextView;
import via.rider.infra.logging.ViaLogger;

/**
 * A list item view for holding an icon and text.
 */
public class SupportCenterListItemView extends LinearLayout {
    //--------------------------------- Static members ---------------------------------//

    private static final ViaLogger logger = ViaLogger.getLogger(SupportCenterListItemView.class);

    //--------------------------------- View members ---------------------------------//

    private CustomTextView textView;
    /**
     * The icon and text views are the targets of the setters and of the XML attributes.
     */
    private ImageView iconView;
    /**
     * The inner view that receives the click listener in place of this layout.
     */
    private View container;
    /**
     * A spacer above the row. Its visibility is controlled by one XML attribute or by
     * setTopPlaceHolderVisible.
     */
    private View topPlaceholder;
    private View topDivider;

    //--------------------------------- Ctors ---------------------------------//

    public SupportCenterListItemView(Context context){
        // The shorter constructors pass null or 0 down to the four-argument constructor. initView
        // runs exactly once whichever constructor is used.
        this(context, null);
    }

    public SupportCenterListItemView(Context context, AttributeSet attrs){
        this(context, attrs, 0);
    }

    public SupportCenterListItemView(Context context, AttributeSet attrs, int defStyleAttr){
        this(context, attrs, defStyleAttr, 0);
    }

    public SupportCenterListItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes){
        super(context, attrs, defStyleAttr, defStyleRes);
        // initView is given the attrs so that it can apply XML values after inflation.
        initView(context, attrs);
    }

    //--------------------------------- Private methods ---------------------------------//

    /**
     * Initializes the icon and text view according to the given attributes
     */
    private void initView(Context context, AttributeSet attrs){
        // Inflates before reading attributes, because the setters called below need the views
        // found here.
        inflate(context, R.layout.support_center_list_item, this);
        container = findViewById(R.id.llSupportItemContainer);
        topPlaceholder = findViewById(R.id.supportItemTopPlaceholder);
        topDivider = findViewById(R.id.supportItemTopDivider);
        textView = findViewById(R.id.tvSupportItemText);
        iconView = findViewById(R.id.ivSupportItemIcon);

        //Set the support item icon and text from the given attributes
        if(attrs != null){
            // When the view is built in code, attrs is null and this block is skipped. The divider
            // and spacer then keep the visibility set in the layout.
            TypedArray a = context.obtainStyledAttributes(attrs, ViaStyleables.SupportCenterListItem);

            try{
                // Indices are positions in the ViaStyleables.SupportCenterListItem array: 3 is the
                // text, 0 is the icon, 1 is the divider flag and 2 is the spacer flag.
                String text = a.getString(3);
                // A return of 0 means no icon resource was given.
                int icon = a.getResourceId(0, 0);

                //Apply the values if possible
                if(!TextUtils.isEmpty(text)){
                    // Missing or empty text leaves the layout's default text in place.
                    setSupportItemText(text);
                }

                if(icon != 0){
                    // With no icon attribute, the icon from the layout is kept.
                    setSupportItemIcon(icon);
                }

                //Set whether top divider and place holder is visible
                setTopDividerVisible(a.getBoolean(1, false));
                // An absent flag defaults to false, so the spacer is hidden. The divider works the
                // same way.
                setTopPlaceHolderVisible(a.getBoolean(2, false));
            } finally{
                // Placed in finally so the TypedArray is recycled even if one of the setters above
                // throws.
                a.recycle();
            }
        }
    }

    //--------------------------------- Public methods ---------------------------------//

    @Override
    public void setOnClickListener(@Nullable OnClickListener l){
        // Sends the listener to the inner container, so presses on the container trigger it. A
        // null listener clears it on the container.
        container.setOnClickListener(l);
    }

    /**
     * Update the support item icon image
     */
    public void setSupportItemIcon(@DrawableRes int res){
        iconView.setImageResource(res);
    }

    /**
     * Update the support item text
     */
    public void setSupportItemText(@NonNull String text){
        textView.setText(text);
    }


    public void setTagForAutomation(String tag){
        // Only sets this view's tag.
        setTag(tag);
    }

    public void setTopDividerVisible(boolean visible){
        // GONE removes the divider's space as well as hiding it.
        topDivider.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setTopPlaceHolderVisible(boolean visible){
        // GONE removes the spacer's space, so the row moves up.
        topPlaceholder.setVisibility(visible ? VISIBLE : GONE);
    }
}
