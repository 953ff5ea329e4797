/*
 * Shows a full-screen confirmation after a pre-scheduled ride request, with a title, a message and
 * a single button that dismisses it. The constructor resolves all text up front. For a RESERVED
 * confirmation it runs buildMessage, which swaps time placeholders in the server message for
 * formatted pickup and drop-off times and bolds them. Any other confirmation type uses the message
 * as given. onCreate then inflates the layout and copies the stored texts into the views.
 */
package via.rider.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;

import androidx.annotation.NonNull;

import dc.micro_transit.R;

import java.util.Date;

import via.rider.components.CustomButton;
import via.rider.components.CustomTextView;
import via.rider.components.CustomTypefaceSpan;
import via.rider.frontend.ride.model.ReservationType;
import via.rider.frontend.response.PrescheduledConfirmationResponse;
import via.rider.infra.utils.ObjectUtils;
import via.rider.util.DateTimeUtils;
import via.rider.util.TypefaceUtils;

public class PreScheduleConfirmationDialog extends Dialog {

    private final String title;
    private final SpannableString message;
    private final String buttonText;

    private CustomButton gotItButton;
    private CustomTextView titleView;
    private CustomTextView messageView;

    /**
     * buildMessage calls getContext() from within this constructor, which works because the Dialog
     * super constructor has already run.
     */
    public PreScheduleConfirmationDialog(@NonNull Context context, PrescheduledConfirmationResponse response) {
        super(context, R.style.DialogFullScreen);
        title = response.getTitle();
        if (ReservationType.RESERVED.equals(response.getConfirmationType())) {
            message = buildMessage(response);
        } else {
            message = new SpannableString(response.getResponseMessage());
        }
        buttonText = response.getResponseButtonText();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_preschedule_confirmation);

        gotItButton = findViewById(R.id.btnGotIt);
        titleView = findViewById(R.id.tvTitle);
        messageView = findViewById(R.id.tvMessage);
        // The ultra-small text dimension is read as a whole pixel size before it is passed to the
        // message view.
        messageView.setMinAutoTextSize(getContext().getResources().getDimensionPixelSize(R.dimen.ultra_small_text_size));

        titleView.setText(title);
        messageView.setText(message);
        gotItButton.setText(buttonText);

        // The only action: tapping the button dismisses the dialog.
        gotItButton.setOnClickListener(v -> dismiss());
    }

    private SpannableString buildMessage(PrescheduledConfirmationResponse response) {
        // Timestamps arrive in seconds and are scaled to milliseconds for Date, so 1700000000
        // becomes 1700000000000. A null timestamp becomes 0, so a missing value formats as the
        // Unix epoch rather than failing.
        Long pickupStart = (response.getPickupStartTimestamp() != null ? response.getPickupStartTimestamp() : 0) * 1000;
        Long pickupWindowStart = pickupStart;
        Long pickupEnd = (response.getPickupEndTimestamp() != null ? response.getPickupEndTimestamp() : 0) * 1000;
        Long pickupWindowEnd = pickupEnd;
        Long dropoffStart = (response.getDropoffStartTimestamp() != null ? response.getDropoffStartTimestamp() : 0) * 1000;
        Long dropoffWindowStart = dropoffStart;
        Long dropoffEnd = (response.getDropoffEndTimestamp() != null ? response.getDropoffEndTimestamp() : 0) * 1000;
        Long dropoffWindowEnd = dropoffEnd;

        CustomTypefaceSpan boldSpan;
        String pickupTimeText = "";
        boolean shouldBoldPickupTime = false;
        String dropoffTimeText = "";
        boolean shouldBoldDropOffTime = false;

        String messageText = response.getResponseMessage();

        // The message may contain the two characters backslash and n as a literal escape. They are
        // replaced with the platform line separator so the text actually breaks onto a new line.
        if (messageText.contains("\\n")) {
            messageText = messageText.replace("\\n", System.getProperty("line.separator"));
        }

        // Only one pickup placeholder is filled, checked in the order exact time, window,
        // midpoint. If a message held both {pickup_time} and {pickup_window}, the window
        // placeholder would stay as raw text. String.replace substitutes every occurrence of the
        // chosen placeholder. The drop-off block below follows the same order.
        if (messageText.contains("{pickup_time}")) {
            Date pickupTime = new Date((response.getPickupStartTimestamp() != null ? response.getPickupStartTimestamp() : 0) * 1000L);
            pickupTimeText = DateTimeUtils.formatDateTime(pickupTime);
            messageText = messageText.replace("{pickup_time}", pickupTimeText);
            shouldBoldPickupTime = true;
        } else if (messageText.contains("{pickup_window}")) {
            Date fromDate = new Date(pickupWindowStart);
            Date toDate = new Date(pickupWindowEnd);
            pickupTimeText = DateTimeUtils.formatDateRangeWithTime(fromDate, toDate);
            messageText = messageText.replace("{pickup_window}", pickupTimeText);
            shouldBoldPickupTime = true;
        } else if (messageText.contains("{pickup_median_time}")) {
            // The midpoint is taken from the raw second values and only then scaled to
            // milliseconds. resolveOrElse supplies 0L as the fallback, which formats as the epoch.
            Long midpoint = ObjectUtils.resolveOrElse(() -> DateTimeUtils.midpoint(response.getPickupStartTimestamp(), response.getPickupEndTimestamp()), 0L);
            Date pickupMedianTime = new Date(midpoint * 1000L);
            pickupTimeText = DateTimeUtils.formatDateTime(pickupMedianTime);
            messageText = messageText.replace("{pickup_median_time}", pickupTimeText);
            shouldBoldPickupTime = true;
        }

        if (messageText.contains("{dropoff_time}")) {
            Date dropoffTime = new Date((response.getDropoffStartTimestamp() != null ? response.getDropoffStartTimestamp() : 0) * 1000L);
            dropoffTimeText = DateTimeUtils.formatDateTime(dropoffTime);
            messageText = messageText.replace("{dropoff_time}", dropoffTimeText);
            shouldBoldDropOffTime = true;
        } else if (messageText.contains("{dropoff_window}")) {
            Date fromDate = new Date(dropoffWindowStart);
            Date toDate = new Date(dropoffWindowEnd);
            dropoffTimeText = DateTimeUtils.formatDateRangeWithTime(fromDate, toDate);
            messageText = messageText.replace("{dropoff_window}", dropoffTimeText);
            shouldBoldDropOffTime = true;
        } else if (messageText.contains("{dropoff_median_time}")) {
            Long midpoint = ObjectUtils.resolveOrElse(() -> DateTimeUtils.midpoint(response.getDropoffStartTimestamp(), response.getDropoffEndTimestamp()), 0L);
            Date dropoffMedianTime = new Date(midpoint * 1000L);
            dropoffTimeText = DateTimeUtils.formatDateTime(dropoffMedianTime);
            messageText = messageText.replace("{dropoff_median_time}", dropoffTimeText);
            shouldBoldDropOffTime = true;
        }

        // Spans are applied only after every replacement so their offsets refer to the final text.
        SpannableString messageSpannable = new SpannableString(messageText);

        if (shouldBoldPickupTime) {
            // indexOf finds the first occurrence of the formatted time in the final message, so
            // only that occurrence is bolded even when the placeholder appeared several times. A
            // fresh span object is made for each range because setting the same span instance
            // again would move it rather than add a second range.
            int pickupTimeIndex = messageText.indexOf(pickupTimeText);
            boldSpan =  new CustomTypefaceSpan(TypefaceUtils.getTypeface(getContext(), R.string.typeface_bold));
            // SPAN_INCLUSIVE_INCLUSIVE makes text later inserted at either edge of the range pick
            // up the bold typeface too.
            messageSpannable.setSpan(boldSpan,  pickupTimeIndex, pickupTimeIndex + pickupTimeText.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }

        if (shouldBoldDropOffTime) {
            int dropoffTimeIndex = messageText.indexOf(dropoffTimeText);
            boldSpan =  new CustomTypefaceSpan(TypefaceUtils.getTypeface(getContext(), R.string.typeface_bold));
            messageSpannable.setSpan(boldSpan,  dropoffTimeIndex, dropoffTimeIndex + dropoffTimeText.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }

        return messageSpannable;
    }
}
