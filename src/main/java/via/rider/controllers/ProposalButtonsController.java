package via.rider.controllers;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import via.rider.components.CustomButton;
import via.rider.eventbus.event.RideStage;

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

    private Mode mode = Mode.PICKUP;
    private ButtonState buttonState = ButtonState.PICKUP;
    private ButtonType selectedButton = ButtonType.PICKUP;
    private RideStage rideStage = RideStage.PU_DO;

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
            default:
                setButtonState(ButtonState.PICKUP);
                break;
        }
    }

    public ButtonMode getButtonMode() {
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
        pickupButton.setVisibility(state == ButtonState.PICKUP ? View.VISIBLE : View.GONE);
        dropoffButton.setVisibility(state == ButtonState.DROPOFF ? View.VISIBLE : View.GONE);
        confirmButton.setVisibility(state == ButtonState.ACCEPTING_PROPOSAL ? View.VISIBLE : View.GONE);
        boolean accepting = state == ButtonState.ACCEPTING_PROPOSAL;
        if (actionButton != null) {
            actionButton.setVisibility(accepting ? View.VISIBLE : View.GONE);
        }
        if (primaryView != null) {
            primaryView.setEnabled(!accepting);
        }
        if (secondaryView != null) {
            secondaryView.setEnabled(!accepting);
        }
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

    public void setButtonsVisible(boolean visible) {
        setVisible(visible);
    }

    /**
     * Shows or hides the whole button row.
     */
    public void setVisible(boolean visible) {
        if (container != null) {
            container.setVisibility(visible ? View.VISIBLE : View.GONE);
        } else {
            int visibility = visible ? View.VISIBLE : View.GONE;
            pickupButton.setVisibility(visible && buttonState == ButtonState.PICKUP ? View.VISIBLE : View.GONE);
            dropoffButton.setVisibility(visible && buttonState == ButtonState.DROPOFF ? View.VISIBLE : View.GONE);
            confirmButton.setVisibility(visible && buttonState == ButtonState.ACCEPTING_PROPOSAL ? visibility : View.GONE);
        }
    }

    /**
     * Back to the first step: the pickup button shown, selected and enabled.
     */
    public void reset() {
        rideStage = RideStage.PU_DO;
        setButtonsEnabled(true);
        setMode(Mode.PICKUP);
        setSelectedButton(ButtonType.PICKUP);
        setVisible(true);
    }
}
