/*
 * Caches the latest search term and address results for pickup and for dropoff in the app database
 * through AddressDao. Address list reads run on a new thread and deliver converted Address lists
 * on the main thread through a callback. Writes and clearing run on the computation scheduler and
 * return to the caller at once. Each update first deletes what was stored for its stop type, so
 * only the most recent search per stop type is kept.
 */
package via.rider.repository;

import android.location.Address;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import io.reactivex.Maybe;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;

import via.rider.model.StopType;
import via.rider.repository.dao.AddressDao;
import via.rider.repository.entities.AddressEntity;
import via.rider.repository.entities.AutoCompleteSearchTermEntity;

/**
 * This repository holds the last search terms entered by the user and the matching
 * pickup and dropoff address results.
 */
public class SearchedAddressRepository {

    /**
     * Receives null instead of a list when the DAO query fails, so implementations must handle
     * null.
     */
    public interface OnAddressFetched {
        void onFetched(List<Address> address);
    }

    /**
     * Fetched from the shared database manager at construction, so the database must be available
     * before this repository is created.
     */
    private AddressDao mAddressDao;

    public SearchedAddressRepository() {
        mAddressDao = ViaRiderDatabaseManager.getInstance().getDatabase().getAddressDao();
    }

    /**
     * Converts stored entities back to Address objects, keeping their order.
     */
    private ArrayList<Address> addressListFromSerializable(List<AddressEntity> serializedAddresses) {
        ArrayList<Address> addresses = new ArrayList<>();
        for (AddressEntity address : serializedAddresses) {
            addresses.add(address.toAddress());
        }
        return addresses;
    }

    private List<AddressEntity> addressListToSerializable(List<Address> addresses, StopType stopType) {
        List<AddressEntity> serializedAddresses = new ArrayList<>();

        for (Address address : addresses) {
            serializedAddresses.add(new AddressEntity(address, stopType));
        }

        return serializedAddresses;
    }

    /**
     * Deletes all addresses and search terms for both stop types in the background, and the caller
     * is not told when it finishes.
     */
    public void clear() {
        Maybe.create(emitter -> {
            mAddressDao.deleteAll();
            mAddressDao.deleteAllSearchTerms();
        }).subscribeOn(io.reactivex.schedulers.Schedulers.computation()).subscribe();
    }

    /**
     * The query runs on a new thread, and the callback is invoked on the main thread.
     */
    public void getDropoffAddress(OnAddressFetched onAddressFetched) {
        mAddressDao.getDropoffList()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(io.reactivex.schedulers.Schedulers.newThread())
                .subscribe(result -> onAddressFetched.onFetched(addressListFromSerializable(result)),
                        throwable -> onAddressFetched.onFetched(null));
    }

    /**
     * Queries on the calling thread and returns null when no dropoff term is stored.
     */
    public String getDropoffSearchTerm() {
        return mAddressDao.getDropoffSavedSearchTerm() != null ? mAddressDao.getDropoffSavedSearchTerm().getSearchTerm() : null;
    }

    public void getPickupAddress(OnAddressFetched onAddressFetched) {
        mAddressDao.getPickupList()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(io.reactivex.schedulers.Schedulers.newThread())
                .subscribe(result -> onAddressFetched.onFetched(addressListFromSerializable(result)),
                        throwable -> onAddressFetched.onFetched(null));
    }

    @Nullable
    public String getPickupSearchTerm() {
        return mAddressDao.getPickupSavedSearchTerm() != null ? mAddressDao.getPickupSavedSearchTerm().getSearchTerm() : null;
    }

    /**
     * The old dropoff results and term are deleted before inserting, so a null list or an empty
     * term leaves that part empty. The stop type is stored as its ordinal.
     */
    public void updateDropoffAddress(String searchTerm, List<Address> addressList) {
        Maybe.create(emitter -> {
            mAddressDao.deleteAllDopoffList();
            mAddressDao.deleteDropoffSearchTerm();
            if (addressList != null) {
                mAddressDao.insertAll(addressListToSerializable(addressList, StopType.DROPOFF));
            }
            if (!TextUtils.isEmpty(searchTerm)) {
                mAddressDao.saveAndReplaceSearchTerm(new AutoCompleteSearchTermEntity(searchTerm, StopType.DROPOFF.ordinal()));
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.computation()).subscribe();
    }

    public void updatePickupAddress(String searchTerm, List<Address> addressList) {
        Maybe.create(emitter -> {
            mAddressDao.deleteAllPickupList();
            mAddressDao.deletePickupSearchTerm();
            if (addressList != null) {
                mAddressDao.insertAll(addressListToSerializable(addressList, StopType.PICKUP));
            }
            if (!TextUtils.isEmpty(searchTerm)) {
                mAddressDao.saveAndReplaceSearchTerm(new AutoCompleteSearchTermEntity(searchTerm, StopType.PICKUP.ordinal()));
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.computation()).subscribe();
    }

}
