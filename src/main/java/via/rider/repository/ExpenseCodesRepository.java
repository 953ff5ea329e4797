package via.rider.repository;

import android.text.TextUtils;

import f.b.f0.b_2;
import f.b.i_2;
import f.b.z.b.a_2;

import java.util.List;

import via.rider.repository.dao.ExpenseCodeDao;
import via.rider.repository.entities.ExpenseCodeEntity;

/**
 * Thin wrapper around ExpenseCodeDao that runs its work off the calling thread and reports results
 * through callbacks.
 */
public class ExpenseCodesRepository {

    private ExpenseCodeDao mExpenseCodeDao;

    public ExpenseCodesRepository() {
        mExpenseCodeDao = ViaRiderDatabaseManager.getInstance().getDatabase().getExpenseCodeDao();
    }

    public void getAll(OnExpenseCodeFetchedListener listener) {
        mExpenseCodeDao.getAll()
                .a(a_2.a())
                .b(b_2.d())
                .a(listener::onFetched, throwable -> listener.onFetched(null));
    }

    public void insertOrReplaceExpenseCode(String expenseCode) {
        i_2.a(emitter -> {
            // The empty check runs inside the asynchronous task, so an empty code still schedules
            // a task that then does nothing.
            if (!TextUtils.isEmpty(expenseCode)) {
                mExpenseCodeDao.insertOrReplace(new ExpenseCodeEntity(expenseCode));
            }
        })
                .a(b_2.a())
                .a();

    }

    public void clear() {
        i_2.a(emitter -> mExpenseCodeDao.deleteAll())
                .a(b_2.a())
                .a();
    }

    public interface OnExpenseCodeFetchedListener {
        void onFetched(List<ExpenseCodeEntity> expenseCodeEntityList);
    }
}
