/*
 * Floating list dialog that asks the rider to choose one labelled location for a pickup or
 * drop-off. The static create method reads the label and airport flag from a ServicePolygon.
 * onCreate sets the title and icon for the location type and adds one ManualSelectionItemView per
 * option, each reporting its list position back through onSelected. Picking an item dismisses the
 * dialog and passes the chosen location and type to the listener. Tapping the container, the close
 * icon or pressing back cancels, which calls onClose and then dismisses. A custom accessibility
 * announcement reads the title, every option and the close button when the window opens.
 */
package via.rider.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import java.util.List;

import via.rider.components.CustomTextView;
import via.rider.components.ManualSelectionItemView;
import via.rider.frontend.geo.LocationType;
import via.rider.frontend.geo.ServicePolygon;
import via.rider.frontend.ride.model.LabeledLocation;
import via.rider.infra.R;
import via.rider.infra.dialog.BaseDialog;

public class ManualSelectionDialog extends BaseDialog implements View.OnClickListener, ManualSelectionItemView.ItemSelectionListener {

    protected Activity activity;
    private List<LabeledLocation> options;
    private LocationType type;
    protected CustomTextView locationName;
    private ImageView closeButton;
    protected ImageView logoImage;
    protected CustomTextView locationTypeTitle;
    private RelativeLayout container;
    private ManualSelectionListener listener;
    private String locationLabel;
    private boolean isAirport;

    /**
     * Protected so that callers go through create or a subclass; the icon and title hooks below
     * are protected for the same reason.
     */
    protected ManualSelectionDialog(Activity activity, List<LabeledLocation> options, LocationType type,
                          ManualSelectionListener listener, String locationLabel, boolean isAirport) {
        super(activity, R.style.CustomDialogThemeFloating);
        this.activity = activity;
        this.options = options;
        this.type = type;
        this.listener = listener;
        this.locationLabel = locationLabel;
        this.isAirport = isAirport;
    }

    /**
     * Replaces the default window announcement with one composed string. With options A and B and
     * pause P, it reads: title P, P A, P B, P, close P. Returning true stops the default text from
     * being added.
     */
    @Override
    public boolean dispatchPopulateAccessibilityEvent(@NonNull AccessibilityEvent event) {
        if (event.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) {
            //Talkback divider
            String talkBackPause = activity.getResources().getString(dc.micro_transit.R.string.talkback_divider);;

            //Title
            String talkBackMessage = activity.getResources().getString(dc.micro_transit.R.string.talkback_pu_select_exact) + talkBackPause;

            //Available options
            for(LabeledLocation option : options)
                talkBackMessage += talkBackPause + option.getLabel();
            talkBackMessage += talkBackPause;

            //Button
            talkBackMessage += activity.getResources().getString(dc.micro_transit.R.string.button_close) + talkBackPause;

            //Apply message
            event.getText().add(talkBackMessage);
            return true;
        }
        return super.dispatchPopulateAccessibilityEvent(event);
    }

    @Override
    public void onClick(View v) {
        // The container and the close icon both cancel, so they share the onClose-then-dismiss
        // path of the cancel listener.
        cancel();
    }

    /**
     * Calls on dialog creation.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(dc.micro_transit.R.layout.manual_selection_list_dialog);
        setCanceledOnTouchOutside(false);
        // Back presses also cancel and so reach onClose; outside touches do not close the dialog.
        setCancelable(true);
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if(listener != null) {
                    listener.onClose();
                }
                dismiss();
            }
        });

        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.setStatusBarColor(ContextCompat.getColor(activity, dc.micro_transit.R.color.colorPrimary));
        }
        container = findViewById(dc.micro_transit.R.id.rlManualSelectionContainer);
        container.setOnClickListener(this);

        locationName = findViewById(dc.micro_transit.R.id.txtLocationName);
        locationName.setText(this.locationLabel);

        locationTypeTitle = findViewById(dc.micro_transit.R.id.tvLocationTypeTitle);
        logoImage = findViewById(dc.micro_transit.R.id.ivManualSelectionLogo);

        applyLocationType(type);

        closeButton = findViewById(dc.micro_transit.R.id.ivManualSelectionClose);
        closeButton.setOnClickListener(this);

        LinearLayout linearLayout = findViewById(dc.micro_transit.R.id.lstScrollContainer);

        // Each item is bound with its index from indexOf, which returns the first equal element;
        // with two equal locations both items report the first one's position.
        for(LabeledLocation location : options){
            ManualSelectionItemView itemView = new ManualSelectionItemView(getContext());
            itemView.bind(location.getLabel(), options.indexOf(location));
            itemView.listener = this;

            linearLayout.addView(itemView);
        }
    }

    @Override
    public void show() {
        super.show();
    }

    /**
     * Requires a non-null servicePolygon, since its label and airport flag are read here.
     */
    public static ManualSelectionDialog create(Activity activity, List<LabeledLocation> options, LocationType type,
                          ServicePolygon servicePolygon, ManualSelectionListener listener){

        return new ManualSelectionDialog(activity, options, type, listener, servicePolygon.getLabel(), servicePolygon.isAirport());
    }

    /**
     * Types other than DROPOFF and PICKUP leave the title and logo as defined in the layout.
     */
    protected void applyLocationType(LocationType type) {
        switch (type) {
            case DROPOFF:
                locationTypeTitle.setText(dc.micro_transit.R.string.select_dropoff_location);
                logoImage.setImageResource(getDropoffIcon(isAirport));
                break;
            case PICKUP:
                locationTypeTitle.setText(dc.micro_transit.R.string.select_pickup_location);
                logoImage.setImageResource(getPickupIcon(isAirport));
                break;
            default:
                break;
        }
    }

    /**
     * The dialog dismisses before the listener runs, and no null check is made here, so a
     * selection needs a listener to be set.
     */
    @Override
    public void onSelected(int position) {
        dismiss();
        listener.onLocationSelected(options.get(position), type);
    }

    /**
     * The airport flag picks between the airport and the regular icon.
     */
    protected int getDropoffIcon(boolean isAirport) {
        return isAirport? dc.micro_transit.R.drawable.ic_do_airport: dc.micro_transit.R.drawable.ic_do_details;
    }

    protected int getPickupIcon(boolean isAirport) {
        return isAirport? dc.micro_transit.R.drawable.ic_pu_airport: dc.micro_transit.R.drawable.ic_pu_details;
    }

    public interface ManualSelectionListener {
        void onLocationSelected(LabeledLocation labeledLocation, LocationType type);
        void onClose();
    }
}
