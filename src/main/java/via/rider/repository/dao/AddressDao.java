/*
 * Stores the search results and the typed search term for pickup and drop-off in Room tables,
 * filtering both by StopType ordinal. The protected queries take the raw ordinal, and the public
 * wrappers bind PICKUP or DROPOFF, so reordering StopType would change which rows each wrapper
 * reaches.
 */
package via.rider.repository.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import io.reactivex.Single;

import java.util.List;

import via.rider.model.StopType;
import via.rider.repository.entities.AddressEntity;
import via.rider.repository.entities.AutoCompleteSearchTermEntity;

/**
 * The last pickup and drop-off search results and search terms. Stops are stored by StopType
 * ordinal.
 */
@Dao
public abstract class AddressDao {

    @Query("SELECT * FROM AddressEntity WHERE stopType = :stopType ORDER BY id")
    protected abstract List<AddressEntity> getListByStopType(int stopType);

    @Query("DELETE FROM AddressEntity WHERE stopType = :stopType")
    protected abstract void deleteListByStopType(int stopType);

    /**
     * The search term table keeps the stop ordinal in autoCompleteAddressType; LIMIT 1 yields null
     * when no term is saved.
     */
    @Query("SELECT * FROM AutoCompleteSearchTermEntity WHERE autoCompleteAddressType = :stopType LIMIT 1")
    protected abstract AutoCompleteSearchTermEntity getSearchTermByStopType(int stopType);

    @Query("DELETE FROM AutoCompleteSearchTermEntity WHERE autoCompleteAddressType = :stopType")
    protected abstract void deleteSearchTermByStopType(int stopType);

    @Query("DELETE FROM AddressEntity")
    public abstract void deleteAll();

    @Query("DELETE FROM AutoCompleteSearchTermEntity")
    public abstract void deleteAllSearchTerms();

    /**
     * Appends without deleting, so replacing a stop's list needs deleteAllPickupList or
     * deleteAllDopoffList first; otherwise the select returns old and new rows together.
     */
    @Insert
    public abstract void insertAll(List<AddressEntity> addresses);

    /**
     * A row with the same primary key is replaced rather than rejected.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public abstract void saveAndReplaceSearchTerm(AutoCompleteSearchTermEntity searchTerm);

    /**
     * Runs the query when subscribed to.
     */
    public Single<List<AddressEntity>> getPickupList() {
        // The query runs on the subscribing thread. Room rejects main-thread queries by default,
        // so subscribe on a background scheduler.
        return Single.fromCallable(() -> getListByStopType(StopType.PICKUP.ordinal()));
    }

    /**
     * Runs the query when subscribed to.
     */
    public Single<List<AddressEntity>> getDropoffList() {
        return Single.fromCallable(() -> getListByStopType(StopType.DROPOFF.ordinal()));
    }

    public void deleteAllPickupList() {
        deleteListByStopType(StopType.PICKUP.ordinal());
    }

    public void deleteAllDopoffList() {
        deleteListByStopType(StopType.DROPOFF.ordinal());
    }

    public AutoCompleteSearchTermEntity getPickupSavedSearchTerm() {
        return getSearchTermByStopType(StopType.PICKUP.ordinal());
    }

    public AutoCompleteSearchTermEntity getDropoffSavedSearchTerm() {
        return getSearchTermByStopType(StopType.DROPOFF.ordinal());
    }

    public void deletePickupSearchTerm() {
        deleteSearchTermByStopType(StopType.PICKUP.ordinal());
    }

    public void deleteDropoffSearchTerm() {
        deleteSearchTermByStopType(StopType.DROPOFF.ordinal());
    }
}
