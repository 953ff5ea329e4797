/*
 * Renders a pickup/dropoff card whose two summary rows show the chosen addresses, and switches one
 * row at a time into a text input with an address-suggestion panel that expands below the card.
 * focusInput measures the panel and animates it open from zero height; for dropoff it also shrinks
 * the card to hide the pickup row. showInput then focuses the field and raises the keyboard, and
 * animateClose reverses all of this before ending in resetToSummary. The panel's visibility is the
 * state most methods read: it gates the back-key callback, the busy checks, and whether
 * setPickupAddress or setDropoffAddress mark a row as filled. dropoffHeightCache carries a height
 * from a dropoff open to the following dropoff close, and the stored text watcher lets
 * setSearchText write text without notifying it.
 */
package via.rider.components.map;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.transition.Transition;
import androidx.transition.TransitionListenerAdapter;

import dc.micro_transit.R;

import via.rider.AppConstants;
import via.rider.ViaRiderApplication;
import via.rider.activities.AddressSearchActivity;
import via.rider.adapter.AddressSuggestionsAdapter;
import via.rider.components.CirclesView;
import via.rider.components.CustomEditText;
import via.rider.components.CustomTextView;
import via.rider.components.EmailVerificationWarningView;
import via.rider.listeners.AddressViewContract;
import via.rider.eventbus.event.LocationLabelEvent;
import via.rider.frontend.entity.verification.VerificationState;
import via.rider.frontend.response.AccountResponse;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ActivityUtil;
import via.rider.infra.utils.KeyboardUtils;
import via.rider.model.StopType;
import via.rider.repository.FeatureToggleRepository;
import via.rider.util.CardIconUtils;

public class PickupDropoffAddressView extends BaseAddressView implements AddressViewContract {
    /**
     * Used only by dispatchKeyEventPreIme, to log a debug line when the back key is intercepted.
     */
    private static final ViaLogger logger = ViaLogger.getLogger(PickupDropoffAddressView.class);

    public interface AddressListener {
    }


    /**
     * Callback on address back pressed.
     */
    private AddressSearchActivity.AddressCompletionCallback keyBackListener;
    /**
     * Kept so setSearchText can detach this exact watcher from an input and reattach it around a
     * programmatic setText. Assigned by setTextChangeListener.
     */
    private TextWatcher textWatcher;
    /**
     * Dotted connector drawn between the pickup and dropoff icons. updateDescribeLayout sizes and
     * places it; it is hidden while an input is being edited and shown again on close.
     */
    private CirclesView circlesView;

    /**
     * Card container whose height focusInput(DROPOFF) animates down to hide the pickup row.
     * animateClose(DROPOFF) grows it back and then returns it to WRAP_CONTENT.
     */
    private View pickupDropoffLayout;


    /**
     * Measured height of the pickup row, recorded by focusInput(DROPOFF) and added back by
     * animateClose(DROPOFF). It stays 0 until the first dropoff focus, so a dropoff close before
     * that animates the container from its current height to the same height.
     */
    private int dropoffHeightCache = 0;
    /**
     * Screen width minus the side margin on both sides, used as the width bound for every
     * measurement here. For example, a 1080 px screen with a 16 px margin gives 1048.
     */
    protected int contentWidth;
    /**
     * Full display height captured at init, used only as the AT_MOST height bound when measuring
     * rows and the panel.
     */
    protected int screenHeight;
    /**
     * Pixel size of a row icon. updateDescribeLayout uses it to find where the icons end, so the
     * connector starts below one and stops above the other.
     */
    protected int imageSize;
    protected View pickupDescribeView;
    protected View dropoffDescribeView;
    /**
     * The suggestion panel. Its visibility is what isAddressViewVisible, isAddressBarBusy, both
     * address setters and the back-key handling test.
     */
    private View addressLayout;

    private CustomEditText pickupInput;
    private CustomEditText dropoffInput;

    private CustomTextView pickupTitle;
    private CustomTextView dropoffTitle;

    private ImageView clearDropoffButton;
    private ImageView clearPickupButton;

    protected CustomTextView pickupAddressText;
    protected CustomTextView dropoffAddressText;
    protected ImageView pickupFavoritesButton;
    protected ImageView dropoffFavoritesButton;

    protected ImageView pickupDescriptionIcon;
    protected ImageView dropoffDescriptionIcon;

    private RecyclerView suggestionsList;

    private ProgressBar progressBar;
    /**
     * Read in setDescribeDropoffVisibility so that TalkBack announcements are made only when touch
     * exploration is on.
     */
    private AccessibilityManager accessibilityManager;

    private EmailVerificationWarningView emailVerificationWarningView;

    public PickupDropoffAddressView(Context context) {
        super(context);
    }

    public PickupDropoffAddressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PickupDropoffAddressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public PickupDropoffAddressView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void initViews() {
        super.initViews();
        // Taken from the application context rather than the view's context. The value is
        // null-checked where it is used.
        accessibilityManager = (AccessibilityManager) ViaRiderApplication.getInstance().getSystemService(Context.ACCESSIBILITY_SERVICE);
        new FeatureToggleRepository(getContext());
        pickupDropoffLayout = findViewById(R.id.rlPickupDropoff);
        findViewById(R.id.pu_do_card_view);

        View llDescribePickup = findViewById(R.id.llDescribePickup);

        clearPickupButton = findViewById(R.id.ivClearPickupInput);
        clearDropoffButton = findViewById(R.id.ivClearDropoffInput);

        pickupDescribeView = llDescribePickup;
        dropoffDescribeView = findViewById(R.id.llDescribeDropoff);
        pickupAddressText = findViewById(R.id.tvPickupLocationAddress);
        dropoffAddressText = findViewById(R.id.tvDropoffLocationAddress);
        pickupTitle = findViewById(R.id.tvPickupTitle);
        dropoffTitle = findViewById(R.id.tvMapDropoffTitle);
        circlesView = findViewById(R.id.cvDropoffDotted);
        pickupFavoritesButton = findViewById(R.id.ivPickupShowFavoritesBtn);
        dropoffFavoritesButton = findViewById(R.id.ivDropoffShowFavoritesBtn);

        pickupDescriptionIcon = findViewById(R.id.ivPickupDescriptionIcon);
        dropoffDescriptionIcon = findViewById(R.id.ivDropoffDescriptionIcon);

        // Each generated icon replaces the layout's drawable only when the helper returns one;
        // otherwise the icon declared in the layout stays.
        StateListDrawable pu_icon = CardIconUtils.createPrimaryIcon(getContext());
        if (pu_icon != null) {
            pickupDescriptionIcon.setImageDrawable(pu_icon);
        }

        StateListDrawable do_icon = CardIconUtils.createSecondaryIcon(getContext());
        if (do_icon != null) {
            dropoffDescriptionIcon.setImageDrawable(do_icon);
        }

        imageSize = getResources().getDimensionPixelSize(R.dimen.pu_do_image_size);

        // The display size is read here only, so every later measurement uses the screen size as
        // it was when the view was initialised.
        WindowManager display = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE));
        Point size = new Point();
        display.getDefaultDisplay().getSize(size);

        contentWidth = size.x - getResources().getDimensionPixelOffset(R.dimen.margin_left_ab_style) * 2;
        screenHeight = size.y;

        addressLayout = findViewById(R.id.rlAddress);
        suggestionsList = findViewById(R.id.address_suggestions_list_view);
        progressBar = findViewById(R.id.progress_bar_addresses);
        pickupInput = findViewById(R.id.pickup_input_text);
        dropoffInput = findViewById(R.id.dropoff_input_text);

        // Clearing goes through setText, so any watcher added by setTextChangeListener sees the
        // change just as it would a user edit.
        clearPickupButton.setOnClickListener(v -> pickupInput.setText(""));
        clearDropoffButton.setOnClickListener(v -> dropoffInput.setText(""));

        emailVerificationWarningView = findViewById(R.id.cvEmailNotVerified);


    }


    @Override
    protected int getLayoutResourceId() {
        return R.layout.pickup_dropoff_view;
    }

    /**
     * Both summary rows are toggled together. There is no per-stop variant, unlike
     * disableInputFocus.
     */
    public void enableDescribeClicks() {
        pickupDescribeView.setClickable(true);
        dropoffDescribeView.setClickable(true);
    }

    public void disableDescribeClicks() {
        pickupDescribeView.setClickable(false);
        dropoffDescribeView.setClickable(false);
    }

    /**
     * Only the input matching the stop type loses focusability; any other StopType value leaves
     * both inputs unchanged.
     */
    public void disableInputFocus(StopType stopType) {
        switch (stopType) {
            case PICKUP:
                pickupInput.setFocusable(false);
                break;

            case DROPOFF:
                dropoffInput.setFocusable(false);
                break;
        }
    }

    /**
     * Reads the pickup input whenever it is VISIBLE and the dropoff input otherwise. After
     * resetToSummary sets both INVISIBLE, this therefore reads the dropoff input. Empty text
     * yields "" rather than null.
     */
    @Override
    public String getAddressInput() {
        CustomEditText editText;
        if (pickupInput.getVisibility() == VISIBLE) {
            editText = pickupInput;
        } else {
            editText = dropoffInput;
        }
        return editText != null && !TextUtils.isEmpty(editText.getText()) ? editText.getText().toString() : "";
    }

    /**
     * Reads the editable inputs, not the summary text views. Any StopType other than PICKUP or
     * DROPOFF yields null.
     */
    @Override
    public String getAddress(StopType stopType) {
        switch (stopType) {
            case PICKUP:
                return pickupInput.getText().toString();
            case DROPOFF:
                return dropoffInput.getText().toString();
            default:
                return null;
        }
    }

    @Override
    public View getAddressView() {
        return addressLayout;
    }

    /**
     * Measures the panel with AT_MOST bounds on both axes, so it reports its natural height up to
     * the screen size. focusInput uses the result as the target of its grow animation.
     */
    public int getAddressViewHeight() {
        int widthSpec = View.MeasureSpec.makeMeasureSpec(contentWidth, View.MeasureSpec.AT_MOST);
        int hightSpec = View.MeasureSpec.makeMeasureSpec(screenHeight, View.MeasureSpec.AT_MOST);
        addressLayout.measure(widthSpec, hightSpec);
        return addressLayout.getMeasuredHeight();
    }

    public String getDropoffAddress() {
        return dropoffAddressText.getText().toString();
    }

    public CustomTextView getDropoffAddressTextView() {
        return dropoffAddressText;
    }

    /**
     * Re-measures the dropoff row and adds its height to the padded pickup block from
     * getPickupViewHeight. The result is the combined height of both rows.
     */
    public int getDropoffViewHeight() {
        int widthSpec = View.MeasureSpec.makeMeasureSpec(contentWidth, View.MeasureSpec.EXACTLY);
        int hightSpec = View.MeasureSpec.makeMeasureSpec(screenHeight, View.MeasureSpec.AT_MOST);
        dropoffDescribeView.measure(widthSpec, hightSpec);
        return getPickupViewHeight() + dropoffDescribeView.getMeasuredHeight();
    }

    public String getPickupAddress() {
        return pickupAddressText.getText().toString();
    }

    public CustomTextView getPickupAddressTextView() {
        return pickupAddressText;
    }

    /**
     * Pickup row height plus vertical padding above and below, plus the bottom margin. For
     * example, a 120 px row with 12 px padding and an 8 px margin gives 120 + 24 + 8 = 152.
     */
    public int getPickupViewHeight() {
        int widthSpec = View.MeasureSpec.makeMeasureSpec(contentWidth, View.MeasureSpec.EXACTLY);
        int hightSpec = View.MeasureSpec.makeMeasureSpec(screenHeight, View.MeasureSpec.AT_MOST);
        pickupDescribeView.measure(widthSpec, hightSpec);
        int padding = getResources().getDimensionPixelOffset(R.dimen.pu_do_vertical_padding);
        int margin_bottom = getResources().getDimensionPixelOffset(R.dimen.pu_do_margin_bottom);
        return pickupDescribeView.getMeasuredHeight() + padding * 2 + margin_bottom;
    }

    /**
     * The bar counts as busy while the address panel is open for editing.
     */
    public boolean isAddressBarBusy() {
        return isAddressViewVisible();
    }

    /**
     * True while the pickup field is the one shown for editing; showInput(PICKUP) makes it VISIBLE
     * and resetToSummary makes it INVISIBLE.
     */
    public boolean isPickupBusy() {
        return pickupInput.getVisibility() == VISIBLE;
    }

    public void clearAddressFields() {
        pickupInput.setText("");
        dropoffInput.setText("");
    }

    /**
     * Any stop type other than PICKUP targets the dropoff input. Both focus flags are set together
     * so touch and keyboard focus stay in step.
     */
    public void setAddressEditable(boolean editable, StopType stopType) {
        CustomEditText input = stopType == StopType.PICKUP ? pickupInput : dropoffInput;
        input.setFocusable(editable);
        input.setFocusableInTouchMode(editable);
    }

    public boolean isAddressViewVisible() {
        return addressLayout.getVisibility() == VISIBLE;
    }

    /**
     * Returns whether or not email verification banner is visible
     *
     * @return true if email verification banner is visible, false otherwise
     */
    public boolean isEmailWarningVisible() {
        return emailVerificationWarningView.getVisibility() == VISIBLE;
    }

    /**
     * Returns whether or not the are two separate views or just the pickup view
     *
     * @return true if there are two views
     */
    public boolean isDropoffDescribeVisible() {
        return dropoffDescribeView.getVisibility() == VISIBLE;
    }

    /**
     * Hide email verification banner.
     */
    public void hideEmailWarning() {
        emailVerificationWarningView.hide();
    }

    /**
     * Places the connector from the measured heights of both rows. top is half of (pickup row
     * height + icon size) plus half the margin, which is just below a vertically centred pickup
     * icon. height is the gap below the pickup icon plus the gap above the dropoff icon. With rows
     * of 100 and 80, icon 24 and margin 16: top = 62 + 8 = 70 and height = 38 + 28 = 66. Integer
     * division drops odd pixels. The cast requires the connector to sit in a RelativeLayout.
     */
    public void updateDescribeLayout() {
        int widthSpec = View.MeasureSpec.makeMeasureSpec(contentWidth, View.MeasureSpec.EXACTLY);
        int hightSpec = MeasureSpec.makeMeasureSpec(screenHeight, MeasureSpec.AT_MOST);
        pickupDescribeView.measure(widthSpec, hightSpec);
        dropoffDescribeView.measure(widthSpec, hightSpec);
        pickupDescriptionIcon.measure(widthSpec, hightSpec);
        dropoffDescriptionIcon.measure(widthSpec, hightSpec);
        int margin = getResources().getDimensionPixelSize(R.dimen.pu_do_margin);
        int top = (pickupDescribeView.getMeasuredHeight() + imageSize) / 2 + margin / 2;
        int height = (pickupDescribeView.getMeasuredHeight() - imageSize) / 2 + (dropoffDescribeView.getMeasuredHeight() - imageSize) / 2;
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) circlesView.getLayoutParams();
        layoutParams.height = height;
        layoutParams.setMargins(margin, top, 0, 0);
        circlesView.setLayoutParams(layoutParams);
    }

    /**
     * Re-enables the refresh button and shows the email verification banner.
     */
    public void refreshEmailVerification() {
        // The refresh button is re-enabled before the banner is shown, so it appears already
        // clickable.
        setRefreshEmailVerificationButtonEnabled(true);
        emailVerificationWarningView.show();
    }

    /**
     * Each call installs a fresh vertical LinearLayoutManager along with the adapter.
     */
    @Override
    public void setAddressSuggestionsAdapter(AddressSuggestionsAdapter adapter) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        suggestionsList.setLayoutManager(layoutManager);
        suggestionsList.setAdapter(adapter);
    }

    /**
     * Set Pickup icon enable or not.
     *
     * @param enabled boolean as enabled status.
     */
    public void setCategoryIconEnabled(boolean enabled) {
        // The pickup icon stays enabled whenever the dropoff row is visible, whatever the
        // argument; the dropoff icon follows the argument. With enabled = false and the dropoff
        // row shown, the pickup icon ends up enabled and the dropoff icon disabled.
        pickupDescriptionIcon.setEnabled((isDropoffDescribeVisible() || enabled));
        dropoffDescriptionIcon.setEnabled(enabled);
    }

    public void setClearDropoffVisibility(int visibility) {
        clearDropoffButton.setVisibility(visibility);
    }

    public void setClearPickupVisibility(int visibility) {
        clearPickupButton.setVisibility(visibility);
    }

    public void setDescribeDropoffVisibility(int visibility) {
        dropoffDescribeView.setVisibility(visibility);
        // With touch exploration on, the announcement is scheduled 500 ms later on the main
        // thread. It names the dropoff when the row becomes visible and the pickup otherwise.
        if (accessibilityManager != null && accessibilityManager.isTouchExplorationEnabled()) {
            ActivityUtil.scheduleOnMainThread(new Runnable() {
                @Override
                public void run() {
                    announceForAccessibility(visibility == VISIBLE ? getResources().getString(R.string.talkback_dropoff) : getResources().getString(R.string.talkback_pickup));
                }
            }, 500L);
        }

        // The connector follows the dropoff row's visibility. It is re-laid out only when shown,
        // because its position depends on both rows' measured heights.
        if (visibility == VISIBLE) {
            circlesView.setVisibility(visibility);
            updateDescribeLayout();
        } else {
            circlesView.setVisibility(visibility);
        }
    }

    /**
     * The argument may be null; it is written as-is to the summary text.
     */
    public void setDropoffAddress(@Nullable String address) {
        String defaultDropoffAddress = getContext().getString(R.string.dropoff_default_address);
        dropoffAddressText.setText(address);
        if (TextUtils.isEmpty(address) || address.equals(defaultDropoffAddress)) {
            dropoffDescribeView.setContentDescription(getResources().getString(R.string.talkback_do_no_address_selected));
        } else {
            dropoffDescribeView.setContentDescription(String.format(getResources().getString(R.string.talkback_do_requested), address));
        }

        // This check settles the final content description. When the text is non-empty, differs
        // from the default dropoff string and the panel is closed, the row gets the edit icon and
        // the "requested" description, and a LocationLabelEvent is posted. Otherwise it reads as
        // no address selected, including while the panel is open.
        if (!TextUtils.isEmpty(dropoffAddressText.getText()) && !dropoffAddressText.getText().equals(defaultDropoffAddress) && !isAddressViewVisible()) {
            setDropoffLeftImage(R.drawable.ic_do_edit);
            dropoffDescribeView.setContentDescription(String.format(getResources().getString(R.string.talkback_do_requested), dropoffAddressText.getText()));
            LocationLabelEvent eventLog = new LocationLabelEvent(StopType.DROPOFF, dropoffAddressText.getText().toString());
            ViaRiderApplication.getInstance().getServiceComponent().post(eventLog);
        } else {
            dropoffDescribeView.setContentDescription(getResources().getString(R.string.talkback_do_no_address_selected));
        }
    }

    public void setDropoffAddressTitle(String address) {
        dropoffTitle.setText(address);
    }

    /**
     * Installs the caller's key listener and the shared editorActionListener, which consumes
     * editor actions and hides the keyboard when there is text.
     */
    public void setDropoffEtKeyListener(OnKeyListener keyListener) {
        dropoffInput.setOnKeyListener(keyListener);
        dropoffInput.setOnEditorActionListener(editorActionListener);
    }

    public void setOnDescribeDropoffClickListener(@NonNull OnClickListener onClickListener) {
        dropoffDescribeView.setOnClickListener(onClickListener);
    }

    public void setOnDescribePickupClickListener(@NonNull OnClickListener onClickListener) {
        pickupDescribeView.setOnClickListener(onClickListener);
    }

    /**
     * Stored for dispatchKeyEventPreIme, which calls it on back press while the panel is visible.
     */
    @Override
    public void setKeyBackListener(AddressSearchActivity.AddressCompletionCallback callback) {
        keyBackListener = callback;
    }

    /**
     * Intentionally empty; focus changes need no handling in this view.
     */
    @Override
    public void onAddressFocusChanged(boolean hasFocus, StopType stopType) {
    }

    public void setDropoffLeftImage(@DrawableRes int image) {
        dropoffFavoritesButton.setImageResource(image);
    }

    public void setEmailVerificationWarningText(String emailVerificationText) {
        emailVerificationWarningView.setEmailVerificationWarningText(emailVerificationText);
    }

    /**
     * The description is first built from the raw argument. It is replaced, with the edit icon set
     * and a LocationLabelEvent posted, only when the text is non-empty, differs from the default
     * pickup string and the panel is closed. Unlike the dropoff setter, there is no fallback to a
     * "no address" description.
     */
    public void setPickupAddress(@Nullable String address) {
        pickupAddressText.setText(address);
        pickupDescribeView.setContentDescription(String.format(getResources().getString(R.string.talkback_pu_requested), address));
        String defaultPickupAddress = getContext().getString(R.string.pickup_default_address);
        if (!TextUtils.isEmpty(pickupAddressText.getText()) && !pickupAddressText.getText().equals(defaultPickupAddress) && !isAddressViewVisible()) {
            setPickupLeftImage(R.drawable.ic_pu_edit);
            pickupDescribeView.setContentDescription(String.format(getResources().getString(R.string.talkback_pu_requested), pickupAddressText.getText()));
            LocationLabelEvent eventLog = new LocationLabelEvent(StopType.PICKUP, pickupAddressText.getText().toString());
            ViaRiderApplication.getInstance().getServiceComponent().post(eventLog);
        }
    }

    public void setPickupAddressTitle(@StringRes int textResId) {
        pickupTitle.setText(textResId);
    }

    public void setPickupEtKeyListener(OnKeyListener keyListener) {
        pickupInput.setOnKeyListener(keyListener);

        pickupInput.setOnEditorActionListener(editorActionListener);
    }

    public void setPickupLeftImage(@DrawableRes int image) {
        pickupFavoritesButton.setImageResource(image);
    }

    public void setRefreshEmailClickListener(OnClickListener onClickListener) {
        emailVerificationWarningView.setRefreshEmailClickListener(onClickListener);
    }

    public void setRefreshEmailVerificationButtonEnabled(boolean enabled) {
        emailVerificationWarningView.setRefreshEmailVerificationButtonEnabled(enabled);
    }

    @Override
    public void setSearchAddressProgressVisibility(int visibility) {
        progressBar.setVisibility(visibility);
    }

    /**
     * Each call adds the watcher to both inputs. setSearchText later detaches and reattaches only
     * the watcher stored here.
     */
    @Override
    public void setTextChangeListener(TextWatcher textWatcher) {
        this.textWatcher = textWatcher;
        pickupInput.addTextChangedListener(this.textWatcher);
        dropoffInput.addTextChangedListener(this.textWatcher);
    }

    /**
     * Uses textWatcher to change text without triggering search api call
     *
     * @param text the text to change to
     */
    @Override
    public void setSearchText(StopType stopType, String text) {
        // Unsubscribe and subscribe from text watcher so no search call is triggered from making setText call
        switch (stopType) {
            // The watcher is removed before setText and re-added after, so it is not called for
            // text written by code.
            case PICKUP:
                pickupInput.removeTextChangedListener(textWatcher);
                pickupInput.setText(text);
                pickupInput.addTextChangedListener(textWatcher);
                // Puts the caret after the inserted text so typing continues at the end. It is
                // skipped for null or empty text, where there is nothing to select after.
                if (!TextUtils.isEmpty(text)) {
                    pickupInput.setSelection(text.length());
                }
                break;
            case DROPOFF:
                dropoffInput.removeTextChangedListener(textWatcher);
                dropoffInput.setText(text);
                dropoffInput.addTextChangedListener(textWatcher);
                if (!TextUtils.isEmpty(text)) {
                    dropoffInput.setSelection(text.length());
                }
                break;
        }
    }

    /**
     * Shows the input field for the specified stop type and places the address view below the card.
     *
     * @param stopTypeCandidate which stop type to show the input for.
     */
    public void showInput(StopType stopTypeCandidate) {
        // PICKUP swaps the pickup summary text and favorites button for the input. DROPOFF also
        // removes the whole pickup row and the connector, so the dropoff input sits at the top of
        // the card. Either way the field gets focus from both touch and keyboard, the keyboard is
        // forced open, and an accessibility-focus event is sent.
        switch (stopTypeCandidate) {
            case PICKUP:
                pickupAddressText.setVisibility(GONE);
                // The summary row is excluded from accessibility while editing, so screen-reader
                // focus lands on the input instead.
                pickupDescribeView.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
                pickupInput.setVisibility(VISIBLE);
                pickupFavoritesButton.setVisibility(GONE);

                pickupInput.setFocusable(true);
                pickupInput.setFocusableInTouchMode(true);
                pickupInput.requestFocus();
                pickupInput.requestFocusFromTouch();
                KeyboardUtils.forceShowKeyboard(pickupInput, getContext());
                pickupInput.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED);
                break;

            case DROPOFF:
                pickupDescribeView.setVisibility(GONE);
                circlesView.setVisibility(GONE);

                dropoffAddressText.setVisibility(GONE);
                dropoffDescribeView.setImportantForAccessibility((IMPORTANT_FOR_ACCESSIBILITY_NO));
                dropoffInput.setVisibility(VISIBLE);
                dropoffFavoritesButton.setVisibility(GONE);

                dropoffInput.setFocusable(true);
                dropoffInput.setFocusableInTouchMode(true);
                dropoffInput.requestFocus();
                dropoffInput.requestFocusFromTouch();
                KeyboardUtils.forceShowKeyboard(dropoffInput, getContext());
                dropoffInput.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED);
                break;
        }

        // Bottom padding is dropped to 0 while editing; animateClose restores it.
        int padding = getResources().getDimensionPixelOffset(R.dimen.margin_left_ab_style);
        setPadding(padding, padding, padding, 0);
        int margin = getResources().getDimensionPixelOffset(R.dimen.address_suggestions_margin_top);
        // The new WRAP_CONTENT params replace the fixed pixel height left by the grow animation,
        // and pin the panel below the card with a top margin.
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rlp.setMargins(0, margin, 0, 0);
        rlp.addRule(RelativeLayout.BELOW, R.id.pu_do_card_view);
        addressLayout.setLayoutParams(rlp);
        suggestionsList.setVerticalScrollBarEnabled(true);
    }

    @Override
    public void focusInput(final StopType stopType) {

        // Pickup opens in 150 ms and any other stop type in 200 ms; the dropoff card shrink runs
        // for half of that.
        final int duration;
        if (stopType == StopType.PICKUP) {
            duration = 150;
        } else {
            duration = 200;
        }

        // The height is zeroed on the existing params without a setLayoutParams call, so it takes
        // effect on the next layout or the first animation update.
        addressLayout.getLayoutParams().height = 0;
        ValueAnimator height = ValueAnimator.ofInt(0, getAddressViewHeight());
        height.addUpdateListener(animation -> {
            int val = (Integer) animation.getAnimatedValue();
            ViewGroup.LayoutParams layPar = addressLayout.getLayoutParams();
            layPar.height = val;
            addressLayout.setLayoutParams(layPar);
        });
        height.setDuration(duration);

        // showInput runs on both end and cancel, so a cancelled open still leaves the input
        // focused and the panel at WRAP_CONTENT.
        height.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                showInput(stopType);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                showInput(stopType);
            }
        });

        ObjectAnimator cancel;
        ObjectAnimator confirm;
        ObjectAnimator edit;
        ValueAnimator dropoffHeightAnim = null;
        switch (stopType) {
            case PICKUP:
                cancel = ObjectAnimator.ofFloat(pickupAddressText, "alpha", AppConstants.unitScale, AppConstants.zeroScale);
                confirm = ObjectAnimator.ofFloat(pickupFavoritesButton, "alpha", AppConstants.unitScale, AppConstants.zeroScale);
                edit = ObjectAnimator.ofFloat(pickupInput, "alpha", AppConstants.zeroScale, AppConstants.unitScale);
                break;

            case DROPOFF:
                // The pickup row's measured height is cached here, and the container shrinks by
                // exactly that amount over 100 ms. For example, a 300 px card with a 140 px pickup
                // row animates from 300 to 160. animateClose later adds the same 140 back.
                dropoffHeightCache = pickupDescribeView.getMeasuredHeight();
                dropoffHeightAnim = ValueAnimator.ofInt(pickupDropoffLayout.getMeasuredHeight(), pickupDropoffLayout.getMeasuredHeight() - dropoffHeightCache);
                dropoffHeightAnim.addUpdateListener(animation -> {
                    int val = (Integer) animation.getAnimatedValue();
                    ViewGroup.LayoutParams layPar = pickupDropoffLayout.getLayoutParams();
                    layPar.height = val;
                    pickupDropoffLayout.setLayoutParams(layPar);
                });
                dropoffHeightAnim.setDuration(duration / 2);

                dropoffHeightAnim.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // The row is removed once the shrink ends or is cancelled, so the space it
                        // occupied does not reappear when the container returns to its own layout.
                        pickupDescribeView.setVisibility(GONE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        super.onAnimationCancel(animation);
                        pickupDescribeView.setVisibility(GONE);
                    }
                });

                cancel = ObjectAnimator.ofFloat(dropoffAddressText, "alpha", AppConstants.unitScale, AppConstants.zeroScale);
                confirm = ObjectAnimator.ofFloat(dropoffFavoritesButton, "alpha", AppConstants.unitScale, AppConstants.zeroScale);
                edit = ObjectAnimator.ofFloat(dropoffInput, "alpha", AppConstants.zeroScale, AppConstants.unitScale);
                break;

            // For any other stop type all three stay null, the guard below skips everything, and
            // neither the animation nor showInput runs.
            default:
                cancel = null;
                confirm = null;
                edit = null;
                break;
        }

        if (cancel != null && edit != null && confirm != null) {
            // The summary text and favorites button fade out over 100 ms while the input fades in
            // from 50 to 150 ms, all alongside the height growth.
            cancel.setDuration(100);
            confirm.setDuration(100);
            edit.setStartDelay(50);
            edit.setDuration(100);

            AnimatorSet set = new AnimatorSet();
            if (dropoffHeightAnim == null) {
                set.playTogether(cancel, confirm, edit, height);
            } else {
                set.playTogether(cancel, confirm, edit, height, dropoffHeightAnim);
            }

            // For pickup, the animation starts only after the email banner's hide transition ends
            // or is cancelled. For dropoff it starts at once and the banner is left as it is.
            if(StopType.PICKUP.equals(stopType)) {
                emailVerificationWarningView.hideWithTransition(new TransitionListenerAdapter() {
                    @Override
                    public void onTransitionCancel(@NonNull Transition transition) {
                        super.onTransitionCancel(transition);
                        showAddressView(set);
                    }

                    @Override
                    public void onTransitionEnd(@NonNull Transition transition) {
                        super.onTransitionEnd(transition);
                        showAddressView(set);
                    }
                });
            } else {
                showAddressView(set);
            }
        }
    }

    /**
     * The panel is made visible, still at zero height, before the set starts, so the grow
     * animation is seen from its first frame. The suggestion scrollbar stays disabled until
     * showInput re-enables it.
     */
    private void showAddressView(AnimatorSet animatorSet) {
        addressLayout.setVisibility(VISIBLE);
        circlesView.setVisibility(GONE);
        suggestionsList.setVerticalScrollBarEnabled(false);
        animatorSet.start();
    }

    /**
     * Acts only for PICKUP. The banner is shown when an account response exists, its email
     * verification state is non-null and that state is NOT_VERIFIED; a null response, a null state
     * or any other state hides it.
     */
    public void updateEmailWarning(final StopType stopType) {
        if(StopType.PICKUP.equals(stopType)) {
            boolean showWarning;
            AccountResponse accountResponse = ViaRiderApplication.getInstance().getDataComponent().getAccountResponse();
            showWarning = !(accountResponse == null ||
                    accountResponse.getRiderAccount().getEmailVerificationState() == null ||
                    !VerificationState.NOT_VERIFIED.equals(accountResponse.getRiderAccount().getEmailVerificationState().getState()));

            if (showWarning) {
                emailVerificationWarningView.show();
            } else {
                emailVerificationWarningView.hide();
            }
        }
    }

    @Override
    public void animateClose(final StopType stopType, final AnimatorListenerAdapter animatorListenerAdapter) {
        int duration;
        if (stopType == StopType.PICKUP) {
            duration = 150;
        } else {
            duration = 200;
        }
        // Closing runs at twice the opening duration: 300 ms for pickup and 400 ms otherwise.
        duration *= 2;

        // Shrinks the panel from its current measured height to 0 after a 50 ms delay.
        ValueAnimator height = ValueAnimator.ofInt(addressLayout.getMeasuredHeight(), 0);
        height.addUpdateListener(animation -> {
            int val = (int) animation.getAnimatedValue();
            ViewGroup.LayoutParams layPar = addressLayout.getLayoutParams();
            layPar.height = val;
            addressLayout.setLayoutParams(layPar);
        });
        height.setStartDelay(50);
        height.setDuration(duration);
        height.addListener(new AnimatorListenerAdapter() {
            // After the collapse ends or is cancelled, the view returns to its summary state and
            // the pickup email banner is re-evaluated.
            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                resetToSummary();
                updateEmailWarning(stopType);

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                resetToSummary();
                updateEmailWarning(stopType);
            }
        });

        ObjectAnimator edit;
        ObjectAnimator cancel;
        ObjectAnimator confirm;
        ValueAnimator dropoffHeightAnim = null;
        switch (stopType) {
            case PICKUP:
                edit = ObjectAnimator.ofFloat(pickupInput, "alpha", AppConstants.unitScale, AppConstants.zeroScale);
                cancel = ObjectAnimator.ofFloat(pickupAddressText, "alpha", AppConstants.zeroScale, AppConstants.unitScale);
                confirm = ObjectAnimator.ofFloat(pickupFavoritesButton, "alpha", AppConstants.zeroScale, AppConstants.unitScale);
                break;

            case DROPOFF:
                // Grows the card back by the height cached in focusInput. No duration is set, so
                // the animator's default duration applies.
                dropoffHeightAnim = ValueAnimator.ofInt(pickupDropoffLayout.getMeasuredHeight(), pickupDropoffLayout.getMeasuredHeight() + dropoffHeightCache);
                dropoffHeightAnim.addUpdateListener(animation -> {
                    int val = (Integer) animation.getAnimatedValue();
                    ViewGroup.LayoutParams layPar = pickupDropoffLayout.getLayoutParams();
                    layPar.height = val;
                    pickupDropoffLayout.setLayoutParams(layPar);
                });
                dropoffHeightAnim.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        // The pickup row is made visible as soon as the growth starts, so it fills
                        // the space being added back.
                        pickupDescribeView.setVisibility(VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        circlesView.setVisibility(VISIBLE);
                        pickupDescribeView.setVisibility(VISIBLE);
                        // Fixed-height params are replaced with MATCH_PARENT/WRAP_CONTENT so the
                        // card sizes to its content again; the same is done on cancel.
                        pickupDropoffLayout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        super.onAnimationCancel(animation);
                        circlesView.setVisibility(VISIBLE);
                        pickupDescribeView.setVisibility(VISIBLE);
                        pickupDropoffLayout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    }
                });

                edit = ObjectAnimator.ofFloat(dropoffInput, "alpha", AppConstants.unitScale, AppConstants.zeroScale);
                cancel = ObjectAnimator.ofFloat(dropoffAddressText, "alpha", AppConstants.zeroScale, AppConstants.unitScale);
                confirm = ObjectAnimator.ofFloat(dropoffFavoritesButton, "alpha", AppConstants.zeroScale, AppConstants.unitScale);
                break;

            default:
                edit = null;
                cancel = null;
                confirm = null;
                break;
        }

        // The default branch leaves these null, so for other stop types nothing animates and the
        // caller's listener is never attached.
        if (edit != null && cancel != null) {
            edit.setDuration(100);
            cancel.setDuration(100);
            cancel.setStartDelay(50);
            confirm.setDuration(100);
            confirm.setStartDelay(50);

            // Once the summary fade-in starts, 50 ms in, text and favorites for both stops become
            // visible and full padding returns, undoing showInput for whichever row was edited.
            cancel.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    dropoffAddressText.setVisibility(VISIBLE);
                    pickupAddressText.setVisibility(VISIBLE);
                    dropoffFavoritesButton.setVisibility(VISIBLE);
                    pickupFavoritesButton.setVisibility(VISIBLE);

                    int padding = getResources().getDimensionPixelOffset(R.dimen.margin_left_ab_style);
                    setPadding(padding, padding, padding, padding);
                }

            });


            // The collapse and the fades play together in one outer set. The caller's listener is
            // attached to that set, so it hears when the whole close finishes.
            AnimatorSet addressAnim = new AnimatorSet();
            AnimatorSet editAnim = new AnimatorSet();
            if (dropoffHeightAnim == null) {
                editAnim.playTogether(edit, cancel, confirm);
            } else {
                editAnim.playTogether(edit, cancel, confirm, dropoffHeightAnim);
            }

            // Full padding is also restored when the collapse itself starts, after its own 50 ms
            // delay.
            height.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    int padding = getResources().getDimensionPixelOffset(R.dimen.margin_left_ab_style);
                    setPadding(padding, padding, padding, padding);
                }

            });
            addressAnim.playTogether(height, editAnim);
            addressAnim.addListener(animatorListenerAdapter);

            addressAnim.start();
        }
    }

    /**
     * Returns every child to its summary state and hides the keyboard. The inputs become INVISIBLE
     * rather than GONE, so they keep their layout space.
     */
    public void resetToSummary() {
        KeyboardUtils.hideKeyboard(getContext());
        pickupDescribeView.setVisibility(VISIBLE);

        // The connector returns only when the dropoff row is showing, since it joins the two rows.
        if (dropoffDescribeView.getVisibility() == View.VISIBLE) {
            circlesView.setVisibility(VISIBLE);
        }
        // Clearing uses plain setText with the watcher attached, so it reaches the watcher, unlike
        // setSearchText.
        pickupInput.setText("");
        dropoffInput.setText("");

        pickupAddressText.setVisibility(VISIBLE);
        pickupDescribeView.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_YES);
        dropoffAddressText.setVisibility(VISIBLE);
        dropoffDescribeView.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_YES);

        pickupInput.setVisibility(INVISIBLE);
        pickupFavoritesButton.setVisibility(VISIBLE);

        dropoffInput.setVisibility(INVISIBLE);
        dropoffFavoritesButton.setVisibility(VISIBLE);


        addressLayout.setVisibility(GONE);

        clearDropoffButton.setVisibility(GONE);
        clearPickupButton.setVisibility(GONE);

        // The edit icons are restored for both rows regardless of which row was edited.
        setPickupLeftImage(R.drawable.ic_pu_edit);
        setDropoffLeftImage(R.drawable.ic_do_edit);
    }

    @Override
    public void applyInputFlags(int eventType) {
        // Sends the given accessibility event type from this whole view, not from either input.
        sendAccessibilityEvent(eventType);
    }

    @Override
    public void showNoResults(boolean hide) {
        // The argument hides the suggestion list when true and shows it when false.
        suggestionsList.setVisibility(hide ? View.GONE : View.VISIBLE);
    }

    public void setWarningTransitionListener(TransitionListenerAdapter transitionListenerAdapter) {
        // Starts hiding the banner at once with the given listener; it does not merely register
        // it.
        emailVerificationWarningView.hideWithTransition(transitionListenerAdapter);
    }

    /**
     * Consumes every editor action by returning true. The keyboard is hidden only when the field
     * holds text, so an empty field keeps it open.
     */
    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (!TextUtils.isEmpty(v.getText())) {
                KeyboardUtils.hideKeyboard(getContext(), v);
            }
            return true;
        }
    };

    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        // Runs before the IME sees the key, so back is caught while the keyboard is up. It fires
        // only on ACTION_DOWN with the panel visible and a callback set, and returns true so the
        // key is not handled again; otherwise normal dispatch runs.
        if (addressLayout.getVisibility() == VISIBLE && event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && keyBackListener != null) {
            logger.debug("CHECK_BACK_ADDRESS, onKeyBackPressed");
            keyBackListener.onKeyBack();
            return true;
        }

        return super.dispatchKeyEventPreIme(event);
    }
}
