package via.rider.util;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.util.SparseArray;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import via.rider.components.PermissionDialog;
import via.rider.infra.interfaces.ActionCallback;

/**
 * Runtime permission requests: asks for permissions, optionally after a rationale dialog, and
 * calls back with whether all were granted once the activity forwards the result.
 */
public class PermissionHelper {

    /**
     * LOCATION_PERMISSIONS names this same array, not a copy, so changing an element through
     * either name changes both.
     */
    public static final String[] locationPermissions = {
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    public static final String[] LOCATION_PERMISSIONS = locationPermissions;
    public static final String[] cameraPermissions = {Manifest.permission.CAMERA};
    public static final String[] callPhonePermissions = {Manifest.permission.CALL_PHONE};
    /**
     * STORAGE_PERMISSIONS is this same array object.
     */
    public static final String[] StoragePermissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    public static final String[] STORAGE_PERMISSIONS = StoragePermissions;

    /**
     * These are held in memory only, so both flags start false again in each new process.
     */
    private static boolean cameraDialogShownBeforeBoarding;
    private static boolean cameraDialogShownAfterBooking;

    // Shared by all helpers: an activity hands the answer to its own helper, which may not be the
    // one that asked (the map asks through its own, its base class answers through another).
    private static final SparseArray<ActionCallback<Boolean>> pendingCallbacks = new SparseArray<>();
    // The permissions asked for since the app started; before the first request the system gives
    // no rationale either, which is not a permanent denial.
    private static final Set<String> requestedPermissions = new HashSet<>();
    /**
     * Weak so the helper does not keep a finished activity alive. It starts empty, which
     * isNotPermanentlyDenied treats as not denied.
     */
    private WeakReference<Activity> lastActivity = new WeakReference<>(null);

    /**
     * An empty list counts as all granted.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Keeps group order and any duplicates. No groups gives an empty array.
     */
    public static String[] concatPermissions(String[]... groups) {
        List<String> all = new ArrayList<>();
        for (String[] group : groups) {
            all.addAll(Arrays.asList(group));
        }
        return all.toArray(new String[0]);
    }

    /**
     * True when the permission is not granted and the system will no longer show its request
     * dialog (denied with "don't ask again", or blocked by policy).
     */
    public static boolean isPermanentlyDenied(Activity activity, String permission) {
        // requestedPermissions lives only in memory, so after a restart a blocked permission reads
        // as not permanently denied until it is requested again.
        return ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED
                && requestedPermissions.contains(permission)
                && !ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }

    public static void openAppSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        // Needed when the context is not an activity, such as the application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Shows the message with a settings button; the callback gets true when the rider chooses to
     * open the settings and false otherwise.
     */
    public static PermissionDialog askToOpenSettings(Activity activity, String message, ActionCallback<Boolean> callback) {
        PermissionDialog dialog = new PermissionDialog(activity);
        dialog.setMessageText(message);
        dialog.setPositiveButton(activity.getString(android.R.string.ok), (d, which) -> callback.call(true));
        dialog.setNegativeButton(activity.getString(android.R.string.cancel), (d, which) -> callback.call(false));
        // Cancelling the dialog, as with back, counts as declining.
        dialog.setOnCancelListener(d -> callback.call(false));
        dialog.show();
        return dialog;
    }

    public static boolean isCameraDialogShownBeforeBoarding() {
        return cameraDialogShownBeforeBoarding;
    }

    public static void setCameraDialogShownBeforeBoarding(boolean shown) {
        cameraDialogShownBeforeBoarding = shown;
    }

    public static boolean isCameraDialogShownAfterBooking() {
        return cameraDialogShownAfterBooking;
    }

    public static void setCameraDialogShownAfterBooking(boolean shown) {
        cameraDialogShownAfterBooking = shown;
    }

    /**
     * Calls back at once when all permissions are granted; otherwise requests them and calls back
     * from onRequestPermissionsResult.
     */
    public void requestPermissionsWithCallback(Activity activity, int requestCode, ActionCallback<Boolean> callback,
                                               String... permissions) {
        // Recorded before the granted check, so isNotPermanentlyDenied looks at this activity even
        // when no request is made.
        lastActivity = new WeakReference<>(activity);
        if (hasPermissions(activity, permissions)) {
            // Called synchronously here, before this method returns.
            callback.call(true);
            return;
        }
        // Stored before the request so the result can find it. A callback already pending under
        // the same code is replaced and never called.
        pendingCallbacks.put(requestCode, callback);
        // Lets isPermanentlyDenied tell never-asked apart from don't-ask-again.
        requestedPermissions.addAll(Arrays.asList(permissions));
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    /**
     * Like requestPermissionsWithCallback, but first explains why with the rationale when the
     * system says it should be shown.
     */
    public void requestPermissionWithRationale(Activity activity, String rationale, int requestCode,
                                               ActionCallback<Boolean> callback, String... permissions) {
        lastActivity = new WeakReference<>(activity);
        boolean showRationale = false;
        for (String permission : permissions) {
            // One permission needing a rationale is enough to show it.
            showRationale |= ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
        }
        // The system gives no rationale before the first request, so the first ask goes straight
        // to the system dialog.
        if (!hasPermissions(activity, permissions) && showRationale) {
            // Only cancelling calls back false here. OK continues to the request, which calls back
            // later.
            new AlertDialog.Builder(activity)
                    .setMessage(rationale)
                    .setPositiveButton(android.R.string.ok,
                            (d, which) -> requestPermissionsWithCallback(activity, requestCode, callback, permissions))
                    .setOnCancelListener(d -> callback.call(false))
                    .show();
        } else {
            requestPermissionsWithCallback(activity, requestCode, callback, permissions);
        }
    }

    public void requestPermission(Activity activity, String rationale, int requestCode,
                                  ActionCallback<Boolean> callback, String... permissions) {
        requestPermissionWithRationale(activity, rationale, requestCode, callback, permissions);
    }

    /**
     * True when none of the permissions is permanently denied in the activity that last
     * requested permissions through this helper.
     */
    public boolean isNotPermanentlyDenied(String[] permissions) {
        Activity activity = lastActivity.get();
        if (activity == null) {
            return true;
        }
        for (String permission : permissions) {
            if (isPermanentlyDenied(activity, permission)) {
                return false;
            }
        }
        return true;
    }

    /**
     * To be called from the activity's onRequestPermissionsResult; answers the pending callback of
     * the request code with whether every permission was granted.
     */
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        lastActivity = new WeakReference<>(activity);
        ActionCallback<Boolean> callback = pendingCallbacks.get(requestCode);
        // Results for codes not requested through a helper, or already answered, are ignored.
        if (callback == null) {
            return;
        }
        // Removed before calling back, so the callback may start a new request under the same
        // code.
        pendingCallbacks.remove(requestCode);
        // An empty result means the request was interrupted and counts as denied. A result of
        // {GRANTED, DENIED} also gives false.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        callback.call(granted);
    }

    public void onRequestPermissionsResult2(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }
}
