package via.rider.listeners;

import via.rider.frontend.entity.subscription.SubscriptionOption;

/**
 * Host of the subscriptions list, told which subscription option the rider picked.
 */
public interface SubscriptionsListListener {

    /**
     * position is the picked option's index in the list.
     */
    void onSubscriptionOptionSelected(SubscriptionOption option, int position, boolean flag);
}
