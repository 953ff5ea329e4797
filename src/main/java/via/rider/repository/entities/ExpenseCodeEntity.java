/*
 * Room entity for expense codes, with a generated numeric id and a unique index on the name, so
 * one name maps to at most one row.
 */
package via.rider.repository.entities;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.Index;
import androidx.room.PrimaryKey;

/**
 * An expense code the rider used; names are unique.
 */
@Entity(indices = {@Index(value = "expenseCodeName", unique = true)})
public class ExpenseCodeEntity {

    // With autoGenerate, an id of 0 on insert lets Room assign the next id.
    @PrimaryKey(autoGenerate = true)
    private long id;
    @NonNull
    private String expenseCodeName;

    // Room builds loaded rows through this constructor, since the other one is marked @Ignore.
    public ExpenseCodeEntity(long id, @NonNull String expenseCodeName) {
        this.id = id;
        this.expenseCodeName = expenseCodeName;
    }

    // For new codes: id stays 0, so Room assigns one on insert.
    @Ignore
    public ExpenseCodeEntity(@NonNull String expenseCodeName) {
        this.expenseCodeName = expenseCodeName;
    }

    public long getId() {
        return id;
    }

    @NonNull
    public String getExpenseCodeName() {
        return expenseCodeName;
    }
}
