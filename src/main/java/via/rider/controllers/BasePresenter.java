package via.rider.controllers;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;

import com.mparticle.MParticle;

import java.util.Map;

import via.rider.frontend.entity.auth.Credentials;
import via.rider.infra.analytics.EventsLogger;
import via.rider.infra.utils.Optional;
import via.rider.repository.CredentialsRepository;
import via.rider.util.DialogUtils;

/**
 * Base of the map screen's presenters: shows and hides its view, follows the activity's
 * resume/stop, and registers on the event bus while shown when the subclass asks to.
 */
public abstract class BasePresenter<V extends View> extends BaseViewController<V> {

    private boolean shown;
    /**
     * Kept apart from shown, so repeated showView or hideView calls register or unregister the bus
     * only once.
     */
    private boolean registered;

    protected BasePresenter(@NonNull V view) {
        super(view);
    }

    /**
     * The activity holding the view, or null when the view's context is not one.
     */
    protected Activity getActivity() {
        return DialogUtils.getActivity(getContext());
    }

    protected Context getActivityContext() {
        // The view's own context is the fallback when it does not live in an activity, so this
        // returns a context even where getActivity gives null.
        Activity activity = getActivity();
        return activity != null ? activity : getContext();
    }

    protected Optional<Credentials> getCredentials() {
        // A new repository is built on each call, and nothing is cached here.
        return new CredentialsRepository(getContext()).getCredentials();
    }

    public boolean isShown() {
        return shown;
    }

    protected boolean isAttached() {
        return ViewCompat.isAttachedToWindow(getView());
    }

    /**
     * Whether this presenter works on the current screen; a presenter on an unsupported screen
     * does not show itself on resume. By default: when the view lives in an activity.
     */
    protected boolean isSupportedScreen() {
        return getActivity() != null;
    }

    /**
     * Subscribers of the event bus override this to get registered while shown.
     */
    protected boolean shouldRegisterToEventBus() {
        return false;
    }

    @Override
    protected boolean shouldRegisterEventBus() {
        return shouldRegisterToEventBus();
    }

    protected void showView() {
        getView().setVisibility(View.VISIBLE);
        shown = true;
        // Only the first show after a hide registers. Showing an already shown presenter changes
        // nothing on the bus.
        if (!registered) {
            registerEventBus();
            registered = true;
        }
    }

    /**
     * Hidden views stay laid out, so a transition begun as the view is shown again runs (one on a
     * view never laid out is skipped, and its end listeners never run).
     */
    protected void hideView() {
        getView().setVisibility(View.INVISIBLE);
        shown = false;
        if (registered) {
            unregisterEventBus();
            registered = false;
        }
    }

    public void onShow() {
        showView();
    }

    public void onResetState() {
        hideView();
    }

    public void reset() {
        onResetState();
    }

    public void onResume() {
        // An unsupported screen is left as it is on resume, while onStop hides it either way.
        if (isSupportedScreen()) {
            showView();
        }
    }

    public void onStop() {
        hideView();
    }

    protected void trackEvent(String eventName, MParticle.EventType eventType, Map<String, String> properties) {
        EventsLogger.logCustomEvent(eventName, eventType, properties);
    }
}
