/*
 * Wraps a list of SQL statements as a Room migration between two schema versions. Room calls
 * migrate when upgrading from startVersion to endVersion.
 */
package via.rider.repository;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import java.util.List;

/**
 * A migration step that runs the given SQL statements in order.
 */
public class ViaMigration extends Migration {

    private final List<String> statements;

    public ViaMigration(int startVersion, int endVersion, List<String> statements) {
        super(startVersion, endVersion);
        this.statements = statements;
    }

    @Override
    public void migrate(@NonNull SupportSQLiteDatabase database) {
        for (String statement : statements) {
            // Runs the statements in list order; an exception from one skips the rest, and an
            // empty list changes nothing.
            database.execSQL(statement);
        }
    }
}
