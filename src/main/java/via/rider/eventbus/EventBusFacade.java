package via.rider.eventbus;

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
}
