package via.rider.controllers;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import via.rider.components.CustomButton;
import via.rider.components.timepicker.timeslots.RideSchedule;
import via.rider.eventbus.event.RideStage;
import via.rider.frontend.ride.model.RideProposal;
import via.rider.frontend.ride.model.RideSupplier;

/**
 * The booking buttons at the bottom of the map screen: "set pickup", "set drop-off" and "confirm
 * proposal", with the toolbar's action button and the accepted ride's two action views. Keeps
 * which step of the booking the screen is in and which button is selected.
 */
public class ProposalButtonsController {

    /**
     * The booking step the map is in.
     */
    public enum Mode {
        PICKUP, DROPOFF, ACCEPTING_PROPOSAL
    }

    /**
     * Which of the two address buttons leads.
     */
    public enum ButtonMode {
        PICKUP, DROPOFF
    }

    /**
     * What the buttons show.
     */
    public enum ButtonState {
        NO_BUTTON, PICKUP, DROPOFF, ACCEPTING_PROPOSAL
    }

    /**
     * One of the address buttons.
     */
    public enum ButtonType {
        PICKUP, DROPOFF
    }

    /**
     * The state of the button row as a whole.
     */
    public enum ButtonsState {
        PICKUP, DROPOFF, PROPOSAL, HIDDEN
    }

    private final CustomButton pickupButton;
    private final CustomButton dropoffButton;
    private final CustomButton confirmButton;
    @Nullable
    private final View actionButton;
    @Nullable
    private final View primaryView;
    @Nullable
    private final View secondaryView;
    @Nullable
    private final ViewGroup container;

    /**
     * These start values match what reset sets in the constructor.
     */
    private Mode mode = Mode.PICKUP;
    private ButtonState buttonState = ButtonState.PICKUP;
    private ButtonType selectedButton = ButtonType.PICKUP;
    private RideStage rideStage = RideStage.PU_DO;
    private ButtonsState buttonsState = ButtonsState.PICKUP;
    @Nullable
    private View progressView;
    @Nullable
    private String pickupAddress;
    @Nullable
    private String dropoffAddress;
    @Nullable
    private RideSchedule schedule;
    @Nullable
    private CharSequence confirmText;
    @Nullable
    private RideSupplier rideSupplier;
    @Nullable
    private RideProposal proposal;

    public ProposalButtonsController(@NonNull CustomButton pickupButton, @NonNull CustomButton dropoffButton,
                                     @NonNull CustomButton confirmButton, @Nullable View actionButton,
                                     @Nullable View primaryView, @Nullable View secondaryView, @Nullable ViewGroup container) {
        this.pickupButton = pickupButton;
        this.dropoffButton = dropoffButton;
        this.confirmButton = confirmButton;
        this.actionButton = actionButton;
        this.primaryView = primaryView;
        this.secondaryView = secondaryView;
        this.container = container;
        // reset makes the views agree with the fields from the start, with the pickup button shown
        // and selected.
        reset();
    }

    // ---- step

    public Mode getMode() {
        return mode;
    }

    /**
     * Moves to a booking step: the pickup step shows the pickup button, the drop-off step the
     * drop-off button, accepting a proposal the confirm button.
     */
    public void setMode(@NonNull Mode mode) {
        this.mode = mode;
        switch (mode) {
            case DROPOFF:
                setButtonState(ButtonState.DROPOFF);
                break;
            case ACCEPTING_PROPOSAL:
                setButtonState(ButtonState.ACCEPTING_PROPOSAL);
                break;
            case PICKUP:
            // Any mode not listed falls to the pickup step.
            default:
                setButtonState(ButtonState.PICKUP);
                break;
        }
    }

    /**
     * true: the pickup step, false: the drop-off step.
     */
    public void setPickupMode(boolean pickup) {
        setMode(pickup ? Mode.PICKUP : Mode.DROPOFF);
    }

    public ButtonsState getState() {
        return buttonsState;
    }

    /**
     * Shows the row for a state; HIDDEN hides the whole row.
     */
    public void setState(@NonNull ButtonsState state) {
        buttonsState = state;
        switch (state) {
            case HIDDEN:
                setVisible(false);
                // The return skips setVisible(true). The button state is kept, so a later state or
                // setVisible(true) shows the same button again.
                return;
            case DROPOFF:
                setButtonState(ButtonState.DROPOFF);
                break;
            case PROPOSAL:
                setButtonState(ButtonState.ACCEPTING_PROPOSAL);
                break;
            case PICKUP:
            default:
                setButtonState(ButtonState.PICKUP);
                break;
        }
        setVisible(true);
    }

    /**
     * The confirm step for this proposal.
     */
    public void showProposal(@Nullable RideProposal proposal) {
        this.proposal = proposal;
        setMode(Mode.ACCEPTING_PROPOSAL);
        // A null proposal still moves to the confirm step.
        setVisible(true);
    }

    /**
     * Back to the proposal after leaving it (e.g. the driver search was cancelled): the buttons
     * answer again.
     */
    public void restoreProposal(@Nullable RideProposal proposal) {
        // Both enabled and clickable are reset, since leaving the proposal may have turned off
        // either.
        setButtonsEnabled(true);
        setButtonsClickable(true);
        showProposal(proposal);
    }

    @Nullable
    public RideProposal getProposal() {
        return proposal;
    }

    @Nullable
    public RideSupplier getRideSupplier() {
        return rideSupplier;
    }

    public void setRideSupplier(@Nullable RideSupplier rideSupplier) {
        this.rideSupplier = rideSupplier;
    }

    public ButtonMode getButtonMode() {
        // Both the drop-off step and accepting a proposal give DROPOFF.
        return mode == Mode.PICKUP ? ButtonMode.PICKUP : ButtonMode.DROPOFF;
    }

    public RideStage getRideStage() {
        return rideStage;
    }

    public void setRideStage(@NonNull RideStage rideStage) {
        this.rideStage = rideStage;
    }

    // ---- buttons

    public ButtonState getButtonState() {
        return buttonState;
    }

    public void setButtonState(@NonNull ButtonState state) {
        this.buttonState = state;
        // At most one of the three buttons shows per state; NO_BUTTON hides all three.
        pickupButton.setVisibility(state == ButtonState.PICKUP ? View.VISIBLE : View.GONE);
        dropoffButton.setVisibility(state == ButtonState.DROPOFF ? View.VISIBLE : View.GONE);
        confirmButton.setVisibility(state == ButtonState.ACCEPTING_PROPOSAL ? View.VISIBLE : View.GONE);
        boolean accepting = state == ButtonState.ACCEPTING_PROPOSAL;
        if (actionButton != null) {
            // The toolbar action shows only in the confirm step, and the two action views are
            // disabled while it does.
            actionButton.setVisibility(accepting ? View.VISIBLE : View.GONE);
        }
        if (primaryView != null) {
            primaryView.setEnabled(!accepting);
        }
        if (secondaryView != null) {
            secondaryView.setEnabled(!accepting);
        }
    }

    /**
     * Draws the buttons again for the current state.
     */
    public void refreshButtons() {
        // This reapplies the per-state visibilities, for example after setVisible(false) without a
        // container set every button to GONE.
        setButtonState(buttonState);
    }

    public ButtonType getSelectedButton() {
        return selectedButton;
    }

    public void setSelectedButton(@NonNull ButtonType type) {
        selectedButton = type;
        pickupButton.setSelected(type == ButtonType.PICKUP);
        dropoffButton.setSelected(type == ButtonType.DROPOFF);
    }

    /**
     * Neither address button selected.
     */
    public void clearSelection() {
        // selectedButton is left as it was, so getSelectedButton still reports the last choice.
        pickupButton.setSelected(false);
        dropoffButton.setSelected(false);
    }

    /**
     * Forgets the pickup and goes back to the pickup step.
     */
    public void clearPickup() {
        pickupAddress = null;
        // The spoken address goes along with the stored one.
        pickupButton.setContentDescription(null);
        setMode(Mode.PICKUP);
        setSelectedButton(ButtonType.PICKUP);
    }

    /**
     * Selects the button and brings it forward.
     */
    public void highlightButton(@NonNull ButtonType type) {
        setSelectedButton(type);
        (type == ButtonType.PICKUP ? pickupButton : dropoffButton).bringToFront();
    }

    public void setButtonsEnabled(boolean enabled) {
        pickupButton.setEnabled(enabled);
        dropoffButton.setEnabled(enabled);
        confirmButton.setEnabled(enabled);
    }

    public void setPickupButtonClickable(boolean clickable) {
        pickupButton.setClickable(clickable);
    }

    public void setButtonsClickable(boolean clickable) {
        pickupButton.setClickable(clickable);
        dropoffButton.setClickable(clickable);
        confirmButton.setClickable(clickable);
    }

    public void setClickable(boolean clickable) {
        setButtonsClickable(clickable);
    }

    /**
     * The buttons answer only while the screen's own controls (not a search or dialog) lead.
     */
    public void enableDialogicControls(boolean enabled) {
        // Only the enabled state changes; clickable is left as set.
        setButtonsEnabled(enabled);
    }

    /**
     * The toolbar's cancel-proposal button.
     */
    public void setCancelEnabled(boolean enabled) {
        if (actionButton != null) {
            actionButton.setEnabled(enabled);
        }
    }

    /**
     * Pickup and drop-off can be set only inside the service area; the confirm button needs both
     * pins on the map.
     */
    public void updateState(boolean inServiceArea, boolean pickupShown, boolean dropoffShown) {
        // This overwrites the enabled states set by setButtonsEnabled and the single-button
        // setters; the last call wins.
        pickupButton.setEnabled(inServiceArea);
        dropoffButton.setEnabled(inServiceArea);
        confirmButton.setEnabled(pickupShown && dropoffShown);
    }

    public void setPickupButtonEnabled(boolean enabled) {
        pickupButton.setEnabled(enabled);
    }

    public boolean isPickupButtonEnabled() {
        return pickupButton.isEnabled();
    }

    public void setDropoffButtonEnabled(boolean enabled) {
        dropoffButton.setEnabled(enabled);
    }

    public void setConfirmButtonEnabled(boolean enabled) {
        confirmButton.setEnabled(enabled);
    }

    // ---- addresses, schedule and banner

    @Nullable
    public String getPickupAddress() {
        return pickupAddress;
    }

    public void setPickupAddress(@Nullable String address) {
        pickupAddress = address;
    }

    @Nullable
    public String getDropoffAddress() {
        return dropoffAddress;
    }

    public void setDropoffAddress(@Nullable String address) {
        dropoffAddress = address;
    }

    /**
     * The pickup button reads out the address.
     */
    public void showPickupAddress(@Nullable String address) {
        setPickupAddress(address);
        pickupButton.setContentDescription(address);
    }

    public void showDropoffAddress(@Nullable String address) {
        setDropoffAddress(address);
        dropoffButton.setContentDescription(address);
    }

    public void hideAddresses() {
        pickupButton.setContentDescription(null);
        dropoffButton.setContentDescription(null);
    }

    /**
     * The confirm button shows the scheduled time instead of its label.
     */
    public void showSchedule(@Nullable RideSchedule schedule) {
        this.schedule = schedule;
        // A null schedule, or one without a time, puts back the confirm label.
        if (schedule == null || schedule.getFormattedTime() == null) {
            hideSchedule();
            return;
        }
        // The label is saved only before the first schedule, so showing a second time does not
        // store the first time as the label.
        if (confirmText == null) {
            confirmText = confirmButton.getText();
        }
        confirmButton.setText(schedule.getFormattedTime());
    }

    public void hideSchedule() {
        schedule = null;
        if (confirmText != null) {
            // The saved label is forgotten once restored, so the next showSchedule saves the label
            // current then.
            confirmButton.setText(confirmText);
            confirmText = null;
        }
    }

    @Nullable
    public RideSchedule getSchedule() {
        return schedule;
    }

    public void setText(@Nullable String text) {
        // Text set while a schedule shows is replaced by the saved label at hideSchedule.
        confirmButton.setText(text);
    }

    public void setIconRes(int iconRes) {
        confirmButton.setCompoundDrawablesRelativeWithIntrinsicBounds(iconRes, 0, 0, 0);
    }

    public void setTextColor(int color) {
        confirmButton.setTextColor(color);
    }

    /**
     * The spinner shown while proposals load; hidden until then.
     */
    public void setProgressView(@Nullable View progressView) {
        this.progressView = progressView;
        // A new spinner is hidden at once.
        setProgressVisible(false);
    }

    public void setProgressVisible(boolean visible) {
        if (progressView != null) {
            progressView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setButtonsVisible(boolean visible) {
        setVisible(visible);
    }

    /**
     * Shows or hides the whole button row.
     */
    public void setVisible(boolean visible) {
        if (container != null) {
            // With a container only the container changes, and each button keeps its own
            // visibility.
            container.setVisibility(visible ? View.VISIBLE : View.GONE);
        } else {
            int visibility = visible ? View.VISIBLE : View.GONE;
            // Without a container, showing the row shows only the button of the current state.
            pickupButton.setVisibility(visible && buttonState == ButtonState.PICKUP ? View.VISIBLE : View.GONE);
            dropoffButton.setVisibility(visible && buttonState == ButtonState.DROPOFF ? View.VISIBLE : View.GONE);
            confirmButton.setVisibility(visible && buttonState == ButtonState.ACCEPTING_PROPOSAL ? visibility : View.GONE);
        }
    }

    /**
     * Back to the first step: the pickup button shown, selected and enabled.
     */
    public void reset() {
        // Mode comes before selection, and setVisible comes last, after setMode has chosen which
        // button shows.
        rideStage = RideStage.PU_DO;
        setButtonsEnabled(true);
        setMode(Mode.PICKUP);
        setSelectedButton(ButtonType.PICKUP);
        setVisible(true);
    }
}
