/*
 * ViewModel that exposes expense codes as a paged LiveData list read from the DAO. The list is
 * either unfiltered or narrowed to codes matching a typed prefix. Refreshing swaps in a new
 * LiveData, so observers must attach to the new one.
 */
package via.rider.model;

import android.text.TextUtils;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;
import androidx.paging.LivePagedListBuilder;
import androidx.paging.PagedList;

import via.rider.repository.dao.ExpenseCodeDao;
import via.rider.repository.entities.ExpenseCodeEntity;

public class ExpenseCodeViewModel extends ViewModel {

	private String filter;
	/**
	 * Replaced by a new LiveData on every init. Existing observers keep watching the old one until
	 * they re-observe this field.
	 */
	public LiveData<PagedList<ExpenseCodeEntity>> pagedExpenseCodes;
	private ExpenseCodeDao expenseCodeDao;

	public void initPagedList(ExpenseCodeDao expenseCodeDao, String filter) {
		this.expenseCodeDao = expenseCodeDao;
		this.filter = filter;
		// Loads pages of 15 items and starts prefetching when the user is within 15 items of a
		// loaded edge. Placeholders let the list report its full size before every page has
		// loaded.
		PagedList.Config pagedListConfig =
				(new PagedList.Config.Builder()).setEnablePlaceholders(true)
						.setPrefetchDistance(15).setPageSize(15).build();

		// A null or empty filter selects all codes.
		if (TextUtils.isEmpty(filter)) {
			pagedExpenseCodes = new LivePagedListBuilder(this.expenseCodeDao.getAllForPaging(),
					pagedListConfig)
					.build();
		} else {
			// prefix match on the entered filter
			pagedExpenseCodes = new LivePagedListBuilder(
					this.expenseCodeDao.getFilteredForPaging(filter + "%"), pagedListConfig).build();
		}

	}

	/**
	 * Detaches the owner from the old LiveData before building a new one. Without this, the owner
	 * would keep receiving the stale list. A null owner skips the detach step.
	 */
	public void refreshPagedList(LifecycleOwner owner, ExpenseCodeDao expenseCodeDao,
								 String filter) {
		if (pagedExpenseCodes != null && owner != null) {
			pagedExpenseCodes.removeObservers(owner);
		}

		initPagedList(expenseCodeDao, filter);
	}

}
