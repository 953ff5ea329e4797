/*
 * Wraps the database's expense-code DAO with RxJava. getAll runs the query on a new thread and
 * delivers the list on the main thread. Insert and clear run on the computation scheduler and
 * nothing waits for their result.
 */
package via.rider.repository;

import android.text.TextUtils;

import io.reactivex.schedulers.Schedulers;
import io.reactivex.Maybe;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.List;

import via.rider.repository.dao.ExpenseCodeDao;
import via.rider.repository.entities.ExpenseCodeEntity;

public class ExpenseCodesRepository {

    private ExpenseCodeDao mExpenseCodeDao;

    public ExpenseCodesRepository() {
        mExpenseCodeDao = ViaRiderDatabaseManager.getInstance().getDatabase().getExpenseCodeDao();
    }

    public void getAll(OnExpenseCodeFetchedListener listener) {
        mExpenseCodeDao.getAll()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.newThread())
                .subscribe(listener::onFetched, throwable -> listener.onFetched(null));
    }

    public void insertOrReplaceExpenseCode(String expenseCode) {
        // The DAO call runs inside the create block when subscribed, so subscribeOn moves it off
        // the caller's thread. Null or empty codes are skipped.
        Maybe.create(emitter -> {
            if (!TextUtils.isEmpty(expenseCode)) {
                mExpenseCodeDao.insertOrReplace(new ExpenseCodeEntity(expenseCode));
            }
        })
                .subscribeOn(Schedulers.computation())
                .subscribe();

    }

    public void clear() {
        Maybe.create(emitter -> mExpenseCodeDao.deleteAll())
                .subscribeOn(Schedulers.computation())
                .subscribe();
    }

    public interface OnExpenseCodeFetchedListener {
        void onFetched(List<ExpenseCodeEntity> expenseCodeEntityList);
    }
}
