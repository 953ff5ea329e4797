/*
 * Opens the app's single Room database and upgrades older on-disk schemas to the current one. The
 * first use of the class builds one shared instance. Its constructor builds the database with the
 * twelve version-to-version migrations, then forces it open so that the migrations run at once. If
 * opening for writing throws, it closes the helper, deletes the file and builds a new database.
 * Callers then read the result through getDatabase.
 */
package via.rider.repository;

import android.database.sqlite.SQLiteDatabase;

import androidx.room.Room;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import via.rider.ViaRiderApplication;
import via.rider.infra.logging.ViaLogger;

public class ViaRiderDatabaseManager {

    /**
     * Static fields are set up in the order they appear, so this logger must come before
     * ourInstance, whose constructor already logs.
     */
    private static final ViaLogger LOGGER = ViaLogger.getLogger(ViaRiderDatabaseManager.class);

    /**
     * This is built when the class is first loaded, so the first getInstance call is the one that
     * opens and migrates the database.
     */
    private static final ViaRiderDatabaseManager ourInstance = new ViaRiderDatabaseManager();
    private static final String DB_NAME = "via_rider_db";

    private ViaRiderDatabase mDatabase;

    private final List<String> MIGRATION_12_13 = new ArrayList<String>() {{
        // SQLite only accepts an added NOT NULL column when it has a default, so existing rows get
        // 0 here.
        add("ALTER TABLE 'poientity' ADD COLUMN 'isTextOnMap' INTEGER NOT NULL DEFAULT 0");
    }};

    private final List<String> MIGRATION_11_12 = new ArrayList<String>() {{
        add("ALTER TABLE 'poientity' ADD COLUMN 'walkingTimeToWlp' INTEGER NOT NULL DEFAULT 0");
        add("ALTER TABLE 'poientity' ADD COLUMN 'actionOnDropoffTap' TEXT");
    }};

    private final List<String> MIGRATION_10_11 = new ArrayList<String>() {{
        add("ALTER TABLE 'poientity' ADD COLUMN 'linkTitle' TEXT");
        add("ALTER TABLE 'poientity' ADD COLUMN 'linkUrl' TEXT");
    }};
    private final List<String> MIGRATION_9_10 = new ArrayList<String>() {{
        add("ALTER TABLE 'poientity' ADD COLUMN 'mainColor' TEXT");
        add("ALTER TABLE 'poientity' ADD COLUMN 'secondaryColor' TEXT");
    }};

    private final List<String> MIGRATION_8_9 = new ArrayList<String>() {{
        add("ALTER TABLE 'poientity' ADD COLUMN 'detailedIdentifier' TEXT");
    }};

    // Rebuilds the poientity table via a temporary table with poiId as the primary key
    private final List<String> MIGRATION_7_8 = new ArrayList<String>() {{
        // poiId stays the primary key, and the flag columns default to 1 for rows that leave them
        // out.
        add("CREATE TABLE 'poientitytemp'('poiId' TEXT NOT NULL,'latitude' REAL NOT NULL, 'longitude' REAL NOT NULL,'description' TEXT,'mPoiType' INTEGER,'isManuallySelected' INTEGER NOT NULL DEFAULT 1, 'shortDescription' TEXT, 'title' TEXT, 'isFavorite' INTEGER NOT NULL DEFAULT 1, 'isOnMap' INTEGER NOT NULL DEFAULT 1, PRIMARY KEY('poiId'))");
        add("DROP TABLE 'poientity'");
        add("ALTER TABLE 'poientitytemp' RENAME TO 'poientity'");
    }};

    private final List<String> MIGRATION_6_7 = new ArrayList<String>() {{
        add("ALTER TABLE 'poientity' ADD COLUMN title TEXT");
    }};

    private final List<String> MIGRATION_5_6 = new ArrayList<String>() {{
        // With poiId as the primary key, a second row with the same id breaks the constraint
        // unless the insert says how to resolve the conflict.
        add("CREATE TABLE 'poientity' ('poiId' TEXT NOT NULL,'latitude' REAL NOT NULL, 'longitude' REAL NOT NULL,'description' TEXT,'mPoiType' INTEGER,PRIMARY KEY('poiId'))");
    }};

    private final List<String> MIGRATION_4_5 = new ArrayList<String>() {{
        add("CREATE TABLE 'ExpenseCodeEntity' ('id' INTEGER primary key autoincrement NOT NULL, 'expenseCodeName' TEXT NOT NULL)");
        // The unique index makes an insert of an expenseCodeName that already exists fail unless a
        // conflict strategy is given.
        add("CREATE UNIQUE INDEX 'index_ExpenseCodeEntity_expenseCodeName' ON 'ExpenseCodeEntity' ('expenseCodeName')");
    }};

    private final List<String> MIGRATION_3_4 = new ArrayList<String>() {{
        add("CREATE TABLE 'GooglePlaceEntity' ('placeId' TEXT NOT NULL,'name' TEXT,'latitude' REAL NOT NULL," +
                "'longitude' REAL NOT NULL,'updatedAt' INTEGER NOT NULL,PRIMARY KEY('placeId'))");
    }};

    private final List<String> MIGRATION_2_3 = new ArrayList<String>() {{
        add("CREATE TABLE 'autocompletesearchtermentity' (" +
                "'searchTerm' TEXT NOT NULL, " +
                "'autoCompleteAddressType' INTEGER NOT NULL, " +
                "PRIMARY KEY('searchTerm'))");
    }};

    private final List<String> MIGRATION_1_2 = new ArrayList<String>() {{
        add("CREATE TABLE 'SeasonalConfigEntity' (" +
                "'version' TEXT NOT NULL, " +
                "'startDate' INTEGER NOT NULL, " +
                "'expirationDate' INTEGER NOT NULL, " +
                "'isReady' INTEGER NOT NULL, " +
                "'cityId' INTEGER NOT NULL, " +
                "PRIMARY KEY('version'))");

        add("CREATE TABLE 'CustomIconEntity' (" +
                "'name' TEXT NOT NULL, " +
                "'filePath' TEXT, " +
                "PRIMARY KEY('name'))");

        add("CREATE TABLE 'CustomColorEntity' (" +
                "'name' TEXT NOT NULL, " +
                "'value' TEXT, " +
                "PRIMARY KEY('name'))");
    }};

    private File getDbFile() {
        // Same path that Room opens under DB_NAME, so the delete in the constructor targets the
        // file Room created.
        return new File(ViaRiderApplication.getInstance().getDatabasePath(DB_NAME).getAbsolutePath());
    }

    private ViaRiderDatabaseManager() {

        // If the DB can't be opened for writing, delete it and create it again
        try {
            LOGGER.debug("Checking DB to see if it's writable");
            mDatabase = initDb();
            // Room opens lazily, and this call forces the open and any needed migration now,
            // inside the try, rather than on the first query.
            mDatabase.getOpenHelper().getWritableDatabase();
        } catch (Exception e) {
            LOGGER.error("DB is unhealthy, recreating it", e);
            // Releases the open connection before the file is removed.
            mDatabase.getOpenHelper().close();
            // Deletes the database file along with its journal files. A new database is built only
            // when this returns true.
            if (SQLiteDatabase.deleteDatabase(getDbFile())) {
                LOGGER.debug("Successfully delete old DB");
                mDatabase = initDb();
                mDatabase.getOpenHelper().getWritableDatabase();
                LOGGER.debug("DB recreation was successful");
            }
        }
    }

    public static ViaRiderDatabaseManager getInstance() {
        return ourInstance;
    }

    private ViaRiderDatabase initDb() {
        // Room chains these by version numbers. For example, a file at version 10 is upgraded by
        // 10→11, then 11→12, then 12→13, so every step must be present and in sequence.
        ViaMigration[] migrations = {
                new ViaMigration(1, 2, MIGRATION_1_2),
                new ViaMigration(2, 3, MIGRATION_2_3),
                new ViaMigration(3, 4, MIGRATION_3_4),
                new ViaMigration(4, 5, MIGRATION_4_5),
                new ViaMigration(5, 6, MIGRATION_5_6),
                new ViaMigration(6, 7, MIGRATION_6_7),
                new ViaMigration(7, 8, MIGRATION_7_8),
                new ViaMigration(8, 9, MIGRATION_8_9),
                new ViaMigration(9, 10, MIGRATION_9_10),
                new ViaMigration(10, 11, MIGRATION_10_11),
                new ViaMigration(11, 12, MIGRATION_11_12),
                new ViaMigration(12, 13, MIGRATION_12_13)
        };

        return Room.databaseBuilder(ViaRiderApplication.getInstance().getApplicationContext(), ViaRiderDatabase.class, DB_NAME)
                .addMigrations(migrations)
                .allowMainThreadQueries()
                .build();
    }

    public ViaRiderDatabase getDatabase() {
        // Returns the instance set by the constructor, which is a newly built one if the old file
        // was deleted.
        return mDatabase;
    }
}
