/*
 * Shows PermissionDialog alerts, a connection dialog, photo options and a billing announcement,
 * and drives the add-payment-method flow that the announcement can start. All PermissionDialogs
 * built here pass through one static DialogQueue.Presenter, and every show method first checks
 * that the activity is not finishing. When it is finishing, the method does nothing and returns
 * null. From the billing announcement, confirming opens EditCreditCardActivity or calls
 * addPaymentMethod. addPaymentMethod either fetches a web payment page URL and stores a
 * WebPaymentListener in ConfigHolder before opening it, or opens EditPaymentMethodsActivity. Both
 * paths start with request code 14.
 */
package via.rider.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProviders;

import com.mparticle.MParticle;

import java.util.HashMap;

import via.rider.ViaRiderApplication;
import via.rider.activities.EditCreditCardActivity;
import via.rider.activities.EditPaymentMethodsActivity;
import via.rider.activities.MapActivity;
import via.rider.activities.RideCreditActivity;
import via.rider.activities.ViaPassActivity;
import via.rider.activities.ViaRiderActivity;
import via.rider.bus.ConfigHolder;
import via.rider.components.PermissionDialog;
import via.rider.dialog.AnnouncementDialog2;
import via.rider.dialog.BillingAnnouncementDialog;
import via.rider.dialog.PhotoOptionsDialog;
import via.rider.frontend.error.PhoneVerificationGeneralError;
import via.rider.frontend.model.billing.PaymentMethodInit;
import via.rider.frontend.model.billing.PaymentMethodType;
import via.rider.frontend.request.AddPaymentMethodRequest;
import via.rider.frontend.request.SavePaymentMethodRequest;
import via.rider.infra.R;
import via.rider.infra.analytics.EventsLogger;
import via.rider.infra.entity.announcement.Announcement;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.LocaleUtils;
import via.rider.infra.utils.ObjectUtils;
import via.rider.listeners.ProgressListener;
import via.rider.listeners.WebPaymentListener;
import via.rider.model.viewmodels.EditPaymentMethodViewModel;
import via.rider.access.ScreenName;
import via.rider.cardedit.WebPaymentsIntentBuilder;

public class DialogUtils {
    /**
     * Writes each alert's texts at warning level, and the error from a failed payment page
     * request.
     */
    private static final ViaLogger logger = ViaLogger.getLogger(DialogUtils.class);
    /**
     * Every PermissionDialog built in this class is handed to this single static presenter rather
     * than shown directly.
     */
    private static final DialogQueue.Presenter dialogHelper = new DialogQueue.Presenter();

    /**
     * Returns at once for a null or finishing activity. Otherwise it chooses between the web
     * payment flow and the native payment methods screen.
     */
    private static void addPaymentMethod(ViaRiderActivity activity, View progressBar) {
        if (activity == null || activity.isFinishing()) return;
        // Any failure while reading the configuration chain counts as "not a web payment
        // processor", which leads to the native screen.
        boolean isWebPaymentProcessor = ObjectUtils.resolveOrElse(() -> activity.getRiderConfigurationRepository().getAppConfigurationMap().isWebPaymentProcessor(), false);
        if (isWebPaymentProcessor) {
            // progressBar is optional; every visibility change below checks it for null.
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
            // The success callback receives the payment page, and the progress bar is hidden first
            // on both the success and the error path.
            AddPaymentMethodRequest request = new AddPaymentMethodRequest(activity.createRequestHeaders(), "", activity.getCityId(), "add_payment_method", LocaleUtils.getLocale(activity), paymentUrl -> {
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                // An empty URL is treated as a server failure and shows the generic server error
                // instead of opening the page.
                if (!TextUtils.isEmpty(paymentUrl.getUrl())) {
                    // Runs when the web page reports an added method: it builds a
                    // PaymentMethodInit from the reported nonce and id, then saves it for the
                    // active persona.
                    WebPaymentListener paymentListener = new WebPaymentListener() {

                        @Override
                        public void onPaymentMethodAdded(ViaRiderActivity activity, String paymentMethodId, String paymentMethodNonce, boolean forceDefault, View progressBarView, String billingPostCode) {
                            // The nonce string is passed to PaymentMethodType.forValue to pick the
                            // method type, and the method id goes into the init object.
                            PaymentMethodInit paymentMethodInit = new PaymentMethodInit(PaymentMethodType.forValue(paymentMethodNonce), null, null, false, 0L, paymentMethodId, null, null, false);
                            SavePaymentMethodRequest addPaymentMethodRequest2 = new SavePaymentMethodRequest(
                                    activity.getCredentials(),
                                    activity.getCityId(),
                                    activity.createRequestHeaders(),
                                    paymentMethodInit,
                                    ProfilePaymentUtils.getActivePersona2().getPersonaId(),
                                    response -> ViewModelProviders.of(activity).get(EditPaymentMethodViewModel.class).returnSuccessResult(activity, response, false, null, billingPostCode, true, ScreenName.NotAvailable),
                                    error -> ViewModelProviders.of(activity).get(EditPaymentMethodViewModel.class).handleError(activity, error, paymentMethodInit, null, progressBarView, billingPostCode, ScreenName.NotAvailable));
                            addPaymentMethodRequest2.send();
                        }
                    };
                    // The listener is stored in the ConfigHolder singleton before the web activity
                    // starts, and each call replaces any listener set earlier.
                    ConfigHolder.getInstance().setConfig(paymentListener);
                    WebPaymentsIntentBuilder intentBuilder = new WebPaymentsIntentBuilder();
                    intentBuilder.setActivity(activity);
                    intentBuilder.setWebPage(paymentUrl);
                    intentBuilder.setProfileId(ProfilePaymentUtils.getActivePersona2().getPersonaId());
                    Intent intent = intentBuilder.buildIntent();
                    // Request code 14 is also used by openPaymentMethods, so a result handler sees
                    // the same code on either path.
                    activity.startSlideActivityForResult(intent, 14);
                } else {
                    DialogUtils.showAlert(activity, activity.getString(R.string.error_server));
                }
            }, (error) -> {
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                // The error is shown to the user through the activity's error dialog and also
                // logged with the method name.
                activity.showErrorDialog(error, null);
                logger.error(DialogUtils.class.getSimpleName() + ".addPaymentMethod.onError", error);
            });
            request.send();
        } else {
            openPaymentMethods(activity);
        }

    }

    /**
     * Logs a tap event, then opens EditPaymentMethodsActivity for the active persona with the
     * current user profile and ScreenName.NotAvailable as the access screen.
     */
    private static void openPaymentMethods(ViaRiderActivity via) {
        AnalyticsTracker.trackEvent(com.forter.mobile.fortersdk.models.TrackType.TAP, "ADD_PAYMENT_METHOD");
        Intent intent = new Intent(via, EditPaymentMethodsActivity.class);
        intent.putExtra("via.rider.activities.EditPaymentMethodsActivity.EXTRA_PROFILE_ID", ProfilePaymentUtils.getActivePersona2().getPersonaId());
        intent.putExtra("via.rider.activities.EditPaymentMethodsActivity.EXTRA_USER_PROFILE", ViaRiderApplication.getInstance().getDataComponent().getUserProfile());
        intent.putExtra("via.rider.activities.EditPaymentMethodsActivity.EXTRA_ACCESS_FROM_SCREEN", ScreenName.NotAvailable);
        via.startSlideActivityForResult(intent, 14);
    }

    public static void ignore(ViaRiderActivity activity) {
    }

    /**
     * Skips the finishing check, so the caller must make sure the activity can still show a
     * dialog.
     */
    public static void showDialog(Activity activity, PermissionDialog dialog) {
        dialogHelper.show(activity, dialog);
    }

    public static void showConnectionDialog(@NonNull Activity activity) {
        // The cast selects the listener overload; with a null listener the OK button has no click
        // action of its own.
        showConnectionDialog(activity, (DialogInterface.OnClickListener) null);
    }

    public static PermissionDialog showAlert(Activity activity, String message) {
        // Delegates to the message-and-listener overload, which may reformat the message.
        return showAlert(activity, message, null);
    }

    public static PermissionDialog showAlert(Activity activity, String title, String message, String okText) {
        // Delegates to the title overload with a null click listener.
        return showAlert(activity, title, message, okText, null);
    }

    public static PermissionDialog showAlert(Activity activity, String message, String okText,
                                             DialogInterface.OnClickListener onClickOk, String cancelText,
                                             DialogInterface.OnClickListener onClickCancel, boolean cancelable) {
        // Delegates with a null title to the full variant, which also supplies default button
        // texts.
        return showAlert(activity, null, message, okText, onClickOk, cancelText, onClickCancel, cancelable);
    }

    /**
     * The only variant that runs the message through MessageTextUtils.format, when shouldFormat
     * allows it; the dialog cannot be dismissed, and the OK label always comes from resources.
     */
    public static PermissionDialog showAlert(Activity activity, String message, DialogInterface.OnClickListener onClickListener) {
        PermissionDialog permissionDialog = null;
        if (!activity.isFinishing()) {
            if (MessageTextUtils.shouldFormat(activity)) {
                message = MessageTextUtils.format(message);
            }
            logger.warning("AlertDialog: showing alert dialog with message = " + message);
            permissionDialog = new PermissionDialog(activity);
            permissionDialog.setMessageText(message);
            permissionDialog.setDismissible(false);
            permissionDialog.setPositiveButton(activity.getString(dc.micro_transit.R.string.ok), onClickListener);
            dialogHelper.show(activity, permissionDialog);
        }
        return permissionDialog;
    }

    /**
     * Full variant: empty OK or Cancel texts are replaced by the resource strings, so both buttons
     * are always present, for example cancelText "" becomes the cancel string. cancelable decides
     * whether the dialog can be dismissed.
     */
    public static PermissionDialog showAlert(Activity activity, String title, String message, String okText,
                             DialogInterface.OnClickListener onClickOk, String cancelText,
                             DialogInterface.OnClickListener onClickCancel, boolean cancelable) {
        PermissionDialog permissionDialog = null;
        if (!activity.isFinishing()) {
            logger.warning("AlertDialog: showing alert dialog with title = " + title + "; message = " + message
                    + "; positive button = " + okText
                    + "; negative button = " + cancelText);
            permissionDialog = new PermissionDialog(activity);
            permissionDialog.setTitleText(title);
            permissionDialog.setMessageText(message);
            permissionDialog.setDismissible(cancelable);
            okText = TextUtils.isEmpty(okText) ? activity.getString(dc.micro_transit.R.string.ok) : okText;
            permissionDialog.setPositiveButton(okText, onClickOk);
            cancelText = TextUtils.isEmpty(cancelText) ? activity.getString(dc.micro_transit.R.string.cancel) : cancelText;
            permissionDialog.setNegativeButton(cancelText, onClickCancel);
            dialogHelper.show(activity, permissionDialog);
        }
        return permissionDialog;
    }

    /**
     * Unlike the full variant, okText is used as given with no default, and the dialog cannot be
     * dismissed.
     */
    public static PermissionDialog showAlert(Activity activity, String message, String okText, DialogInterface.OnClickListener onClickListener) {
        PermissionDialog permissionDialog = null;
        if (!activity.isFinishing()) {
            logger.warning("AlertDialog: showing alert dialog with message = " + message
                    + "; positive text = " + okText);
            permissionDialog = new PermissionDialog(activity);
            permissionDialog.setMessageText(message);
            permissionDialog.setDismissible(false);
            permissionDialog.setPositiveButton(okText, onClickListener);
            dialogHelper.show(activity, permissionDialog);
        }
        return permissionDialog;
    }

    /**
     * Title variant with a caller-supplied OK label; the dialog cannot be dismissed and has no
     * negative button.
     */
    public static PermissionDialog showAlert(Activity activity, String title, String message, String okText, DialogInterface.OnClickListener onClickListener) {
        PermissionDialog permissionDialog = null;
        if (!activity.isFinishing()) {
            logger.warning("AlertDialog: showing alert dialog with title = " + title + "; message = " + message);
            permissionDialog = new PermissionDialog(activity);
            permissionDialog.setTitleText(title);
            permissionDialog.setMessageText(message);
            permissionDialog.setDismissible(false);
            permissionDialog.setPositiveButton(okText, onClickListener);
            dialogHelper.show(activity, permissionDialog);
        }
        return permissionDialog;
    }

    /**
     * Uses the no_connection_error text and an OK button; the dialog cannot be dismissed, so it
     * closes only through that button.
     */
    public static void showConnectionDialog(Activity activity, DialogInterface.OnClickListener onClickListener) {
        if (!activity.isFinishing()) {
            logger.warning("AlertDialog: showing connection dialog");
            PermissionDialog permissionDialog = new PermissionDialog(activity);
            permissionDialog.setMessageText(activity.getResources().getString(dc.micro_transit.R.string.no_connection_error));
            permissionDialog.setPositiveButton(activity.getString(dc.micro_transit.R.string.ok), onClickListener);
            permissionDialog.setDismissible(false);
            dialogHelper.show(activity, permissionDialog);
        }
    }

    /**
     * A null options array falls back to the photo_options_create resource array. This dialog does
     * not go through the shared presenter and cannot be cancelled.
     */
    public static void showPhotoOptions(Activity activity, PhotoOptionsDialog.PhotoOptionsListener listener, String[] options) {
        if (!activity.isFinishing()) {
            if (options == null) {
                options = activity.getResources().getStringArray(dc.micro_transit.R.array.photo_options_create);
            }
            PhotoOptionsDialog dialog = new PhotoOptionsDialog(activity, options, listener);
            dialog.setCancelable(false);
            dialog.showDialog();
        }
    }

    /**
     * Unwraps ContextWrapper layers recursively, so a themed wrapper around an Activity yields
     * that Activity; a null context, or a chain that ends without an Activity, gives null.
     */
    public static Activity getActivity(Context context) {
        if (context == null) {
            return null;
        } else if (context instanceof Activity) {
            return (Activity) context;
        } else if (context instanceof ContextWrapper) {
            return getActivity(((ContextWrapper) context).getBaseContext());
        }
        return null;
    }

    /**
     * Shows the error message with a contact button and a cancel button, and the dialog cannot be
     * dismissed. The dialog is returned when it is shown, and null is returned when the activity
     * is finishing.
     */
    @SuppressLint("MissingPermission")
    public static PermissionDialog showPhoneVerificationError(@NonNull Activity activity,
                                          @NonNull String defaultMessageBody,
                                          @NonNull PhoneVerificationGeneralError phoneVerificationGeneralError,
                                          @Nullable ProgressListener listener,
                                          @NonNull DialogInterface.OnClickListener onCancel,
                                          boolean shouldLogAnalytics) {
        if (!activity.isFinishing()) {
            return showAlert(activity, phoneVerificationGeneralError.getMessage(),
                    activity.getResources().getString(dc.micro_transit.R.string.verify_phone_contact_us), (dialog, which) -> {
                        if (listener != null) {
                            listener.onStart();
                        }

                        String messageBody = defaultMessageBody;
                        // A body supplied with the error's contact details takes precedence over
                        // the default body; a null contact object is still passed to
                        // EmailIntentBuilder.
                        if (phoneVerificationGeneralError.getContactUs() != null && !TextUtils.isEmpty(phoneVerificationGeneralError.getContactUs().getBody())) {
                            messageBody = phoneVerificationGeneralError.getContactUs().getBody();
                        }

                        EmailIntentBuilder.createEmailIntent(phoneVerificationGeneralError.getContactUs(), messageBody, intent -> {
                            activity.startActivity(Intent.createChooser(intent, activity.getResources().getString(dc.micro_transit.R.string.contact_via)));
                            if (listener != null) {
                                listener.onFinish();
                            }
                        }, shouldLogAnalytics);
                    }, activity.getResources().getString(dc.micro_transit.R.string.cancel), onCancel, false);
        }
        return null;
    }

    /**
     * The announcement dialog is built whether or not announcement is null, but it is shown only
     * when announcement is non-null. Confirm and cancel both log the same analytics event with an
     * "action" attribute.
     */
    public static void showBillingAnnouncement(ViaRiderActivity activity, Announcement announcement,
                                               AnnouncementDialog2.AnnouncementListener listener, AnnouncementDialog2.AnnouncementCallback callback, View progressBar) {
        // The "source" attribute is set for three activity types only; from any other activity the
        // event is logged without it.
        HashMap<String, String> attributes = new HashMap<>();
        if (activity instanceof MapActivity) {
            attributes.put("source", "booking");
        } else if (activity instanceof RideCreditActivity) {
            attributes.put("source", "ride_credit");
        } else if (activity instanceof ViaPassActivity) {
            attributes.put("source", "viapass");
        }
        Dialog alertDialog = new BillingAnnouncementDialog(activity, listener, announcement, new AnnouncementDialog2.AnnouncementCallback() {
            @Override
            public void onConfirm() {
                if (callback != null) {
                    callback.onConfirm();
                }
                // The map is shared by both callbacks, so "action" is overwritten each time one
                // fires.
                attributes.put("action", "billing_page");
                EventsLogger.logCustomProperty("goto_billing_announcement_interaction", MParticle.EventType.Transaction, attributes);
                // without a personal default payment and a business persona, start adding a payment method
                if (ProfilePaymentUtils.hasPersonalDefaultPayment() || ProfilePaymentUtils.hasCorporatePersona()) {
                    Intent intentPaymentMethods = new Intent(activity, EditCreditCardActivity.class);
                    activity.startSlideActivity(intentPaymentMethods);
                } else {
                    addPaymentMethod(activity, progressBar);
                }
            }

            @Override
            public void onCancel() {
                if (callback != null) {
                    callback.onCancel();
                }
                attributes.put("action", "cancel");
                EventsLogger.logCustomProperty("goto_billing_announcement_interaction", MParticle.EventType.Transaction, attributes);
            }
        });
        if (announcement != null) {
            alertDialog.show();
        }
    }
}
