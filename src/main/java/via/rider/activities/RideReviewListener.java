/*
 * Handles the ride review dialog's submit and skip actions for the ride in the given parcel.
 * Submit logs analytics, starts a tip submission when a tip amount or percent was chosen, passes
 * the review to ReviewSubmitCallback for sending with credentials, and drops the ride from the
 * ride repository. Skip marks feedback as sent, logs the skip, resets the user's help-info
 * last-shown time, notifies the activity that feedback failed, and also drops the ride.
 * ReviewSubmitCallback reads the activity and parcel fields.
 */
package via.rider.activities;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mparticle.MParticle;

import java.util.HashMap;
import java.util.List;

import via.rider.frontend.model.auth.Credentials2;
import via.rider.frontend.ride.model.SelectableItem;
import via.rider.infra.analytics.EventsLogger;
import via.rider.infra.utils.KeyboardUtils;
import via.rider.infra.utils.Optional;
import via.rider.model.RideFeedbackParcel;
import via.rider.model.TimestampedState;
import via.rider.listeners.FeedbackListener;
import via.rider.repository.RideRepository;

class RideReviewListener implements FeedbackListener {

    final MapActivity activity;
    final RideFeedbackParcel parcel;

    RideReviewListener(MapActivity activity, RideFeedbackParcel parcel) {
        this.activity = activity;
        this.parcel = parcel;
    }

    @Override
    public void onSubmit(@Nullable Integer rating, @Nullable String comment,
                             @Nullable List<SelectableItem> labels, @Nullable Integer tipAmount,
                             @Nullable Integer tipPercent, @Nullable String tipValue,
                             @Nullable String tipId, @NonNull String currencyCode,
                             @Nullable Boolean optedOut) {
        MapActivity.LOGGER.debug("onRateSubmit");
        HashMap<String, String> params = new HashMap<>();
        params.put("ride_id", String.valueOf(parcel.getRideId()));
        params.put("review_skipped", "no");
        // String.valueOf on a null rating logs the text "null".
        params.put("review_rating", String.valueOf(rating));

        EventsLogger.logCustomProperty("RideReview", MParticle.EventType.Other, params);

        // When a tip is chosen, progress stays visible and the dialog stays loading while the tip
        // is submitted. With no tip, progress is hidden right away.
        if (tipAmount != null || tipPercent != null) {
            activity.showProgressLayout2();
            activity.alertDialog.setLoading(true);
            activity.submitTip(tipAmount, tipPercent, tipId, currencyCode);
        } else {
            activity.hideProgressLayout2();
        }
        activity.etaMinutes = rating == null ? 0 : rating;
        KeyboardUtils.hideKeyboard(activity);
        EventsLogger.logCustomEvent("Review rating");

        // The review itself is sent by ReviewSubmitCallback when credentials are passed to it.
        activity.withAuthCredentials(new ReviewSubmitCallback(this, labels, rating, comment));
        HashMap<String, String> reviewSubmitParams = new HashMap<>();
        reviewSubmitParams.put("ride_id", String.valueOf(parcel.getRideId()));
        reviewSubmitParams.put("ride_rating", String.valueOf(rating));
        // Example: two chosen labels and a non-empty comment log num_of_labels_chosen "2" and
        // written_review "True".
        int numOfLabels = labels != null ? labels.size() : 0;
        reviewSubmitParams.put("num_of_labels_chosen", String.valueOf(numOfLabels));
        reviewSubmitParams.put("written_review", !TextUtils.isEmpty(comment) ? "True" : "False");
        // The tip value and the opt-out flag are logged only when provided. tip_added depends only
        // on whether the tip id is non-empty.
        if (tipValue != null) {
            reviewSubmitParams.put("selected_tip_value", tipValue);
        }
        if (optedOut != null) {
            reviewSubmitParams.put("opt_out_tip", optedOut ? "Yes" : "No");
        }
        reviewSubmitParams.put("tip_added", !TextUtils.isEmpty(tipId) ? "True" : "False");
        EventsLogger.logCustomProperty("ride_review_submitted",
                MParticle.EventType.Other, reviewSubmitParams);

        // rideRepository can be null, so it is checked before the ride is dropped.
        if (activity.rideRepository != null) {
            activity.rideRepository.dropIfExist(parcel.getRideId());
        }
    }

    @Override
    public void onSkip() {

        MapActivity.LOGGER.debug("onRateDismissed");
        // Skipping still records feedback as sent for this ride.
        activity.rideFeedbackRepository.setFeedbackSent(parcel.getRideId());

        HashMap<String, String> params = new HashMap<>();
        params.put("ride_id", String.valueOf(parcel.getRideId()));
        params.put("review_skipped", "yes");
        params.put("review_rating", "-1");
        EventsLogger.logCustomProperty("RideReview", MParticle.EventType.Other, params);

        activity.feedbackSubmitted = true;

        Optional<Credentials2> credentials = activity.credentialsRepository.getCredentials();
        if (credentials.isPresent()) {
            long userId = credentials.get().getId();
            TimestampedState userHelpInfo = activity.userHelpInfoRepository.getUserHelpInfoById(userId);
            if (userHelpInfo != null) {
                // -1 is written as the last-shown time of the user's help info. Nothing changes
                // when there are no credentials or no stored info.
                userHelpInfo.setLastShownAt(-1);
                activity.userHelpInfoRepository.updateUserHelpInfo(userId, userHelpInfo);
            }
        }

        activity.onRideFeedbackFailed();

        if (activity.rideRepository != null) {
            activity.rideRepository.dropIfExist(parcel.getRideId());
        }

        EventsLogger.logCustomProperty("ride_review_x_button_click",
                "ride_id", String.valueOf(parcel.getRideId()),
                MParticle.EventType.Other);
    }
}
