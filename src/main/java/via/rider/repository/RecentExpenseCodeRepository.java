/*
 * Stores one ExpenseCode object under a single fixed key in its own named store and returns it
 * through getObject; every save and read uses that same key.
 */
package via.rider.repository;

import android.content.Context;

import via.rider.infra.repository.BaseRepository;
import via.rider.model.ExpenseCode;

/**
 * Persists the recently used expense code.
 */
public class RecentExpenseCodeRepository extends BaseRepository {

    private static final String RECENT_EXPENSE_CODE = "via.rider.repository.RECENT_EXPENSE_CODE";

    private static final String RECENT_EXPENSE_CODE_PREFS =
            "via.rider.repository.RECENT_EXPENSE_CODE_PREFS";

    public RecentExpenseCodeRepository(Context context) {
        super(context, RECENT_EXPENSE_CODE_PREFS);
    }

    public ExpenseCode getRecentExpenseCode() {
        // Returns whatever getObject deserializes from RECENT_EXPENSE_CODE as an ExpenseCode.
        return getObject(RECENT_EXPENSE_CODE, ExpenseCode.class);
    }

    public void save(ExpenseCode expenseCode) {
        saveObject(RECENT_EXPENSE_CODE, expenseCode);
    }
}
