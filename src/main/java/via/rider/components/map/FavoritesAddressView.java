/*
 * Shows a saved favorite place with a name field and an address line, and swaps in an inline
 * address search (input, suggestions list, progress bar and clear button) when the address is
 * edited. focusInput opens the search mode and lifts the whole view upward with a negative top
 * margin. animateClose clears the search, restores the name field and resets margins and padding.
 * The owning screen feeds suggestions through setAddressSuggestionsAdapter and
 * setTextChangeListener, and the back key goes to the registered key-back callback while the
 * search container is showing. Every view field is assigned only in bindViews, so it must have run
 * before the other methods touch them.
 */
package via.rider.components.map;

import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import dc.micro_transit.R;

import via.rider.activities.AddressSearchActivity;
import via.rider.adapter.AddressSuggestionsAdapter;
import via.rider.components.CustomEditText;
import via.rider.components.CustomTextView;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.KeyboardUtils;
import via.rider.listeners.AddressViewContract;
import via.rider.model.AddressModel;
import via.rider.model.StopType;
import via.rider.util.ViewAnimator;

public class FavoritesAddressView extends BaseAddressView implements AddressViewContract {

    private static final ViaLogger logger = ViaLogger.getLogger(FavoritesAddressView.class);

    /**
     * Always this view itself; kept as a field so focusInput and animateClose can change its
     * layout params.
     */
    private View rootLayout;

    private LinearLayout topLayout;

    private View searchCard;

    private ImageView searchLogo;

    private ImageView favoriteLogo;

    private CustomTextView favoriteAddressText;

    private CustomEditText favoriteNameInput;

    private RecyclerView suggestionsList;

    private CustomEditText addressInput;

    private View addressContainer;

    private View pickupTitle;

    private ImageView clearButton;

    private ProgressBar progressBar;

    /**
     * Receives back-key presses while the address search container is visible; while null, back
     * goes through the default pre-IME handling.
     */
    private AddressSearchActivity.AddressCompletionCallback keyBackListener;

    public FavoritesAddressView(Context context) {
        super(context);
    }

    public FavoritesAddressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FavoritesAddressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public FavoritesAddressView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.favorites_address_view;
    }

    @Override
    protected void bindViews() {
        super.bindViews();
        // Because rootLayout is this view, the layout-param casts in focusInput and animateClose
        // require this view's parent to be a RelativeLayout, otherwise a ClassCastException is
        // thrown.
        rootLayout = this;
        topLayout = findViewById(R.id.llTop);
        searchCard = findViewById(R.id.pu_do_card_view);
        favoriteLogo = findViewById(R.id.favorite_logo);
        favoriteNameInput = findViewById(R.id.favorite_name);
        favoriteAddressText = findViewById(R.id.favorite_address);
        RelativeLayout clContainer = findViewById(R.id.rlGoToAddressSearch);
        searchLogo = findViewById(R.id.favorite_search_logo);
        addressContainer = findViewById(R.id.rlAddress);
        pickupTitle = findViewById(R.id.tvPickupTitle);
        suggestionsList = findViewById(R.id.address_suggestions_list_view);
        addressInput = findViewById(R.id.pickup_input_text);
        clearButton = findViewById(R.id.ivClearAddressInput);
        progressBar = findViewById(R.id.progress_bar_addresses);

        // Clearing goes through setText, so any TextWatcher added via setTextChangeListener sees
        // the empty text as a normal edit.
        clearButton.setOnClickListener(v -> addressInput.setText(""));
    }


    @Override
    public String getAddress(StopType stopType) {
        // The stop type is ignored because this view has a single address field.
        return addressInput.getText().toString();
    }

    @Override
    public void applyInputFlags(int eventType) {
        sendAccessibilityEvent(eventType);
    }

    @Override
    public void showNoResults(boolean isVisible) {
        // The flag is inverted: true means there are no results, so the list is set to GONE, while
        // false shows it.
        suggestionsList.setVisibility(isVisible ? View.GONE : View.VISIBLE);
    }

    @Override
    public void setSearchText(StopType addressType, String text) {
        addressInput.setText(text);
    }

    @Override
    public void setAddressSuggestionsAdapter(AddressSuggestionsAdapter suggestionsAdapter) {
        // A new LinearLayoutManager is created on each call, so replacing the adapter also
        // replaces the list's layout manager.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        suggestionsList.setLayoutManager(layoutManager);
        suggestionsList.setAdapter(suggestionsAdapter);
    }

    @Override
    public void setTextChangeListener(TextWatcher textChangeListener) {
        // Watchers accumulate: each call adds another one to the address input rather than
        // replacing the previous one.
        addressInput.addTextChangedListener(textChangeListener);
    }


    @Override
    public boolean dispatchKeyEventPreIme(@NonNull KeyEvent event) {
        // Runs before the input method sees the key, so back is caught even while the keyboard is
        // open. The key is consumed only when the search container is visible and a callback is
        // set; otherwise the default handling applies.
        if (addressContainer.getVisibility() == VISIBLE && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (keyBackListener != null) {
                keyBackListener.onKeyBack();
                return true;
            }
        }
        return super.dispatchKeyEventPreIme(event);
    }

    @Override
    public void setSearchAddressProgressVisibility(int visibility) {
        progressBar.setVisibility(visibility);
    }

    public void setClearAddressVisibility(int type) {
        clearButton.setVisibility(type);
    }

    @Override
    public void setKeyBackListener(AddressSearchActivity.AddressCompletionCallback listener) {
        keyBackListener = listener;
    }

    @Override
    public void onAddressFocusChanged(boolean showCurrentLocation, StopType addressType) {
        // nothing
    }

    @Override
    public String getAddressInput() {
        // Returns an empty string, never null, when the input view is missing or holds no text.
        return !(addressInput == null || TextUtils.isEmpty(addressInput.getText())) ? addressInput.getText().toString() : "";
    }

    @Override
    public View getAddressView() {
        return addressContainer;
    }

    /**
     * A null favorite leaves both the name and the address unchanged.
     */
    public void setEditInfo(AddressModel favorite) {
        if (favorite != null) {
            favoriteNameInput.setText(favorite.getName());
            setAddress(favorite.getAddress());
        }

    }

    public void setAddress(String address) {
        favoriteAddressText.setText(address);
    }

    public String getFavoriteAddress() {
        return favoriteAddressText.getText().toString();
    }

    public String getFavoriteName() {
        // Trimmed, so a name made only of spaces comes back empty; getFavoriteAddress returns its
        // text untrimmed.
        return favoriteNameInput.getText().toString().trim();
    }

    public void setEditSearchImage(@DrawableRes int image) {
        searchLogo.setImageResource(image);
    }

    @Override
    public void focusInput(StopType stopType) {
        showAddressSearch(stopType);
        favoriteNameInput.setVisibility(GONE);
        topLayout.setPadding(0, getResources().getDimensionPixelOffset(R.dimen.favorites_margin_top), 0, 0);
        // The upward shift is the sum of two dimensions, e.g. 16 px and 24 px give 40, applied
        // below as a top margin of -40 px.
        float topMargin = getResources().getDimensionPixelOffset(R.dimen.margin_left_ab_style) + getResources().getDimensionPixelOffset(R.dimen.favorites_margin_top);
        ViewAnimator.animateLayoutChange(rootLayout, null);
        RelativeLayout.LayoutParams rootLayoutParams = (RelativeLayout.LayoutParams) rootLayout.getLayoutParams();
        // The negative margin pulls the view up over the space above it; animateClose sets it back
        // to zero.
        rootLayoutParams.setMargins(0, -(int)topMargin, 0, 0);
        rootLayout.setLayoutParams(rootLayoutParams);
        int padding = getResources().getDimensionPixelOffset(R.dimen.margin_left_ab_style);
        // Bottom padding is 0 in search mode; animateClose restores it to the same value as the
        // other sides.
        setPadding(padding, padding, padding, 0);
    }

    @Override
    public void animateClose(StopType stopType, AnimatorListenerAdapter listener) {
        // Clearing the search first empties the input, which notifies any registered text
        // watchers, before the keyboard is hidden.
        hideAddressSearch();
        KeyboardUtils.hideKeyboard(getContext());
        topLayout.setPadding(0, 0, 0, 0);
        favoriteNameInput.setVisibility(VISIBLE);
        // The caller's listener is handed to the layout animation here, while focusInput passes
        // none.
        ViewAnimator.animateLayoutChange(rootLayout, listener);
        RelativeLayout.LayoutParams rootLayoutParams = (RelativeLayout.LayoutParams) rootLayout.getLayoutParams();
        rootLayoutParams.setMargins(0, 0, 0, 0);
        rootLayout.setLayoutParams(rootLayoutParams);
        int padding = getResources().getDimensionPixelOffset(R.dimen.margin_left_ab_style);
        setPadding(padding, padding, padding, padding);
    }

    public void setFavoritesType(int type) {
        // 1 is the work favorite, 2 the home favorite, anything else a custom one
        switch(type) {
            case 1:
                favoriteLogo.setImageResource(R.drawable.ic_pu_fav_work);
                favoriteNameInput.setText(R.string.favorites_work);
                favoriteNameInput.setEnabled(false);
                break;
            case 2:
                favoriteLogo.setImageResource(R.drawable.ic_pu_fav_home);
                favoriteNameInput.setText(R.string.favorites_home);
                favoriteNameInput.setEnabled(false);
                break;
            // A custom favorite keeps the name input's current text and enabled state; only the
            // icon changes.
            default:
                favoriteLogo.setImageResource(R.drawable.ic_pu_fav_custom);
        }
    }

    public void focusFavoriteName() {
        favoriteNameInput.requestFocus();
        KeyboardUtils.showKeyboard(getContext());
    }

    public void setOnSearchFavoriteAddressClickListener(@NonNull OnClickListener onClickListener) {
        searchCard.setOnClickListener(onClickListener);
    }


    public void hideAddressSearch() {
        // Emptying the input first fires any text watchers with empty text; the search views are
        // then hidden, the static address text is shown again and the edit icon replaces the
        // search icon.
        addressInput.setText("");
        pickupTitle.setVisibility(GONE);
        favoriteAddressText.setVisibility(VISIBLE);
        addressInput.setVisibility(GONE);
        addressContainer.setVisibility(GONE);
        clearButton.setVisibility(GONE);
        setEditSearchImage(R.drawable.ic_pu_edit);
    }

    public void showAddressSearch(StopType stopType) {
        searchLogo.setImageResource(R.drawable.ic_pu_search);
        favoriteAddressText.setVisibility(GONE);
        addressInput.setVisibility(VISIBLE);
        // Focusability is set in both modes before focus is requested; requestFocusFromTouch also
        // covers the device being in touch mode.
        addressInput.setFocusable(true);
        pickupTitle.setVisibility(View.VISIBLE);
        addressInput.setFocusableInTouchMode(true);
        addressInput.requestFocus();
        addressInput.requestFocusFromTouch();
        // The keyboard is forced open on the input and an accessibility-focus event is sent for
        // the field, and only then is the container made visible.
        KeyboardUtils.forceShowKeyboard(addressInput, getContext());
        addressInput.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED);
        addressContainer.setVisibility(View.VISIBLE);
    }

}
