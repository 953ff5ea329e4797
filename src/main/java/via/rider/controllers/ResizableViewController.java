package via.rider.controllers;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import via.rider.eventbus.event.RideStage;

/**
 * Gives the map screen's resizable panel the room each booking stage needs: while the rider sets
 * pickup and drop-off the info container takes its natural height; once proposals show, the
 * resizable view fills the rest.
 */
public class ResizableViewController {

    private final ViewGroup infoViewsContainer;
    private final View resizableView;
    private RideStage stage = RideStage.NONE;

    public ResizableViewController(@NonNull ViewGroup infoViewsContainer, @NonNull View resizableView) {
        this.infoViewsContainer = infoViewsContainer;
        this.resizableView = resizableView;
    }

    public RideStage getStage() {
        return stage;
    }

    public void onStageChanged(@NonNull RideStage stage) {
        this.stage = stage;
        // Both the proposal and booked stages get the full height. Every other stage, NONE
        // included, gets wrap-content.
        boolean proposals = stage == RideStage.PROPOSAL || stage == RideStage.BOOKED;
        ViewGroup.LayoutParams params = resizableView.getLayoutParams();
        // Without layout params the stage is still recorded, but the view's height stays as it
        // was.
        if (params != null) {
            params.height = proposals ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
            // Setting the params back is what applies the new height. Changing the field alone is
            // not enough.
            resizableView.setLayoutParams(params);
        }
        // The container is asked to lay out again even when the height did not change.
        infoViewsContainer.requestLayout();
    }
}
