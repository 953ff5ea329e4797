/*
 * Tests AddressDao on an in-memory Room database that the test builds and closes itself. It saves
 * addresses tagged by stop type and a search term for pickup, then reads each stop type
 * separately. It finally clears pickup and checks drop-off is untouched.
 */
package via.rider.repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.location.Address;

import androidx.room.Room;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import via.rider.model.StopType;
import via.rider.repository.dao.AddressDao;
import via.rider.repository.entities.AddressEntity;
import via.rider.repository.entities.AutoCompleteSearchTermEntity;

/** Set pickup / drop-off keeps the last search results per stop in the Room database. */
@RunWith(RobolectricTestRunner.class)
public class AddressDaoTest {

    private static Address address(String name, double lat, double lng) {
        Address address = new Address(Locale.US);
        address.setFeatureName(name);
        address.setAddressLine(0, name + " street");
        address.setLatitude(lat);
        address.setLongitude(lng);
        return address;
    }

    @Test
    public void searchResultsAndTermsAreKeptPerStopType() {
        // Robolectric runs the test on the main thread, where Room refuses queries unless
        // allowMainThreadQueries is set.
        ViaRiderDatabase database = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), ViaRiderDatabase.class)
                .allowMainThreadQueries().build();
        AddressDao dao = database.getAddressDao();
        dao.insertAll(Arrays.asList(new AddressEntity(address("Station", 40.1, -73.9), StopType.PICKUP),
                new AddressEntity(address("Library", 40.2, -73.8), StopType.DROPOFF)));
        // The term is keyed by the PICKUP ordinal, so only the pickup getter finds it.
        dao.saveAndReplaceSearchTerm(new AutoCompleteSearchTermEntity("stat", StopType.PICKUP.ordinal()));

        // blockingGet waits for the RxJava result on this thread.
        List<AddressEntity> pickups = dao.getPickupList().blockingGet();
        assertEquals(1, pickups.size());
        Address pickup = pickups.get(0).toAddress();
        assertEquals("Station street", pickup.getAddressLine(0));
        assertEquals(40.1, pickup.getLatitude(), 1e-9);
        assertEquals("stat", dao.getPickupSavedSearchTerm().getSearchTerm());

        // Deleting the pickup list must leave the drop-off list in place.
        dao.deleteAllPickupList();
        assertEquals(0, dao.getPickupList().blockingGet().size());
        assertEquals("Library", dao.getDropoffList().blockingGet().get(0).toAddress().getFeatureName());
        // No drop-off term was ever saved, so the getter returns null.
        assertNull(dao.getDropoffSavedSearchTerm());
        database.close();
    }
}
