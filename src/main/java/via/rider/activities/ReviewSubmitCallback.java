/*
 * With auth credentials, sends a ReviewSubmitRequest for the ride in the owning
 * RideReviewListener's parcel, carrying the rating, comment and selected label ids. The response
 * goes to the activity's ReviewResponseListener and errors go to its ReviewErrorListener.
 */
package via.rider.activities;

import java.util.ArrayList;
import java.util.List;

import via.rider.frontend.request.ReviewSubmitRequest;
import via.rider.frontend.ride.model.RideFeedback;
import via.rider.frontend.ride.model.SelectableItem;
import via.rider.frontend.model.auth.Credentials2;
import via.rider.infra.interfaces.ActionCallback;

/**
 * Responsible for sending review submit request
 */
class ReviewSubmitCallback implements ActionCallback<Credentials2> {

    private final RideReviewListener listener;
    /**
     * A raw list whose elements are cast to SelectableItem in call().
     */
    private final List labels;
    private final Integer rating;
    private final String comment;

    ReviewSubmitCallback(RideReviewListener listener, List labels, Integer rating, String comment) {
        this.listener = listener;
        this.labels = labels;
        this.rating = rating;
        this.comment = comment;
    }

    @Override
    public void call(Credentials2 credentials) {
        // A null or empty labels list yields an empty id list, never null.
        List<Integer> labelIds = new ArrayList<>();
        if (null != labels && !labels.isEmpty()) {
            for (SelectableItem label : (List<SelectableItem>) labels) {
                labelIds.add(label.getId());
            }
        }
        // Only the ride id, rating, comment and label ids are filled in the RideFeedback; the
        // other arguments are passed as null.
        new ReviewSubmitRequest(credentials,
                listener.activity.getRequestCityId(),
                new RideFeedback(listener.parcel.getRideId(), null, null, null, rating, null, comment, labelIds),
                listener.activity.getRequestHeaders(),
                listener.activity. new ReviewResponseListener(listener.parcel.getRideId()),
                listener.activity. new ReviewErrorListener()).send();
    }
}
