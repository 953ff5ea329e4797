/*
 * Base for support-center screens that turns each support-action click into the right follow-up
 * and logs analytics along the way. onCreate builds the support-actions controller and, when
 * online, fetches a fallback contact email from the share configuration. A click is routed by the
 * action's list type. View actions load details and open SupportActionActivity for result 2048,
 * whose outcome reaches subclasses through onActionExecuted. Email actions ask for storage
 * permission and then build an email intent, while help-center and web actions open through the
 * controller or a web view screen. The help-center Disposable is kept until finish disposes it.
 */
package via.rider.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mparticle.MParticle;

import com.forter.mobile.fortersdk.models.TrackType;

import dc.micro_transit.R;

import io.reactivex.disposables.Disposable;

import java.util.Collections;
import java.util.HashMap;

import via.rider.adapter.SupportActionsAdapter;
import via.rider.bus.HeartBeatManager;
import via.rider.controllers.ZendeskSupportActionsController;
import via.rider.frontend.entity.auth.Credentials;
import via.rider.frontend.entity.support.SupportAction;
import via.rider.frontend.error.AuthError;
import via.rider.frontend.request.ShareConfigRequest;
import via.rider.frontend.request.SupportActionDetailsRequest;
import via.rider.frontend.request.SupportActionListRequest;
import via.rider.frontend.response.ActionsResponse;
import via.rider.infra.analytics.EventsLogger;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ConnectivityUtils;
import via.rider.infra.utils.Optional;
import via.rider.listeners.ActivityLifecycleAware;
import via.rider.util.AnalyticsTracker;
import via.rider.util.DialogUtils;
import via.rider.util.EmailIntentBuilder;
import via.rider.util.PermissionHelper;
import via.rider.util.SupportJsonBuilder;

public abstract class BaseSupportCenterActivity extends BaseToolbarActivity implements SupportActionsAdapter.SupportCenterListener, ActivityLifecycleAware {

    private static final ViaLogger logger = ViaLogger.getLogger(BaseSupportCenterActivity.class);

    /**
     * Created in onCreate, so it is null before that; the click handlers and the details callback
     * use it to open the help center and to turn progress off.
     */
    protected ZendeskSupportActionsController supportActions;
    /**
     * Its permission callbacks only fire because onRequestPermissionsResult forwards every result
     * to it.
     */
    private PermissionHelper permissionRequester = new PermissionHelper();

    /**
     * Set only by the help-center branch of onSupportActionClick; finish disposes it and clears
     * it.
     */
    private Disposable pendingRequest;

    /**
     * Stays null until the configuration response carries a non-empty email, so getSupportEmail
     * can return null when an action has no email of its own.
     */
    private String fallbackSupportEmail;

    /**
     * Load support email from new configurations api. Support email can be overridden for each action, this configuration
     * will be used as a fallback.
     */
    private void loadContactEmail() {
        // Requests just the contact_us_email_address key; an empty or missing value leaves the
        // current fallback untouched.
        new ShareConfigRequest(getCredentials(), getCityId(), createRequestHeaders(),
                Collections.singletonList("contact_us_email_address"), response -> {
            String contactEmail = (String) response.getShareConfiguration().get("contact_us_email_address");
            if (!TextUtils.isEmpty(contactEmail)) {
                fallbackSupportEmail = contactEmail;
            }
        }, error -> {
            try {
                // Rethrowing lets the catch clauses pick by runtime type: auth errors go to the
                // shared auth handler, other API errors to an error dialog.
                throw error;
            } catch (AuthError authError) {
                AuthErrorHandler.handleAuthError(BaseSupportCenterActivity.this, authError);
            } catch (APIError apiError) {
                showErrorDialog(apiError, null);
            }
        }).send();
    }

    private String getRideStatusName() {
        // Returns the literal NULL string when there is no current ride status, so the analytics
        // property always has a value.
        return (HeartBeatManager.getInstance().getCurrentRideStatus() == null) ? "NULL" :
                HeartBeatManager.getInstance().getCurrentRideStatus().name();
    }

    protected String getActivityOrigin() {
        String origin = getIntent().getStringExtra("via.rider.activities.SupportCenterActivity.EXTRA_ACTIVITY_ORIGIN");
        // A missing or empty extra falls back to menu.
        return TextUtils.isEmpty(origin) ? "menu" : origin;
    }

    protected String getIncidentOrigin() {
        String origin = getIntent().getStringExtra("via.rider.activities.SupportCenterActivity.EXTRA_ACTIVITY_INCIDENT_ORIGIN");
        // Defaults to support_center when the extra is missing or empty.
        return TextUtils.isEmpty(origin) ? "support_center" : origin;
    }

    /**
     * Delegates to setLoading, which does nothing unless a subclass overrides it.
     */
    public void setProgressVisible(boolean visible) { setLoading(visible); }

    /**
     * Shows or hides the screen's progress; screens with a progress view override this.
     */
    public void setLoading(boolean loading) {}

    protected String getRideIdForAnalytics() {
        // Long.MIN_VALUE marks an absent extra. With no extra and a started ride whose id is 42
        // the result is 42; with no extra and no ride it is NULL; with an extra of 7 it is 7
        // whatever the ride.
        Long rideId = getIntent().getLongExtra("via.rider.activities.SupportCenterActivity.EXTRA_ACTIVITY_RIDE_ID", Long.MIN_VALUE);

        // The current ride is consulted only when no ride id was passed and the screen was started
        // in a ride.
        if ( rideId == Long.MIN_VALUE && isStartedInRide() && rideRepository.getRideId().isPresent()) {
            rideId = rideRepository.getRideId().orElse(Long.MIN_VALUE);
        }

        if (rideId != Long.MIN_VALUE) {
            return String.valueOf(rideId);
        } else {
            return "NULL";
        }
    }

    protected void logSupportCenterImpression() {
        // The double-brace map is an anonymous HashMap subclass filled when the call is made;
        // ride_status is reported only for a started ride that has an id, otherwise NULL.
        EventsLogger.logCustomProperty("support_center_impression", MParticle.EventType.Other, new HashMap<String, String>() {{
            put("ride_id", getRideIdForAnalytics());
            put("ride_status", (isStartedInRide() && rideRepository.getRideId().isPresent()) ? getRideStatusName() : "NULL");
            put("origin", getActivityOrigin());
        }});
    }

    @Override
    public void finish() {
        // Disposes the help-center request, if any, so its result is not delivered after the
        // screen closes.
        if (pendingRequest != null) {
            pendingRequest.dispose();
            pendingRequest = null;
        }
        super.finish();
    }

    @Override
    public void onHelpCenterClicked() {
        // Same property set as the impression event, sent as a transaction event.
        EventsLogger.logCustomProperty("help_center_click", MParticle.EventType.Transaction, new HashMap<String, String>() {{
            put("ride_id", getRideIdForAnalytics());
            put("ride_status", (isStartedInRide() && rideRepository.getRideId().isPresent()) ? getRideStatusName() : "NULL");
            put("origin", getActivityOrigin());
        }});

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles only the details screen started with code 2048 that returned RESULT_OK with
        // data; a missing executed flag is passed as false, and every result still reaches super.
        if (requestCode == 2048 && resultCode == RESULT_OK && data != null) {
            onActionExecuted(data.getBooleanExtra("via.rider.activities.SupportCenterActivity.ACTION_EXECUTED_EXTRA", false));
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Built before the email request so every click handler can use it.
        supportActions = new ZendeskSupportActionsController(this);

        // Offline creation skips the request entirely, leaving the fallback email null for this
        // screen's lifetime.
        if (ConnectivityUtils.isConnected(this)) {
            loadContactEmail();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding lets the helper run the callback registered in sendFeedback under request
        // code 2.
        permissionRequester.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public void onSupportActionClick(@NonNull SupportAction action) {
        logger.debug("SupportCenter: onSupportActionClick " + action);
        // Tracked before the connectivity check, so the click is recorded even when offline.
        AnalyticsTracker.track(TrackType.TYPING, SupportJsonBuilder.contactSupportJson(action));

        if (ConnectivityUtils.isConnected(this)) {
            logIncidentClick(action.getActionId());

            // View actions use the subclass's feedback ride id; unlisted types fall to default and
            // do nothing.
            switch (action.getActionInfo().getActionListType()) {
                case ActionTypeView:
                    requestActionDetails(action, getFeedbackRideId());
                    break;
                case ActionTypeEmail:
                    logger.info("SupportCenter: click on platforms email");
                    // Passes no view, so nothing is made briefly unclickable.
                    sendFeedback(action, null);
                    break;
                case ActionTypeHelpCenter:
                    logger.info("SupportCenter: click on faq");
                    // Without parameters the click does nothing; the returned Disposable is kept
                    // so finish can dispose it.
                    if (action.getActionInfo().getActionParameters() != null) {
                        pendingRequest = supportActions.openHelpCenter(
                                action.getActionInfo().getActionParameters().getHelpCenterUrl(),
                                action.getActionInfo().getActionParameters().getCategoryId());
                    }
                    break;
                case ActionTypeWeb:
                    if (action.getActionInfo().getActionParameters() != null) {
                        // Progress shown here is turned off through the controller once the web
                        // screen has been started, not directly.
                        setProgressVisible(true);

                        Intent i = new Intent(this, SupportCenterWebViewActivity.class);
                        i.putExtra("via.rider.activities.BaseWebViewActivity.EXTRA_URL_TO_LOAD", action.getActionInfo().getActionParameters().getUrl());
                        i.putExtra("via.rider.activities.BaseWebViewActivity.EXTRA_ACTIVITY_TITLE", getString(R.string.support_title));
                        startSlideActivity(i);

                        supportActions.setProgressVisible(false, 500);
                    }
                    break;
                default:
                    break;
            }
        } else {
            DialogUtils.showConnectionDialog(this);
        }
    }

    private void disableViewBriefly(@NonNull View id) {
        // Null is tolerated; otherwise the view ignores clicks for 1000 ms, and the runnable
        // posted on the view restores clickability.
        if (id != null) {
            id.setClickable(false);
            id.postDelayed(() ->
                    id.setClickable(true),
                    1000);
        }
    }

    private String getSupportEmail(@Nullable SupportAction action) {
        // An action's own non-empty support email wins; otherwise the configured fallback is used,
        // which may still be null.
        if (action != null  && action.getActionInfo() != null && action.getActionInfo().getActionParameters() != null &&
                !TextUtils.isEmpty(action.getActionInfo().getActionParameters().getSupportEmail())) {
            return action.getActionInfo().getActionParameters().getSupportEmail();
        } else {
            return fallbackSupportEmail;
        }
    }

    /**
     * Requests the list of support actions for the given ride.
     *
     * @param listener holds the response
     * @param errorListener handles any applicable errors
     */
    protected void requestSupportActions(@NonNull Credentials credentials, @Nullable Long rideId, @NonNull ResponseListener<ActionsResponse> listener,
                                         @NonNull ErrorListener errorListener) {
        new SupportActionListRequest(credentials, getCityId(), createRequestHeaders(), "1", rideId, listener, errorListener).send();
    }

    protected void requestActionDetails(@NonNull final SupportAction action, @Nullable Long rideId) {
        // Without stored credentials nothing happens: no progress and no request.
        Optional<Credentials> credentialsOptional = credentialsRepository.getCredentials();

        if (credentialsOptional.isPresent()) {
            setProgressVisible(true);
            // On success the details screen receives the original action, the response and every
            // extra of this screen's intent, and its result returns through onActivityResult under
            // code 2048; on error progress is hidden at once and an error dialog is shown.
            new SupportActionDetailsRequest(credentialsOptional.get(), getCityId(), createRequestHeaders(), "1", rideId, action.getActionId(), response -> {
                logger.debug("Support: get action details response");
                Intent intent = new Intent(BaseSupportCenterActivity.this, SupportActionActivity.class);
                intent.putExtra("via.rider.activities.SupportActionActivity.SUPPORT_ORIGINAL_ACTION_EXTRA", action);
                intent.putExtra("via.rider.activities.SupportActionActivity.SUPPORT_ACTION_DETAILS_EXTRA", response);
                intent.putExtras(getIntent());
                startSlideActivityForResult(intent, 2048);
                supportActions.setProgressVisible(false, 500);
            }, e -> {
                logger.error("Support: get action details error");
                setProgressVisible(false);
                showErrorDialog(e, null);
            }).send();
        }
    }

    /**
     * Sends feedback through email
     * @param action not <code>null</code>
     */
    protected void sendFeedback(@NonNull SupportAction action, View id) {
        logger.info("SupportCenter: onSendUsFeedbackClick");
        // Disables the tapped view for a second and shows progress before asking for storage
        // permission.
        disableViewBriefly(id);
        setProgressVisible(true);

        // The lambda sends the email whatever hasPermission is, handing the flag on to the email
        // builder.
        permissionRequester.requestPermissionWithRationale(this, getString(R.string.permission_storage_prompt_for_logs),
                2,
                hasPermission -> sendEmailIntent(getSupportEmail(action), hasPermission, id),
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @SuppressLint("MissingPermission")
    private void sendEmailIntent(String supportEmail, boolean hasPermission, View id) {
        // The builder gets the stored credentials and the last known ride id; its callback starts
        // the email app, shows a toast when no app can handle the intent, and then hides the
        // progress shown in sendFeedback.
        EmailIntentBuilder.createEmailIntent(credentialsRepository.getCredentials(), supportEmail, getLastKnownRideId(), emailIntent -> {
                    disableViewBriefly(id);
                    try {
                        startActivity(emailIntent);
                    } catch (ActivityNotFoundException anf) {
                        Toast.makeText(BaseSupportCenterActivity.this, getString(R.string.couldnt_start_email_app),
                                Toast.LENGTH_LONG).show();
                    }
                    setProgressVisible(false);
                },
                hasPermission);
    }

    protected void logIncidentClick(String incidentType) {
        // Empty incident types are not logged.
        if (!TextUtils.isEmpty(incidentType)) {
            EventsLogger.logCustomProperty("support_center_incident_click", MParticle.EventType.Transaction, new HashMap<String, String>() {{
                put("origin", getIncidentOrigin());
                put("incident_type", incidentType);
                put("ride_id", getRideIdForAnalytics());
            }});
        }
    }

    /**
     * Called when {@link SupportActionActivity} is finished returning the result back to the support center activity.
     */
    protected abstract void onActionExecuted(boolean isSuccess);

    /**
     * May be null; used as the ride id of the action-details request for view actions.
     */
    @Nullable
    protected abstract Long getFeedbackRideId();
}
