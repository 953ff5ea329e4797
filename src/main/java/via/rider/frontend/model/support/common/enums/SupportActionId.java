package via.rider.frontend.model.support.common.enums;

/**
 * Identifies an in-trip support action.
 */
public enum SupportActionId {
    /**
     * Constant names are mixed case; renaming one changes the value it matches when read by name.
     */
    CallDriver, OpenChat, OpenFAQ, OpenHelpCenter, NativeWeb
}
