package via.rider.repository;

import android.content.Context;

import via.rider.infra.repository.BaseRepository;
import via.rider.model.LabeledId;

/**
 * Keeps each rider's avatar URI, keyed by rider id.
 */
public class UserPhotoRepository extends BaseRepository {

    private static final String USER_PHOTO_PREFS = "via.rider.repository.USER_PHOTO_PREFS";
    private static final String USER_PHOTO = "via.rider.repository.USER_PHOTO_";

    public UserPhotoRepository(Context context) {
        super(context, USER_PHOTO_PREFS);
    }

    /**
     * Saves the photo URI (the label) under the rider id (the key).
     */
    public void add(LabeledId userPhoto) {
        // The key is the prefix plus the rider id, for example
        // "via.rider.repository.USER_PHOTO_42".
        setString(USER_PHOTO + userPhoto.getKey(), userPhoto.getLabel());
    }

    /**
     * Null when no photo is saved for the rider.
     */
    public LabeledId getUserPhotoById(long userId) {
        String photoUri = getString(USER_PHOTO + userId, null);
        return photoUri == null ? null : new LabeledId(userId, photoUri);
    }

    public void deletePhoto(long userId) {
        // Writes null for the rider, which getUserPhotoById treats as no photo.
        setString(USER_PHOTO + userId, null);
    }
}
