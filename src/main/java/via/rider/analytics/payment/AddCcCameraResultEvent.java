package via.rider.analytics.payment;

import via.rider.infra.analytics.RiderAnalyticsEvent;

/**
 * Reports a camera card scan as "success" or "fail".
 */
public class AddCcCameraResultEvent extends RiderAnalyticsEvent {

    /**
     * Records the result of scanning a card with the camera.
     * @param isSuccess the result that came back.
     */
    public AddCcCameraResultEvent(boolean isSuccess) {
        getParameters().put("result", isSuccess ? "success" : "fail");
    }

    @Override
    public String getName() {
        return "add_cc_camera_result";
    }
}
