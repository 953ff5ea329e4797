/*
 * Ties a progress listener to the verification code screen: start shows progress, and finish
 * clears the code input and then hides progress.
 */
package via.rider.activities;

import via.rider.listeners.ActivityProgressListener;

class EnterVerificationCodeTimerListener implements ActivityProgressListener {
    final EnterVerificationCodeActivity activity;
    EnterVerificationCodeTimerListener(EnterVerificationCodeActivity activity) { this.activity=activity; }
    @Override public void onFinish()   { activity.resetCodeInput(); activity.setProgressVisible(false); }
    @Override public void onStart()    { activity.setProgressVisible(true); }
}
