package via.rider.util;

import android.app.Activity;

import java.util.Queue;

import via.rider.activities.ViaRiderActivity;
import via.rider.components.PermissionDialog;

/**
 * One dialog at a time per screen: further dialogs wait in the activity's queue and are shown
 * in order as each one closes.
 */
public class DialogQueue {

    public static class Presenter {

        /**
         * Shows the dialog now, or queues it when the activity already shows a queued dialog.
         * Activities other than ViaRiderActivity have no queue: the dialog is shown at once.
         */
        public void show(Activity activity, PermissionDialog dialog) {
            // A finishing activity can no longer show a window.
            if (activity == null || dialog == null || activity.isFinishing()) {
                return;
            }
            if (!(activity instanceof ViaRiderActivity)) {
                dialog.show();
                return;
            }
            Queue<PermissionDialog> queue = ((ViaRiderActivity) activity).getPendingCallbacks();
            queue.offer(dialog);
            // A size of 1 means no queued dialog was showing. Otherwise, the showing dialog's
            // close handler will reach this one.
            if (queue.size() == 1) {
                showHead(activity, queue);
            }
        }

        private void showHead(Activity activity, Queue<PermissionDialog> queue) {
            PermissionDialog head = queue.peek();
            if (head == null) {
                return;
            }
            if (activity.isFinishing()) {
                // Pending dialogs are dropped once the activity is finishing.
                queue.clear();
                return;
            }
            head.setOnClosed(() -> {
                // The head stays in the queue while it shows, which keeps later calls waiting. It
                // is removed only when it closes.
                queue.poll();
                showHead(activity, queue);
            });
            head.show();
        }
    }
}
