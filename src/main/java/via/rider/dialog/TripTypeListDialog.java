/*
 * Lists travel reasons as selectable rows under a title and reports the choice to a
 * TripTypeListener. Each row is bound to its position in the reasons list. That position comes
 * back through onSelected to pick the reason, after which the dialog dismisses. The close icon and
 * the back key both go through closeDialog, which calls onClose before dismissing.
 */
package via.rider.dialog;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import dc.micro_transit.R;

import java.util.List;

import via.rider.components.ManualSelectionItemView;
import via.rider.frontend.ride.model.TravelReason;
import via.rider.infra.dialog.BaseDialog;

public class TripTypeListDialog extends BaseDialog implements ManualSelectionItemView.ItemSelectionListener {
    private final String title;
    private final TripTypeListener listener;
    /**
     * Must be non-null. Its order defines the row ids, so it must not change after onCreate.
     */
    private final List<TravelReason> reasons;

    public TripTypeListDialog(@NonNull Activity activity, String title, List<TravelReason> reasons, TripTypeListener listener) {
        super(activity);
        this.title = title;
        this.reasons = reasons;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.trip_type_list_dialog);
        // Outside taps are ignored, but back cancels, and the cancel listener reports that as a
        // close.
        setCanceledOnTouchOutside(false);
        setCancelable(true);

        setOnCancelListener(dialog -> {
            closeDialog();
        });

        findViewById(R.id.ivTripTypeClose).setOnClickListener(v -> {
            closeDialog();
        });

        if (Build.VERSION.SDK_INT >= 21){
            getWindow().setStatusBarColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
        }

        getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        TextView titleView = findViewById(R.id.tvDialogTitle);
        titleView.setText(title);
        LinearLayout container = findViewById(R.id.lstScrollContainer);
        // Example: with three reasons the rows get ids 0, 1 and 2. Tapping the third row returns
        // id 2, which onSelected maps back to reasons.get(2).
        int i = 0;
        for (TravelReason reason : reasons) {
            ManualSelectionItemView manualSelectionItemView = new ManualSelectionItemView(getContext());
            manualSelectionItemView.bind(reason.getTravelReasonText(), i);
            manualSelectionItemView.listener = this;
            container.addView(manualSelectionItemView);
            i++;
        }
    }

    private void closeDialog() {
        if (listener != null) {
            listener.onClose();
        }
        dismiss();
    }

    @Override
    public void onSelected(int id) {
        if (listener != null) {
            listener.onReasonPicked(reasons.get(id));
        }
        dismiss();
    }

    public interface TripTypeListener {
        void onReasonPicked(TravelReason travelReason);
        void onClose();
    }
}
