package via.rider.listeners;

/**
 * Host of a subscription's details: opens its terms and buys it.
 */
public interface SubscriptionDetailsListener {

    /**
     * termsTitle is the title of the page showing termsLink.
     */
    void openTermsOfService(String termsLink, String termsTitle);

    void purchaseSubscription(String subscriptionId);
}
