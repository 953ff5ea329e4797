/*
 * Room-implemented queries over the seasonal config, custom icon and custom color tables.
 * SeasonalConfigRepository wraps them and decides when older rows are deleted.
 */
package via.rider.repository.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import via.rider.repository.entities.CustomColorEntity;
import via.rider.repository.entities.CustomIconEntity;
import via.rider.repository.entities.SeasonalConfigEntity;

/**
 * The seasonal theme config and its downloaded icons and colors.
 */
@Dao
public interface SeasonalConfigDao {

    /**
     * Null on an empty table. With several rows and no ORDER BY, SQLite does not define which one
     * comes back.
     */
    @Query("SELECT * FROM SeasonalConfigEntity LIMIT 1")
    SeasonalConfigEntity getSeasonalConfig();

    /**
     * REPLACE deletes any row with the same primary key and inserts the new one instead of
     * failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertOrUpdate(SeasonalConfigEntity entity);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertOrUpdate(CustomIconEntity entity);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertOrUpdate(CustomColorEntity entity);

    /**
     * Icons are looked up by name, which SeasonalConfigRepository sets to a MarkerIconType name.
     */
    @Query("SELECT * FROM CustomIconEntity WHERE name = :name LIMIT 1")
    CustomIconEntity getCustomIcon(String name);

    @Query("DELETE FROM CustomIconEntity WHERE name = :name")
    void deleteCustomIcon(String name);

    @Query("DELETE FROM CustomColorEntity WHERE name = :name")
    void deleteCustomColor(String name);

    @Query("DELETE FROM SeasonalConfigEntity")
    void deleteSeasonalConfigs();

    @Query("DELETE FROM CustomIconEntity")
    void deleteCustomIcons();

    @Query("DELETE FROM CustomColorEntity")
    void deleteCustomColors();
}
