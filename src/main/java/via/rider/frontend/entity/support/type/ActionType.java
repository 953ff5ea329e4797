package via.rider.frontend.entity.support.type;

/**
 * What tapping a help-centre action does.
 */
public enum ActionType {
    /**
     * Any lookup by name, such as Jackson's default enum reading, depends on this exact mixed-case
     * spelling.
     */
    ActionTypeView, ActionTypeEmail, ActionTypeHelpCenter, ActionTypeWeb
}
