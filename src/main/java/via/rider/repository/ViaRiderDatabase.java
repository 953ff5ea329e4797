/*
 * Declares the Room database schema: eight entity tables at version 13, with Room generating the
 * implementation and the four DAO getters. Room checks the stored schema against these entities
 * when it opens the database, so changing any entity needs a higher version and a migration that
 * covers it.
 */
package via.rider.repository;

import androidx.room.Database;
import androidx.room.RoomDatabase;

import via.rider.repository.dao.AddressDao;
import via.rider.repository.dao.ExpenseCodeDao;
import via.rider.repository.dao.PoiDao;
import via.rider.repository.dao.SeasonalConfigDao;
import via.rider.repository.entities.AddressEntity;
import via.rider.repository.entities.AutoCompleteSearchTermEntity;
import via.rider.repository.entities.CustomColorEntity;
import via.rider.repository.entities.CustomIconEntity;
import via.rider.repository.entities.ExpenseCodeEntity;
import via.rider.repository.entities.GooglePlaceEntity;
import via.rider.repository.entities.PoiEntity;
import via.rider.repository.entities.SeasonalConfigEntity;

/**
 * The app's Room database; ViaRiderDatabaseManager builds it with the migrations up to this
 * version.
 */
@Database(entities = {AddressEntity.class, AutoCompleteSearchTermEntity.class, SeasonalConfigEntity.class,
        CustomIconEntity.class, CustomColorEntity.class, GooglePlaceEntity.class, ExpenseCodeEntity.class,
        PoiEntity.class}, version = 13, exportSchema = false)
public abstract class ViaRiderDatabase extends RoomDatabase {

    // AutoCompleteSearchTermEntity rows are also read and written through this DAO.
    public abstract AddressDao getAddressDao();

    public abstract ExpenseCodeDao getExpenseCodeDao();

    public abstract PoiDao getPoiDao();

    // Also serves the custom icon and custom color tables.
    public abstract SeasonalConfigDao getSeasonalConfigDao();
}
