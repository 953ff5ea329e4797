/*
 * A passenger-count row for one PlusOneType: it shows a title, an optional subtitle, a label, and
 * a counter with add and remove buttons. setPlusOneType stores the model and shows the counter
 * group. It then sets the starting count, and that first change already reaches the callback. Each
 * change goes through setPassengersCount, whether it comes from the buttons,
 * addPassenger/removePassenger or the switch handler in onCheckedChanged. That method writes the
 * count back into the same PlusOneType object, refreshes the number and the button states, and
 * notifies the callback. The model is held by reference, so the caller's object always carries the
 * latest count.
 */
package via.rider.components.passenger;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.CompoundButton;
import android.widget.FrameLayout;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;

import dc.micro_transit.R;

import via.rider.components.CustomTextView;
import via.rider.frontend.account.PlusOneType;
import via.rider.infra.interfaces.ActionCallback;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ObjectUtils;

public class PassengerElementView extends ConstraintLayout implements CompoundButton.OnCheckedChangeListener {

    private static final ViaLogger logger = ViaLogger.getLogger(PassengerElementView.class);

    private CustomTextView passengerTitleView;
    private CustomTextView subtitleView;
    private Group editablePassengersGroup;
    private FrameLayout removePassengerButton;
    private CustomTextView passengersCountView;
    private FrameLayout addPassengerButton;
    private CustomTextView notEditableLogoView;

    // Model & callback
    private PlusOneType plusOneType;
    /**
     * Null until setCallback or setPlusOneType runs; notifyCallback then skips the notification.
     */
    private ActionCallback<PlusOneType> callback;

    public PassengerElementView(Context context) {
        this(context, null);
    }

    public PassengerElementView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PassengerElementView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Runs during construction, so the child views and button listeners exist before any
        // public setter is called.
        initViews(context);
    }

    private void initViews(@NonNull Context context) {
        // Must come first: the findViewById lookups below resolve views from the inflated layout
        // and would return null without it.
        inflateLayout(context);
        passengerTitleView = findViewById(R.id.tvPassengerTitle);
        subtitleView = findViewById(R.id.tvPassengerSubTitle);
        editablePassengersGroup = findViewById(R.id.editablePassengersGroup);
        removePassengerButton = findViewById(R.id.flRemovePassengerBtn);
        passengersCountView = findViewById(R.id.tvPassengersCount);
        addPassengerButton = findViewById(R.id.flAddPassengerBtn);
        notEditableLogoView = findViewById(R.id.tvNotEditablePassengerLogo);
        setupClickListeners();
    }

    private void inflateLayout(@NonNull Context context) {
        // Passing this as the root attaches the layout's children directly to this
        // ConstraintLayout.
        inflate(context, R.layout.passenger_element_view, this);
        int margin = getResources().getDimensionPixelSize(R.dimen.pu_do_margin_right);
        // Padding is horizontal only, the same dimension on both sides, with none at top or
        // bottom.
        setPadding(margin, 0, margin, 0);

        setClickable(true);
        setFocusable(true);
        setFocusableInTouchMode(true);

    }

    private void setupClickListeners() {
        // Both handlers dereference plusOneType, so setPlusOneType must run before the user can
        // tap either button.
        setAddPassengerBtnClickListener(v -> addPassenger());
        setRemovePassengerBtnClickListener(v -> removePassenger());
    }

    public PassengerElementView setCallback(@NonNull final ActionCallback<PlusOneType> callback) {
        this.callback = callback;
        return this;
    }

    public PassengerElementView setTitle(@NonNull String title) {
        passengerTitleView.setText(title);
        return this;
    }

    public PassengerElementView setNotEditableLogo(@NonNull String logo) {
        notEditableLogoView.setText(logo);
        return this;
    }

    /**
     * The model is stored by reference, and later count changes are written into this same object.
     */
    public PassengerElementView setPlusOneType(@NonNull PlusOneType plusOneType, @NonNull final ActionCallback<PlusOneType> callback) {
        logger.debug("PassengerElementView: setPlusOneType");
        this.plusOneType = plusOneType;
        setEditablePassengersGroupVisibility(VISIBLE);


        setTitle(plusOneType.getTitle());
        setSubtitle(plusOneType.getSubtitle());
        // The callback is set before setPassengersCount, so the new callback receives the initial
        // notification from the next line.
        setCallback(callback);
        // The shown count never starts below the minimum. Example: min 1, current 0 gives 1, while
        // current 3 gives 3. The callback fires even when the value is unchanged.
        setPassengersCount(Math.max(plusOneType.getCurrentPassengersCount(), plusOneType.getMinPassengersCount()));

        // The label is replaced only for a non-empty icon; otherwise it keeps its previous text.
        if (!TextUtils.isEmpty(plusOneType.getIcon())) {
            setNotEditableLogo(plusOneType.getIcon());
        }
        return this;
    }

    private void setEditablePassengersGroupVisibility(int visibility) {
        editablePassengersGroup.setVisibility(visibility);
    }

    public PassengerElementView setSubtitle(@Nullable String subTitle) {
        // A null or empty subtitle uses GONE, so the row reserves no space for it.
        if (TextUtils.isEmpty(subTitle)) {
            subtitleView.setVisibility(GONE);
        } else {
            subtitleView.setText(subTitle);
            subtitleView.setVisibility(VISIBLE);
        }
        return this;
    }

    private void setAddPassengerBtnClickListener(@NonNull OnClickListener clickListener) {
        addPassengerButton.setOnClickListener(clickListener);
    }

    private void setRemovePassengerBtnClickListener(@NonNull OnClickListener clickListener) {
        removePassengerButton.setOnClickListener(clickListener);
    }

    public void addPassenger() {
        // Example: with max 4 and current 4 nothing happens, and no callback is made.
        if (plusOneType.getCurrentPassengersCount() < plusOneType.getMaxPassengersCount()) {
            setPassengersCount(plusOneType.getCurrentPassengersCount() + 1);
        }
    }

    public void removePassenger() {
        if (plusOneType.getCurrentPassengersCount() > plusOneType.getMinPassengersCount()) {
            setPassengersCount(plusOneType.getCurrentPassengersCount() - 1);
        }
    }

    private void setEditablePassengersCountText(@NonNull String passengersCount) {
        passengersCountView.setText(passengersCount);
    }

    public int getCurrentPassengersCount() {
        return plusOneType.getCurrentPassengersCount();
    }

    public PlusOneType getPlusOneType() {
        return plusOneType;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only the switch with this id is handled; any other compound button is ignored.
        if (buttonView.getId() == R.id.notEditablePassengerSwitch) {
            if (buttonView.isEnabled()) {
                // Checked means one passenger and unchecked means none, with no min/max check on
                // this path.
                setPassengersCount(isChecked ? 1 : 0);
            } else {
                // A disabled switch has its toggle undone. The listener is detached around
                // setChecked so the revert does not re-enter this method.
                buttonView.setOnCheckedChangeListener(null);
                buttonView.setChecked(!buttonView.isChecked());
                buttonView.setOnCheckedChangeListener(this);
            }
        }
    }

    private void setPassengersCount(@IntRange(from = 0) int passengersCount) {
        logger.debug("PassengerElementView: setPassengersCount = " + passengersCount);
        this.plusOneType.setCurrentPassengersCount(passengersCount);

        setEditablePassengersCountText(String.valueOf(this.plusOneType.getCurrentPassengersCount()));
        // Example: min 1, max 4, count 1 turns add on and remove off; count 4 turns add off and
        // remove on.
        setAddPassengersBtnEnabled(this.plusOneType.getCurrentPassengersCount() < ObjectUtils.resolveOrElse(
                () -> this.plusOneType.getMaxPassengersCount(), 0));
        setRemovePassengersBtnEnabled(this.plusOneType.getCurrentPassengersCount() > ObjectUtils.resolveOrElse(
                () -> this.plusOneType.getMinPassengersCount(), 0));
        // Fires on every count change, including the initial one from setPlusOneType and switch
        // toggles.
        notifyCallback(this.plusOneType);
    }

    public void setAddPassengersBtnEnabled(boolean isEnabled) {
        // Both conditions must hold. Example: with max 4 and count 4 the button stays disabled and
        // unclickable even when isEnabled is true.
        this.addPassengerButton.setEnabled(isEnabled && (getCurrentPassengersCount() < this.plusOneType.getMaxPassengersCount()));
        this.addPassengerButton.setClickable(isEnabled && (getCurrentPassengersCount() < this.plusOneType.getMaxPassengersCount()));
    }

    public void setRemovePassengersBtnEnabled(boolean isEnabled) {
        // Mirrors the add button against the minimum. Example: min 1 and count 1 keep remove
        // disabled whatever isEnabled is.
        this.removePassengerButton.setEnabled(isEnabled && (getCurrentPassengersCount() > this.plusOneType.getMinPassengersCount()));
        this.removePassengerButton.setClickable(isEnabled && (getCurrentPassengersCount() > this.plusOneType.getMinPassengersCount()));
    }

    private void notifyCallback(@NonNull PlusOneType plusOneType) {
        if (callback != null) {
            callback.call(plusOneType);
        }
    }
}
