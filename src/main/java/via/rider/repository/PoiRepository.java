/*
 * Keeps a local database copy of points of interest in step with server responses and exposes it
 * to the app. onGetPoiResponse converts each server PoiInfo to a PoiEntity on a computation
 * thread. savePoiEntityList then runs updatePoiList on an I/O thread, which replaces the stored
 * rows only when the list has changed. Reads go straight to the PoiDao obtained once in the
 * constructor, either on the caller's thread or as LiveData. Deletes run on whichever thread calls
 * them.
 */
package via.rider.repository;

import android.annotation.SuppressLint;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;

import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import via.rider.frontend.geo.PoiInfo;
import via.rider.frontend.geo.PoiType;
import via.rider.frontend.response.PoiListResponse;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ObjectUtils;
import via.rider.repository.dao.PoiDao;
import via.rider.repository.entities.PoiEntity;

public class PoiRepository {

    private static final ViaLogger LOGGER = ViaLogger.getLogger(PoiRepository.class);

    /**
     * Taken from the shared database instance at construction; every read and write in this class
     * goes through it.
     */
    private PoiDao mPoiDao;

    public PoiRepository() {
        mPoiDao = ViaRiderDatabaseManager.getInstance().getDatabase().getPoiDao();
    }

    @SuppressLint("CheckResult")
    private void savePoiEntityList(final List<PoiEntity> poiEntityList) {
        // The database work runs on the Schedulers.io() scheduler and the result is delivered on AndroidSchedulers.mainThread().
        updatePoiList(poiEntityList)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(isChanged ->
                        LOGGER.info("savePoiEntityList was successful"),
                    e ->
                        LOGGER.error("savePoiEntityList failed to insert poi entity data", e));

    }

    public List<PoiType> getAvailablePoiTypes() {
        return Arrays.asList(PoiType.values());
    }

    public List<PoiEntity> getFavoritePoiList() {
        // Runs the query on the calling thread, unlike the LiveData variants below.
        return mPoiDao.getFavoritePoiList();
    }

    public LiveData<List<PoiEntity>> getFavoritePoiListAsync() {
        return mPoiDao.getFavoritePoiListAsync();
    }

    public List<PoiEntity> getMapPoiList() {
        return mPoiDao.getMapPoiList();
    }

    public LiveData<List<PoiEntity>> getMapPoiListAsync() {
        return mPoiDao.getMapPoiListAsync();
    }

    public PoiEntity getPoiById(String id) {
        return mPoiDao.getPoiById(id);
    }

    public LiveData<List<PoiEntity>> getPoiList() {
        return mPoiDao.getPoiListAsync();
    }

    @SuppressLint("CheckResult")
    public void onGetPoiResponse(@Nullable PoiListResponse poiListResponse) {
        // A null response or a null list does nothing and leaves the stored POIs unchanged. If
        // converting any single POI throws, toList fails as a whole and only the error is logged,
        // so nothing from that response is saved.
        if (poiListResponse != null && poiListResponse.getPointOfInterests() != null) {
            Observable.fromIterable(poiListResponse.getPointOfInterests())
                    .map(PoiRepository.this::convertServerPoiToPoiEntity)
                    .toList()
                    .subscribeOn(Schedulers.computation())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                        (List<PoiEntity> listOfPoiEntity) -> savePoiEntityList(listOfPoiEntity),
                        (Throwable e) ->
                            LOGGER.error("onGetPoiResponse failed to convert server poi to poi entity", e));
        }
    }

    public void removeAll() {
        // With no subscribeOn, the delete runs on the calling thread at the moment of subscribing.
        Observable.create(emitter -> mPoiDao.deleteAll()).subscribe();
    }

    public void removePoi(@NonNull PoiEntity poiEntity) {
        // Follows the same pattern as removeAll: this one entity is deleted on the calling thread.
        Observable.create(emitter -> mPoiDao.delete(poiEntity)).subscribe();
    }

    public Observable<Boolean> updatePoiList(@NonNull List<PoiEntity> poiList) {
        // Deferred: the DAO is not touched until someone subscribes, so the caller chooses the
        // thread. The check uses List.equals, which depends on order and on PoiEntity.equals;
        // stored [A, B] against incoming [B, A] counts as a change and rewrites both rows.
        // Deleting everything before inserting makes the table match the incoming list exactly,
        // dropping any POIs the server no longer sends.
        return Observable.fromCallable(() -> {
            if (!mPoiDao.getPoiList().equals(poiList)) {
                mPoiDao.deleteAll();
                mPoiDao.insertAll(poiList);
                return true;
            }
            return false;
        });
    }

    private PoiEntity convertServerPoiToPoiEntity(PoiInfo poiInfo) {
        // The location is dereferenced directly, so a PoiInfo without one throws and aborts the
        // whole batch in onGetPoiResponse. The display-configuration fields are read through
        // ObjectUtils, with false passed to orElse for the three flags and resolveOrNull used for
        // the colours and the tap action.
        return new PoiEntity(poiInfo.getTitle(),
                poiInfo.getLocation().getLat(),
                poiInfo.getLocation().getLng(),
                poiInfo.getDescription(),
                poiInfo.getShortDescription(),
                poiInfo.getDetailedIdentifier(),
                poiInfo.getId(),
                PoiType.safeParseInt(poiInfo.getPoiType()),
                ObjectUtils.resolve(() -> poiInfo.getPoiDisplayConfiguration().isFavorite()).orElse(false),
                ObjectUtils.resolve(() -> poiInfo.getPoiDisplayConfiguration().isOnMap()).orElse(false),
                ObjectUtils.resolve(() -> poiInfo.getPoiDisplayConfiguration().shouldDisplayTextOnMap()).orElse(false),
                poiInfo.isManuallySelected(),
                ObjectUtils.resolveOrNull(() -> poiInfo.getLinkTitle()),
                ObjectUtils.resolveOrNull(() -> poiInfo.getLinkUrl()),
                ObjectUtils.resolveOrNull(() -> poiInfo.getPoiDisplayConfiguration().getPrimaryColor()),
                ObjectUtils.resolveOrNull(() -> poiInfo.getPoiDisplayConfiguration().getSecondaryColor()),
                ObjectUtils.resolveOrNull(() -> poiInfo.getPoiDisplayConfiguration().getActionOnDropoffTap()),
                poiInfo.getWalkingTimeToWhilelistPoint());
    }
}
