package via.rider.eventbus;

import org.greenrobot.eventbus.EventBus;

/**
 * Routes every facade call to the default EventBus instance, so all callers share one bus and one
 * set of sticky events.
 */
public class EventBusBridge implements EventBusFacade {

	@Override
	public void register(Object subscriber) {
		EventBus.c().d(subscriber);
	}

	@Override
	public void unregister(Object subscriber) {
		EventBus.c().c(subscriber);
	}

	@Override
	public void post(Object event) {
		EventBus.c().e(event);
	}

	@Override
	public void postSticky(Object event) {
		EventBus.c().b(event);
	}

	@Override
	public void removeStickyEvent(Object classObj) {
		EventBus.c().a(classObj);
	}

	@Override
	public <T> T getStickyEvent(Class<T> infoClass) {
		return EventBus.c().a(infoClass);
	}
}
