package via.rider.model;

/**
 * A rider's avatar: the rider id paired with the photo's URI.
 */
public class UserPhoto extends LabeledId {

    /**
     * Passes the rider id first and the photo URI second to LabeledId.
     */
    public UserPhoto(long userId, String photoUri) {
        super(userId, photoUri);
    }
}
