/*
 * Shows a waiting screen after a ride request and polls the server with heartbeats until the
 * ride's status decides how the screen closes. Polling runs every 3 seconds between onStart and
 * onStop, but only once it is allowed, either by the launch extra or by an accepted-proposal
 * event. Each heartbeat response is mapped to a result: RESULT_OK with the heartbeat when a driver
 * accepts, RESULT_CANCELED for cancellation or no available driver, and 3 for any other status.
 * The launch intent chooses between two layouts; the booking-details layout can impose an
 * artificial 5-second wait, during which an accepted ride is held in lastHeartBeat and
 * driverFoundPending and delivered when the timer fires. Cancelling goes through a confirmation
 * dialog that sends either a proposal cancel or a ride-id cancel, and every exit path ends in
 * finishWithFade.
 */
package via.rider.activities;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import dc.micro_transit.R;
import via.rider.AppConstants;
import via.rider.ViaRiderApplication;
import via.rider.bus.HeartBeatManager;
import via.rider.components.CustomTextView;
import via.rider.eventbus.event.AcceptedProposalErrorEvent;
import via.rider.eventbus.event.AcceptedProposalResponseEvent;
import via.rider.eventbus.event.CloseSearchingScreenEvent;
import via.rider.eventbus.event.TagEvent;
import via.rider.frontend.entity.auth.Credentials;
import via.rider.frontend.ride.model.RideStatus;
import via.rider.frontend.ride.model.RideSupplier;
import via.rider.frontend.ride.model.RideStatusInfo;
import via.rider.frontend.error.AuthError;
import via.rider.frontend.error.TException;
import via.rider.frontend.error.UnsupportedAppVersion;
import via.rider.frontend.request.CancelRideRequest;
import via.rider.frontend.request.CancelRideByIdRequest;
import via.rider.frontend.response.HeartBeatResponse;
import via.rider.frontend.response.CancellationFeedbackResponse;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;
import via.rider.infra.interfaces.ActionCallback;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.model.RequestFailureInvestigation;
import via.rider.infra.utils.ActivityUtil;
import via.rider.infra.utils.Optional;
import via.rider.repository.RideProposalRepository;
import via.rider.util.BackgroundExecutor;
import via.rider.util.DialogUtils;
import via.rider.util.GifUtils;
import via.rider.util.SessionLogoutUtils;

/**
 * Implements View.OnClickListener so the close button of the plain layout can send its taps to
 * onClick.
 */
public class SearchingForDriverActivity extends ViaRiderActivity implements View.OnClickListener {

    private static final ViaLogger LOGGER = ViaLogger.getLogger(SearchingForDriverActivity.class);
    private View progressView;
    private boolean canCancelRide;
    private TextView cancelRideText;
    private int screenWidth;
    /**
     * Holds the latest slide animation; each call to slideProgressView replaces it with a new
     * animator.
     */
    ObjectAnimator translationAnimator;
    /**
     * Starts true and is set to false only in onStop, which stops slideProgressView from
     * scheduling its next leg.
     */
    private boolean isActivityVisible = true;
    protected RideSupplier rideSupplier;
    /**
     * When true, onNoAvailableDriver waits 5 seconds before closing; it is true only in the
     * booking-details layout with an artificial wait.
     */
    private boolean shouldWaitForTimer = false;
    /**
     * Set from the "isArtificialWait" extra. It makes onDriverFound defer the result until the
     * 5-second timer has fired, and it makes the cancel dialog cancel by ride id.
     */
    private boolean isArtificialWait = false;
    /**
     * Set by the 5-second timer in onCreate; until then, an accepted ride under the artificial
     * wait is only marked pending.
     */
    private boolean isTimerFinished = false;
    /**
     * Marks that a driver was found before the timer finished, so the timer delivers lastHeartBeat
     * when it fires.
     */
    private boolean driverFoundPending = false;
    private HeartBeatResponse lastHeartBeat;
    private ImageView searchingAnimView;
    private LinearLayout cancelContactingLayout;
    private CustomTextView contactingDriversText;
    private CountDownTimer dotsTimer;
    /**
     * Gates heartbeats in onStart; it starts from the launch extra and becomes true when the
     * accepted-proposal event arrives.
     */
    private boolean canStartSendingHeartbeat;
    /**
     * Boxed so it can be null. onCreate fills it from the "proposalId" extra, using -1 when the
     * extra is absent.
     */
    private Long proposalId;

    /**
     * Result code 3 is separate from RESULT_OK (-1) and RESULT_CANCELED (0), so the caller can
     * tell an unexpected ride status apart from those two results.
     */
    private void finishWithResultThree() {
        setResult(3);
        finishWithFade();
    }

    /**
     * overridePendingTransition must come right after finish() to replace the default exit
     * animation with the fade.
     */
    private void finishWithFade() {
        finish();
        overridePendingTransition(R.anim.start_activity_alpha_enter, R.anim.start_activity_alpha_exit);
    }

    /**
     * Drops the stored proposal before closing so it is not read again, and returns
     * RESULT_CANCELED with no data intent.
     */
    private void cancelRideAndFinish() {
        RideProposalRepository rideProposalRepository = new RideProposalRepository(SearchingForDriverActivity.this);
        rideProposalRepository.drop();
        LOGGER.debug("onRideCanceled RESULT_CANCELED");
        setResult(RESULT_CANCELED);
        finishWithFade();
    }

    /**
     * Cancels the pending proposal on the server. On success it drops the stored proposal and
     * returns the launch intent as result data with RESULT_CANCELED.
     */
    private void sendCancelRideRequest() {
        withCredentials(credentials -> {
            // Falls back to the proposal id stored in the repository when the field is unset.
            if (proposalId == null) {
                proposalId = new RideProposalRepository(SearchingForDriverActivity.this).getRideProposalId();
            }

            new CancelRideRequest(credentials, proposalId, getCityId(),
                    createRequestHeaders(),
                    response -> {
                        new RideProposalRepository(SearchingForDriverActivity.this).drop();
                        LOGGER.debug("sendCancelRideProposalRequest RESULT_CANCELED");
                        setResult(RESULT_CANCELED, getIntent());
                        finishWithFade();
                    },
                    error -> {
                        // Rethrowing the error inside try lets the catch clauses dispatch on its
                        // subtype; AuthError is checked first, and every other APIError falls
                        // through to the dialog.
                        try {
                            throw error;
                        } catch (AuthError authError) {
                            AuthErrorHandler.handleAuthError(SearchingForDriverActivity.this, authError);
                        } catch (APIError localError) {
                            // Dismissing the error dialog still closes the screen as cancelled,
                            // even though the server call failed.
                            showErrorDialog(localError, (dialog, which) -> {
                                LOGGER.debug("sendCancelRideProposalRequest APIError RESULT_CANCELED");
                                setResult(RESULT_CANCELED);
                                finishWithFade();
                            });
                        }
                    }).send();
        });
    }

    /**
     * Guards against running two heartbeat loops when both onStart and the accepted-proposal event
     * try to start polling.
     */
    private boolean heartBeatsRunning = false;

    /**
     * Derives one status per heartbeat; a pending ride status takes priority over the current
     * ride's status. For example, pending null with current ride ACCEPTED gives ACCEPTED, while
     * pending NO_AVAILABLE_DRIVER wins over any current ride status.
     */
    private class HeartBeatResponseListener implements ResponseListener<HeartBeatResponse> {
        public void onResponse(HeartBeatResponse response) {
            RideStatusInfo rideInfo = response.getCurrentRideDetails();
            RideStatus rideStatus = null;

            if (response.getPendingRideStatus() != null) {
                rideStatus = response.getPendingRideStatus();
            } else if (rideInfo != null) {
                rideStatus = rideInfo.getRideStatus();
            }

            if (rideStatus != null) {
                LOGGER.debug("OnHeartBeatResponse rideStatus=" + rideStatus.toString());
                switch (rideStatus) {
                    // Still searching, so nothing changes; the next heartbeat, 3 seconds later,
                    // checks again.
                    case SEARCHING_FOR_DRIVER:
                        break;
                    case ACCEPTED:
                        // save last heartbeat response in case needed to be pushed after a timer in searchScreenMode
                        lastHeartBeat = response;
                        // The boarding pass flag is derived from this response. When the result is
                        // deferred by the artificial wait, the timer later derives it from the saved response.
                        onDriverFound(response, response.getBoardingPass() != null);
                        // The ride id is saved only when current ride details are present.
                        if (rideInfo != null) {
                            rideRepository.save(rideInfo.getRideId());
                        }
                        break;
                    // Both statuses end the request the same way: the stored proposal is dropped
                    // and the screen closes with RESULT_CANCELED.
                    case CANCELLED:
                    case NO_SHOW:
                        cancelRideAndFinish();
                        break;
                    case NO_AVAILABLE_DRIVER:
                        onNoAvailableDriver(response.getNoAvailableDriverMessage());
                        break;
                    // Any other status closes with result 3 before logging it.
                    default:
                        finishWithResultThree();
                        LOGGER.warning("OnHeartBeatResponse unexpected rideStatus: " + rideStatus);
                        break;
                }
            } else {
                // A response with no status at all is treated as a cancellation.
                LOGGER.debug("OnHeartBeatResponse rideStatus is null. probably a heartbeat that was sent before the proposal was accepted");
                cancelRideAndFinish();
            }
        }
    }

    /**
     * Only AuthError drops the proposal and stops polling. Every other error is logged (generic
     * API errors also show a toast), and the already posted next heartbeat still runs.
     */
    private class HeartBeatErrorListener implements ErrorListener {
        public void onErrorResponse(APIError error) {
            try {
                throw error;
            } catch (AuthError authError) {
                new RideProposalRepository(SearchingForDriverActivity.this).drop();
                stopHeartBeat();
                AuthErrorHandler.handleAuthError(SearchingForDriverActivity.this, authError);
            } catch (UnsupportedAppVersion version) {
                LOGGER.error("SearchingForDriverActivity.OnHeartBeatError UnsupportedAppVersion: " + version.getMessage());
            } catch (TException tException) {
                LOGGER.error("SearchingForDriverActivity.OnHeartBeatError TException: " + tException.getMessage());
            } catch (APIError error2) {
                Toast.makeText(getBaseContext(), getString(R.string.error_server_short), Toast.LENGTH_LONG).show();
                LOGGER.error("SearchingForDriverActivity.OnHeartBeatError APIError: " + error2.getClass().toString() + ": " + error2.getMessage());
            }
        }
    }

    /**
     * Sends one heartbeat, then posts itself again 3000 ms later, so polling continues until the
     * activity is finishing or stopHeartBeat clears the handler.
     */
    private Runnable heartBeatRunnable = new Runnable() {
        public void run() {
            LOGGER.debug("mHeartBeat.run()");
            if (!isFinishing()) {
                sendHeartBeat();
                // The handler field is replaced on each run, so stopHeartBeat removes the post
                // that is actually pending. The no-argument Handler binds to the current thread's
                // looper.
                mHeartbeatHandler = new Handler();
                mHeartbeatHandler.postDelayed(this, 3000);
            }
        }
    };

    /**
     * Chains three steps: it asks for a location, then resolves credentials, and only then sends
     * the heartbeat with the proposal id. The response or error is handled by this class's
     * listeners.
     */
    private void sendHeartBeat() {
        LOGGER.debug("sendHeartBeat()");
        BackgroundExecutor.getInstance().requestLocation((location) -> {
            withCredentials(credentials -> {
                HeartBeatManager.getInstance().sendHeartBeat(this, credentials, true, getCityId(), location, proposalId, false,
                        new RequestFailureInvestigation(SearchingForDriverActivity.class, "sendHeartBeat"),
                        new HeartBeatResponseListener(), new HeartBeatErrorListener());
            });
        });
    }


    /**
     * The first beat runs synchronously on the calling thread. Setting the flag keeps a second
     * start from creating a parallel loop until stopHeartBeat clears it.
     */
    private void startHeartBeat() {
        LOGGER.debug("startHeartBeat() mHeartbeatsRunning=" + heartBeatsRunning);
        if (heartBeatsRunning == false) {
            heartBeatRunnable.run();
            heartBeatsRunning = true;
        }
    }

    /**
     * Ticks every 700 ms for up to 10 minutes (about 857 ticks), cycling the number of visible
     * trailing dots.
     */
    private void startDotsTimer() {
        dotsTimer = new CountDownTimer(10 * 60 * 1000, 700) {  // 10 minutes

            int setDots = 0;

            public void onTick(long millisUntilFinished) {

                // Get number of dots
                if (setDots < 3)
                    setDots++;
                else
                    setDots = 0;


                // Rebuilds the span from plain text on each tick, because toString() drops the
                // previous tick's spans. The last three characters are the "..." appended in
                // onCreate.
                Spannable word = new SpannableString(contactingDriversText.getText().toString());
                int l = contactingDriversText.getText().length();

                // Add number of dots, and set the color to invisible
                for (int i = 0; i < setDots; i++) {
                    // Trace of the loop: setDots 1 hides all three dots, 2 paints one dot white
                    // and hides two, 3 paints two white and hides one, and 0 adds no spans,
                    // leaving all three dots in the view's own color.
                    word.setSpan(new ForegroundColorSpan(Color.WHITE), l - 3, l - 3 + i, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    word.setSpan(new ForegroundColorSpan(Color.TRANSPARENT), l - 3 + i, l, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                contactingDriversText.setText(word);
            }

            public void onFinish() {
            }
        };

        // Start the timer
        dotsTimer.start();
    }

    /**
     * Clearing the flag lets a later startHeartBeat restart polling;
     * removeCallbacksAndMessages(null) drops every pending post on the current handler.
     */
    private void stopHeartBeat() {
        LOGGER.debug("stopHeartBeat");
        heartBeatsRunning = false;
        if (mHeartbeatHandler != null)
            mHeartbeatHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Closes as cancelled without dropping the stored proposal.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void AcceptedProposalErrorEvent(AcceptedProposalErrorEvent event) {
        setResult(RESULT_CANCELED);
        finishWithFade();
    }

    /**
     * Used by cancelRideById; a successful cancel closes the screen as cancelled.
     */
    protected class CancelRideResponseListener implements ResponseListener<CancellationFeedbackResponse> {
        public void onResponse(CancellationFeedbackResponse response) {
            LOGGER.debug("OnCancelRideResponse RESULT_CANCELED");
            setResult(RESULT_CANCELED);
            finishWithFade();
        }
    }

    protected class CancelRideErrorListener implements ErrorListener {
        public void onErrorResponse(APIError error) {
            try {
                throw error;
            } catch (AuthError authError) {
                AuthErrorHandler.handleAuthError(SearchingForDriverActivity.this, authError);
            } catch (APIError localError) {
                showErrorDialog(localError, (dialog, which) -> {
                    LOGGER.debug("OnCancelRideError onClick() RESULT_CANCELED");
                    setResult(RESULT_CANCELED);
                    finishWithFade();
                });
            }
        }
    }

    /**
     * Does nothing when no ride id is stored. The id is saved by the accepted-proposal event or by
     * an ACCEPTED heartbeat that carries ride details.
     */
    protected void cancelRideById() {
        if (rideRepository.getRideId().isPresent()) {
            withCredentials(credentials -> {
                new CancelRideByIdRequest(credentials,
                        getCityId(),
                        rideRepository.getRideId().orElse(null),
                        createRequestHeaders(),
                        rideSupplier,
                        new CancelRideResponseListener(),
                        new CancelRideErrorListener()).send();
            });
        }
    }
    /**
     * Shows the dialog only while cancelling is allowed. Under the artificial wait, the positive
     * button cancels by ride id; otherwise it cancels the proposal.
     */
    public void showCancelRequestDialogIfPossible() {
        LOGGER.debug("showCancelRequestDialogifPossible()");
        if (canCancelRide) {
            DialogUtils.showAlert(this, getResources().getString(R.string.cancel_ride_request_dialog_title),
                    getString(R.string.ride_request_cancelled),
                    getString(via.rider.infra.R.string.yes),
                    (dialog, which) -> {
                        // On click positive cancel the ride
                        if (isArtificialWait) {
                            cancelRideById();
                        }
                        else {
                            sendCancelRideRequest();
                        }
                    }, getString(via.rider.infra.R.string.no),
                    (dialog, which) -> {
                        // On click negative dismiss the dialog
                    }, false);
        }
    }
    /**
     * Enables heartbeats. They start at once only if the activity has already started; otherwise
     * onStart starts them. It also saves the ride id and fades the cancel controls in before
     * allowing a cancel.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void acceptedProposalResponseReceived(AcceptedProposalResponseEvent event) {
        LOGGER.debug("HB_ISSUE, onProposalAcceptedResponseEvent");
        canStartSendingHeartbeat = true;
        if (activityStarted) {
            LOGGER.debug("HB_ISSUE, onProposalAcceptedResponseEvent, startHeartBeat");
            startHeartBeat();
        }
        LOGGER.debug("AcceptedProposalResponseReceivedEvent: rideId = " + event.getRideId());
        if (event.getRideId() != null) {
            rideRepository.save(event.getRideId());
        }
        // Each control exists in only one layout, so the one that was never looked up is null.
        if (cancelRideText != null) {
            cancelRideText.animate().alpha(AppConstants.unitScale).setDuration(300);
        }
        if (cancelContactingLayout != null) {
            cancelContactingLayout.animate().alpha(AppConstants.unitScale).setDuration(300);
        }
        canCancelRide = true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void closeSearchingForDriverScreenEvent(CloseSearchingScreenEvent ev) {
        finishWithFade();
    }

    /**
     * Does not call super, so Back never closes the screen directly; it only offers the cancel
     * dialog.
     */
    @Override
    public void onBackPressed() {
        showCancelRequestDialogIfPossible();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.closeBtn) {
            showCancelRequestDialogIfPossible();
        }
    }

    private ImageView closeButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Lock portrait orientation only below Android 8.0
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // This extra selects the booking-details layout with the blurred background, instead of
        // the plain animated layout.
        boolean searchScreenMode = getIntent().getBooleanExtra("isViaVanWaitingForDriver", false);

        // Resets the artificial-wait state so that each creation starts with no pending driver.
        isTimerFinished = false;
        driverFoundPending = false;
        lastHeartBeat = null;

        int layout;
        if (searchScreenMode) {
            layout = R.layout.searching_for_driver_viavan;
        } else {
            layout = R.layout.searching_for_driver;
        }
        setContentView(layout);

        ViaRiderApplication.getInstance().getServiceComponent().register(this);

        // -1 is used when no proposal id was passed.
        proposalId = getIntent().getLongExtra("proposalId", -1);

        rideSupplier = (RideSupplier) getIntent().getSerializableExtra("rideSupplier");

        // Cancelling defaults to allowed. It also sets the starting alpha of the cancel controls:
        // fully shown, or hidden until the accepted-proposal event fades them in.
        canCancelRide = getIntent().getBooleanExtra("canCancelRide", true);

        canStartSendingHeartbeat = getIntent().getBooleanExtra("start_sending_heartbeat", true);
        LOGGER.debug("HB_ISSUE, onCreate, canStartSendingHeartbeat = " + canStartSendingHeartbeat);

        // The screen width sets how far the progress bar slides in slideProgressView.
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenWidth = size.x;

        contactingDriversText = findViewById(R.id.txtContactingDrivers);
        // Appends three dots, because the dots timer always styles the last three characters.
        contactingDriversText.setText(getString(R.string.contacting_nearby_drivers) + "...");

        startDotsTimer();

        if (searchScreenMode) {
            Bundle extras = getIntent().getExtras();

            isArtificialWait = getIntent().getBooleanExtra("isArtificialWait", false);
            if (isArtificialWait) {
                shouldWaitForTimer = true;
            } else {
                shouldWaitForTimer = false;
            }

            cancelRideText = findViewById(R.id.tvCancelRide);
            // At alpha 0 the text still receives taps, but the dialog checks canCancelRide before
            // showing.
            cancelRideText.setAlpha(canCancelRide ? AppConstants.unitScale : AppConstants.zeroScale);
            cancelRideText.setOnClickListener(v -> {
                // Cancel request dialog
               showCancelRequestDialogIfPossible();
            });

            progressView = findViewById(R.id.searchingForDriverProgress);

            // Set booking details
            TextView pickupLocation = findViewById(R.id.tvPickupLocation);
            pickupLocation.setText(extras.getString("pickupLocation"));

            TextView etaDescription = findViewById(R.id.tvEtaDescription);
            etaDescription.setText(extras.getString("etaDescription"));

            TextView rideCost = findViewById(R.id.tvRideCost);
            rideCost.setText(extras.getString("rideCost"));

            TextView bookingPickupHeader = findViewById(R.id.tvBookingPickupHeader);
            bookingPickupHeader.setText(extras.getString("bookingPickupHeader"));

            TextView bookingEtaHeader = findViewById(R.id.tvBookingEtaHeader);
            bookingEtaHeader.setText(extras.getString("bookingEtaHeader"));

            TextView bookingCostHeader = findViewById(R.id.tvBookingCostHeader);
            bookingCostHeader.setText(extras.getString("bookingCostHeader"));


            // Blur background
            Bitmap blurredBitmap = getSharedBitmap();
            if (blurredBitmap != null) {
                ImageView blurredScreenBackground = findViewById(R.id.ivBlurredScreen);
                blurredScreenBackground.setImageBitmap(blurredBitmap);
            }

            if (isActivityVisible) {
                // Starts the progress bar off-screen on the left and slides it in.
                slideProgressView(true);
            }

            // Enforces the minimum 5-second wait. When it fires, it delivers any driver that was
            // found earlier, recomputing the boarding-pass flag from the saved response.
            ActivityUtil.scheduleOnMainThread(() -> {
                isTimerFinished = true;
                if (driverFoundPending) {
                    onDriverFound(lastHeartBeat, lastHeartBeat != null && lastHeartBeat.getBoardingPass() != null);
                }
            }, 5000);
        } else {
            // The plain layout never delays its no-driver close.
            shouldWaitForTimer = false;

            closeButton = findViewById(R.id.closeBtn);
            searchingAnimView = findViewById(R.id.animSearchingForDriver);
            cancelContactingLayout = findViewById(R.id.llCancelContactingDrivers);
            cancelContactingLayout.setAlpha(canCancelRide ? AppConstants.unitScale : AppConstants.zeroScale);

            // Only shared-taxi rides get the yellow text color.
            if (rideSupplier != null && rideSupplier.equals(RideSupplier.SHARED_TAXI)) {
                contactingDriversText.setTextColor(ContextCompat.getColor(SearchingForDriverActivity.this, R.color.shared_taxi_yellow));
            }

            GifUtils.setGifBackground(searchingAnimView, R.drawable.searching_animation, 100);

            closeButton.setOnClickListener(this);
        }
        // Resets a static flag on MapActivity each time this screen is created.
        MapActivity.sDebugMode = false;
    }

    @Override
    protected void onDestroy() {
        ViaRiderApplication.getInstance().getServiceComponent().unregister(this);
        super.onDestroy();

        // Cancels the dots timer so its ticks stop updating the text of a destroyed screen.
        if (dotsTimer != null)
            dotsTimer.cancel();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNoAvailableDriverEvent(TagEvent e) {
        LOGGER.debug("CHECK_NO_AVAILABLE_DRIVER, onNoAvailableDriverEvent");
        onNoAvailableDriver(e.getTag());
    }

    private Handler mHeartbeatHandler;

    @Override
    protected void onStart() {
        super.onStart();
        LOGGER.debug("HB_ISSUE, onStart");
        // Heartbeats restart on every start only if they were allowed at launch or by the
        // accepted-proposal event.
        if (canStartSendingHeartbeat) {
            LOGGER.debug("HB_ISSUE, onStart, startHeartBeat");
            startHeartBeat();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops polling while the screen is hidden, and stops the progress-bar animation chain.
        stopHeartBeat();
        isActivityVisible = false;
    }

    /**
     * With a 1080 px width: left=true slides from -1080 to 0, and left=false slides from 0 to
     * 1080. Each leg lasts 200 ms and schedules the opposite leg 500 ms after it ends.
     */
    public void slideProgressView(boolean left) {
        float from = left ? -screenWidth : 0;
        float to = !left ? screenWidth : 0;

        translationAnimator = ObjectAnimator.ofFloat(progressView, "translationX", from, to);
        translationAnimator.setDuration(200);
        translationAnimator.setInterpolator(new LinearInterpolator());
        translationAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // The next leg runs only while the screen is still visible.
                ActivityUtil.scheduleOnMainThread(() -> {
                    if (isActivityVisible) {
                        slideProgressView(!left);
                    }
                }, 500);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        translationAnimator.start();
    }

    /**
     * Runs the action only when credentials are stored. Otherwise it stops heartbeats and logs the
     * session out, so no request is sent.
     */
    private void withCredentials(ActionCallback<Credentials> action) {
        final Optional<Credentials> credentialsOptional = credentialsRepository.getCredentials();
        if (credentialsOptional.isPresent()) {
            action.call(credentialsOptional.get());
        } else {
            LOGGER.debug(String.format("auth credentials not found"));
            stopHeartBeat();
            SessionLogoutUtils.logout(this);
        }
    }

    private void onDriverFound(HeartBeatResponse heartbeatResponse, boolean showBoardingPass) {
        // Under the artificial wait, before the timer has fired, it only marks the driver as
        // pending; the timer in onCreate calls this method again later.
        if (isArtificialWait && !isTimerFinished) {
            driverFoundPending = true;
        }
        else {
            // The caller receives the heartbeat, the ride supplier and the boarding-pass flag as
            // extras of the RESULT_OK intent.
            Intent intent = new Intent();
            intent.putExtra("heartBeat", heartbeatResponse);
            intent.putExtra("rideSupplier", rideSupplier);
            intent.putExtra("showBoardingPass", showBoardingPass);
            LOGGER.debug("onDriverFound RESULT_OK mIsTimerFinished=" + isTimerFinished);
            setResult(Activity.RESULT_OK, intent);
            finishWithFade();
        }
    }

    private void onNoAvailableDriver(String message) {
        RideProposalRepository rideProposalRepository = new RideProposalRepository(SearchingForDriverActivity.this);
        rideProposalRepository.drop();
        // Copies the launch intent and adds the no-driver flag and message. The result is set
        // before any delay, so it is already in place when the screen closes.
        Intent resultIntent = new Intent(getIntent());
        resultIntent.putExtra("gotFTTGError", true);
        resultIntent.putExtra("noAvailableDriverMessage", message);

        setResult(RESULT_CANCELED, resultIntent);

        // With the artificial wait, the close is delayed 5 seconds and the flag is cleared when it
        // runs; otherwise the screen closes immediately.
        if (shouldWaitForTimer) {
            ActivityUtil.scheduleOnMainThread(() -> {
                LOGGER.debug("CHECK_NO_AVAILABLE_DRIVER, close with timer");
                shouldWaitForTimer = false;
                LOGGER.debug("onNoAvailableDriver onClick RESULT_CANCELED mShouldWaitForTimerToCloseScreen=" + shouldWaitForTimer);
                finishWithFade();
            }, 5000);
        } else {
            LOGGER.debug("CHECK_NO_AVAILABLE_DRIVER, close without timer");
            LOGGER.debug("onNoAvailableDriver else part RESULT_CANCELED mShouldWaitForTimerToCloseScreen=" + shouldWaitForTimer);
            finishWithFade();
        }
    }
}
