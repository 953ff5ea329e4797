package via.rider.frontend.error;

/**
 * Sign-up with an e-mail or phone that already has an account.
 */
public class AccountExistsError extends TException {

    /**
     * Carries only the server's message; callers tell it apart by type.
     */
    public AccountExistsError(String message) {
        super(message);
    }
}
