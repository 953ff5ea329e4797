package via.rider.activities;
import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.mparticle.MParticle;

import dc.micro_transit.R;
import java.util.HashMap;
import java.util.List;
import via.rider.activities.home.model.RouteViewModel;
import via.rider.components.ClickListener;
import via.rider.components.GenericBottomSheetView;
import via.rider.components.InRideLocationButton;
import via.rider.components.PermissionDialog;
import via.rider.components.banner.RouteModel;
import via.rider.components.map.SupportActionsView;
import via.rider.components.passenger.ChangePassengersView;
import via.rider.controllers.MarkerController;
import via.rider.controllers.SuggestedProposalPresenter;
import via.rider.dialog.AnnouncementDialog;
import via.rider.dialog.CallConfirmDialog;
import via.rider.eventbus.event.TripListEvent;
import via.rider.fragments.ContentFragment;
import via.rider.frontend.entity.auth.Credentials2;
import via.rider.frontend.account.PlusOneType;
import via.rider.frontend.account.menu.MenuItem2;
import via.rider.frontend.geo.ServicePolygon;
import via.rider.frontend.ride.model.BookingMode;
import via.rider.frontend.ride.model.RideSupplier;
import via.rider.frontend.request.PricingPopupRequest;
import via.rider.frontend.request.ProposalRequest;
import via.rider.frontend.response.HeartBeatResponse;
import via.rider.frontend.response.PassengersConfig;
import via.rider.frontend.response.PopupResponse;
import via.rider.frontend.response.SupportActionsData;
import via.rider.config.MarkerIconType;
import via.rider.infra.analytics.EventsLogger;
import via.rider.infra.entity.announcement.Announcement;
import via.rider.infra.frontend.listeners.ResponseListener;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ConnectivityUtils;
import via.rider.infra.utils.ListUtils;
import via.rider.infra.utils.ObjectUtils;
import via.rider.listeners.ActivityLifecycleAware;
import via.rider.listeners.AddressCallback;
import via.rider.listeners.BottomSheetStateListener;
import via.rider.listeners.DrawerItemSelectedListener;
import via.rider.listeners.MapActivityListener;
import via.rider.callbacks.BoundsCallback;
import via.rider.bus.AppConfig;
import via.rider.bus.PlusOneManager;
import via.rider.model.MenuItemType;
import via.rider.model.ProposalDeeplink;
import via.rider.repository.EmailVerificationRepository;
import via.rider.repository.PricingBreakdownRepository;
import via.rider.repository.SeasonalConfigRepository;
import via.rider.util.DialogUtils;
import via.rider.util.EmailIntentBuilder;
import via.rider.util.GeoUtils;
import via.rider.util.PermissionHelper;
import via.rider.util.ProfilePaymentUtils;

/**
 * Map screen of the rider app.
 */
public class MapActivity extends BaseMapActivity
	implements DrawerItemSelectedListener, ContentFragment.Listener, MapActivityListener, BoundsCallback,
		ActivityLifecycleAware {

	protected static final ViaLogger LOGGER = ViaLogger.getLogger(MapActivity.class);

	protected SuggestedProposalPresenter proposalController;
	protected PricingBreakdownRepository pricingBreakdownRepository;

	protected InRideLocationButton inRideLocationButton;
	protected MarkerController bookingController;

	private EmailVerificationRepository emailVerificationRepository;

	private PermissionHelper backgroundHelper = new PermissionHelper();

	protected PermissionDialog currentDialog;
	private AnnouncementDialog promptDialog;
	private PlusOneManager passengerCountRepository;

	protected boolean acceptingProposal = false;
	protected boolean bookingInProgress = false;

	protected CallConfirmDialog announcementDialog2;

	protected boolean isPickupChanged = false;
	protected boolean bookingFlowActive = false;
	protected boolean canShowExpiredPopup = false;
	private GenericBottomSheetView bottomSheetView;

	protected String originAddressLine2;
	private ProposalRequest proposalRequest;
	protected Long proposalId;
	private boolean awaitingResult;
	protected BookingMode currentRide;
	private RouteViewModel bookingSummary;

	protected interface DialogActionListener {
		void onConfirm();

		void onCancel();
	}

	private class HeartbeatResponseListener implements ResponseListener<HeartBeatResponse> {
		@Override
		public void onResponse(HeartBeatResponse heartBeatResponse) {
			processHeartBeatResponse(heartBeatResponse);
			forwardRideStatusToListeners(heartBeatResponse, rideStatusChanged);
		}
	}

	/**
	 * Resolves the dropoff of a proposal deeplink from its coordinates, its address
	 * or the current location, then applies it.
	 *
	 * @param deepLink properties object which contains all the parameters for deeplink.
	 */
	private void handleProposalDeeplink(@NonNull ProposalDeeplink deepLink) {
		// Valid LatLng dropoff
		if (deepLink.getDestinationLatLng() != null) {
			applyDeeplinkDropoff(deepLink);
		} else if (!TextUtils.isEmpty(deepLink.getDestinationAddress())) {
			// Valid dropoff address only
			geocodeAddress(
				deepLink.getDestinationAddress(),
				new AddressCallback() {
					@Override
					public void onLocationResolved(@Nullable LatLng destinationLatLng) {
						// A failed geocode (null) falls back to the current location, so a dropoff
						// is always set before applying.
						deepLink.setDestinationLatLng(
							(destinationLatLng == null) ? GeoUtils.toLatLng(getCurrentLocation()) : destinationLatLng);
						// The proposal is marked confirmed only on this address-geocoding path,
						// not on the coordinates or fallback paths.
						deepLink.setProposalConfirmed(true);
						applyDeeplinkDropoff(deepLink);
					}
				});
		} else {
			// No dropoff given: fall back to the current location
			deepLink.setDestinationLatLng(GeoUtils.toLatLng(getCurrentLocation()));
			applyDeeplinkDropoff(deepLink);
		}
	}

	/*
	 * Changes the text, icons and markers based on the type
	 * of proposal or ride supplier that the user is booking
	 */
	private void applyRideSupplierMarkers(RideSupplier rideSupplier, @Nullable String text) {
		// Without a map controller nothing is changed, including the ride supplier on the buttons
		// controller.
		if (getGoogleMapController() != null) {
			switch (rideSupplier) {
				case VIA:
				case VIA_PRIVATE:
				case FLEX:
					// A ride schedule on the proposal selects the prebooked banner instead of the
					// regular proposal banner.
					if (proposalController.getRideSchedule() == null) {
						setBannerText(
							RouteModel.VIA_PROPOSAL.getTitle(),
							RouteModel.VIA_PROPOSAL.getIconRes(),
							RouteModel.VIA_PROPOSAL.getColorRes());
					} else {
						setBannerText(
							RouteModel.PREBOOKED_PROPOSAL.getTitle(),
							RouteModel.PREBOOKED_PROPOSAL.getIconRes(),
							RouteModel.PREBOOKED_PROPOSAL.getColorRes());
					}
					// Only the VIA, VIA_PRIVATE and FLEX suppliers clear the pickup/dropoff button
					// selection.
					getPickupDropoffButtonsController().clearSelection();
					getGoogleMapController().setPickupMarkerIcon(
						SeasonalConfigRepository.getInstance().getIcon(MarkerIconType.PICKUP_MARKER));
					getGoogleMapController().setOriginMarkerIcon(
						SeasonalConfigRepository.getInstance().getIcon(MarkerIconType.ORIGIN_PIN));
					getGoogleMapController().setDropoffMarkerIcon(
						SeasonalConfigRepository.getInstance().getIcon(MarkerIconType.DROPOFF_MARKER));
					break;
				case VIA_EXPRESS:
					setBannerText(
						RouteModel.VIA_EXPRESS_PROPOSAL.getTitle(),
						RouteModel.VIA_EXPRESS_PROPOSAL.getIconRes(),
						RouteModel.VIA_EXPRESS_PROPOSAL.getColorRes());
					getGoogleMapController().setPickupMarkerIcon(
						SeasonalConfigRepository.getInstance().getIcon(MarkerIconType.VIA_EXPRESS_MARKER));
					getGoogleMapController().setOriginMarkerIcon(
						SeasonalConfigRepository.getInstance().getIcon(MarkerIconType.ORIGIN_PIN));
					getGoogleMapController().setDropoffMarkerIcon(
						SeasonalConfigRepository.getInstance().getIcon(MarkerIconType.VIA_EXPRESS_DROPOFF_MARKER));
					break;
				case SHARED_TAXI:
					setBannerText(
						RouteModel.SHARED_TAXI_PROPOSAL.getTitle(),
						RouteModel.SHARED_TAXI_PROPOSAL.getIconRes(),
						RouteModel.SHARED_TAXI_PROPOSAL.getColorRes());
					getGoogleMapController().setPickupMarkerIcon(
						SeasonalConfigRepository.getInstance().getIcon(MarkerIconType.SHARED_TAXI_MARKER));
					getGoogleMapController().setOriginMarkerIcon(
						SeasonalConfigRepository.getInstance().getIcon(MarkerIconType.MARKER_ORIGIN_TAXI));
					getGoogleMapController().setDropoffMarkerIcon(
						SeasonalConfigRepository.getInstance().getIcon(MarkerIconType.DROPOFF_MARKER));
					break;
				case PUBLIC_TRANSPORT:
					// An empty or null text falls back to the default public transport title; the
					// icon and color stay the same either way.
					if (TextUtils.isEmpty(text)) {
						setBannerText(
							RouteModel.PUBLIC_TRANSPORT_PROPOSAL.getTitle(),
							RouteModel.PUBLIC_TRANSPORT_PROPOSAL.getIconRes(),
							RouteModel.PUBLIC_TRANSPORT_PROPOSAL.getColorRes());
					} else {
						setBannerText(
							text,
							RouteModel.PUBLIC_TRANSPORT_PROPOSAL.getIconRes(),
							RouteModel.PUBLIC_TRANSPORT_PROPOSAL.getColorRes());
					}
					getGoogleMapController().setPickupMarkerIcon(
						SeasonalConfigRepository.getInstance().getIcon(MarkerIconType.PUBLIC_TRANSPORT_MARKER));
					getGoogleMapController().setOriginMarkerIcon(
						SeasonalConfigRepository.getInstance().getIcon(MarkerIconType.ORIGIN_PIN));
					getGoogleMapController().setDropoffMarkerIcon(
						SeasonalConfigRepository.getInstance().getIcon(MarkerIconType.DROPOFF_MARKER));
					break;
			}
			getPickupDropoffButtonsController().setRideSupplier(rideSupplier);
		}
	}

	/**
	 * Returns whether the given service polygon is set for manual whitelist selection.
	 * @param servicePolygon service polygon
	 * @return true if this is manual selection polygon, otherwise false
	 */
	public boolean isManualSelectionPolygon(ServicePolygon servicePolygon) {
		// A null polygon counts as not being a manual selection.
		return servicePolygon == null ? false : servicePolygon.isManualWhitelistSelection();
	}

	/**
	 * Asks the server for a pricing popup matching showMethod; when none matches or the request
	 * fails, listener.onConfirm() runs so booking is never blocked by this popup. Offline, the
	 * booking state is rolled back instead and the listener is never called.
	 */
	protected void fetchPricingPopup(Credentials2 credentials, String showMethod, DialogActionListener listener,
		boolean isShowBeforePermissions) {
		if (ConnectivityUtils.isConnected(this)) {
			showProgressLayout();
			new PricingPopupRequest(
				credentials,
				getCityId(),
				createRequestHeaders(),
				pricingPopupResponse -> {
					// All three checks must hold: a non-empty message, a non-empty show method,
					// and a show method equal to the requested one. Anything else counts as no
					// popup and proceeds straight to confirm.
					if (!TextUtils.isEmpty(pricingPopupResponse.getPopupMessage())
						&& !TextUtils.isEmpty(pricingPopupResponse.getShowMethod())
						&& pricingPopupResponse.getShowMethod().equals(showMethod)) {
						// The proposal popup is used only for a "post_book" popup shown before
						// permissions; every other matching popup uses the ride confirm popup. The
						// returned dialog is kept in currentDialog.
						currentDialog = pricingPopupResponse.getShowMethod().equals("post_book")
							&& isShowBeforePermissions
								? showProposalPopup(pricingPopupResponse, listener)
								: showRideConfirmPopup(pricingPopupResponse, listener);
					} else {
						listener.onConfirm();
					}
				},
				volleyError -> {
					// A failed pricing popup request is treated like an empty response, so the
					// flow continues to confirm.
					listener.onConfirm();
				})
				.send();
		} else {
			// This runs when the connection dialog button is pressed. It clears the proposal,
			// ride, timer and booking flags together, so the next booking attempt starts from a
			// clean state.
			DialogUtils.showConnectionDialog(this, (dialog, which) -> {
				LOGGER.debug("BOOK_FLOW, getPricingPopup (no connection), setPickupButtonClickable = " + true);
				getPickupDropoffButtonsController().setPickupButtonClickable(true);
				proposalId = null;
				currentRide = null;
				getPickupDropoffButtonsController().resetButtons();
				proposalController.cancelProposalTimer();
				acceptingProposal = false;
				bookingInProgress = false;
				hideOverlayUnlessRideActive();
			});
		}
	}

	private PermissionDialog showRideConfirmPopup(final PopupResponse popupResponse, final DialogActionListener listener) {
		return DialogUtils.showAlert(
			this,
			popupResponse.getPopupHeader(),
			popupResponse.getPopupMessage(),
			getString(R.string.confirm),
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					listener.onConfirm();
				}
			},
			getString(R.string.cancel_ride),
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					listener.onCancel();
					// Cancelling the ride also prompts the rider to set the pickup location again.
					MapActivity.this.getPickupDropoffAddressController().showToast(R.string.set_pickup_location_title);
				}
			},
			false);
	}

	/**
	 * Only one announcement dialog is shown at a time, and none while the activity is finishing.
	 */
	private void showAnnouncementDialog(Announcement announcement) {
		if ((promptDialog != null && promptDialog.isShowing()) || isFinishing()) {
			return;
		}
		promptDialog = new AnnouncementDialog(this, announcement, new AnnouncementDialog.AnnouncementCallback() {
			@Override
			public void onDismissed() {
				// The dialog is dismissed only if it is still showing, so a repeated callback has
				// no effect.
				if (promptDialog != null && promptDialog.isShowing()) {
					promptDialog.dismissAnnouncement();
				}
			}
		});
		promptDialog.setCancelable(false);
		// Checked again before show(), since showing a dialog on a finishing activity can fail
		// with a window error.
		if (!isFinishing()){
			promptDialog.show();
		}
	}

	@Override
	public void onDrawerItemSelected(MenuItemType type, @Nullable MenuItem2 menuItem) {
		// These menu items need the network; offline they show the connection dialog and do
		// nothing else. Other items proceed even when offline.
		if (!ConnectivityUtils.isConnected(this) && (type == MenuItemType.EDIT_PROFILE
			|| type == MenuItemType.RIDE_CREDIT
			|| type == MenuItemType.BILLING
			|| type == MenuItemType.VIAPASS
			|| type == MenuItemType.SCHEDULED_RIDES
			|| type.equals(MenuItemType.FEEDBACK))) {
			DialogUtils.showConnectionDialog(this);
			return;
		}

		switch (type) {
			case EDIT_PROFILE:
				EventsLogger.logCustomEvent("Clicked on Edit Profile");
				startSlideActivityForResult(new Intent(this, ProfileActivity.class), 3124);
				break;
			case FAVORITES:
				EventsLogger.logCustomEvent("Clicked on Favorites");
				openFavorites();
				break;
			case PROMO_CODES:
				startSlideActivityForResult(new Intent(this, PromoCodesActivity.class), 7);
				break;
			case SHARE:
				EventsLogger.logCustomEvent("Clicked on Share");
				openSpreadTheLove();
				break;
			case FREE_RIDES:
				EventsLogger.logCustomEvent("Clicked on Free Rides");
				openSpreadTheLove();
				break;
			case RIDE_CREDIT:
				EventsLogger.logCustomEvent("Clicked on Ride Credit");
				startBuyRidesActivity(null);
				break;
			case VIAPASS:
				EventsLogger.logCustomEvent("Clicked on ViaPass");
				startViaPassActivity(null);
				break;
			case BILLING:
				// Without a paid billing type, the Billing item does nothing.
				if (AppConfig.AccountConfig.hasPaidBillingType()) {
					EventsLogger.logCustomEvent("Clicked on Billing");
					// Existing personal or corporate payment opens the card editor; otherwise the
					// flow to add a payment method starts.
					if (ProfilePaymentUtils.hasPersonalDefaultPayment() || ProfilePaymentUtils.hasCorporatePersona()) {
						Intent intent = new Intent(this, EditCreditCardActivity.class);
						startSlideActivity(intent);
					} else {
						addPaymentMethod();
					}
				}
				break;
			case RIDE_HISTORY:
				EventsLogger.logCustomEvent("Clicked on History");
				Intent intent = new Intent(this, HistoryActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startSlideActivity(intent);
				break;
			case INBOX:
				// The unread count is read once and used for both the analytics property and the
				// debug log.
				int counter = via.rider.util.InboxCounter.getUnreadCount();

				EventsLogger.logCustomProperty(
					"notification_center_menu_click",
					MParticle.EventType.Navigation,
					new HashMap<String, String>() {
						{
							put("unread_notifications_ctr", String.valueOf(counter));
						}
					});

				LOGGER.debug("INBOX_CHECK, MPARTICLE_EVENT_NOTIFICATIONS_CENTER_CLICKED = " + counter);

				startSlideActivity(new Intent(this, InboxActivity.class));
				break;
			case SCHEDULED_RIDES:
				openNextJourneys(null, null, null, null, "menu");
				break;
			case FEEDBACK:
				requestShareConfiguration();
				break;
			case HELP_CENTER:
			case CONTACT_US:
				openSupportCenter((View) null, "menu", true);
				break;
			case EXTERNAL_APP_LINK:
				// A missing package name, whether from a null menu item or missing action data,
				// falls back to the package name string resource.
				String packageName = ObjectUtils.resolveOrNull(() -> menuItem.getActionData().getPackageName());
				EmailIntentBuilder.launchIntent(
					this,
					TextUtils.isEmpty(packageName)
						? getString(R.string.action_external_app_packagename)
						: packageName,
					null);
				break;
			case URL:
				if (menuItem != null) {
					EmailIntentBuilder.launchIntent(this, null, menuItem.getActionData().getUrl());
				} else {
					LOGGER.error("URL menu item is null");
				}
				break;
		}
	}

	private void confirmCallDriver(String phoneNumber, RideSupplier rideSupplier) {
		// When the call permission is permanently denied, the confirmation dialog is skipped and
		// the call handler is invoked directly.
		if (PermissionHelper.isPermanentlyDenied(this, Manifest.permission.CALL_PHONE)) {
			onCallDriverClicked(phoneNumber, rideSupplier);
		} else {
			announcementDialog2 =
				new CallConfirmDialog(
					this,
					phoneNumber,
					rideSupplier,
					number -> onCallDriverClicked(number, rideSupplier));
			announcementDialog2.setCancelable(false);
			if (!isFinishing()){
				announcementDialog2.show();
			}
		}
	}

	public void showSupportCenter(@NonNull SupportActionsView view, @Nullable SupportActionsData config) {
		// Without support data, the view switches to fallback email mode, which collapses the
		// sheet and requests the share configuration.
		if (config != null) {
			view
				.setSupportActions(
					config,
					actionItem -> {
						LOGGER.debug("SupportCenter: support action item click");
						handleSupportAction(actionItem);
						logSupportAnalytics(
							"live_support_menu_click",
							new ActionAnalyticsParams(MapActivity.this, actionItem, config));
					})
				.setProgressVisible(false);

			logBookingEvent(
				"live_support_menu_impression",
				new HashMap<String, String>() {
					{
						// safeSize is used so a missing action list is logged as a count of zero.
						put("num_items_in_list", String.valueOf(ListUtils.safeSize(config.getSupportActionsList())));
					}
				});

		} else {
			view.setFallbackEmailMode(
				true,
				new ClickListener() {
					@Override
					public void onClick(View param) {
						bottomSheetView.setState(BottomSheetBehavior.STATE_COLLAPSED);
						requestShareConfiguration();
					}
				});
		}

		// A new state listener is added on every call, and its close event fires on both collapse
		// and hide.
		bottomSheetView
			.setHideable(true)
			.addStateListener(
				new BottomSheetStateListener() {
					@Override
					public void onStateChanged(@NonNull View view, int state) {
						if ((state == BottomSheetBehavior.STATE_COLLAPSED || state == BottomSheetBehavior.STATE_HIDDEN)) {
							logBookingEvent(
								"live_support_menu_closed",
								new HashMap<String, String>() {
									{
										put("type", "user_close");
									}
								});
						}
					}
				});
	}

	private void handlePassengerConfirm(
		@Nullable List<PlusOneType> passengersSelection,
		@Nullable List<PlusOneType> passengersStartingList) {
		LOGGER.debug("ChangePassengers: confirmation button click");

		// A cached passenger selection, if present, replaces the starting list passed in. Both the
		// before and after counts are then measured against what the rider last confirmed.
		List<PlusOneType> localSelection = passengerCountRepository.getCachedPassengerTypes();
		if (!ListUtils.isEmpty(localSelection)) {
			passengersStartingList = localSelection;
		}

		onChangePassengersConfirm(
			new TripListEvent(
				PlusOneManager.countPassengers(passengersStartingList),
				PlusOneManager.countPassengers(passengersSelection),
				passengersStartingList,
				passengersSelection));

		// The cache is updated only after the event is built from the old cached list; reversing
		// the order would make the starting and new selections equal.
		bookingController.setPassengerTypes(passengersSelection);
		passengerCountRepository.cachePassengerTypes(passengersSelection);
		bottomSheetView.setState(BottomSheetBehavior.STATE_HIDDEN);
	}

	private void showPassengersSheet(@NonNull final ChangePassengersView passengersView,
		@NonNull final PassengersConfig config) {
		// A positive peek height gives a peeking sheet that opens collapsed and only allows
		// hiding. Zero or less gives an expanded sheet that may collapse or hide.
		int peekHeight = passengersView.getPeekHeight();

		if (peekHeight > 0) {
			bottomSheetView.setPeekStyle(
				getResources().getDimensionPixelSize(R.dimen.button_padding),
				getResources().getDimensionPixelSize(R.dimen.passenger_plus_one_type_height),
				R.drawable.bottomsheet_white_fade);
		} else {
			bottomSheetView.resetPeekStyle();
		}

		int[] allowedStates;
		if (peekHeight > 0) {
			allowedStates = new int[] { BottomSheetBehavior.STATE_HIDDEN };
		} else {
			allowedStates = new int[] { BottomSheetBehavior.STATE_HIDDEN, BottomSheetBehavior.STATE_COLLAPSED };
		}

		bottomSheetView
			.setAllowedStates(allowedStates)
			.setDraggable(true)
			.setHideable(true)
			.setFitToContents(false)
			.setOverlayEnabled(true)
			.setContent(
				passengersView,
				null,
				peekHeight,
				false,
				peekHeight > 0 ? BottomSheetBehavior.STATE_HIDDEN : BottomSheetBehavior.STATE_COLLAPSED,
				peekHeight > 0 ? BottomSheetBehavior.STATE_COLLAPSED : BottomSheetBehavior.STATE_EXPANDED,
				false)
			.setDraggable(false)
			.addStateListener(
				new BottomSheetStateListener() {
					@Override
					public void onStateChanged(@NonNull View view, int state) {
						// Any transition into an allowed state, including hiding, counts as
						// confirming the passenger selection.
						if (bottomSheetView.isStateEnabled(state)) {
							handlePassengerConfirm(passengersView.getPassengers(), config.getPlusOneType());
						}
					}
				})
			.show();
	}

	/**
	 * Sets the banner text, icon and text color from resources.
	 */
	public void setBannerText(@StringRes int strRes, int imageRes, @ColorRes int color) {
		setBannerText(getString(strRes), imageRes, color);
	}

	/**
	 * Sets the banner text, icon and text color.
	 */
	public void setBannerText(String text, int imageRes, @ColorRes int color) {
		getPickupDropoffButtonsController().setText(text);
		getPickupDropoffButtonsController().setIconRes(imageRes);
		getPickupDropoffButtonsController().setTextColor(ContextCompat.getColor(this, color));
	}
}
