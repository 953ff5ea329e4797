/*
 * Tells whether a POI's stored dropoff-tap action equals the given action, treating a null entity
 * as no match and two null actions as a match.
 */
package via.rider.util;

import androidx.annotation.Nullable;

import via.rider.repository.entities.PoiEntity;

public class PoiDropoffUtil {

    public static boolean isDropoffActionMatch(@Nullable PoiEntity poiState, String actionOnDropoffTap) {
        if (poiState == null) {
            return false;
        }
        String dropoffAction = poiState.getActionOnDropoffTap();

        if (dropoffAction == null) {
            return actionOnDropoffTap == null;
        } else {
            return dropoffAction.contentEquals(actionOnDropoffTap);
        }
    }
}
