package via.rider.eventbus;

import via.rider.frontend.model.persona.Personas;
import via.rider.frontend.response.AccountResponse;

/**
 * Event bus abstraction so callers do not depend on the concrete bus.
 */
public interface EventBusFacade {
	void register(Object subscriber);

	void unregister(Object subscriber);

	void post(Object event);

	void postSticky(Object stickyEvent);

	void removeStickyEvent(Object classObj);

	<T> T getStickyEvent(Class<T> classObj);

	/**
	 * Same as {@link #post(Object)}.
	 */
	default void postEvent(Object event) {
		post(event);
	}

	/**
	 * Posts a freshly received account to the bus subscribers.
	 */
	default void onAccountReceived(AccountResponse accountResponse) {
		post(accountResponse);
	}

	/**
	 * Posts an account answer to the bus subscribers.
	 */
	default void onAccountResponse(AccountResponse accountResponse) {
		post(accountResponse);
	}

	/**
	 * Posts an updated profile to the bus subscribers.
	 */
	default void updateProfile(AccountResponse accountResponse) {
		post(accountResponse);
	}

	/**
	 * Posts the updated personas to the bus subscribers.
	 */
	default void onPersonasUpdated(Personas personas) {
		post(personas);
	}
}
