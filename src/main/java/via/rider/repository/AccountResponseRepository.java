/*
 * Stores the most recent AccountResponse as a single object under one key in its own preference
 * file, using BaseRepository's saveObject and getObject, and exposes the rider account it
 * contains.
 */
package via.rider.repository;

import android.content.Context;

import via.rider.frontend.account.RiderAccountInfo;
import via.rider.frontend.response.AccountResponse;
import via.rider.infra.repository.BaseRepository;

public class AccountResponseRepository extends BaseRepository {

    private static final String ACCOUNT_RESPONSE_PREFS = "via.rider.repository.ACCOUNT_RESPONSE_PREFS";
    private static final String ACCOUNT_RESPONSE = "via.rider.repository.ACCOUNT_RESPONSE";

    public AccountResponseRepository(Context context) {
        super(context, ACCOUNT_RESPONSE_PREFS);
    }

    public AccountResponse getAccountResponse() {
        return getObject(ACCOUNT_RESPONSE, AccountResponse.class);
    }

    /**
     * The rider account of the saved response; null when nothing is saved.
     */
    public RiderAccountInfo getRiderAccount() {
        AccountResponse accountResponse = getAccountResponse();
        return accountResponse != null ? accountResponse.getRiderAccount() : null;
    }

    /**
     * Replaces whatever response was stored before, and later reads return whatever BaseRepository
     * rebuilds from this object.
     */
    public void save(AccountResponse accountResponse) {
        saveObject(ACCOUNT_RESPONSE, accountResponse);
    }
}
