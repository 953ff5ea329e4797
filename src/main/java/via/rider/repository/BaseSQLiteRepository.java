/*
 * Base for one-table SQLite stores: subclasses give the table name and CREATE statement, and the
 * helper creates the table on first use and recreates it on a version change. rawQuery copies
 * every row into an in-memory MatrixCursor, converting each cell by its stored type, and closes
 * the database cursor before returning. update writes through the writable database.
 */
package via.rider.repository;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * A one-table SQLite database: subclasses name the table and give its CREATE statement. Query
 * results are copied into a MatrixCursor, so the database cursor is closed before they are
 * returned.
 */
public abstract class BaseSQLiteRepository extends SQLiteOpenHelper {

    public BaseSQLiteRepository(Context context, String databaseName, int databaseVersion) {
        // A null cursor factory makes SQLite use its default cursors.
        super(context, databaseName, null, databaseVersion);
    }

    public abstract String getTableName();

    public abstract String getCreateTableQuery();

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(getCreateTableQuery());
    }

    /**
     * Drops the table and creates it again, so an upgrade starts empty.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Every saved row is lost when the database version rises.
        db.execSQL("DROP TABLE IF EXISTS " + getTableName());
        onCreate(db);
    }

    protected MatrixCursor rawQuery(String sql, String[] selectionArgs) {
        // try-with-resources closes the database cursor even if copying throws; callers get the
        // MatrixCursor, which holds copies in memory.
        try (Cursor cursor = getReadableDatabase().rawQuery(sql, selectionArgs)) {
            MatrixCursor result = new MatrixCursor(cursor.getColumnNames());
            while (cursor.moveToNext()) {
                Object[] row = new Object[cursor.getColumnCount()];
                for (int i = 0; i < row.length; i++) {
                    // The type is checked per cell, so one column may mix types across rows;
                    // integers are read as long, floats as double, and text falls to the default
                    // branch.
                    switch (cursor.getType(i)) {
                        case Cursor.FIELD_TYPE_INTEGER:
                            row[i] = cursor.getLong(i);
                            break;
                        case Cursor.FIELD_TYPE_FLOAT:
                            row[i] = cursor.getDouble(i);
                            break;
                        case Cursor.FIELD_TYPE_BLOB:
                            row[i] = cursor.getBlob(i);
                            break;
                        case Cursor.FIELD_TYPE_NULL:
                            row[i] = null;
                            break;
                        default:
                            row[i] = cursor.getString(i);
                    }
                }
                result.addRow(row);
            }
            return result;
        }
    }

    protected int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        // Returns the number of rows SQLite changed, 0 when the where clause matched none.
        return getWritableDatabase().update(table, values, whereClause, whereArgs);
    }
}
