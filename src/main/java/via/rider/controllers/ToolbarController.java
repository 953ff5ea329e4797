package via.rider.controllers;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import via.rider.components.ToolbarView;
import via.rider.frontend.account.WavSettings;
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

    public ToolbarController(@NonNull ToolbarView view) {
        this.view = view;
    }

    public ToolbarView getView() {
        return view;
    }

    // ---- sizes and views

    public int getToolbarHeight() {
        return view.getHeight();
    }

    /**
     * The height the toolbar covers at the top of the map.
     */
    public int getTopHeight() {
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

    // ---- menu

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
        view.getWavButton().setOnClickListener(listener);
    }

    // ---- state

    public void setMapReady(boolean mapReady) {
        this.mapReady = mapReady;
    }

    public boolean isMapReady() {
        return mapReady;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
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
