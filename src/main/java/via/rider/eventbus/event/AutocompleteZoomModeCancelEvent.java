package via.rider.eventbus.event;

/**
 * Cancels the autocomplete zoom mode; tells whether the previous camera should be restored.
 */
public class AutocompleteZoomModeCancelEvent {

    private final boolean restoreRequested;

    /**
     * False cancels the zoom mode but leaves the camera where it is.
     */
    public AutocompleteZoomModeCancelEvent(boolean restoreRequested) {
        this.restoreRequested = restoreRequested;
    }

    public boolean isRestoreRequested() {
        return restoreRequested;
    }
}
