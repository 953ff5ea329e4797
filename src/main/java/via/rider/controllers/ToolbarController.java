package via.rider.controllers;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import dc.micro_transit.R;
import via.rider.components.ToolbarView;
import via.rider.eventbus.event.ShowMenuInToolbarEvent;
import via.rider.frontend.account.WavSettings;
import via.rider.frontend.response.AccountResponse;
import via.rider.infra.frontend.error.APIError;
import via.rider.listeners.BottomSheetCallback2;

/**
 * Drives the map screen's toolbar: the menu button and its badge, the wheelchair (WAV) toggle,
 * the in-ride header (it is the in-ride sheet's {@link BottomSheetCallback2} and passes every
 * call on to the {@link ToolbarView}) and a loading state while proposals load.
 */
public class ToolbarController implements BottomSheetCallback2 {

    private final ToolbarView view;
    private boolean loading;
    private boolean mapReady;
    private boolean inRide;
    @Nullable
    private AccountResponse account;
    @Nullable
    private View.OnClickListener primaryClickListener;
    @Nullable
    private View.OnClickListener secondaryClickListener;
    @Nullable
    private View.OnClickListener personaClickListener;

    public ToolbarController(@NonNull ToolbarView view) {
        this.view = view;
    }

    public ToolbarView getView() {
        return view;
    }

    // ---- sizes and views

    public int getToolbarHeight() {
        // This is 0 until the toolbar has been laid out.
        return view.getHeight();
    }

    /**
     * The height the toolbar covers at the top of the map.
     */
    public int getTopHeight() {
        // getBottom includes the view's top offset inside its parent, unlike getHeight. Both are 0
        // before layout.
        return view.getBottom();
    }

    /**
     * The height a proposal card under the toolbar lines up with.
     */
    public int getBottomHeight() {
        return view.getHeightForProposal();
    }

    public ImageView getActionButton() {
        return view.getCancelProposalButton();
    }

    public View getWavView() {
        return view.getWavButton();
    }

    /**
     * The menu icon of the in-ride toolbar.
     */
    @Nullable
    public ImageView getToolbarMenuIcon() {
        // Null when the current layout holds no view with this id.
        return view.findViewById(R.id.ivActionInRideMenuDrawer);
    }

    /**
     * Sets up the profile/persona area (the toolbar's auxiliary view): a tap goes to the persona
     * listener when one is set, else to the primary listener, and to the secondary listener while
     * the area is disabled.
     */
    public void init() {
        View auxView = view.findViewById(R.id.toolbarAuxView);
        if (auxView != null) {
            auxView.setOnClickListener(v -> {
                // Listeners are read at tap time, so setters called after init() still take
                // effect. After release() a tap finds no listener and does nothing.
                View.OnClickListener listener = !v.isEnabled() ? secondaryClickListener
                        : personaClickListener != null ? personaClickListener : primaryClickListener;
                if (listener != null) {
                    listener.onClick(v);
                }
            });
        }
    }

    /**
     * Drops the listeners and the account, so the activity is not held after it is destroyed.
     */
    public void release() {
        // The aux view's click lambda captures this controller, so it is cleared below along with
        // the fields.
        primaryClickListener = null;
        secondaryClickListener = null;
        personaClickListener = null;
        account = null;
        View auxView = view.findViewById(R.id.toolbarAuxView);
        if (auxView != null) {
            auxView.setOnClickListener(null);
        }
    }

    public void setPrimaryClickListener(@Nullable View.OnClickListener listener) {
        primaryClickListener = listener;
    }

    public void setSecondaryClickListener(@Nullable View.OnClickListener listener) {
        secondaryClickListener = listener;
    }

    public void setPersonaClickListener(@Nullable View.OnClickListener listener) {
        personaClickListener = listener;
    }

    // ---- account and profile

    public void setAccount(@Nullable AccountResponse account) {
        this.account = account;
        // A null account keeps whatever WAV info was shown last.
        if (account != null) {
            setWavInfo(account.getWavInfo());
        }
    }

    @Nullable
    public AccountResponse getAccount() {
        return account;
    }

    public boolean hasMultiplePersonas() {
        // A null account, persona holder or list gives false, and so does exactly one persona.
        return account != null && account.getPersonas() != null && account.getPersonas().getPersonas() != null
                && account.getPersonas().getPersonas().size() > 1;
    }

    public void setProfilePaymentEnabled(boolean enabled) {
        View auxView = view.findViewById(R.id.toolbarAuxView);
        if (auxView != null) {
            auxView.setEnabled(enabled);
        }
    }

    /**
     * The profile area is shown unless a ride request is pending, and only when asked for; the
     * toolbar switches to its in-ride look when the ride state changes.
     */
    public void updateProfilePaymentView(boolean hasPendingRideRequest, boolean showProfile, boolean inRide) {
        View auxView = view.findViewById(R.id.toolbarAuxView);
        if (auxView != null) {
            // A pending ride request hides the area even when showProfile is true.
            auxView.setVisibility(showProfile && !hasPendingRideRequest ? View.VISIBLE : View.GONE);
        }
        // setInRideMode animates, so it runs only when the flag flips. The flag starts false, so a
        // first call with false changes nothing.
        if (this.inRide != inRide) {
            this.inRide = inRide;
            setInRideMode(inRide);
        }
    }

    /**
     * The profile could not be loaded: the area is enabled again so the rider can retry.
     */
    public void onProfileError(@Nullable APIError error) {
        // The error is not inspected. Any failure re-enables the area.
        setProfilePaymentEnabled(true);
    }

    /**
     * The WAV change was refused: the toggle goes back to what it showed before the tap.
     */
    public void onWavError(@Nullable APIError error) {
        // This relies on the toggle already showing the tapped state, so inverting it undoes the
        // tap.
        view.setWavButtonState(!view.isWavEnabled());
    }

    /**
     * Disabled, the toolbar takes no touches (while the map overlay is up).
     */
    public void setOverlayEnabled(boolean enabled) {
        view.setEnabled(enabled);
        view.setClickable(enabled);
    }

    // ---- menu

    public void onShowMenuInToolbarEvent(@NonNull ShowMenuInToolbarEvent event) {
        View menuButton = view.findViewById(R.id.rlDrawerMenuButton);
        // Without a menu button in the layout, the event is ignored.
        if (menuButton != null) {
            menuButton.setVisibility(event.isVisible() ? View.VISIBLE : View.GONE);
        }
    }

    public void setMenuClickListener(@Nullable View.OnClickListener listener) {
        view.setOpenMenuClickListener(listener);
    }

    public void setBadgeVisibility(int visibility) {
        view.setToolbarBadgeVisibility(visibility);
    }

    public void setInboxBadgeVisibility(int visibility) {
        view.setToolbarBadgeVisibility(visibility);
    }

    // ---- WAV toggle

    public boolean isWavEnabled() {
        return view.isWavEnabled();
    }

    public void setWavEnabled(boolean enabled) {
        view.setWavButtonState(enabled);
    }

    public void setWavChecked(boolean checked) {
        view.setWavButtonState(checked);
    }

    public void setWavInfo(@Nullable WavSettings wavSettings) {
        view.setWavInfo(wavSettings);
    }

    public void setWavButtonVisible(boolean visible) {
        view.setWavButtonShown(visible);
    }

    public void updateWavButton(boolean show, @Nullable WavSettings wavSettings) {
        view.setWavInfoAndVisibility(show, wavSettings);
    }

    public void setWavClickListener(@Nullable View.OnClickListener listener) {
        // Replaces any listener already set on the WAV button.
        view.getWavButton().setOnClickListener(listener);
    }

    // ---- state

    public void setMapReady(boolean mapReady) {
        // Only stored here. This class itself never reads it.
        this.mapReady = mapReady;
    }

    public boolean isMapReady() {
        return mapReady;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
        // The cancel-proposal button (also returned by getActionButton) cannot be pressed while
        // loading.
        view.getCancelProposalButton().setEnabled(!loading);
    }

    public boolean isLoading() {
        return loading;
    }

    public void showLoading() {
        setLoading(true);
    }

    public void hideLoading() {
        setLoading(false);
    }

    /**
     * The toolbar's in-ride look on or off.
     */
    public void setInRideMode(boolean inRide) {
        view.animateInRideMode(inRide);
    }

    public void setStatusBarColor(@ColorRes int colorRes) {
        view.setStatusBarColor(colorRes);
    }

    // ---- BottomSheetCallback2: passed to the toolbar view

    @Override
    public void setInRideHeaderText(@NonNull String text) {
        view.setInRideHeaderText(text);
    }

    @Override
    public void setInRideSubHeaderText(@NonNull String text) {
        view.setInRideSubHeaderText(text);
    }

    @Override
    public void setInRideViewBackgroundColor(@ColorRes int colorRes) {
        view.setInRideViewBackgroundColor(colorRes);
    }

    @Override
    public void setInRideDoIconVisibility(int visibility) {
        view.setInRideDoIconVisibility(visibility);
    }

    @Override
    public void setInRideMenuIconColor(@ColorRes int colorRes) {
        view.setInRideMenuIconColor(colorRes);
    }

    @Override
    public void setInRideHeaderTextColor(@ColorRes int colorRes) {
        view.setInRideHeaderTextColor(colorRes);
    }

    @Override
    public void setInRideHeaderTextFont(@StringRes int font) {
        view.setInRideHeaderTextFont(font);
    }

    @Override
    public void setInRideSubHeaderTextColor(@ColorRes int colorRes) {
        view.setInRideSubHeaderTextColor(colorRes);
    }

    @Override
    public void setInRideSubHeaderTextFont(@StringRes int font) {
        view.setInRideSubHeaderTextFont(font);
    }

    @Override
    public void onInRideClosed() {
        view.onInRideClosed();
    }

    @Override
    public void onStateChanged(@NonNull View bottomSheet, int newState) {
        view.onStateChanged(bottomSheet, newState);
    }

    @Override
    public void onSlide(@NonNull View bottomSheet, float slideOffset) {
        view.onSlide(bottomSheet, slideOffset);
    }

    @Override
    public int getStateToPerformCloseAction() {
        return view.getStateToPerformCloseAction();
    }
}
