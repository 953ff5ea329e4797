/*
 * Holds the rider's account response and app config in memory, writing account changes through to
 * a repository that is created on first use. setAccount, updateRiderAccount and updatePersonas
 * each change the held account and then save the whole account. The two update methods do nothing
 * while no account is held. Several alias methods forward to the same getters and setters. The
 * menu name getters read optional names from the held account and fall back to string resources.
 */
package via.rider.bus;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import dc.micro_transit.R;

import via.rider.ViaRiderApplication;
import via.rider.frontend.account.RiderAccountInfo;
import via.rider.frontend.model.persona.Personas;
import via.rider.frontend.response.AccountResponse;
import via.rider.frontend.response.AppConfigResponse;
import via.rider.frontend.response.PricingResponse;
import via.rider.repository.AccountResponseRepository;

public final class AccountManager {

    private PricingResponse accountSettings;

    private AccountResponseRepository accountRepository;
    private AccountResponse account;
    private AppConfigResponse subscriptionConfig;


    /**
     * The repository is built on the first call from the application instance, and later saves
     * reuse that same object.
     */
    public AccountResponseRepository getAccountRepository() {
        if(accountRepository == null){
            accountRepository = new AccountResponseRepository(ViaRiderApplication.getInstance());
        }
        return accountRepository;
    }

    @Nullable
    public AppConfigResponse getSubscriptionConfig() {
        return subscriptionConfig;
    }

    /**
     * A null argument is ignored, so passing null never clears a config that was stored earlier.
     */
    public void setSubscriptionConfig(AppConfigResponse appConfigResponse) {
        if(appConfigResponse != null) {
            this.subscriptionConfig = appConfigResponse;
        }
    }

    public AccountResponse getAccount() {
        return account;
    }

    /**
     * A null account is ignored; a non-null one replaces the held account and is saved at once,
     * before any later update call can change it.
     */
    public void setAccount(AccountResponse account) {
        if (account != null) {
            this.account = account;
            getAccountRepository().save(account);
        }
    }

    /**
     * Changes the held account in place and then saves the whole account; with no account held,
     * the info is dropped and nothing is saved.
     */
    public void updateRiderAccount(RiderAccountInfo riderAccountInfo){
        if (account != null) {
            account.setRiderAccount(riderAccountInfo);
            getAccountRepository().save(account);
        }
    }

    public void updatePersonas(Personas personas){
        if (account != null) {
            account.setPersonas(personas);
            getAccountRepository().save(account);
        }
    }

    /**
     * Only drops the in-memory reference; no repository call is made here.
     */
    public void clearAccount(){
        account = null;
    }


    public PricingResponse getPersonas() {
        return accountSettings;
    }

    /**
     * Other names callers use for the getters and setters above.
     */
    public AccountResponse getAccountResponse() {
        return getAccount();
    }

    public AccountResponse getAccountData() {
        return getAccount();
    }

    public AccountResponse getUserProfile() {
        return getAccount();
    }

    public void setAccountResponse(AccountResponse account) {
        setAccount(account);
    }

    public void setUserProfile(AccountResponse account) {
        setAccount(account);
    }

    public void updateAccount(AccountResponse account) {
        setAccount(account);
    }

    public void updateAccount(RiderAccountInfo riderAccountInfo) {
        updateRiderAccount(riderAccountInfo);
    }

    public void setPersonas(Personas personas) {
        updatePersonas(personas);
    }

    public AppConfigResponse getAppConfigResponse() {
        return getSubscriptionConfig();
    }

    public void setRiderConfiguration(AppConfigResponse appConfigResponse) {
        setSubscriptionConfig(appConfigResponse);
    }

    public void updateConfiguration(AppConfigResponse appConfigResponse) {
        setSubscriptionConfig(appConfigResponse);
    }

    public PricingResponse getPricingResponse() {
        return getPersonas();
    }

    public String getPassName() {
        return getBuySubscriptionMenuName();
    }

    /**
     * An empty or null menu name falls back to the promo_code_title resource. Any exception while
     * reading, such as a null account or null promo info, falls back to the same resource.
     */
    public String getPromoMenuName() {
        String promoMenuName=null;

        try {
            if (!TextUtils.isEmpty(account.getPromoCodeInfo().getMenuName())) {
                promoMenuName = account.getPromoCodeInfo().getMenuName();
            }

            // fallback to the default 'Promo Code' value
            if (promoMenuName == null) {
                promoMenuName = ViaRiderApplication.getInstance().getString(R.string.promo_code_title);
            }
        } catch(Exception e){
            promoMenuName = ViaRiderApplication.getInstance().getString(R.string.promo_code_title);
        }
        return promoMenuName;
    }

    /**
     * Uses the same fallback pattern as getPromoMenuName: an empty name, a null account or null
     * subscription info all yield the default_viapass_name resource.
     */
    public String getBuySubscriptionMenuName() {
        String buySubscriptionMenuName=null;

        try {
            if (!TextUtils.isEmpty(account.getBuySubscriptionInfo().getMenuName())) {
                buySubscriptionMenuName = account.getBuySubscriptionInfo().getMenuName();
            }

            if (buySubscriptionMenuName == null)  {
                buySubscriptionMenuName = ViaRiderApplication.getInstance().getString(R.string.default_viapass_name);
            }

        } catch(Exception e){
            buySubscriptionMenuName = ViaRiderApplication.getInstance().getString(R.string.default_viapass_name);
        }
        return buySubscriptionMenuName;
    }
}
