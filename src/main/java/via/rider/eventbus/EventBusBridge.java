/*
 * Implements the event bus facade by forwarding every call to greenrobot's default EventBus. All
 * instances therefore share one process-wide bus, with one subscriber registry and one
 * sticky-event store.
 */
package via.rider.eventbus;

import org.greenrobot.eventbus.EventBus;

public class EventBusBridge implements EventBusFacade {

	@Override
	public void register(Object subscriber) {
		EventBus.getDefault().register(subscriber);
	}

	@Override
	public void unregister(Object subscriber) {
		EventBus.getDefault().unregister(subscriber);
	}

	@Override
	public void post(Object event) {
		EventBus.getDefault().post(event);
	}

	@Override
	public void postSticky(Object event) {
		EventBus.getDefault().postSticky(event);
	}

	/**
	 * The argument is cast to Class, so passing an event object instead of its class throws a
	 * ClassCastException.
	 */
	@Override
	public void removeStickyEvent(Object classObj) {
		EventBus.getDefault().removeStickyEvent((Class<?>) classObj);
	}

	/**
	 * Returns the last sticky event posted for that exact class, or null if none is stored.
	 */
	@Override
	public <T> T getStickyEvent(Class<T> infoClass) {
		return EventBus.getDefault().getStickyEvent(infoClass);
	}
}
