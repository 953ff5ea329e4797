/*
 * In kiosk mode, logs the rider out after a stretch without interaction or some time after a
 * booking, first warning with a countdown dialog. Activity lifecycle calls keep currentActivity
 * pointing at the resumed screen, and while a rider is signed in notifyUserActivity feeds a
 * debounced stream whose silence starts the inactivity countdown. startWaitAfterBookingTimer stops
 * that monitoring, waits, then runs a second countdown with its own dialog. When a countdown ends
 * or the rider answers no, logout restarts the session; while the screen is paused the logout is
 * held until the next resume. One shared instance holds every timer and dialog.
 */
package via.rider.util;

import android.app.Activity;
import android.app.Dialog;

import com.mparticle.MParticle;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.Completable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.Observable;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import via.rider.bus.AppConfig.KioskConfig;
import via.rider.ViaRiderApplication;
import via.rider.activities.ViaRiderActivity;
import via.rider.analytics.signup.LogoutSuccessEvent;
import via.rider.bus.AppConfig;
import via.rider.dialog.KioskModeDialog;
import via.rider.eventbus.event.DropoffEvent;
import via.rider.infra.analytics.EventsLogger;
import via.rider.infra.analytics.RiderAnalytics;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.KeyboardUtils;
import via.rider.repository.ABTestingRepository;
import via.rider.repository.CredentialsRepository;
import via.rider.repository.RideRepository;

public class KioskTimeoutManager {

    private static final ViaLogger LOGGER = ViaLogger.getLogger(KioskTimeoutManager.class);

    private CredentialsRepository credentialsRepository = new CredentialsRepository(ViaRiderApplication.getInstance());
    private ABTestingRepository abTestingRepository = new ABTestingRepository(ViaRiderApplication.getInstance());
    private RideRepository rideRepository = new RideRepository(ViaRiderApplication.getInstance());

    /**
     * Carries one item per reported interaction; the value is ignored and only the timing matters
     * to the debounce.
     */
    private final PublishSubject<Long> activitySubject = PublishSubject.create();

    /**
     * Subscription to the debounced activity stream; live only while inactivity monitoring runs.
     */
    private Disposable userInactivityTimer;

    private Disposable afterBookingWaitTimer;

    /**
     * Runs while the inactivity dialog counts down; logout fires when it completes.
     */
    private Disposable inactivityCountdownTimer;

    private Disposable afterBookingCountdownTimer;

    private KioskModeDialog inactivityDialog;

    private KioskModeDialog afterBookingDialog;

    /**
     * Screen that hosts the dialogs and that isUserLoggedIn requires; null when no signed-in kiosk
     * screen is tracked.
     */
    private ViaRiderActivity currentActivity;

    /**
     * Set when logout is asked for while paused; onActivityResumed then performs the logout, which
     * clears the flag.
     */
    private boolean logoutPending;

    /**
     * True from a pause of the tracked screen's class until the next resume or its destroy; logout
     * defers while it is set.
     */
    private boolean activityPaused;

    private static KioskTimeoutManager instance = null;

    private KioskTimeoutManager() {

    }

    /**
     * Each of these four getters reads its A/B integer variable on every call, passing the
     * KioskConfig default, so a changed value applies from the next timer started.
     */
    private int getAfterBookingTimeoutSeconds() {
        int integerVariable = abTestingRepository.getABIntegerVariable("KioskAfterBookingTimeoutDuration",
                KioskConfig.DEFAULT_AFTER_BOOKING_WAIT_SECONDS);

        return integerVariable;
    }

    private int getAfterBookingCountdownSeconds() {
        int integerVariable = abTestingRepository.getABIntegerVariable("KioskCountdownDurationAfterBooking",
                KioskConfig.DEFAULT_AFTER_BOOKING_MODAL_COUNTDOWN);

        return integerVariable;
    }

    private int getInactivityCountdownSeconds() {
        int integerVariable = abTestingRepository.getABIntegerVariable("KioskCountdownDurationAfterInactivity",
                KioskConfig.DEFAULT_AFTER_INACTIVITY_MODAL_COUNTDOWN);

        return integerVariable;
    }

    private int getInactivityTimeoutSeconds() {
        int integerVariable = abTestingRepository.getABIntegerVariable("KioskInactivityTimeoutDuration",
                KioskConfig.DEFAULT_INACTIVITY_WAIT_SECONDS);

        return integerVariable;
    }

    /**
     * Created on the first call and reused by every later one.
     */
    public static KioskTimeoutManager getInstance() {
        if (KioskTimeoutManager.instance == null) {
            instance = new KioskTimeoutManager();
        }

        return instance;
    }

    /**
     * debounce emits only after a quiet gap of the inactivity timeout, and each new item restarts
     * the gap: with 60 seconds and taps at 0 s and 30 s, one item comes out at 90 s. The timeout
     * is read once, when monitoring subscribes.
     */
    private Observable<Long> createInactivityObservable() {
        return activitySubject.debounce(this.getInactivityTimeoutSeconds(), TimeUnit.SECONDS).doOnNext(aLong -> {
            LOGGER.debug("idle");
        });
    }

    private void dismissAfterBookingDialog() {
        if (afterBookingDialog != null) {
            afterBookingDialog.dismiss();
        }
    }

    /**
     * When the keyboard is showing it is hidden and the dialog waits 120 ms; otherwise the
     * returned Completable finishes at once on the main thread.
     */
    private Completable getDialogShowDelay() {
        if (currentActivity != null && !currentActivity.isFinishing() && KeyboardVisibilityUtils.isKeyboardVisible(currentActivity)) {
            KeyboardUtils.hideKeyboard(currentActivity);

            return Completable.timer(120, TimeUnit.MILLISECONDS, io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
        }

        return Completable.complete().observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }

    private void dismissInactivityDialog() {
        if (inactivityDialog != null) {
            inactivityDialog.dismiss();
        }
    }

    /**
     * Both a tracked screen and stored credentials are required, so activity reported while no
     * screen is tracked is dropped.
     */
    private boolean isUserLoggedIn() {
        return this.currentActivity != null && credentialsRepository.getCredentials().isPresent();
    }

    /**
     * Any previous countdown is disposed first. The dialog is shown as the timer is subscribed,
     * and logout runs when it ends unless the dialog's positive answer disposes the timer first;
     * an error also logs out.
     */
    private void startAfterBookingCountdownTimer() {
        LOGGER.debug("startAfterBookingCountdownTimer");

        this.stopAfterBookingCountdownTimer();

        int totalSec = this.getAfterBookingCountdownSeconds();

        this.afterBookingCountdownTimer = Completable.timer(totalSec, TimeUnit.SECONDS, io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).doOnComplete(() -> {
            this.logout(true);
            LOGGER.debug("startAfterBookingCountdownTimer, LOGOUT, out of time");
        }).doOnSubscribe(disposable -> {
            this.showAfterBookingDialog(totalSec);
        }).doOnError(throwable -> {
            this.logout(true);
            LOGGER.debug("startAfterBookingCountdownTimer, Error");
        }).subscribe();
    }

    /**
     * Unlike the after-booking countdown, the dialog appears only while the tracked screen is
     * alive, yet logout still runs at the end even if no dialog was shown.
     */
    private void startInactivityCountdownTimer() {
        LOGGER.debug("startInactivityCountdownTimer");

        this.stopInactivityCountdownTimer();

        int totalSec = this.getInactivityCountdownSeconds();

        inactivityCountdownTimer = Completable.timer(totalSec, TimeUnit.SECONDS, io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).doOnComplete(() -> {
                    this.logout(true);
                    LOGGER.debug("startInactivityCountdownTimer, LOGOUT, out of time");
                }
        ).doOnSubscribe(disposable -> {
            if (currentActivity != null && !currentActivity.isFinishing()) {
                this.showInactivityDialog(totalSec);
            }
        }).doOnError(throwable -> {
            this.logout(true);
            LOGGER.debug("startInactivityCountdownTimer, Error");
        }).subscribe();
    }

    /**
     * The stop helpers null a field only if its timer is still live. An already-completed timer
     * keeps its reference, which is harmless because the start methods check isDisposed() too.
     */
    private void stopAfterBookingCountdownTimer() {
        LOGGER.debug("stopAfterBookingCountdownTimer");
        if (this.afterBookingCountdownTimer != null &&
                !this.afterBookingCountdownTimer.isDisposed()) {
            this.afterBookingCountdownTimer.dispose();
            this.afterBookingCountdownTimer = null;
        }
    }

    private void stopInactivityCountdownTimer() {
        LOGGER.debug("stopInactivityCountdownTimer");
        if (this.inactivityCountdownTimer != null &&
                !inactivityCountdownTimer.isDisposed()) {
            this.inactivityCountdownTimer.dispose();
            this.inactivityCountdownTimer = null;
        }
    }

    private void stopUserInactivityTimer() {
        LOGGER.debug("stopUserInactivityTimer");
        if (this.userInactivityTimer != null &&
                !userInactivityTimer.isDisposed()) {
            this.userInactivityTimer.dispose();
            this.userInactivityTimer = null;
        }
    }

    /**
     * Without a live subscription the PublishSubject simply drops the item.
     */
    public void notifyUserActivity() {
        if (this.isUserLoggedIn()) {
            activitySubject.onNext(1L);
        }
    }

    /**
     * Returns early while a live subscription exists, so repeated resumes do not stack streams.
     * Each idle emission starts a fresh inactivity countdown, replacing any running one.
     */
    public void startUserInactivityMonitoring() {
        LOGGER.debug("startUserInactivityMonitoring");
        if (this.userInactivityTimer != null &&
                !(userInactivityTimer.isDisposed())) {
            return;
        }

        this.userInactivityTimer = createInactivityObservable().observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).doOnNext(aLong -> {
            this.startInactivityCountdownTimer();
        }).doOnError(throwable -> {
            LOGGER.debug("error: " + throwable);
        }).doOnSubscribe(disposable -> {
            // debounce cannot emit before it has received an item, so one activity is pushed 100
            // ms after subscribing; without it an untouched screen would never time out.
            Completable.timer(100, TimeUnit.MILLISECONDS).doOnComplete(() -> {
                this.notifyUserActivity();
            }).subscribe();
        }).subscribe();
    }

    /**
     * Inactivity monitoring is stopped so its dialog cannot compete with the after-booking flow,
     * and any earlier wait is cancelled so only one runs. Monitoring returns when the rider keeps
     * the session from the after-booking dialog, or on the next resume of a signed-in screen.
     */
    public void startWaitAfterBookingTimer() {
        LOGGER.debug("startWaitAfterBookingTimer");

        this.stopUserInactivityTimer();

        this.stopWaitAfterBooking();

        this.afterBookingWaitTimer = Completable.timer(getAfterBookingTimeoutSeconds(), TimeUnit.SECONDS, io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doOnComplete(() -> {
                    this.startAfterBookingCountdownTimer();
                }).doOnError(throwable -> {
                    LOGGER.debug("error: " + throwable);
                }).subscribe();
    }

    /**
     * Disposes all four timers; dialogs already open are left as they are.
     */
    public void stopUserInactivityMonitoring() {
        LOGGER.debug("stopUserInactivityMonitoring");
        this.stopUserInactivityTimer();

        this.stopInactivityCountdownTimer();

        this.stopWaitAfterBooking();

        this.stopAfterBookingCountdownTimer();
    }

    public void stopWaitAfterBooking() {
        LOGGER.debug("stopWaitAfterBooking");
        if (this.afterBookingWaitTimer != null &&
                !this.afterBookingWaitTimer.isDisposed()) {
            this.afterBookingWaitTimer.dispose();
            this.afterBookingWaitTimer = null;
        }
    }

    /**
     * A logout held back while paused runs now; otherwise monitoring starts for a signed-in rider,
     * or all timers stop and the screen is dropped when nobody is signed in.
     */
    public void onActivityResumed(ViaRiderActivity activity) {
        if (AppConfig.KioskConfig.isKioskModeEnabled()) {
            LOGGER.debug("onActivityResume " + activity.getClass().getName());
            activityPaused = false;
            currentActivity = activity;
            if (logoutPending) {
                logout(true);
            } else {
                if (isUserLoggedIn()) {
                    startUserInactivityMonitoring();
                } else {
                    currentActivity = null;
                    stopUserInactivityMonitoring();
                }
            }
        }
    }

    public void onActivityPaused(Activity activity) {
        if (AppConfig.KioskConfig.isKioskModeEnabled()) {
            LOGGER.debug("onActivityPause " + activity.getClass().getName());
            // Matches by class name, so a paused screen of the same class counts even if it is a
            // different instance.
            if (currentActivity != null && currentActivity.getClass().getName().equals(activity.getClass().getName())) {
                activityPaused = true;
            }
        }
    }

    public void onActivityDestroyed(Activity activity) {
        if (AppConfig.KioskConfig.isKioskModeEnabled()) {
            LOGGER.debug("onActivityDestroy " + activity.getClass().getName());
            // Matches by identity, unlike onActivityPaused.
            if (currentActivity != null && currentActivity == activity) {
                activityPaused = false;
                if (isUserLoggedIn()) {
                    stopUserInactivityMonitoring();
                }
                currentActivity = null;
            }
        }
    }

    /**
     * The positive answer disposes the countdown, reports activity so the debounce gap starts
     * again, and posts a DropoffEvent; the negative answer logs out with the Manual reason.
     */
    private void showInactivityDialog(int countdownSeconds) {
        if (currentActivity != null && !currentActivity.isFinishing()) {
            inactivityDialog = new KioskModeDialog(currentActivity, KioskModeDialog.KioskModeType.INACTIVITY, countdownSeconds, new KioskModeDialog.KioskModeListener() {
                        @Override
                        public void onPositive() {
                            stopInactivityCountdownTimer();
                            notifyUserActivity();

                            ViaRiderApplication.getInstance().getServiceComponent().post(new DropoffEvent());
                            LOGGER.debug("startInactivityCountdownTimer, Confirm: Is Here");
                        }

                        @Override
                        public void onNegative() {
                            logout(false);
                            LOGGER.debug("startInactivityCountdownTimer, LOGOUT, click NO");
                        }
                    }
            );

            LOGGER.debug("showUserInactivityCountdownDialog");

            EventsLogger.logCustomEvent("kiosk_inactivity_logout_impression");

            showDialog(inactivityDialog);
        }
    }

    private void showDialog(KioskModeDialog dialog) {
        // The screen is checked again after the delay because it may have finished meanwhile; an
        // error in the delay still shows the dialog.
        getDialogShowDelay().doOnComplete(() -> {
            if (currentActivity != null && !currentActivity.isFinishing() && dialog != null) {
                LOGGER.debug("showDialog success");

                dialog.show();
            }
        }).doOnError(throwable -> {
            LOGGER.debug("showDialog error: " + throwable);
            if (currentActivity != null && !currentActivity.isFinishing() && dialog != null) {
                dialog.show();
            }
        }).subscribe();
    }

    /**
     * While paused only the pending flag is set, and onActivityResumed calls this again later. The
     * analytics event is tracked on every call, with reason Auto for true and Manual for false.
     */
    public void logout(boolean isTimout) {
        if (activityPaused) {
            LOGGER.debug("logout, wait");

            logoutPending = true;
        } else {
            LOGGER.debug("logout");

            logoutPending = false;

            stopUserInactivityMonitoring();

            // Dismiss both dialogs if showing
            dismissInactivityDialog();
            dismissAfterBookingDialog();

            // The session restart runs only on a live screen; without one, timers and dialogs are
            // still cleared and the screen reference dropped.
            if (currentActivity != null && !currentActivity.isFinishing()) {
                SessionLogoutUtils.logoutAndRestart(currentActivity, false);
            }

            currentActivity = null;
        }

        RiderAnalytics.trackEvent(
                new LogoutSuccessEvent(isTimout ? LogoutSuccessEvent.LogoutReason.Auto : LogoutSuccessEvent.LogoutReason.Manual));

    }

    /**
     * The positive answer stops the countdown and restarts inactivity monitoring; the negative
     * answer logs out with the Manual reason.
     */
    private void showAfterBookingDialog(int countdownSeconds) {
        if (currentActivity != null && !currentActivity.isFinishing()) {
            afterBookingDialog = new KioskModeDialog(currentActivity, KioskModeDialog.KioskModeType.AFTER_BOOKING, countdownSeconds, new KioskModeDialog.KioskModeListener() {
                @Override
                public void onPositive() {
                    LOGGER.debug("onShowAfterBookingCountdownDialog, wait");

                    stopAfterBookingCountdownTimer();

                    startUserInactivityMonitoring();
                }

                @Override
                public void onNegative() {
                    logout(false);

                    LOGGER.debug("onShowAfterBookingCountdownDialog, logout");
                }
            });

            LOGGER.debug("showAfterBookingCountdownDialog");

            EventsLogger.logCustomProperty("kiosk_completed_booking_logout_impression", MParticle.EventType.Other, new HashMap<String, String>() {
                {
                    // The ride id is sent as text, or as the literal "NULL" when none is stored.
                    put("ride_id", rideRepository.getRideId().isPresent() ? String.valueOf(rideRepository.getRideId().orElse(null)) : "NULL");
                }
            });

            showDialog(afterBookingDialog);
        }
    }

    /**
     * Only the inactivity dialog is considered; an open after-booking dialog does not count.
     */
    public boolean isDialogShowing() {
        return inactivityDialog != null && inactivityDialog.isShowing();
    }
}
