/*
 * Base screen for searching a stop address on the map: keystrokes reach AddressTextWatcher, which
 * shows saved addresses and history at once for empty text, or waits 400 ms and then merges a
 * remote lookup with them. updateSuggestionList builds the ordered, headed list for the adapter,
 * which exists only after initSuggestions has run. A tap resolves to a Suggestion, directly or
 * through a place-details fetch and SuggestionResolveCallback, and onAddressSelected animates the
 * search closed before handing a SuggestedAddressEvent to the subclass. Subclasses supply the
 * search view, close button and stop type; resolveSelectedAddress turns a picked map location into
 * an AddressSet.
 */
package via.rider.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.Rect;
import android.location.Address;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.google.android.gms.common.api.GoogleApiClient;

import dc.micro_transit.R;

import io.reactivex.functions.Predicate;
import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

import via.rider.PickupDropoffHolder;
import via.rider.adapter.AddressSuggestionsAdapter;
import via.rider.components.LockableScrollView;
import via.rider.components.SimpleTextWatcher;
import via.rider.components.TextWatcherHelper;
import via.rider.controllers.PoiSuggestionController;
import via.rider.eventbus.event.SuggestedAddressEvent;
import via.rider.frontend.geo.City;
import via.rider.frontend.entity.location.ViaLatLng;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ActivityUtil;
import via.rider.infra.utils.ConnectivityUtils;
import via.rider.listeners.AddressResultCallback;
import via.rider.listeners.AddressViewContract;
import via.rider.model.AddressModel;
import via.rider.model.AddressSet;
import via.rider.model.HistoryAddress;
import via.rider.model.StopType;
import via.rider.model.Suggestion;
import via.rider.model.SuggestionType;
import via.rider.repository.FavoritesAddressRepository;
import via.rider.repository.SearchedAddressRepository;
import via.rider.repository.entities.PoiEntity;
import via.rider.util.AddressUtils;
import via.rider.util.DialogUtils;
import via.rider.util.EventTracker;
import via.rider.util.StringUtils;
import via.rider.util.address.AddressRequestParams;
import via.rider.util.address.resolver.AddressFormatter;
import via.rider.util.address.resolver.AddressResolveRequest;
import via.rider.util.address.resolver.AddressResolver;
import via.rider.util.address.resolver.ResolverOptions;

public abstract class AddressSearchActivity extends BaseMapActivity {
    private static final ViaLogger logger = ViaLogger.getLogger(AddressSearchActivity.class);
    /**
     * Bound to the looper of the thread that constructs the activity; it runs the debounced search
     * runnable.
     */
    private Handler mainHandler = new Handler();
    private AddressUtils.AddressCallback addressCallback = new SuggestionResolveCallback();
    protected SimpleTextWatcher addressTextWatcher = new AddressTextWatcher();
    protected AddressResolver addressResolver;
    /**
     * The most recently scheduled remote search. It is cleared only when the field is emptied, so
     * a POI update can rerun it after it has already run.
     */
    private Runnable pendingSearch;
    protected int screenHeight;
    protected int screenWidth;
    private PoiSuggestionController poiController;
    protected RelativeLayout infoViewsContainer;
    private SearchedAddressRepository searchedAddressRepository;
    protected RelativeLayout progressLayout;
    private RelativeLayout mapContainer;
    private PickupDropoffHolder selectionState;
    protected int topOffset;
    private AddressSuggestionsAdapter suggestionsAdapter;
    private RelativeLayout mainLayout;
    /**
     * Pins the map, info and progress containers to the main layout's height on the first layout
     * pass that reports a non-zero height, then unregisters itself. Passes with height 0 are
     * ignored and the listener stays registered.
     */
    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            int measuredMainHeight = mainLayout.getHeight();
            if (measuredMainHeight != 0) {
                if (mapContainer != null) {
                    mapContainer.getLayoutParams().height = measuredMainHeight;
                }
                if (infoViewsContainer != null) {
                    infoViewsContainer.getLayoutParams().height = measuredMainHeight;
                }
                if (progressLayout != null) {
                    progressLayout.getLayoutParams().height = measuredMainHeight;
                }
                mainLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        }
    };
    /**
     * Never reassigned in this class; it is only forwarded as the second argument of
     * searchSavedAddresses.
     */
    private int searchRadius = Integer.MIN_VALUE;

    /**
     * Receives the place-details result for a suggestion that had no coordinates. Success is
     * posted to the main thread because onAddressSelected animates views; failure shows an error
     * alert.
     */
    class SuggestionResolveCallback implements AddressUtils.AddressCallback {
        SuggestionResolveCallback() {
        }

        @Override
        public void onSuccess(final Suggestion suggestion) {
            ActivityUtil.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    onAddressSelected(suggestion);
                }
            });
        }

        @Override
        public void onFailure() {
            DialogUtils.showAlert(AddressSearchActivity.this, getString(R.string.address_suggestions_error));
        }
    }

    class AddressTextWatcher implements SimpleTextWatcher {
        AddressTextWatcher() {
        }

        @Override
        public void afterTextChanged(Editable s) {
            onSearchTextChanged(s);
        }

        @Override
        public void onTextChanged(final CharSequence s, int start, int before, int count) {
            // Read from the view rather than from s, and captured so the delayed response filters
            // saved addresses and history by the text as it was at this keystroke.
            final String currentText = getSearchView().getAddressInput();
            // An empty field skips the remote lookup and shows only saved addresses and history.
            // Any debounced search already queued is cancelled here so it cannot run later.
            if (s.length() == 0) {
                // Cancelling here keeps a search queued for earlier text from overwriting the
                // saved-only list shown for the empty field.
                if (pendingSearch != null) {
                    mainHandler.removeCallbacks(pendingSearch);
                    pendingSearch = null;
                }
                showSuggestions(
                        searchSavedAddresses(favoritesAddresses, searchRadius, currentText),
                        null,
                        filterHistory(addressHistory.getHistory(), currentText));
                return;
            }

            // Each keystroke replaces the queued search. For example, typing "a" then "b" within
            // 400 ms cancels the "a" runnable, so one request for "ab" runs 400 ms after the last
            // key.
            if (pendingSearch != null) {
                mainHandler.removeCallbacks(pendingSearch);
            }
            // Evaluated on every non-empty keystroke, and the returned type is captured for both
            // the lookup and the tracking event.
            final StopType stopType = setAddressForFirstTimeIfNeeded();
            pendingSearch = new Runnable() {
                @Override
                public void run() {
                    // The spinner shown here is hidden only inside the response callback, after
                    // the merged list is displayed.
                    getSearchView().setSearchAddressProgressVisibility(View.VISIBLE);
                    AddressUtils.loadAddress(AddressSearchActivity.this, s.toString(), getCity(), addresses -> {
                        logger.debug("CHECK_ADDRESS, RESPONSE");
                        EventTracker.getInstance().onAddressSearchResponse(stopType);
                        List<AddressModel> savedAddresses = searchSavedAddresses(favoritesAddresses, searchRadius, currentText);
                        ArrayList<HistoryAddress> history = filterHistory(addressHistory.getHistory(), currentText);
                        showSuggestions(savedAddresses, addresses, history);
                        getSearchView().setSearchAddressProgressVisibility(View.GONE);
                    }, stopType, googleApiClient);
                }
            };
            // debounce lookups while the user is still typing
            mainHandler.postDelayed(pendingSearch, 400);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Delegated to the shared helper; this watcher adds nothing of its own before a
            // change.
            TextWatcherHelper.beforeTextChanged(this, s, start, count, after);
        }
    }

    public abstract void onSearchTextChanged(Editable editable);

    public abstract void displayAddressSuggestions(ArrayList<Address> arrayList);

    public abstract void onAddressChosen(SuggestedAddressEvent suggestedAddressEvent);

    public abstract void setSearchActive(boolean z);

    public abstract StopType setAddressForFirstTimeIfNeeded();

    public abstract ImageView getCloseButton();

    public abstract AddressViewContract getSearchView();

    public abstract StopType getAddressType();

    /**
     * Creates the pickup/dropoff holder lazily on first use and returns the same instance
     * afterwards. Each resolve path below writes its location through it.
     */
    protected PickupDropoffHolder enableLocationSource() {
        if (this.selectionState == null) {
            this.selectionState = new PickupDropoffHolder();
        }
        return this.selectionState;
    }

    /**
     * Measures with AT_MOST bounds of the screen size, so the result never exceeds screenHeight.
     * It forces a fresh measure pass on each call.
     */
    public int getMeasuredMainHeight() {
        this.mainLayout.measure(
                View.MeasureSpec.makeMeasureSpec(this.screenWidth, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(this.screenHeight, View.MeasureSpec.AT_MOST));
        return this.mainLayout.getMeasuredHeight();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.screenWidth = getResources().getDisplayMetrics().widthPixels;
        this.screenHeight = getResources().getDisplayMetrics().heightPixels;

        poiController = new PoiSuggestionController(this);
        // When POIs change, the last scheduled search is run at once so the new POIs join the
        // list. It is run directly, not removed from the handler, so a still-queued copy also runs
        // after its delay.
        poiController.setOnPoisUpdatedListener(pois -> {
            if (pendingSearch != null) {
                pendingSearch.run();
            }
        });

        Rect rect = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        // Half the gap between the visible frame's bottom and the display height. For example, a
        // bottom of 1800 on a 1920-pixel screen gives (1800 - 1920) / 2 = -60.
        this.topOffset = (rect.bottom - this.screenHeight) / 2;
        this.searchedAddressRepository = new SearchedAddressRepository();
        this.mapContainer = (RelativeLayout) findViewById(R.id.rlMapContainer);
        this.infoViewsContainer = (RelativeLayout) findViewById(R.id.rlInfoViewsContainer);
        this.progressLayout = (RelativeLayout) findViewById(R.id.progress_layout_general);

        ((LockableScrollView) findViewById(R.id.svNotResizable)).setScrollingEnabled(false);
        this.mainLayout = (RelativeLayout) findViewById(R.id.rlMain);
        // The containers above must already be looked up, because the listener sizes them on the
        // first non-zero layout pass.
        this.mainLayout.getViewTreeObserver().addOnGlobalLayoutListener(this.globalLayoutListener);
        this.addressResolver = new AddressResolver(this, new ResolverOptions(true));
    }

    @NonNull
    protected List<AddressModel> getPoiSuggestions() {
        List<AddressModel> suggestions = new ArrayList<>();
        for (PoiEntity entity : poiController.getPois()) {
            suggestions.add(poiController.toAddressModel(entity));
        }
        return suggestions;
    }

    /**
     * Requires getSearchView to be ready. The close button, if any, and the back key both close
     * the search with isActive false.
     */
    public void setupListeners() {
        if (getCloseButton() != null) {
            getCloseButton().setOnClickListener(view -> closeSearch(false));
        }
        getSearchView().setTextChangeListener(this.addressTextWatcher);
        getSearchView().setKeyBackListener(() -> closeSearch(false));
    }

    protected void onSearchPressed() {
        // Offline, the search is not opened; a connection dialog appears instead, and pressing its
        // button re-enables map gestures.
        if (!ConnectivityUtils.isConnected(this)) {
            DialogUtils.showConnectionDialog(this, (dialog, which) -> setMapGesturesEnabled(true));
            return;
        }
        logger.info("Search pressed");
        logger.debug("LOCATION_FLOW, Stop address clicked");
        initSuggestions(this.googleApiClient, getCity());
    }

    public void onAddressSelected(Suggestion suggestion) {
        logger.info("Address selected");
        // Only a favourite element chosen for a pickup carries its model id. Any other
        // combination, such as a favourite chosen for dropoff or a history entry for pickup, sends
        // Integer.MIN_VALUE.
        int poiId = (suggestion.getType() != SuggestionType.SUGGESTION_TYPE_FAVORITE_ELEMENT || getAddressType() != StopType.PICKUP)
                ? Integer.MIN_VALUE
                : suggestion.getAddressModel().getId();

        // Built before the animation starts, so the current address in the search view and the POI
        // at the suggestion's coordinates are captured now rather than when the animation
        // finishes.
        SuggestedAddressEvent event = new SuggestedAddressEvent(
                suggestion.getAddressModel(), poiId,
                suggestion.getType() == SuggestionType.SUGGESTION_TYPE_FAVORITE_ELEMENT,
                suggestion.getType() == SuggestionType.SUGGESTION_TYPE_PLACE_ELEMENT,
                true, getSearchView().getAddress(getAddressType()),
                poiController.getPoiAt(suggestion.getAddressModel().getLatLng().getGoogleStyleLatLng()));

        // Only FavoritePickupDropoffActivity hides its close button here; 8 is View.GONE.
        if (getCloseButton() != null && this instanceof FavoritePickupDropoffActivity) {
            getCloseButton().setVisibility(8);
        }

        // Both the cancel and the end callbacks deliver the event and reactivate the search, so an
        // interrupted close animation still passes the chosen address on.
        this.getSearchView().animateClose(getAddressType(), new AnimatorListenerAdapter() {
            public void onAnimationCancel(Animator animator) {
                super.onAnimationCancel(animator);
                onAddressChosen(event);
                setSearchActive(true);
            }

            public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
                onAddressChosen(event);
                setSearchActive(true);
            }
        });
    }

    /**
     * The close button is hidden as in onAddressSelected, and setSearchActive receives isActive
     * only after the close animation ends or is cancelled.
     */
    public void closeSearch(boolean isActive) {
        if (getCloseButton() != null && this instanceof FavoritePickupDropoffActivity) {
            getCloseButton().setVisibility(8);
        }
        getSearchView().animateClose(getAddressType(), new AnimatorListenerAdapter() {
            public void onAnimationCancel(Animator animator) {
                super.onAnimationCancel(animator);
                setSearchActive(isActive);
            }

            public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
                setSearchActive(isActive);
            }
        });
    }

    /**
     * Always passes true, so a typed search also forwards its remote results to
     * displayAddressSuggestions.
     */
    private void showSuggestions(List<AddressModel> list, ArrayList<Address> arrayList, ArrayList<HistoryAddress> arrayList2) {
        this.updateSuggestionList(list, arrayList, arrayList2, true);
    }

    private boolean isInServiceArea(ViaLatLng latLng) {
        return isLocationInServiceArea(latLng.getGoogleStyleLatLng());
    }

    /**
     * Does nothing until initSuggestions has created the adapter. Sections come in this order:
     * saved and POI addresses, then remote results, then history. Saved and history entries
     * outside the service area are dropped, and each of those sections gets its header only if
     * something survives. For example, 3 saved with 1 in the area, 2 remote and 2 history with
     * none in the area give five rows: favourite header, 1 address, suggestion header, 2
     * addresses.
     */
    private void updateSuggestionList(List<AddressModel> list, ArrayList<Address> arrayList, ArrayList<HistoryAddress> arrayList2, boolean isDisplayAddressSuggestions) {
        logger.debug("CHECK_ADDRESS, START");
        if (this.suggestionsAdapter != null) {
            ArrayList<Suggestion> arrayList3 = new ArrayList<>();
            if (list != null && !list.isEmpty()) {
                // The size before the section is filled is where its header is inserted
                // afterwards, so the header lands ahead of the section's items only once it is
                // known that items exist.
                int count = arrayList3.size();
                for (AddressModel address : list) {
                    if (isInServiceArea(address.getLatLng())) {
                        arrayList3.add(new Suggestion(address));
                    }
                }
                if (arrayList3.size() > count) {
                    arrayList3.add(count, new Suggestion(SuggestionType.SUGGESTION_TYPE_HEADER_FAVORITE));
                }
            }
            // Remote results are not filtered by service area, so their header is added whenever
            // the list is non-empty. Each result carries the place id stored in its extras, or
            // null if it has none.
            if (arrayList != null && !arrayList.isEmpty()) {
                arrayList3.add(new Suggestion(SuggestionType.SUGGESTION_TYPE_HEADER_SUGGESTION));
                for (Address address2 : arrayList) {
                    arrayList3.add(new Suggestion(address2, address2.getExtras() != null ? address2.getExtras().getString("via.rider.activities.SuggestedAddressUtils.BUNDLE_PREDICTION_PLACE_ID", null) : null));
                }
                // False when called from initSuggestions, so restoring previous results does not
                // reach displayAddressSuggestions.
                if (isDisplayAddressSuggestions) {
                    displayAddressSuggestions(arrayList);
                }
            }
            if (arrayList2 != null && !arrayList2.isEmpty()) {
                int count2 = arrayList3.size();
                for (HistoryAddress addressHistoryElement : arrayList2) {
                    if (isInServiceArea(new ViaLatLng(addressHistoryElement.getLat(), addressHistoryElement.getLng()))) {
                        arrayList3.add(new Suggestion(addressHistoryElement));
                    }
                }
                if (arrayList3.size() > count2) {
                    arrayList3.add(count2, new Suggestion(SuggestionType.SUGGESTION_TYPE_HEADER_HISTORY));
                }
            }
            this.suggestionsAdapter.setSuggestions(arrayList3);
            // The empty-state view follows the adapter's item count after the new list is set.
            getSearchView().showNoResults(this.suggestionsAdapter.getItemCount() == 0);
            logger.debug("CHECK_ADDRESS, STOP");
        }
    }

    protected ArrayList<HistoryAddress> filterHistory(List<HistoryAddress> list, @NonNull String name) {
        // Runs the lazy filter synchronously on the calling thread and copies the matches into a
        // new ArrayList in their original order.
        return new ArrayList<>(filterByQuery(list, name).toList().blockingGet());
    }

    /**
     * Must run before any suggestions can show, since it creates the adapter. For
     * FavoritePickupDropoffActivity it makes the close button visible, with 0 being View.VISIBLE.
     */
    public void initSuggestions(GoogleApiClient googleApiClient, City city) {
        if (getCloseButton() != null && this instanceof FavoritePickupDropoffActivity) {
            getCloseButton().setVisibility(0);
        }
        getSearchView().applyInputFlags(32768);
        this.suggestionsAdapter = new AddressSuggestionsAdapter(this, new ArrayList<>(), getAddressType(), suggestion -> {
            // A suggestion is selected directly only when both coordinates are non-zero. With lat
            // 0.0 and lng 34.7, for example, it takes the place-id path, and with neither
            // coordinates nor a place id the tap does nothing.
            if (suggestion.getAddressModel().getLat() != 0.0 && suggestion.getAddressModel().getLng() != 0.0) {
                onAddressSelected(suggestion);
            } else if (!TextUtils.isEmpty(suggestion.getPlaceId())) {
                logger.debug("onSuggestionClicked, place_id = " + suggestion.getPlaceId());
                AddressUtils.fetchPlaceDetails(suggestion, addressCallback);
            }
        });
        getSearchView().setAddressSuggestionsAdapter(this.suggestionsAdapter);
        // Restores the previous search: it picks the stored dropoff or pickup term, with an empty
        // term replaced by "", rebuilds the list from the repository's addresses, then puts the
        // term back in the input and focuses it.
        SearchedAddressRepository.OnAddressFetched fetched = list -> {
            String searchTerm;
            if (getAddressType().equals(StopType.DROPOFF)) {
                searchTerm = searchedAddressRepository.getDropoffSearchTerm();
            } else {
                searchTerm = searchedAddressRepository.getPickupSearchTerm();
            }
            if (TextUtils.isEmpty(searchTerm)) {
                searchTerm = "";
            }
            ArrayList<HistoryAddress> history = filterHistory(addressHistory.getHistory(), searchTerm);
            updateSuggestionList(searchSavedAddresses(favoritesAddresses, searchRadius, searchTerm), new ArrayList<Address>(list), history, false);
            getSearchView().setSearchText(getAddressType(), searchTerm);
            getSearchView().focusInput(getAddressType());
        };
        // PICKUP and FAVORITE read the stored pickup addresses; every other stop type reads the
        // dropoff ones.
        if (!getAddressType().equals(StopType.PICKUP) && !getAddressType().equals(StopType.FAVORITE)) {
            searchedAddressRepository.getDropoffAddress(fetched);
        } else {
            searchedAddressRepository.getPickupAddress(fetched);
        }
    }

    public List<AddressModel> searchSavedAddresses(FavoritesAddressRepository f, int i, @NonNull String name) {
        // Favourites from getFavoritesExcluding with the POI suggestions appended, filtered by
        // name or address, in that order.
        List<AddressModel> arrayList = AddressUtils.getFavoritesExcluding(f, i);
        arrayList.addAll(getPoiSuggestions());
        return filterByQuery(arrayList, name)
                .map(elem -> (AddressModel) elem)
                .toList()
                .blockingGet();
    }

    /**
     * Both branches record the location in the holder and answer the callback exactly once. A
     * polygon selection uses the formatted source with no lookup; otherwise the resolver runs
     * asynchronously, and on error the callback receives an AddressSet with an empty string.
     */
    protected void resolveSelectedAddress(@NonNull AddressRequestParams params, @NonNull AddressFormatter formatter) {
        String address = formatter.format(params.getRequestSource());
        AddressResultCallback callback = params.getCallback();
        if (params.isPolygonSelection()) {
            logger.warning("params.isPolygonSelection() == true. using current address: " + address);
            enableLocationSource().setLocation(params.getLocation());
            callback.onAddressResolved(new AddressSet(address));
        } else {
            logger.debug("else params.isPolygonSelection() == false. requesting address");
            addressResolver.resolve(new AddressResolveRequest(params.getRequestSource(), params.getLocation()),
                    result -> {
                        logger.debug("resolveAddress result: " + result);
                        enableLocationSource().setResolvedAddress(params.getLocation(), result);
                        callback.onAddressResolved(result.getAddressSet());
                    },
                    error -> {
                        logger.error("AddressFinder Error", error);
                        enableLocationSource().setLocation(params.getLocation());
                        callback.onAddressResolved(new AddressSet(""));
                    });
        }
    }

    /**
     * Lazy: nothing is filtered until a caller subscribes, as filterHistory and
     * searchSavedAddresses do with a blocking toList. An element matches when its address or its
     * name contains the query, ignoring case.
     */
    protected Observable<? extends HistoryAddress> filterByQuery(List<? extends HistoryAddress> list, @NonNull String name) {
        return Observable.fromIterable(list)
                .filter(elem -> StringUtils.containsIgnoreCase(elem.getAddress(), name) || StringUtils.containsIgnoreCase(elem.getName(), name));
    }

    public interface OnActionListener {
        void onAction();
    }

    /**
     * Called by the search view when the rider presses back while the search is open.
     */
    public interface AddressCompletionCallback {
        void onKeyBack();
    }

}
