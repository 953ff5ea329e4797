/*
 * Full-screen kiosk prompt that shows a live seconds countdown over a blurred, tinted snapshot of
 * the activity behind it. The constructor only stores the activity, type, start value and
 * listener; onCreate binds the views, fills the texts from the KioskModeType resources, blurs the
 * background and then starts a one-second main-thread timer. Each tick rewrites the message text
 * with the remaining seconds highlighted. The positive and negative buttons notify
 * KioskModeListener and then dismiss, and dismiss disposes the timer so ticks stop once the dialog
 * closes. The dialog cannot be cancelled by the back key or by touching outside it.
 */
package via.rider.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import dc.micro_transit.R;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;
import io.reactivex.Observable;

import java.text.DecimalFormat;
import java.util.concurrent.TimeUnit;

import via.rider.activities.MapActivity;
import via.rider.components.CustomTextView;
import via.rider.components.CustomTypefaceSpan;
import via.rider.infra.logging.ViaLogger;
import via.rider.util.PhotoIntentUtils;
import via.rider.util.TypefaceUtils;
import via.rider.util.BitmapBlurUtils;

public class KioskModeDialog extends Dialog implements View.OnClickListener {

    private static final ViaLogger logger = ViaLogger.getLogger(KioskModeDialog.class);
    private final Activity activity;
    /**
     * Start value of the countdown; the first tick shows this number and the last shows zero.
     */
    private int countdownSeconds;
    private KioskModeListener callback;
    /**
     * Held so dismiss can stop the running interval; null before onCreate and after dismissal.
     */
    private Disposable timerSubscription;
    private KioskModeType type;
    // Views
    private CustomTextView titleText;
    private CustomTextView messageText;
    private CustomTextView positiveButton;
    private CustomTextView negativeButton;
    private ImageView blurredScreen;

    /**
     * Instantiates a new KioskModeDialog.
     * @param context          current Context
     * @param type             texts to show in the dialog
     * @param countdownSeconds seconds to count down from
     * @param callback         response to user reply
     */
    public KioskModeDialog(@NonNull Activity context, KioskModeType type, int countdownSeconds, KioskModeListener callback) {
        // MapActivity hosts get the blurred map theme, any other activity the default announcement
        // theme.
        super(context, context instanceof MapActivity?R.style.MapBlurredAnnouncementDialogTheme :R.style.DefaultAnnouncementDialogTheme);
        activity = context;
        this.callback = callback;
        this.countdownSeconds = countdownSeconds;
        this.type = type;
    }

    /**
     * A resource id of -1 hides the title or message view; for the buttons -1 leaves the layout's
     * own text. Both enum constants supply real ids, so the hiding branch is reached only with
     * other values.
     */
    private void populateTexts() {
        if (type.getTitleRes() != -1){
            titleText.setText(activity.getString(type.getTitleRes()));
            titleText.setVisibility(View.VISIBLE);
        }else{
            titleText.setVisibility(View.GONE);
        }

        if (type.getMessageRes() != -1){
            messageText.setText(activity.getString(type.getMessageRes()));
            messageText.setVisibility(View.VISIBLE);
        }else{
            messageText.setVisibility(View.GONE);
        }

        if (type.getPositiveRes() != -1) {
            positiveButton.setText(activity.getString(type.getPositiveRes()));
        }

        if (type.getNegativeRes() != -1) {
            negativeButton.setText(activity.getString(type.getNegativeRes()));
        }

        // The message uses the regular typeface when there is no title and the light typeface when
        // a title is shown.
        messageText.setTypeface(TypefaceUtils.getTypefaceFromAsset(activity,
                activity.getResources().getString((type.getTitleRes() == -1)?R.string.typeface_regular : R.string.typeface_light)));
    }

    /**
     * interval starts at 0 with no initial delay, and each tick n is mapped to countdownSeconds -
     * n. With countdownSeconds = 3 the stream emits 3, 2, 1, 0; the next value, -1, fails
     * takeWhile and completes the stream. The stream only updates the text and calls no listener
     * when it completes. Running on the main thread lets updateCountdown touch views directly.
     */
    private void startCountdown() {
        timerSubscription = Observable
                .interval(0L, 1L, TimeUnit.SECONDS, io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .map(seconds -> countdownSeconds - seconds)
                .takeWhile(seconds -> seconds >= 0L)
                .doOnNext(this::updateCountdown)
                .subscribe();
    }

    public void updateCountdown(Long seconds) {
        if(seconds!=null)
        {
            // The "00" pattern pads to at least two digits: 5 becomes "05", 12 stays "12", 120
            // stays "120".
            DecimalFormat formatter = new DecimalFormat("00");
            String secondsString = formatter.format(seconds.longValue());

            // The AFTER_BOOKING type uses the after-booking message template and every other type
            // uses the inactivity template; the padded seconds fill the template's placeholder.
            String template = getContext().getString((type== KioskModeType.AFTER_BOOKING)?R.string.kiosk_mode_after_booking_message: R.string.kiosk_mode_inactivity_message, secondsString);

            SpannableStringBuilder builder = new SpannableStringBuilder(template);

            // The first occurrence of the seconds text marks where to apply the bold typeface and
            // dark colour spans, which cover exactly its characters, e.g. "05" found at offset 20
            // covers 20 to 22.
            int offset = template.indexOf(String.valueOf(secondsString));
            int timerLength = String.valueOf(secondsString).length();
            builder.setSpan(new CustomTypefaceSpan(TypefaceUtils.getTypeface(activity, R.string.typeface_bold)), offset, offset + timerLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.colorAppDark)), offset, offset + timerLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            messageText.setText(builder);
        }
    }

    @Override
    public void dismiss() {
        // The timer is disposed after the superclass dismissal and the field is cleared, so later
        // ticks cannot update the views and a second dismiss skips the dispose.
        super.dismiss();
        if (timerSubscription != null && !timerSubscription.isDisposed()) {
            timerSubscription.dispose();
            timerSubscription = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The listener is notified before the dialog closes; with no listener the button just
            // dismisses.
            case R.id.btnPositive:
                if (callback != null) {
                    callback.onPositive();
                }
                dismiss();
                break;
            case R.id.btnNegative:
                if (callback != null) {
                    callback.onNegative();
                }
                dismiss();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCanceledOnTouchOutside(false);
        setCancelable(false);

        // Views must be bound before populateTexts, blurBackground and startCountdown, all of
        // which write to them.
        setContentView(R.layout.user_inactivity_dialog);

        blurredScreen = findViewById(R.id.ivBlurredScreen);
        titleText = findViewById(R.id.tvTitle);
        messageText = findViewById(R.id.tvMessage);
        positiveButton = findViewById(R.id.btnPositive);
        negativeButton = findViewById(R.id.btnNegative);
        positiveButton.setOnClickListener(this);
        negativeButton.setOnClickListener(this);

        populateTexts();
        blurBackground();
        // Started last, so the first tick replaces the message text that populateTexts set.
        startCountdown();
    }

    private void blurBackground() {
        // Snapshots the activity's content view; when no bitmap comes back, the blurred image view
        // keeps its layout default.
        Bitmap screen = PhotoIntentUtils.captureViewBitmap(activity.findViewById(android.R.id.content));
        if(screen != null) {
            // Downscaling to a quarter (1080x1920 becomes 270x480) shrinks the bitmap that
            // blurBitmap must process, with a radius argument of 10.
            Bitmap screenBlurred = Bitmap.createScaledBitmap(screen, (int)(screen.getWidth() / 4.0f), (int)(screen.getHeight() / 4.0f), true);
            screenBlurred = BitmapBlurUtils.blurBitmap(getContext(), screenBlurred, 10);

            Canvas canvas = new Canvas(screenBlurred);
            // Draws the kiosk background colour over the blurred snapshot to tint it before it is
            // shown.
            canvas.drawColor(ContextCompat.getColor(getContext(), R.color.kiosk_dialog_background));
            blurredScreen.setImageBitmap(screenBlurred);

            // Only the full-size capture is recycled; the scaled, blurred copy stays in the image
            // view.
            screen.recycle();
        }
    }

    /**
     * Each constant bundles four string resource ids in constructor order: title, message,
     * positive button, negative button.
     */
    public enum KioskModeType{
        INACTIVITY(R.string.kiosk_mode_inactivity_title,
                R.string.kiosk_mode_inactivity_message,
                R.string.kiosk_mode_inactivity_btn_positive,
                R.string.kiosk_mode_inactivity_btn_negative),
        AFTER_BOOKING(R.string.kiosk_mode_after_booking_title,
                R.string.kiosk_mode_after_booking_message,
                R.string.kiosk_mode_after_booking_btn_positive,
                R.string.kiosk_mode_after_booking_btn_negative);

        private int messageRes;
        private int titleRes;
        private int positiveRes;
        private int negativeRes;

        KioskModeType(int titleRes, int messageRes, int positive, int negative) {
            this.titleRes = titleRes;
            this.messageRes = messageRes;
            this.positiveRes = positive;
            this.negativeRes = negative;
        }

        public int getMessageRes() {
            return messageRes;
        }
        public int getNegativeRes() {
            return negativeRes;
        }

        public int getPositiveRes() {
            return positiveRes;
        }

        public int getTitleRes() {
            return titleRes;
        }
    }

    /**
     * Receives the user's choice; each method is called just before the dialog dismisses itself.
     */
    public interface KioskModeListener{
        void onPositive();
        void onNegative();
    }
}
