package via.rider.frontend.error;

/**
 * The given contact data (e-mail, phone or password) is invalid.
 */
public class ContactDataInvalid extends TException {

    /**
     * Says nothing about which field failed; only the message may tell.
     */
    public ContactDataInvalid(String message) {
        super(message);
    }
}
