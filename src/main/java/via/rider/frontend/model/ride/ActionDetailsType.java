package via.rider.frontend.model.ride;

/**
 * Kind of action behind a support issue's button.
 */
public enum ActionDetailsType {
    /**
     * Mixed-case names must match the server's strings exactly, or parsing fails by default.
     */
    ActionDetailsCall, ActionDetailsEmail, ActionDetailsServer, ActionDetailsWeb
}
