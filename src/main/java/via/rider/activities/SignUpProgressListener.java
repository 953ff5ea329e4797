/*
 * Progress listener for sign-up: onStart hides the keyboard and shows the activity's progress, and
 * onFinish hides that progress again.
 */
package via.rider.activities;

import via.rider.infra.utils.KeyboardUtils;
import via.rider.listeners.ActivityProgressListener;

class SignUpProgressListener implements ActivityProgressListener {

    final SignUpActivity activity;

    SignUpProgressListener(SignUpActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFinish() {
        activity.showProgress(false);
    }

    @Override
    public void onStart() {
        KeyboardUtils.hideKeyboard(activity);
        activity.showProgress(true);
    }
}
