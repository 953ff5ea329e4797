package via.rider.controllers;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import via.rider.callbacks.ErrorCallback;
import via.rider.callbacks.ResponseCallback;
import via.rider.callbacks.SuccessFailureCallback;
import via.rider.infra.frontend.error.APIError;
import via.rider.frontend.response.AcceptProposalResponse;
import via.rider.frontend.response.EnjoyTheRideStringsResponse;

/**
 * Knows whether the map screen is in the foreground and holds the screen's controllers; those
 * that are a {@link Listener} hear each change. It also passes the screen's creation and
 * destruction to the presenters, and request results to the controllers that take them.
 */
public class ActivityVisibilityController {

    /**
     * A controller that acts on the screen going to the background or coming back.
     */
    public interface Listener {
        void onActivityVisibilityChanged(boolean visible);
    }

    /**
     * Kept as plain objects and dispatched by type, so one controller implementing several
     * callbacks gets every matching call, in the order added.
     */
    private final List<Object> controllers = new ArrayList<>();
    private boolean visible;

    public void addController(@NonNull Object controller) {
        // Membership is checked with equals, so a controller is held at most once and gets each
        // event once.
        if (!controllers.contains(controller)) {
            controllers.add(controller);
        }
    }

    public void removeController(@NonNull Object controller) {
        controllers.remove(controller);
    }

    public void setVisible(boolean visible) {
        // Only real changes are passed on. Since visible starts false, an initial
        // setVisible(false) notifies no one.
        if (this.visible == visible) {
            return;
        }
        this.visible = visible;
        // Iterating over a copy lets a callback add or remove controllers during dispatch. A
        // controller added mid-dispatch first hears the next event.
        for (Object controller : new ArrayList<>(controllers)) {
            if (controller instanceof Listener) {
                ((Listener) controller).onActivityVisibilityChanged(visible);
            }
        }
    }

    public boolean isVisible() {
        return visible;
    }

    /**
     * Every presenter starts from its initial, hidden state.
     */
    public void dispatchCreate() {
        for (Object controller : new ArrayList<>(controllers)) {
            if (controller instanceof BasePresenter) {
                ((BasePresenter<?>) controller).onResetState();
            }
        }
    }

    /**
     * Every presenter stops, which also takes it off the event bus.
     */
    public void dispatchDestroy() {
        for (Object controller : new ArrayList<>(controllers)) {
            if (controller instanceof BasePresenter) {
                ((BasePresenter<?>) controller).onStop();
            }
        }
    }

    public void onWavToggleError(APIError error) {
        for (Object controller : new ArrayList<>(controllers)) {
            if (controller instanceof ErrorCallback) {
                ((ErrorCallback) controller).onError(error);
            }
        }
    }

    public void onStringsLoaded(EnjoyTheRideStringsResponse response) {
        for (Object controller : new ArrayList<>(controllers)) {
            if (controller instanceof ResponseCallback) {
                ((ResponseCallback) controller).onLoaded(response);
            }
        }
    }

    /**
     * Failures go to the same ResponseCallback implementers as loaded strings.
     */
    public void onStringsError(APIError error) {
        for (Object controller : new ArrayList<>(controllers)) {
            if (controller instanceof ResponseCallback) {
                ((ResponseCallback) controller).onEnjoyTheRideStringsFailure(error);
            }
        }
    }

    public void onProposalAccepted(AcceptProposalResponse response) {
        for (Object controller : new ArrayList<>(controllers)) {
            if (controller instanceof SuccessFailureCallback) {
                ((SuccessFailureCallback) controller).onLoaded(response);
            }
        }
    }
}
