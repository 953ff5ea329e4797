/*
 * Stores, for each ride id, whether the rider's rating was sent, in its own SQLite database whose
 * single table has a unique ride id column. The base repository builds the table from getTableName
 * and getCreateTableQuery. isFeedbackSent reads the flag for a ride, and setFeedbackSent marks it
 * as sent.
 */
package via.rider.repository;

import android.content.ContentValues;
import android.content.Context;
import android.database.MatrixCursor;

import via.rider.infra.logging.ViaLogger;

/**
 * Managing the ride feedback table.
 */
public class RideFeedbackRepository extends BaseSQLiteRepository {

    private static final ViaLogger LOGGER = ViaLogger.getLogger(RideFeedbackRepository.class);

    private static final String DATABASE_NAME = "RideFeedback";
    private static final int DATABASE_VERSION = 1;

    private static final String TABLE_NAME = "RideFeedbackTable";
    private static final String KEY_RIDE_ID = "ride_id";
    private static final String KEY_RATE_SENT = "rate_sent";
    /**
     * These are the values held in rate_sent, and only FLAG_RATE_SENT reads back as sent.
     */
    public static final int FLAG_RATE_NOT_SENT = -1;
    public static final int FLAG_RATE_SENT = 1;


    /**
     * The UNIQUE constraint allows at most one row per ride id.
     */
    private static final String CREATE_TABLE_QUERY = "CREATE TABLE " + TABLE_NAME + "("
            + KEY_RIDE_ID + " REAL, " + KEY_RATE_SENT + " INTEGER, "
            + " UNIQUE (" + KEY_RIDE_ID + "))";

    private static final String GET_FINISHED_RIDE_QUERY = "SELECT * FROM " + TABLE_NAME + " WHERE " + KEY_RIDE_ID
            + " = ?";

    public RideFeedbackRepository(Context context) {
        super(context, DATABASE_NAME, DATABASE_VERSION);
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public String getCreateTableQuery() {
        return CREATE_TABLE_QUERY;
    }

    /**
     * Returns false when the cursor is null, when no row matches the ride id, or when the stored
     * flag is anything other than FLAG_RATE_SENT, such as -1. The cursor is closed on both
     * non-null paths.
     */
    public boolean isFeedbackSent(Long rideId) {
        MatrixCursor cursor = rawQuery(GET_FINISHED_RIDE_QUERY, new String[]{String.valueOf(rideId)});

        boolean isFeedbackSent = false;

        if (cursor != null && cursor.moveToFirst()) {
            isFeedbackSent = cursor.getInt(cursor.getColumnIndex(KEY_RATE_SENT)) == FLAG_RATE_SENT;
            cursor.close();
        } else if (cursor != null) {
            cursor.close();
        }

        return isFeedbackSent;
    }

    /**
     * Sets rate_sent to FLAG_RATE_SENT on the row with this ride_id. The id is a primitive long,
     * so it is written straight into the where clause and no selection arguments are passed.
     */
    public void setFeedbackSent(long rideId) {

        ContentValues values = new ContentValues();
        values.put(KEY_RATE_SENT, FLAG_RATE_SENT);
        update(TABLE_NAME, values, KEY_RIDE_ID + " = " + rideId, null);
    }
}
