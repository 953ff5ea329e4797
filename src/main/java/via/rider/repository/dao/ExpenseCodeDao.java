package via.rider.repository.dao;

import androidx.paging.DataSource;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import io.reactivex.Single;

import java.util.List;

import via.rider.repository.entities.ExpenseCodeEntity;

/**
 * Expense codes the rider used, most recently saved first.
 */
@Dao
public abstract class ExpenseCodeDao {

    /**
     * Newest first: a code saved again gets a new, higher id.
     */
    @Query("SELECT * FROM ExpenseCodeEntity ORDER BY id DESC")
    protected abstract List<ExpenseCodeEntity> getAllNow();

    /**
     * This uses the same order as getAll, so the paged list and the full list agree.
     */
    @Query("SELECT * FROM ExpenseCodeEntity ORDER BY id DESC")
    public abstract DataSource.Factory<Integer, ExpenseCodeEntity> getAllForPaging();

    /**
     * filter is a LIKE pattern, e.g. "abc%".
     */
    @Query("SELECT * FROM ExpenseCodeEntity WHERE expenseCodeName LIKE :filter ORDER BY id DESC")
    public abstract DataSource.Factory<Integer, ExpenseCodeEntity> getFilteredForPaging(String filter);

    /**
     * A code saved again replaces the old row, so it moves to the front.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public abstract void insertOrReplace(ExpenseCodeEntity expenseCode);

    @Query("DELETE FROM ExpenseCodeEntity")
    public abstract void deleteAll();

    /**
     * Runs the query when subscribed to.
     */
    public Single<List<ExpenseCodeEntity>> getAll() {
        // The method reference delays getAllNow until subscription, so the query runs on the
        // subscriber's thread.
        return Single.fromCallable(this::getAllNow);
    }
}
