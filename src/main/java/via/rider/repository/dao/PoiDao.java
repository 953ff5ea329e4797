/*
 * Room data-access methods for cached points of interest: whole-table reads, a lookup by id, a
 * replacing bulk insert and deletes. Each read comes as a plain list and as LiveData, which Room
 * re-emits when the table changes. The filtered queries take a boolean but are protected; the
 * public wrappers always pass true, so callers only get favorites or points marked for the map.
 */
package via.rider.repository.dao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

import via.rider.repository.entities.PoiEntity;

/**
 * The points of interest cached from the server.
 */
@Dao
public abstract class PoiDao {

    @Query("SELECT * FROM PoiEntity")
    public abstract List<PoiEntity> getPoiList();

    @Query("SELECT * FROM PoiEntity")
    public abstract LiveData<List<PoiEntity>> getPoiListAsync();

    @Query("SELECT * FROM PoiEntity WHERE isFavorite = :favorite")
    protected abstract List<PoiEntity> getFavoritePoiList(boolean favorite);

    @Query("SELECT * FROM PoiEntity WHERE isFavorite = :favorite")
    protected abstract LiveData<List<PoiEntity>> getFavoritePoiListAsync(boolean favorite);

    @Query("SELECT * FROM PoiEntity WHERE isOnMap = :onMap")
    protected abstract List<PoiEntity> getMapPoiList(boolean onMap);

    @Query("SELECT * FROM PoiEntity WHERE isOnMap = :onMap")
    protected abstract LiveData<List<PoiEntity>> getMapPoiListAsync(boolean onMap);

    /**
     * LIMIT 1 with a single-entity return: when no row has that id the result is null.
     */
    @Query("SELECT * FROM PoiEntity WHERE poiId = :id LIMIT 1")
    public abstract PoiEntity getPoiById(String id);

    /**
     * REPLACE overwrites a row with the same primary key, so loading a list that was already
     * cached updates those rows instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public abstract void insertAll(List<PoiEntity> poiList);

    @Delete
    public abstract void delete(PoiEntity poiEntity);

    /**
     * Empties the table; this runs apart from insertAll, so the two calls in sequence give a full
     * reload.
     */
    @Query("DELETE FROM PoiEntity")
    public abstract void deleteAll();

    public List<PoiEntity> getFavoritePoiList() {
        return getFavoritePoiList(true);
    }

    public LiveData<List<PoiEntity>> getFavoritePoiListAsync() {
        return getFavoritePoiListAsync(true);
    }

    public List<PoiEntity> getMapPoiList() {
        return getMapPoiList(true);
    }

    public LiveData<List<PoiEntity>> getMapPoiListAsync() {
        return getMapPoiListAsync(true);
    }
}
