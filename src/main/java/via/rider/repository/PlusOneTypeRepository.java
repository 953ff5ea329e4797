/*
 * Keeps one PassengersConfig per ride status id in a dedicated store. The key is the id in decimal
 * text, so id 42 is saved and read under "42". A read for an id that was never saved may return
 * null, as annotated.
 */
package via.rider.repository;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import via.rider.frontend.response.PassengersConfig;
import via.rider.infra.repository.BaseRepository;

public class PlusOneTypeRepository extends BaseRepository {

    private static final String PLUS_ONE_REPO_PREFS =
            "via.rider.repository.PlusOneTypeRepository.PLUS_ONE_REPO_PREFS";

    public PlusOneTypeRepository(Context context) {
        super(context, PLUS_ONE_REPO_PREFS);
    }

    @Nullable
    public PassengersConfig getPlusOneTypes(@NonNull Long rideStatusId) {
        // Must build the key exactly as savePlusOneTypes does, with String.valueOf on the id, or
        // saved entries will not be found.
        return getObject(String.valueOf(rideStatusId), PassengersConfig.class);
    }

    public void savePlusOneTypes(
            @NonNull Long rideStatusId,
            @NonNull PassengersConfig plusOneTypes) {
        saveObject(String.valueOf(rideStatusId), plusOneTypes);
    }
}
