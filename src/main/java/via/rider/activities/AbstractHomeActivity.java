package via.rider.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import dc.micro_transit.R;

import java.util.Observable;
import java.util.Observer;

import via.rider.bus.ActionTracker;
import via.rider.bus.HeartBeatManager;
import via.rider.fragments.OnboardingFragment;
import via.rider.fragments.SplashFragment;
import via.rider.frontend.RiderApiConstants;
import via.rider.frontend.entity.auth.Credentials;
import via.rider.frontend.request.FeatureToggleRequest;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.Optional;
import via.rider.util.BackgroundExecutor;

/**
 * Launch screen: shows the splash, loads the city and its configuration and runs the startup
 * actions. Once both the splash and the actions are done it opens the map when the rider is
 * logged in, or the welcome pages otherwise.
 */
public abstract class AbstractHomeActivity extends ViaRiderActivity implements Observer {

    private static final ViaLogger logger = ViaLogger.getLogger(AbstractHomeActivity.class);

    public static final String IS_AFTER_LOGIN_EXTRA = "via.rider.activities.AbstractHomeActivity.IS_AFTER_LOGIN_EXTRA";

    private final ActionTracker actionTracker = new ActionTracker();
    private SplashFragment splashFragment;
    private boolean splashFinished;
    private boolean actionsFinished;
    private boolean screenChosen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        splashFragment = new SplashFragment();
        // commitNow attaches the splash synchronously, so it is in place before onResume starts
        // its pulse or update stops it.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.homeFragmentContainer, splashFragment)
                .commitNow();

        // Startup does not wait for the city: the result is only logged.
        fetchCityOrFail(getCurrentLocation(), success -> logger.debug("Startup: city loaded = " + success), null);

        Optional<Credentials> credentials = credentialsRepository.getCredentials();
        StartupActionList actions = new StartupActionList(this, credentials);
        // The observer is added before the loop starts any action, so an action that finishes at
        // once, as the default branch does, still reaches update.
        actionTracker.startActions(actions);
        actionTracker.addObserver(this);
        // Every action must call finishAction exactly once, on success and on failure, or the next
        // screen never opens.
        for (String action : actions) {
            runStartupAction(action, credentials);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!splashFinished) {
            splashFragment.startPulseAnimation(new android.animation.AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(android.animation.Animator animation) {
                    splashFragment.notifyHomeActivity(false);
                }
            });
        }
    }

    private void runStartupAction(String action, Optional<Credentials> credentials) {
        switch (action) {
            case "actionHeartbeat":
                HeartBeatManager.getInstance().sendHeartBeat(this, credentials.get(), true, null,
                        BackgroundExecutor.getInstance().getLastLocation(), getCityId(), true, null,
                        response -> actionTracker.finishAction(action),
                        error -> {
                            logger.error("Startup: heartbeat failed: " + error.getMessage());
                            actionTracker.finishAction(action);
                        });
                break;
            case "actionFetchFeatureToggles":
                // Toggles are saved only on success; a failure still finishes the action so
                // startup is not blocked.
                new FeatureToggleRequest(credentials.orElse(null), null, createRequestHeaders(), RiderApiConstants.SUPPORTED_PAYMENT_METHODS,
                        response -> {
                            featureToggleRepository.save(response);
                            actionTracker.finishAction(action);
                        },
                        error -> {
                            logger.error("Startup: feature toggles failed: " + error.getMessage());
                            actionTracker.finishAction(action);
                        }).send();
                break;
            default:
                // The Leanplum variables load was started by StartupActionList itself.
                actionTracker.finishAction(action);
                break;
        }
    }

    /**
     * Called by the ActionTracker when every startup action has finished, and by the splash
     * (with null arguments) when its animation is over; a pulsing splash is stopped once the
     * actions are done. The next screen opens after both.
     */
    @Override
    public void update(@Nullable Observable observable, @Nullable Object arg) {
        // Any caller other than the tracker, including a null observable, counts as the splash
        // ending.
        if (observable == actionTracker) {
            actionsFinished = true;
            // A pulsing splash runs until loading is done; stopping it reports the splash end.
            runOnUiThread(() -> splashFragment.stopPulseAnimation());
        } else {
            splashFinished = true;
        }
        // The flags are checked on the UI thread; screenChosen lets only the first call with both
        // flags set open a screen.
        runOnUiThread(() -> {
            if (splashFinished && actionsFinished && !screenChosen && !isFinishing()) {
                screenChosen = true;
                // Credentials are read again here rather than reusing the value taken in onCreate.
                if (credentialsRepository.getCredentials().isPresent()) {
                    openMap();
                } else {
                    showOnboarding();
                }
            }
        });
    }

    private void openMap() {
        Intent intent = new Intent(this, MapActivity.class);
        // Deep-link page, login message and proposal extras go on to the map.
        intent.putExtras(getIntent());
        intent.putExtra("startFromSplash", true);
        startActivity(intent);
        finishActivity();
    }

    private void showOnboarding() {
        splashFragment.stopPulseAnimation();
        OnboardingFragment onboardingFragment = new OnboardingFragment();
        onboardingFragment.setupTransitions();
        // commitAllowingStateLoss because this can run after onSaveInstanceState, where commit
        // would throw.
        splashFragment.addSharedElements(getSupportFragmentManager().beginTransaction())
                .replace(R.id.homeFragmentContainer, onboardingFragment)
                .commitAllowingStateLoss();
    }

    /**
     * True when the app came back here after a logout, which restarts it from the launcher with a
     * cleared task; false on a normal launch or after a login.
     */
    public boolean getAppsFlyerId() {
        // Sign-up sets both CLEAR_TASK and IS_AFTER_LOGIN_EXTRA, so it gives false; CLEAR_TASK
        // without the extra gives true.
        return (getIntent().getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0
                && !getIntent().getBooleanExtra(IS_AFTER_LOGIN_EXTRA, false);
    }
}
