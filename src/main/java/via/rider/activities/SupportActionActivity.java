/*
 * Shows one support issue built from a SupportAction and a RideSummaryResponse passed as
 * serializable extras, and runs the contact action that the response names. onCreate binds the
 * views, finishes with a false result when either extra is missing, logs an impression, then fills
 * titles, icon and the optional ride-details card. A tap on the action button dispatches on the
 * action-details type: a phone call or dial, a feedback email, a server request or a support web
 * page, and these paths log a contact-option event before acting. A server request shows a
 * progress layout, and its response opens an alert whose dismissal finishes with a true result,
 * and it may swap the issue text for a confirmation icon and text.
 */
package via.rider.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mparticle.MParticle;

import java.util.HashMap;

import dc.micro_transit.R;

import via.rider.components.CustomButton;
import via.rider.components.CustomTextView;
import via.rider.components.ResizableImageView;
import via.rider.frontend.model.auth.Credentials2;
import via.rider.frontend.entity.support.SupportAction;
import via.rider.frontend.entity.support.incident.icon.IncidentIcon;
import via.rider.frontend.entity.support.incident.icon.IncidentType;
import via.rider.frontend.request.ExecuteSupportActionRequest;
import via.rider.frontend.response.RideSummaryResponse;
import via.rider.frontend.response.ExecuteSupportActionResponse;
import via.rider.infra.analytics.EventsLogger;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ConnectivityUtils;
import via.rider.infra.utils.Optional;
import via.rider.util.DateTimeUtils;
import via.rider.util.PermissionHelper;
import via.rider.util.DialogUtils;
import via.rider.util.EmailIntentBuilder;
import via.rider.infra.InfraConsts;

/**
 * This activity displays support action screen based on the provided SupportAction,
 * and the response from executing it.
 */
public class SupportActionActivity extends BaseToolbarActivity implements View.OnClickListener {

    private static final ViaLogger LOG = ViaLogger.getLogger(SupportActionActivity.class);

    private RelativeLayout progressLayout;
    private CustomTextView screenTitleView;
    private CustomTextView issueTitleView;
    private CustomTextView issueSubTextView;
    private CustomButton actionButton;
    private ResizableImageView skylineImage;
    private CustomTextView goToHistoryView;
    private ImageView logoImage;
    private View rideDetailsCard;
    private CustomTextView originView;
    private CustomTextView destinationView;
    private CustomTextView dateView;
    private CustomTextView timeView;
    private CustomTextView costView;

    /**
     * Filled in onCreate and read by every contact path for its action id, so clicks rely on
     * onCreate having loaded it.
     */
    private SupportAction originalAction;
    private RideSummaryResponse actionDetails;

    /**
     * Permission results reach this helper through onRequestPermissionsResult, which runs its
     * pending callbacks.
     */
    private PermissionHelper permissionHelper = new PermissionHelper();

    private String getIncidentOrigin() {
        String origin = getIntent().getStringExtra("via.rider.activities.SupportCenterActivity.EXTRA_ACTIVITY_INCIDENT_ORIGIN");
        // A missing or empty extra falls back to "support_center"; the value is used only in the
        // impression event.
        return TextUtils.isEmpty(origin) ? "support_center" : origin;
    }

    private SupportAction loadOriginalAction() {
        // Loading both stores the field and returns it, so onCreate can test and keep the value in
        // one step.
        originalAction = (SupportAction) this.getIntent().getSerializableExtra("via.rider.activities.SupportActionActivity.SUPPORT_ORIGINAL_ACTION_EXTRA");
        return originalAction;
    }

    private RideSummaryResponse loadActionDetails() {
        actionDetails = (RideSummaryResponse) this.getIntent().getSerializableExtra("via.rider.activities.SupportActionActivity.SUPPORT_ACTION_DETAILS_EXTRA");
        return actionDetails;
    }

    private void handleIssueAction(@NonNull RideSummaryResponse issueDetails) {
        LOG.debug("Support: issue action click: " + issueDetails);
        // The button is disabled for 1000 ms so a quick double tap cannot start the same action
        // twice; a type with no matching case does nothing.
        disableClickTemporarily(actionButton);
        switch (issueDetails.getExecuteAction().getActionDetailsType()) {
            case ActionDetailsCall:
                callOrDialPhone(issueDetails.getExecuteAction().getExecuteActionParameters().getDriverPhoneNumber());
                break;
            case ActionDetailsEmail:
                sendFeedbackEmail(issueDetails.getExecuteAction().getExecuteActionParameters().getSupportEmail());
                break;
            case ActionDetailsServer:
                // Passes the ride id from the summary, or null when there is no summary.
                executeSupportAction(issueDetails.getRideSummary() != null ? issueDetails.getRideSummary().getRideId() : null, originalAction.getActionId());
                break;
            case ActionDetailsWeb:
                openSupportWebView(issueDetails);
                break;
        }
    }

    private void setActionButtonText(@NonNull String actionText) {
        actionButton.setText(actionText);
    }

    private void setIssueTitle(@NonNull String title) {
        issueTitleView.setText(title);
    }

    private void setCostText(@Nullable String cost) {
        // A null or empty cost hides the view instead of showing an empty line.
        if (TextUtils.isEmpty(cost)) {
            costView.setVisibility(View.GONE);
        } else {
            costView.setText(cost);
            costView.setVisibility(View.VISIBLE);
        }
    }

    private void setDateText(@NonNull String date) {
        dateView.setText(date);
    }

    private void setDestinationText(@NonNull String destination) {
        destinationView.setText(destination);
    }

    private void setOriginText(@NonNull String origin) {
        originView.setText(origin);
    }

    private void setTimeText(@Nullable String time) {
        if (!TextUtils.isEmpty(time)) {
            // The time is inserted into a formatted string resource; a null or empty time hides
            // the view.
            timeView.setText(getString(R.string.support_action_ride_time, time));
            timeView.setVisibility(View.VISIBLE);
        } else {
            timeView.setVisibility(View.GONE);
        }
    }

    private void setIssueSubText(@NonNull String issueSubText) {
        issueSubTextView.setText(issueSubText);
    }

    private void setScreenTitle(@Nullable String title) {
        // The title view is null when the toolbar was missing in onCreate, and then the title is
        // skipped; an empty title falls back to the default support title.
        if (screenTitleView != null) {
            title = TextUtils.isEmpty(title) ? getString(R.string.support_title) : title;
            screenTitleView.setText(title);
        }
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        // Only the action button and the history link are handled here; any other view registered
        // with this listener falls through with no effect.
        switch (v.getId()) {
            case R.id.cbIssueAction:
                handleIssueAction(actionDetails);
                break;
            case R.id.tvGoToHistory:
                LOG.debug("Support: go to ride history click");
                disableClickTemporarily(goToHistoryView);
                launchActivity(new Intent(this, HistoryActivity.class));
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        progressLayout =  findViewById(R.id.rlProgressLayout);
        screenTitleView = toolbar != null ? toolbar.findViewById(R.id.tvScreenTitle) : null;
        issueTitleView = findViewById(R.id.tvIssueTitle);
        issueSubTextView = findViewById(R.id.tvIssueSubText);
        actionButton = findViewById(R.id.cbIssueAction);
        skylineImage = findViewById(R.id.ivIssueDetailsBottomSkyline);
        goToHistoryView = findViewById(R.id.tvGoToHistory);
        logoImage = findViewById(R.id.ivReviewingNoShowLogo);
        rideDetailsCard = findViewById(R.id.cvIssueRideDetails);
        dateView = findViewById(R.id.tvIssueRideDetailsDate);
        timeView = findViewById(R.id.tvIssueRideDetailsTime);
        costView = findViewById(R.id.tvIssueRideDetailsCost);
        originView = findViewById(R.id.tvIssueRideDetailsOrigin);
        destinationView = findViewById(R.id.tvIssueRideDetailsDestination);

        boolean isIssueTypeExist = loadOriginalAction() != null;
        // Because of the short-circuit, the details are read only when the action loaded; both
        // must be present to bind the screen.
        boolean isIssueDetailsExist = isIssueTypeExist && loadActionDetails() != null;
        if(!isIssueTypeExist || !isIssueDetailsExist) {
            LOG.error("Support: no issue type specified, finishing activity");
            // Returning here keeps bindIssueDetails from running with a null action or null
            // details.
            finishWithResult(false);
            return;
        }

        // The ride id is null when the details carry no ride summary.
        logIncidentImpression(originalAction.getActionId(), actionDetails.getRideSummary() != null ? actionDetails.getRideSummary().getRideId() : null);

        bindIssueDetails(originalAction, actionDetails);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @androidx.annotation.NonNull String[] permissions, @androidx.annotation.NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        permissionHelper.onRequestPermissionsResult2(this, requestCode, permissions, grantResults);
    }

    @Override
    protected int getAppsFlyerId() {
        return R.drawable.ic_keyboard_arrow_left_white_24dp;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.activity_support_action;
    }

    /**
     * Registers click handling, then takes the icon and screen title from the action parameters,
     * falling back to the accident icon and the default title when there are none.
     */
    private void bindIssueDetails(@NonNull SupportAction type, @NonNull RideSummaryResponse details) {
        goToHistoryView.setOnClickListener(this);
        actionButton.setOnClickListener(this);
        rideDetailsCard.setOnClickListener(this);

        if (type.getActionInfo().getActionParameters() != null) {
            skylineImage.setImageResource(type.getActionInfo().getActionParameters().getSupportActionBigIcon().getIconResId());
            setScreenTitle(type.getActionInfo().getActionParameters().getActionViewTitle());
        } else {
            skylineImage.setImageResource(IncidentType.ACCIDENT.getIconResId());
            setScreenTitle(getString(R.string.support_title));
        }

        setIssueTitle(details.getHeader());
        setIssueSubText(details.getSubHeader());
        setActionButtonText(details.getActionButtonTitle());

        // An empty link text keeps the layout's default text for the history link.
        if (!TextUtils.isEmpty(details.getGoToRideHistoryLinkText())) {
            goToHistoryView.setText(details.getGoToRideHistoryLinkText());
        }

        // Without a ride summary the ride-details views keep their layout defaults.
        if (details.getRideSummary() != null) {
            setCostText(details.getRideSummary().getAmountChargedStr());

            // When the occurrence description has no text, date and time both come from its
            // timestamp; otherwise the text fills the date line and the time line is hidden.
            if (TextUtils.isEmpty(details.getRideSummary().getRideOccurrenceDescription().getText())) {
                setDateText(DateTimeUtils.formatSimpleDate(details.getRideSummary().getRideOccurrenceDescription().getTimestamp()));
                setTimeText(DateTimeUtils.formatTimeFromSeconds(details.getRideSummary().getRideOccurrenceDescription().getTimestamp()));
            } else {
                setDateText(details.getRideSummary().getRideOccurrenceDescription().getText());
                setTimeText(null);
            }

            setOriginText(details.getRideSummary().getOrigin());
            setDestinationText(details.getRideSummary().getDestination());
        }
    }

    private void disableClickTemporarily(@NonNull final View v) {
        v.setClickable(false);
        // The view becomes clickable again 1000 ms after the tap.
        v.postDelayed(() -> v.setClickable(true), 1000);
    }

    private void openSupportWebView(@NonNull RideSummaryResponse details) {
        // Without execute parameters there is no URL, so nothing is logged or opened.
        if (details.getExecuteAction().getExecuteActionParameters() != null) {
            logContactOptionInteraction(originalAction.getActionId(), "zd_ticket", resolveRideId(details));
            Intent intent = new Intent(this, SupportCenterWebViewActivity.class);
            intent.putExtra("via.rider.activities.BaseWebViewActivity.EXTRA_URL_TO_LOAD", details.getExecuteAction().getExecuteActionParameters().getUrl());
            intent.putExtra("via.rider.activities.BaseWebViewActivity.EXTRA_ACTIVITY_TITLE", getString(R.string.support_title));
            launchActivity(intent);
        }
    }

    private void setProgressVisible(boolean value) {
        progressLayout.setVisibility(value ? View.VISIBLE : View.GONE);
    }

    @SuppressLint("MissingPermission")
    private void sendFeedbackEmail(@NonNull String supportEmail) {
        LOG.info("SupportCenter: onSendUsFeedbackClick");
        logContactOptionInteraction(originalAction.getActionId(), "email", resolveRideId(actionDetails));
        // The progress layout is shown before the permission prompt and hidden only inside the
        // intent callback, after the email activity starts or fails.
        setProgressVisible(true);
        // Request code 2 ties the permission result to this prompt; the granted flag is passed on
        // to the email builder.
        permissionHelper.requestPermissionWithRationale(this, getString(R.string.permission_storage_prompt_for_logs), 2, granted -> {
            EmailIntentBuilder.createEmailIntent(
                    credentialsRepository.getCredentials(),
                    supportEmail,
                    getLastKnownRideId(),
                    intent -> {
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException ex) {
                            // With no app able to send the email an alert is shown, and the
                            // progress layout is still hidden on the next line.
                            DialogUtils.showAlert(this, getString(R.string.couldnt_start_email_app));
                        }
                        setProgressVisible(false);
                    },
                    granted
            );
        }, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private void finishWithResult(boolean result) {
        LOG.debug("SupportCenter: finishing with result == " + result);
        // The result code is always RESULT_OK; only the boolean extra tells the caller whether an
        // action ran.
        setResult(RESULT_OK, new Intent().putExtra("via.rider.activities.SupportCenterActivity.ACTION_EXECUTED_EXTRA", result));
        finish();
    }

    private void logContactOptionInteraction(@NonNull String incidentType, @NonNull String contactOption, Long rideId) {
        EventsLogger.logCustomProperty(
                "support_center_incident_interaction",
                MParticle.EventType.Transaction,
                new HashMap<String, String>() {{
                    put("incident_type", incidentType);
                    put("contact_option", contactOption);
                    put("ride_id", rideId != null ? String.valueOf(rideId) : "NULL");
                }});
    }

    private void logIncidentImpression(@NonNull String incidentType, @Nullable Long rideId) {
        EventsLogger.logCustomProperty(
                "support_center_incident_impression",
                MParticle.EventType.Other,
                new HashMap<String, String>() {{
                    put("origin", getIncidentOrigin());
                    put("incident_type", incidentType);
                    put("ride_id", rideId == null ? "NULL" : String.valueOf(rideId));
                }});
    }

    @SuppressLint("MissingPermission")
    private void callOrDialPhone(@NonNull String phone) {
        // The event is logged inside the callback, after the permission answer.
        permissionHelper.requestPermissionsWithCallback(this, InfraConsts.CALL_REQUEST_CODE, granted -> {
            logContactOptionInteraction(
                    originalAction.getActionId(),
                    "phone",
                    resolveRideId(actionDetails));

            Intent callIntent = new Intent(
                    granted ? Intent.ACTION_CALL : Intent.ACTION_DIAL,
                    Uri.parse("tel:" + phone));
            callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(callIntent);
        }, PermissionHelper.callPhonePermissions);
    }

    private void handleSupportResponse(@NonNull ExecuteSupportActionResponse response) {
        LOG.info("SupportCenter: reportAndLogout execute support action response");

        // The dismiss button uses the first server-provided button's text, or the generic OK
        // string when the list is null or empty.
        String dismissButtonText = (response.getButtons() != null && !response.getButtons().isEmpty())
                ? response.getButtons().get(0).getText()
                : getString(R.string.ok);

        DialogUtils.showAlert(this, response.getTitle(), response.getBody(), dismissButtonText,
                (dialog, which) -> finishWithResult(true));

        // Only a non-empty confirmation text swaps the screen to the confirmation state; the alert
        // is shown either way.
        if (!TextUtils.isEmpty(response.getConfirmationText())) {
            showIssueIcon(response.getConfirmationText(), response.getSupportActionResponseIcon());
        }
    }

    private void executeSupportAction(@Nullable Long rideId, @NonNull String actionId) {
        // When offline, a connection dialog is shown and no event is logged or request sent;
        // without stored credentials no request is sent either.
        if (!ConnectivityUtils.isConnected(this)) {
            DialogUtils.showConnectionDialog(this);
            return;
        }

        Optional<Credentials2> optCred = credentialsRepository.getCredentials();
        if (optCred.isPresent()) {
            final Credentials2 credentials = optCred.get();
            setProgressVisible(true);
            // The contact option is logged as "NULL" for server-run actions.
            logContactOptionInteraction(originalAction.getActionId(), "NULL", rideId);
            new ExecuteSupportActionRequest(
                    credentials,
                    getCityId2(),
                    getClientDetails(),
                    "1",
                    rideId,
                    actionId,
                    response -> {
                        LOG.info("SupportCenter: execute support action response");
                        // A null response only hides the progress layout, with no dialog and no
                        // result set.
                        if (response != null) {
                            handleSupportResponse(response);
                        }
                        setProgressVisible(false);
                    },
                    error -> {
                        LOG.error("SupportCenter: execute support action error");

                        setProgressVisible(false);
                        // On error the progress layout is hidden before the error is shown, and
                        // the screen stays open so the action can be tried again.
                        showApiError(error, null);
                    }
            ).send();
        }
    }

    private void showIssueIcon(@NonNull String responseText, @Nullable IncidentIcon icon) {
        // A null icon keeps the image currently in the logo view, which is still made visible.
        if (icon != null) {
            logoImage.setImageResource(icon.getIconResId());
        }

        logoImage.setVisibility(View.VISIBLE);

        // The sub-text and the action button are hidden so that the same action cannot be run
        // again from this screen.
        issueSubTextView.setVisibility(View.GONE);
        actionButton.setVisibility(View.GONE);

        setIssueTitle(responseText);
    }

    private Long resolveRideId(@Nullable RideSummaryResponse actionDetails) {
        // Prefers the ride id from the ride summary; otherwise, when the screen was started in a
        // ride, it uses the id held by the ride repository; else it returns null.
        Long rideId = null;
        if (actionDetails != null && actionDetails.getRideSummary() != null) {
            rideId = actionDetails.getRideSummary().getRideId();
        } else if (isStartedInRide() && rideRepository.getRideId().isPresent()) {
            rideId = rideRepository.getRideId().orElse(null);
        }
        return rideId;
    }

    @Override
    public int getToolbarRes() {
        return R.id.toolbar;
    }

}
