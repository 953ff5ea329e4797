/*
 * Re-enables clicks on the login screen whichever way the announcement dialog is answered, accept
 * or decline.
 */
package via.rider.activities;

import via.rider.dialog.AnnouncementDialog2;

class LoginDialogCallback implements AnnouncementDialog2.AnnouncementCallback {
    final LoginActivity activity;
    LoginDialogCallback(LoginActivity activity) { this.activity=activity; }
    @Override public void onAccept() { activity.enableClicks(); }
    @Override public void onDecline() { activity.enableClicks(); }
}
