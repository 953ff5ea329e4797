/*
 * Builds a bottom-sheet panel with rounded top corners where the rider picks how many passengers
 * of each type travel. setPassengersConfig fills in the title and the footer text, and adds one
 * row per passenger type after copying counts from any earlier selection into those type objects.
 * Every row reports changes through one shared callback. That callback recounts all passengers and
 * toggles each row's add and remove buttons against the configured maximum and a minimum of one.
 * The footer is built separately and handed to the host through getStickyFooterView, while sheet
 * state changes drive the arrow drawable.
 */
package via.rider.components.passenger;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import dc.micro_transit.R;

import java.util.List;

import via.rider.bus.PlusOneManager;
import via.rider.components.CustomTextView;
import via.rider.components.RoundedOutlineProvider;
import via.rider.frontend.account.PlusOneType;
import via.rider.frontend.response.PassengersConfig;
import via.rider.infra.interfaces.ActionCallback;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ListUtils;
import via.rider.listeners.BottomSheetDefaults;
import via.rider.listeners.BottomSheetStateListener;
import via.rider.listeners.BottomSheetCallback;
import via.rider.util.ViewBackgrounds;

public class ChangePassengersView extends ConstraintLayout implements BottomSheetStateListener, BottomSheetCallback {

    private static final ViaLogger logger = ViaLogger.getLogger(ChangePassengersView.class);

    private View arrowButton;
    private CustomTextView titleView;
    private LinearLayout passengersList;
    private AppCompatImageView arrowImage;
    private PassengersFooterView footerView;

    private PassengersConfig passengersConfig;
    private List<PlusOneType> passengers;

    /**
     * Every row shares this callback, so a change in any row updates the buttons of all rows.
     * Example: with a maximum of 4 and counts summing to 4, add is disabled everywhere and remove
     * stays enabled. At a total of 1, remove is disabled. Nothing changes while the passenger list
     * is empty.
     */
    private ActionCallback<PlusOneType> passengersChangeCallback = new ActionCallback<PlusOneType>() {
        @Override
        public void call(@Nullable PlusOneType object) {
            logger.debug("ChangePassengersView: passengers change");
            if (!ListUtils.isEmpty(passengers)) {
                int selectedPassengers = PlusOneManager.countPassengers(passengers);

                setAddPassengersEnabled(selectedPassengers < passengersConfig.getMaximumTotalPassengersCount());
                setRemovePassengersEnabled(selectedPassengers > 1);
            }
        }
    };

    public ChangePassengersView(Context context) {
        this(context, null);
    }

    public ChangePassengersView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChangePassengersView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initViews(context);
    }

    private void initViews(@NonNull Context context) {
        // Inflation must come before the findViewById calls, or they would find nothing.
        setupView(context);

        arrowButton = findViewById(R.id.flChangePassengersArrowButton);
        arrowImage = findViewById(R.id.ivChangePassengersStateArrow);
        titleView = findViewById(R.id.tvChangePassengersTitle);
        passengersList = findViewById(R.id.llChangePassengersList);
        // The footer is not added as a child of this view; the host reaches it through
        // getStickyFooterView.
        footerView = createFooterView(context);
    }

    private void setupView(@NonNull Context context) {
        inflate(context, R.layout.change_passengers_view, this);

        int padding = context.getResources().getDimensionPixelSize(R.dimen.button_padding);
        setBackgroundColor(ContextCompat.getColor(context, R.color.white));
        setPadding(padding, 0, padding, 0);
        // Clipping to the outline rounds the top corners of the content as well as the background.
        setOutlineProvider(new RoundedOutlineProvider(RoundedOutlineProvider.OutlineCorner.TOP));
        setClipToOutline(true);

        // These parameters replace any the parent set, with side margins equal to the padding.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMarginStart(padding);
        params.setMarginEnd(padding);
        setLayoutParams(params);

        // Being clickable keeps touches on the panel from reaching views behind it.
        setClickable(true);
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    private PassengersFooterView createFooterView(Context context) {
        PassengersFooterView view = new PassengersFooterView(context);
        view.setBackground(ViewBackgrounds.rippleBackground(getContext(), R.color.generic_bottom_sheet_transparent_bg, R.color.white));

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.setMarginStart(getContext().getResources().getDimensionPixelSize(R.dimen.button_padding));
        params.setMarginEnd(getContext().getResources().getDimensionPixelSize(R.dimen.button_padding));
        view.setLayoutParams(params);
        return view;
    }

    /**
     * Returns this so that setup calls can be chained.
     */
    public ChangePassengersView setArrowClickListener(@NonNull View.OnClickListener callback) {
        arrowButton.setOnClickListener(callback);
        return this;
    }

    /**
     * Visits only PassengerElementView children and skips any other child of the list.
     */
    private void forEachOptionView(@NonNull ActionCallback<PassengerElementView> callback) {
        if (passengersList.getChildCount() > 0) {
            for (int i = 0; i < passengersList.getChildCount(); i++) {
                if ((passengersList.getChildAt(i) instanceof PassengerElementView)) {
                    callback.call(((PassengerElementView) passengersList.getChildAt(i)));
                }
            }
        }
    }

    public ChangePassengersView setFooterClickListener(@NonNull ActionCallback<List<PlusOneType>> callback) {
        // The list is read when the footer is clicked, so it carries the counts as they stand at
        // that moment.
        footerView.setOnClickListener(view -> callback.call(getPassengers()));
        return this;
    }

    @Override
    public View getStickyFooterView() {
        return footerView;
    }

    public ChangePassengersView setPassengersConfig(@NonNull PassengersConfig config,
                                                    @Nullable List<PlusOneType> selectedPassengers) {
        logger.debug("ChangePassengersView: setPassengersTypes");
        passengersConfig = config;
        passengers = config.getPlusOneType();

        titleView.setText(config.getTitle());
        if (footerView != null) {
            footerView.setConfirmPassengersText(config.getConfirmationButtonTitle());
        }

        // Rows are appended to whatever the list already holds; nothing is removed first.
        for (PlusOneType type : config.getPlusOneType()) {
            passengersList.addView(createOptionView(syncPassengerCount(type, selectedPassengers)));
        }
        return this;
    }

    public List<PlusOneType> getPassengers() {
        return passengers;
    }

    /**
     * Only lists of five or more rows get a peek height, made of the arrow, title and footer at
     * their natural heights plus exactly four rows. Example: with 48 px rows the row part is 4 ×
     * 48 = 192 px. Shorter lists return 0.
     */
    public int getPeekHeight() {
        if (passengersList.getChildCount() >= 5) {
            return measureHeight(arrowButton) + measureHeight(titleView) + measureHeight(footerView) +
                    (4 * getResources().getDimensionPixelSize(R.dimen.passenger_plus_one_type_height));
        } else {
            return 0;
        }
    }

    @Override
    public void onStateChanged(@NonNull View bottomSheet, int newState) {
        // Each set names all three custom states and negates the ones to turn off, as Android
        // state sets do. Any other state, such as settling or hidden, leaves the arrow as it was.
        switch (newState) {
            case BottomSheetBehavior.STATE_DRAGGING:
                arrowImage.setImageState(new int[]{-R.attr.state_collapsed, R.attr.state_dragging, -R.attr.state_expanded}, true);
                break;
            case BottomSheetBehavior.STATE_EXPANDED:
                arrowImage.setImageState(new int[]{-R.attr.state_collapsed, -R.attr.state_dragging, R.attr.state_expanded}, true);
                break;
            case BottomSheetBehavior.STATE_COLLAPSED:
                arrowImage.setImageState(new int[]{R.attr.state_collapsed, -R.attr.state_dragging, -R.attr.state_expanded}, true);
                break;
        }
    }

    private void setAddPassengersEnabled(boolean enabled) {
        forEachOptionView(view -> view.setAddPassengersBtnEnabled(enabled));
    }

    private void setRemovePassengersEnabled(boolean enabled) {
        forEachOptionView(view -> view.setRemovePassengersBtnEnabled(enabled));
    }

    private PassengerElementView createOptionView(@NonNull PlusOneType type) {
        logger.debug("ChangePassengersView: getPassengerOption");
        PassengerElementView elementView = new PassengerElementView(getContext());

        // Rows use the same fixed height that getPeekHeight counts four times.
        elementView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelSize(R.dimen.passenger_plus_one_type_height)));
        return elementView.setPlusOneType(type, passengersChangeCallback);
    }

    /**
     * Changes the given type in place, copying the count from the first selected entry with the
     * same id. A type with no match, or an empty selection, keeps its own count. Example: id 2
     * with count 0, against a selection holding id 2 with count 3, comes back with count 3.
     */
    @NonNull
    private PlusOneType syncPassengerCount(@NonNull PlusOneType type,
                                           @Nullable List<PlusOneType> selectedPassengers) {
        if (!ListUtils.isEmpty(selectedPassengers)) {
            for (PlusOneType temp : selectedPassengers) {
                if (type.getId() == temp.getId()) {
                    type.setCurrentPassengersCount(temp.getCurrentPassengersCount());
                    return type;
                }
            }
        }
        return type;
    }

    private int measureHeight(@NonNull View child) {
        // A measure spec of 0 is unspecified mode, so the view reports its natural height with no
        // limit from a parent.
        child.measure(0, 0);
        return child.getMeasuredHeight();
    }

    @Override
    public void onSlide(@NonNull View bottomSheet, float slideOffset) {
        BottomSheetDefaults.onSlide(this, bottomSheet, slideOffset);
    }

    @Override
    public int getStateToPerformCloseAction() {
        return BottomSheetBehavior.STATE_HIDDEN;
    }
}
