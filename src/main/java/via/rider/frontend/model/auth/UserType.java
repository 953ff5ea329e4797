package via.rider.frontend.model.auth;

/**
 * Kind of account a set of credentials belongs to.
 */
public enum UserType {
    /**
     * The only kind; any other user_type value will not map here.
     */
    RIDER
}
