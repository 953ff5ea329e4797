package via.rider.components.support;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import dc.micro_transit.R;

import via.rider.components.CustomTextView;
import via.rider.frontend.entity.support.SupportConfig;
import via.rider.infra.interfaces.ActionCallback;

/**
 * A "Get help" button.
 */
public class TripSupportButton extends RelativeLayout {
    /**
     * The current support config
     */
    private SupportConfig supportConfig;
    private CustomTextView helpButtonText;
    private CustomTextView notificationDot;
    private ImageView iconView;
    /**
     * True until the first updateConfig call finishes.
     */
    private boolean firstUpdate = true;

    //--------------------------------------- Ctors ---------------------------------------//

    public TripSupportButton(Context context){
        this(context, null);
    }

    public TripSupportButton(Context context, AttributeSet attrs){
        this(context, attrs, 0);
    }

    public TripSupportButton(Context context, AttributeSet attrs, int defStyleAttr){
        this(context, attrs, defStyleAttr, 0);
    }

    public TripSupportButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes){
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context, attrs);
    }

    //--------------------------------------- Private methods ---------------------------------------//

    private void initView(Context context, AttributeSet attrs){
        inflate(getContext(), R.layout.trip_support_button_layout, this);
        iconView = findViewById(R.id.ivTripSupportIcon);
        helpButtonText = findViewById(R.id.tvTripSupportGetHelpButton);
        notificationDot = findViewById(R.id.tvTripSupportNotificationDot);
    }

    //--------------------------------------- Public methods ---------------------------------------//

    /**
     * Gets the relevant icon string for us in the mParticle event according to the relevant status:
     * online/offline/none
     *
     * @return the relevant icon string
     */
    public String getIconStateForMParticle(){
        // Returns "none" when there is no config, otherwise "online" or "offline" based on the
        // chat icon flag.
        if(supportConfig == null){
            return "none";
        } else if(supportConfig.isShowChatSupportIcon()){
            return "online";
        } else{
            return "offline";
        }
    }

    public void setBadgeCount(int num){
        notificationDot.setText(String.valueOf(num));
    }

    public void setBadgeVisibility(int visible){
        notificationDot.setVisibility(visible);
    }

    /**
     * @param supportConfig The data of the support config so we'll know which config to show
     *                      and how. The header and icon will be selected according to that.
     */
    public void setButtonConfig(@Nullable SupportConfig supportConfig){
        // A null config or an empty help text falls back to the default string. A null config also
        // hides the button and shows the offline icon.
        this.supportConfig = supportConfig;

        //Set the text
        setButtonText(
                supportConfig != null && !TextUtils.isEmpty(supportConfig.getGetHelpText()) ? supportConfig.getGetHelpText() : getResources().getString(R.string.trip_support_get_help_fallback_text));

        //Set the visibility
        setVisibility(supportConfig != null && supportConfig.isShowHelpCenter() ? VISIBLE : GONE);

        //Set the status of the icon
        setIconStatus(supportConfig != null && supportConfig.isShowChatSupportIcon());
    }

    /**
     * Set the custom text of the button.
     */
    public void setButtonText(@NonNull String text){
        helpButtonText.setText(text);
    }

    /**
     * Update the icon resource
     */
    public void setIcon(@DrawableRes int iconRes){
        iconView.setImageResource(iconRes);
    }

    /**
     * Set the icon status
     * @param online True iff the icon should display the online mode
     */
    public void setIconStatus(boolean online){
        if(online){
            // The negative attribute ids clear those states, so exactly one of online and offline
            // is active.
            iconView.setImageState(new int[] {R.attr.state_online, -R.attr.state_offline}, true);
        } else{
            iconView.setImageState(new int[] {-R.attr.state_online, R.attr.state_offline}, true);
        }
    }

    /**
     * Calculates the visible height of this view
     * @param includePadding When true, the bottom padding is subtracted from the height
     * @return The height of this view if it's visible or 0 if this view is hidden
     */
    public int getVisibleHeight(boolean includePadding){
        // Measuring with zero specs gives the natural height, even before layout has run. When
        // includePadding is true, the bottom padding is subtracted: a 120 px height with 16 px
        // padding gives 104.
        if(getVisibility() == VISIBLE){
            measure(0, 0);
            return getMeasuredHeight() - (includePadding ? getPaddingBottom() : 0);
        } else{
            return 0;
        }
    }

    /**
     * Updates the configuration of the support button and return status whether this update was
     * done for the first time (i.e: when this button object was created and it had no config
     * associated with it before)
     *
     * @param newConfig  The new config to update with
     * @param finishCall Called when this operation is done with whether the visibility of this view
     *                   has been changed as a result of this update
     * @return True iff the update was done for the first time
     */
    public boolean updateConfig(@Nullable SupportConfig newConfig, ActionCallback<Boolean> finishCall){
        // The flag is read before it is cleared, so the first call returns true and every later
        // call returns false.
        boolean firstUpdate = this.firstUpdate;

        //Checks whether the visibility of the button is changed after the update
        boolean oldVisibility = getVisibility() == VISIBLE;
        setButtonConfig(newConfig);
        this.firstUpdate = false;
        boolean newVisibility = getVisibility() == VISIBLE;

        //Return how the visibility has changed
        finishCall.call(oldVisibility != newVisibility);

        return firstUpdate;
    }
}
