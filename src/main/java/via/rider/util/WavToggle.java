/*
 * Changes the rider's WAV requirement on the profile, optionally after a confirmation dialog, and
 * refreshes account and feature-toggle data once the update succeeds. The toggle view is made
 * unclickable as soon as a toggle starts. It becomes clickable again only on cancel, after the
 * account fetch succeeds or fails, or in finishToggle after an update error. On success the flow
 * shows the server message, logs analytics, fetches and stores the account, notifies the listener,
 * then requests feature toggles and hides the progress bar. WavToggleCallback.onComplete is called
 * only on the update-error path.
 */
package via.rider.util;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mparticle.MParticle;

import dc.micro_transit.R;

import java.util.HashMap;
import java.util.Map;

import via.rider.ViaRiderApplication;
import via.rider.activities.ViaRiderActivity;
import via.rider.activities.callbacks.MailingListListener;
import via.rider.frontend.RiderApiConstants;
import via.rider.frontend.account.ProfileForm;
import via.rider.frontend.request.GetFeatureTogglesRequest;
import via.rider.frontend.response.AccountResponse;
import via.rider.frontend.response.UpdateProfileResponse;
import via.rider.infra.analytics.EventsLogger;
import via.rider.infra.entity.announcement.AnnouncementButton;
import via.rider.infra.entity.announcement.AnnouncementButtonAction;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.model.RequestFailureInvestigation;

public class WavToggle {

    private static final ViaLogger logger = ViaLogger.getLogger(WavToggle.class);

    /**
     * onComplete is called only from finishToggle, which runs only after a failed profile update
     * and never after a successful one.
     */
    public interface WavToggleCallback{
        void onComplete();
    }

    public enum ToggleSource {
        MAP,
        ACCOUNT
    }

    /**
     * Any source other than MAP is logged as "account".
     */
    private static void logWavToggle(boolean isWavEnabled, @NonNull ToggleSource source) {
        Map<String, String> wavToggle = new HashMap<>();
        wavToggle.put("is_wav", isWavEnabled ? "Yes" : "No");
        wavToggle.put("source", ToggleSource.MAP.equals(source) ? "map" : "account");
        EventsLogger.logCustomProperty("wav_toggle", MParticle.EventType.UserPreference, wavToggle);
    }

    /**
     * Same flow as toggleWavWithConfirmation, without a listener for the profile update response.
     */
    public static void toggleWav(@NonNull ViaRiderActivity context,
                                 @NonNull View wavView,
                                 @NonNull ProfileForm profileForm,
                                 @NonNull View progressBar,
                                 boolean isChecked,
                                 @NonNull ResponseListener<AccountResponse> accountResponse,
                                 @NonNull ErrorListener errorListener,
                                 @NonNull WavToggleCallback callback,
                                 @NonNull ToggleSource source,
                                 boolean showConfirmation) {
        toggleWavWithConfirmation(context, wavView, profileForm, progressBar, isChecked, null, accountResponse, errorListener, callback, source, showConfirmation);
    }

    public static void toggleWavWithConfirmation(@NonNull ViaRiderActivity context,
                                  @NonNull View wavView,
                                  @NonNull ProfileForm profileForm,
                                  @NonNull View progressBar,
                                  boolean isChecked,
                                  @Nullable ResponseListener<UpdateProfileResponse> updateProfileSuccessListener,
                                  @NonNull ResponseListener<AccountResponse> accountResponse,
                                  @NonNull ErrorListener errorListener,
                                  @NonNull WavToggleCallback callback,
                                  @NonNull ToggleSource source,
                                  boolean showConfirmation) {
        // Blocks further taps while the dialog or request is pending; the cancel button below
        // re-enables the view.
        wavView.setClickable(false);
        if (showConfirmation) {
            // The confirmation dialog cannot be dismissed, so the user must pick OK, which
            // performs the toggle, or Cancel.
            DialogUtils.showAlert(context,
                    context.getString(R.string.wav_toggle_confirmation_text),
                    context.getString(R.string.ok), (dialog, which) -> performToggle(context, wavView, profileForm, progressBar, isChecked, updateProfileSuccessListener, accountResponse, errorListener, callback, source),
                    context.getString(R.string.cancel), (dialog, which) -> wavView.setClickable(true), false);
        } else {
            performToggle(context, wavView, profileForm, progressBar, isChecked, updateProfileSuccessListener, accountResponse, errorListener, callback, source);
        }
    }

    private static void performToggle(@NonNull ViaRiderActivity context,
                                      @NonNull View wavView,
                                      @NonNull ProfileForm profileForm,
                                      @NonNull View progressBar,
                                      boolean isChecked,
                                      @Nullable ResponseListener<UpdateProfileResponse> updateProfileSuccessListener,
                                      @NonNull ResponseListener<AccountResponse> accountResponse,
                                      @NonNull ErrorListener errorListener,
                                      @NonNull WavToggleCallback callback,
                                      @NonNull ToggleSource source) {
        // Repeated here because performToggle is also reached from the dialog's OK button.
        wavView.setClickable(false);
        // The form is changed before sending, so the request carries the new WAV value.
        profileForm.setWavRequired(isChecked);
        progressBar.setVisibility(View.VISIBLE);
        ProfilePaymentUtils.sendRequestWithCallbacks(context, profileForm, new MailingListListener() {

            @Override
            public void onSuccess(final UpdateProfileResponse updateProfileResponse) {
                logger.debug("WAVToggle: state changed");

                if (updateProfileSuccessListener != null) {
                    updateProfileSuccessListener.onResponse(updateProfileResponse);
                }
                // The server's message is shown after the optional listener runs, and before the
                // account refresh starts.
                DialogUtils.showAlert(context, updateProfileResponse.getMessage());

                logWavToggle(isChecked, source);

                // The account is refreshed after the update, and the progress bar stays visible
                // until the follow-up feature-toggle request succeeds or fails.
                context.fetchAccount(response -> {
                            wavView.setClickable(true);
                            // The fetched account is stored in the application's data component
                            // before the caller's listener sees it.
                            ViaRiderApplication.getInstance().getDataComponent().setAccountResponse(response);
                            accountResponse.onResponse(response);
                            GetFeatureTogglesRequest key = new GetFeatureTogglesRequest(context.getCredentials(), context.getCityId(), context.createRequestHeaders(), RiderApiConstants.SUPPORTED_PAYMENT_METHODS,
                                    response1 -> {
                                        context.getFeatureToggleRepository().save(response1);
                                        progressBar.setVisibility(View.GONE);
                                    },
                                    error1 -> progressBar.setVisibility(View.GONE));
                            // Tags the toggle request so a failure can be traced to this step.
                            key.setFailureInvestigation(new RequestFailureInvestigation(getClass(), "requestFeatureToggles"));
                            key.send();
                        },
                        error -> {
                            progressBar.setVisibility(View.GONE);
                            errorListener.onErrorResponse(error);
                            wavView.setClickable(true);
                        },
                        new RequestFailureInvestigation(getClass(), "WavToggle: onCheckedChanged, success"));
            }

            @Override
            public void onError(APIError apiError) {
                // Progress is hidden at once; the view is re-enabled and the callback is called
                // only when the user dismisses the alert, or right away if no alert is shown.
                logger.error("WAVToggle: can't change state", apiError);
                progressBar.setVisibility(View.GONE);

                DialogInterface.OnClickListener onDismiss = (dialog, which) -> finishToggle(wavView, callback);
                // Alert choice: an announcement body takes precedence over a frontend error text,
                // and with neither the toggle finishes silently.
                if (apiError.getAnnouncement() != null && !TextUtils.isEmpty(apiError.getAnnouncement().getBody())) {
                    String okText = context.getString(R.string.ok);
                    if (apiError.getAnnouncement().getButtons() != null &&
                            !apiError.getAnnouncement().getButtons().isEmpty()) {
                        // If several buttons have the DISMISS action, the label of the last one is
                        // used.
                        for (AnnouncementButton button : apiError.getAnnouncement().getButtons()) {
                            if (AnnouncementButtonAction.DISMISS.equals(button.getAction())) {
                                okText = button.getLabel();
                            }
                        }
                    }
                    DialogUtils.showAlert(context, apiError.getAnnouncement().getBody(), okText, onDismiss);
                }else if (!TextUtils.isEmpty(apiError.getFrontendError())) {
                    DialogUtils.showAlert(context, apiError.getFrontendError(), onDismiss);
                } else {
                    finishToggle(wavView, callback);
                }
            }

        });
    }

    /**
     * Re-enables the toggle view before notifying the callback.
     */
    private static void finishToggle(View wavView, WavToggleCallback callback){
        wavView.setClickable(true);
        callback.onComplete();
    }
}
