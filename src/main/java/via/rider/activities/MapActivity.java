package via.rider.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.location.Location;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.annotation.Nullable;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.maps.model.LatLng;
import com.mparticle.MParticle;

import io.reactivex.Observable;
import java.util.Currency;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import via.rider.ViaRiderApplication;
import via.rider.activities.route.viewmodel.RouteViewModel;
import via.rider.access.ScreenName;
import via.rider.components.GenericBottomSheetView;
import via.rider.components.InRideLocationButton;
import via.rider.components.MapWrapperLayout;
import via.rider.components.PermissionDialog;
import via.rider.components.ViaDrawerLayout;
import via.rider.components.ViaDrawerToggle;
import via.rider.components.map.PassengersBubble;
import via.rider.components.support.TripSupportButton;
import via.rider.controllers.InRidePresenter;
import via.rider.controllers.map.MapController;
import via.rider.controllers.PickupDropoffPresenter;
import via.rider.controllers.RideDetailsController;
import via.rider.controllers.RideOptionsController;
import via.rider.controllers.RideStatusController;
import via.rider.controllers.SuggestedProposalPresenter;
import via.rider.controllers.ToolbarController;
import via.rider.controllers.ZendeskSupportActionsController;
import via.rider.controllers.map.RideRouteMap;
import via.rider.controllers.map.WalkingRouteMap;
import via.rider.dialog.AnnouncementDialog3;
import via.rider.dialog.BoardingPassDialog;
import via.rider.dialog.DefaultAnnouncementDialog;
import via.rider.dialog.EtaDelayDialog;
import via.rider.dialog.ManualSelectionDialog;
import via.rider.dialog.PricingInfoDialog;
import via.rider.dialog.PromptDialog;
import via.rider.dialog.PublicTransportDialog;
import via.rider.dialog.RateRideDialog;
import via.rider.dialog.ServiceInactiveDialog;
import via.rider.dialog.SuggestionsDialog;
import via.rider.dialog.WelcomeMessageDialog;
import via.rider.eventbus.event.MapOverlayEvent;
import via.rider.eventbus.event.PanelState;
import via.rider.exception.DoubleProposalException;
import via.rider.frontend.error.AuthError;
import via.rider.frontend.error.TException;
import via.rider.frontend.error.UnsupportedAppVersion;
import via.rider.frontend.geo.LocationType;
import via.rider.frontend.geo.ServicePolygon;
import via.rider.frontend.ride.model.DialogContent;
import via.rider.frontend.ride.model.LabeledLocation;
import via.rider.frontend.model.ride.RideDetails;
import via.rider.frontend.ride.model.RideStatus;
import via.rider.frontend.ride.model.RideSupplier;
import via.rider.frontend.request.AddPaymentMethodRequest;
import via.rider.frontend.request.CreateRideRequest;
import via.rider.frontend.request.UpdateRideRequest;
import via.rider.frontend.response.HeartBeatResponse;
import via.rider.infra.analytics.EventsLogger;
import via.rider.infra.entity.announcement.Announcement;
import via.rider.infra.entity.announcement.AnnouncementButtonAction;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.model.RequestFailureInvestigation;
import via.rider.infra.utils.ActivityUtil;
import via.rider.infra.utils.ConnectivityUtils;
import via.rider.infra.utils.LocaleUtils;
import via.rider.infra.utils.ObjectUtils;
import via.rider.infra.utils.Optional;
import via.rider.listeners.ActivityLifecycleAware;
import via.rider.listeners.DrawerItemSelectedListener;
import via.rider.callbacks.BoundsCallback;
import via.rider.bus.ConfigHolder;
import via.rider.bus.HeartBeatManager;
import via.rider.bus.PlusOneManager;
import via.rider.bus.TimeslotLoader;
import via.rider.model.LocationAnalytics;
import via.rider.model.StopType;
import via.rider.model.TripPointType;
import via.rider.cardedit.WebPaymentsIntentBuilder;
import via.rider.repository.FeatureToggleRepository;
import via.rider.repository.ABTestingRepository;
import via.rider.repository.AppsFlyerEventsRepository;
import via.rider.repository.EmailVerificationRepository;
import via.rider.repository.LastFeedbackRepository;
import via.rider.repository.LastProposalInfoRepository;
import via.rider.repository.PricingBreakdownRepository;
import via.rider.repository.RateRepository;
import via.rider.repository.RecentExpenseCodeRepository;
import via.rider.repository.RideCounterRepository;
import via.rider.repository.RideFeedbackRepository;
import via.rider.repository.RideProposalRepository;
import via.rider.repository.TravelReasonRepository;
import via.rider.repository.UserHelpInfoRepository;
import via.rider.repository.ZoomTrackingRepository;
import via.rider.util.DialogUtils;
import via.rider.util.DoubleClickGuard;
import via.rider.util.EmailIntentBuilder;
import via.rider.util.InboxCounter;
import via.rider.util.LocationReporting;
import via.rider.util.ProfilePaymentUtils;
import via.rider.util.address.resolver.AddressFormatter;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.location.Address;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.view.Display;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;
import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.app.TaskStackBuilder;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.transition.AutoTransition;
import androidx.transition.Transition;
import androidx.transition.TransitionListenerAdapter;
import androidx.transition.TransitionManager;
import androidx.transition.TransitionSet;
import com.forter.mobile.fortersdk.models.TrackType;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.maps.android.PolyUtil;
import com.google.maps.android.SphericalUtil;
import com.leanplum.Leanplum;
import dc.micro_transit.R;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Objects;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import via.rider.AppConstants;
import via.rider.RemoteConfigDefaults;
import via.rider.activities.ho.data.WalkingRoutesHolder;
import via.rider.activities.home.flow.FlowStateHolder;
import via.rider.activities.multileg.MultilegRouteActivity;
import via.rider.analytics.events.LiveSupportCallPopupConfirmEvent;
import via.rider.analytics.events.MapActivityBrowseEvent;
import via.rider.analytics.events.ProposalReceivedEvent;
import via.rider.analytics.signup.LogoutSuccessEvent;
import via.rider.bus.AppConfig;
import via.rider.bus.AppPreferences;
import via.rider.bus.DurationTracker;
import via.rider.bus.AppConfig.FrameworksConfig;
import via.rider.bus.AppConfig.KioskConfig;
import via.rider.bus.PaymentMethodFilter;
import via.rider.bus.RideCostHolder;
import via.rider.bus.RideFlags;
import via.rider.bus.ShareConfigFetcher;
import via.rider.components.ClickListener;
import via.rider.components.CustomButton;
import via.rider.components.ToolbarView;
import via.rider.components.ViaDialog;
import via.rider.components.map.AcceptedProposalView;
import via.rider.components.map.DropoffSuggestionsView;
import via.rider.components.map.ExpenseCodeMandatoryView;
import via.rider.components.map.InRideView;
import via.rider.components.map.MarkerView;
import via.rider.components.map.PickupDropoffAddressView;
import via.rider.components.map.SuggestedProposalView;
import via.rider.components.map.SupportActionsView;
import via.rider.components.passenger.ChangePassengersView;
import via.rider.components.route.RouteModel;
import via.rider.components.timepicker.timeslots.RideSchedule;
import via.rider.config.MarkerIconType;
import via.rider.controllers.AcceptedProposalController;
import via.rider.controllers.BookingController;
import via.rider.controllers.DropoffSuggestionsController;
import via.rider.controllers.ExpenseCodeController;
import via.rider.controllers.ExpenseCodeMandatoryController;
import via.rider.controllers.FlowController;
import via.rider.controllers.PickupDropoffPresenter.DropoffState;
import via.rider.controllers.PickupDropoffPresenter.PickupState;
import via.rider.controllers.ProposalButtonsController;
import via.rider.controllers.ResizableViewController;
import via.rider.dialog.AnnouncementDialog;
import via.rider.dialog.AnnouncementDialog2;
import via.rider.dialog.BaseSelectionDialog;
import via.rider.dialog.BoardRideAnnouncementDialog;
import via.rider.dialog.CallConfirmDialog;
import via.rider.dialog.PreScheduleConfirmationDialog;
import via.rider.dialog.QrScanPermissionsDialog;
import via.rider.dialog.TripTypeListDialog;
import via.rider.dialog.VoucherDialog;
import via.rider.eventbus.event.AcceptProposalEvent;
import via.rider.eventbus.event.AcceptedProposalErrorEvent;
import via.rider.eventbus.event.AcceptedProposalResponseEvent;
import via.rider.eventbus.event.AcceptedProposalShownEvent;
import via.rider.eventbus.event.AcceptedProposalViewVisibilityEvent;
import via.rider.eventbus.event.ActiveStateEvent;
import via.rider.eventbus.event.AddressChangedEvent;
import via.rider.eventbus.event.AllCameraMoveListenersCalledEvent;
import via.rider.eventbus.event.ApiErrorEvent;
import via.rider.eventbus.event.AskDriverToCallEvent;
import via.rider.eventbus.event.AutocompleteZoomModeCancelEvent;
import via.rider.eventbus.event.BookingDetailsEvent;
import via.rider.eventbus.event.BuyViaPassEvent;
import via.rider.eventbus.event.CameraAnimationEvent;
import via.rider.eventbus.event.CancelEvent;
import via.rider.eventbus.event.CancelProposalEvent;
import via.rider.eventbus.event.ChangeMapPaddingsInRideEvent;
import via.rider.eventbus.event.ChangePlusOneTypeEvent;
import via.rider.eventbus.event.ClearEvent;
import via.rider.eventbus.event.ExpandSchedulerEvent;
import via.rider.eventbus.event.CollapseProfilePaymentHideEvent;
import via.rider.eventbus.event.ConfirmProposalClickEvent;
import via.rider.eventbus.event.ControllerHolder;
import via.rider.eventbus.event.DelayEvent;
import via.rider.eventbus.event.DismissEvent;
import via.rider.eventbus.event.DropoffMarkerEvent;
import via.rider.eventbus.event.DurationEvent;
import via.rider.eventbus.event.EmailVerifiedEvent;
import via.rider.eventbus.event.EmptyMarkerEvent;
import via.rider.eventbus.event.EventMarker;
import via.rider.eventbus.event.GetMaskedPhoneNumberEvent;
import via.rider.eventbus.event.GetTippingInfoEvent;
import via.rider.eventbus.event.GpsFixEvent;
import via.rider.eventbus.event.GpsLostEvent;
import via.rider.eventbus.event.HideDropoffSuggestionsEvent;
import via.rider.eventbus.event.InboxCountChangeEvent;
import via.rider.eventbus.event.IndexEvent;
import via.rider.eventbus.event.ItemListEvent;
import via.rider.eventbus.event.LoadEvent;
import via.rider.eventbus.event.LogoutEvent;
import via.rider.eventbus.event.MarkersStateEvent;
import via.rider.eventbus.event.MenuClosedEvent;
import via.rider.eventbus.event.MenuOpenedEvent;
import via.rider.eventbus.event.OpenSchedulerEvent;
import via.rider.eventbus.event.OpenStreetViewEvent;
import via.rider.eventbus.event.PanRangeEvent;
import via.rider.eventbus.event.PassengerCountUpdateEvent;
import via.rider.eventbus.event.PingEvent;
import via.rider.eventbus.event.ProposalExpiredEvent;
import via.rider.eventbus.event.RecurringRidesBookedEvent;
import via.rider.eventbus.event.RefreshEmailVerificationEvent;
import via.rider.eventbus.event.ResetEvent;
import via.rider.eventbus.event.RideStage;
import via.rider.eventbus.event.RouteEvent;
import via.rider.eventbus.event.SearchEvent;
import via.rider.eventbus.event.SelectEvent;
import via.rider.eventbus.event.ShareEvent;
import via.rider.eventbus.event.ShowMenuInToolbarEvent;
import via.rider.eventbus.event.ShowWalkingRouteEvent;
import via.rider.eventbus.event.StartSearchEvent;
import via.rider.eventbus.event.SuggestedAddressEvent;
import via.rider.eventbus.event.Suggestion2;
import via.rider.eventbus.event.SuggestionEvent;
import via.rider.eventbus.event.TagEvent;
import via.rider.eventbus.event.TextEvent;
import via.rider.eventbus.event.TimeSlotEvent;
import via.rider.eventbus.event.TripListEvent;
import via.rider.eventbus.event.TripSupportRequestedEvent;
import via.rider.eventbus.event.UpdateMapPaddingsEvent;
import via.rider.eventbus.event.UserInactivityDialogHiddenEvent;
import via.rider.eventbus.event.VisibilityFlag;
import via.rider.eventbus.event.VoucherCodeErrorEvent;
import via.rider.eventbus.event.WaitForRideInitialZoomEvent;
import via.rider.eventbus.event.ZoomRangeEvent;
import via.rider.fragments.MapFragment;
import via.rider.fragments.NavigationDrawerFragment;
import via.rider.fragments.ProposalFragment;
import via.rider.frontend.account.PlusOneType;
import via.rider.frontend.account.WavSettings;
import via.rider.frontend.account.menu.MenuItem;
import via.rider.frontend.entity.action.PaymentAction;
import via.rider.frontend.entity.auth.Credentials;
import via.rider.frontend.model.auth.Credentials2;
import via.rider.frontend.model.client.ClientDetails;
import via.rider.frontend.entity.route.RouteRequest;
import via.rider.frontend.model.geocode.Geometry;
import via.rider.model.ServiceArea;
import via.rider.frontend.model.persona.Persona;
import via.rider.frontend.model.persona.Personas;
import via.rider.frontend.entity.request.ManualSelectionParams;
import via.rider.frontend.ride.model.DoEtaText;
import via.rider.frontend.ride.model.OptionsPrompt;
import via.rider.frontend.entity.ride.Proposal;
import via.rider.frontend.entity.ride.RideType;
import via.rider.frontend.account.ProfileForm;
import via.rider.frontend.entity.support.SupportConfig;
import via.rider.frontend.model.support.action.SupportAction;
import via.rider.frontend.model.support.common.enums.SupportActionId;
import via.rider.frontend.entity.verification.VerificationState;
import via.rider.frontend.error.AirportServiceInactive;
import via.rider.frontend.error.CantProposalSmallVanWithCommuterBenefitsError;
import via.rider.frontend.error.CreditCardInvalid;
import via.rider.frontend.error.DoubleBookingError;
import via.rider.frontend.error.EmailVerificationError;
import via.rider.frontend.error.NoAlternativeCreditCardError;
import via.rider.frontend.error.NoSuchRide;
import via.rider.frontend.error.OriginDestinationInDifferentAirports;
import via.rider.frontend.error.OriginDestinationInSameAirport;
import via.rider.frontend.error.OriginInvalid;
import via.rider.frontend.error.PaymentError;
import via.rider.frontend.error.PreScheduleProposalFailed;
import via.rider.frontend.error.PrescheduledRideError;
import via.rider.frontend.error.PrescheduledRideOverbookingError;
import via.rider.frontend.error.PrescheduledRideTimeslotError;
import via.rider.frontend.error.ProposalAcceptanceRefused;
import via.rider.frontend.error.RideRequestRefused;
import via.rider.frontend.error.RideStatusError;
import via.rider.frontend.error.ServiceInactiveError;
import via.rider.frontend.error.SubscriptionRequiredError;
import via.rider.frontend.error.VoucherCodeError;
import via.rider.frontend.geo.City;
import via.rider.frontend.geo.LatLng2;
import via.rider.frontend.geo.PlaceLocation;
import via.rider.frontend.geo.PlaceSuggestion;
import via.rider.frontend.model.billing.PaymentNonce;
import via.rider.frontend.model.proposal.timeslot.PrescheduledSeriesRide;
import via.rider.frontend.model.proposal.timeslot.PrescheduledSeriesSummary;
import via.rider.frontend.model.proposal.timeslot.PrescheduledTimeslot;
import via.rider.frontend.model.proposal.timeslot.RecurringSeriesRideRequest;
import via.rider.frontend.model.proposal.timeslot.RecurringSeriesType;
import via.rider.frontend.request.AcceptProposalRequest;
import via.rider.frontend.request.AskDriverToCallRequest;
import via.rider.frontend.request.BoardRideRequest;
import via.rider.frontend.request.BookPrescheduledRecurringRideRequest;
import via.rider.frontend.request.BookPrescheduledRideRequest;
import via.rider.frontend.request.CancelRideByIdRequest;
import via.rider.frontend.request.EnjoyTheRideStringsRequest;
import via.rider.frontend.request.GetFeedbackParamsRequest;
import via.rider.frontend.request.GetMaskedPhoneRequest;
import via.rider.frontend.request.GetPoiRequest;
import via.rider.frontend.request.GetProfileRequest;
import via.rider.frontend.request.GetTippingInfoRequest;
import via.rider.frontend.request.ManualSelectionRequest;
import via.rider.frontend.request.PassengerCountChangeEstimateRequest;
import via.rider.frontend.request.PassengerCountChangeUpdateRequest;
import via.rider.frontend.request.PaymentMethodsRequest;
import via.rider.frontend.request.PersonalMeterInfoRequest;
import via.rider.frontend.request.PricingPopupRequest;
import via.rider.frontend.request.ProposalRequest;
import via.rider.frontend.request.ResendVerificationEmailRequest;
import via.rider.frontend.request.RideFeedbackDetailsRequest;
import via.rider.frontend.request.ShareConfigRequest;
import via.rider.frontend.request.SupportActionsRequest;
import via.rider.frontend.request.RideFeedbackRequest;
import via.rider.frontend.request.TipRequest;
import via.rider.frontend.request.TravelReasonDetailsRequest;
import via.rider.frontend.request.ValidatePrescheduledRecurringSeriesRideRequest;
import via.rider.frontend.request.body.TippingInfoRequestBody;
import via.rider.frontend.request.geocode.GeocodeRequest;
import via.rider.frontend.request2.DefaultCityRequest;
import via.rider.frontend.request2.PoiTypesRequest;
import via.rider.frontend.response.AcceptProposalResponse;
import via.rider.frontend.response.AccountResponse;
import via.rider.frontend.response.AddRideFeedbackResponse;
import via.rider.frontend.response.CancelFeeResponse;
import via.rider.frontend.response.CancellationFeedbackResponse;
import via.rider.frontend.response.DriverCallResponse;
import via.rider.frontend.response.EnjoyTheRideStringsResponse;
import via.rider.frontend.response.FeedbackParamsResponse;
import via.rider.frontend.response.FeedbackResponse;
import via.rider.frontend.response.GeocodeResponse;
import via.rider.frontend.response.ManualSelectionWhitelistsResponse;
import via.rider.frontend.response.MaskedPhoneResponse;
import via.rider.frontend.response.OnBoardingResponse;
import via.rider.frontend.response.PassengersConfig;
import via.rider.frontend.response.PaymentMethodResult;
import via.rider.frontend.response.PersonalMeterInfoResponse;
import via.rider.frontend.response.PopupResponse;
import via.rider.frontend.response.PreScheduleRideResponse;
import via.rider.frontend.response.PrescheduledConfirmationResponse;
import via.rider.frontend.response.PricingResponse;
import via.rider.frontend.response.RideProposalResponse;
import via.rider.frontend.response.ServiceAreaData;
import via.rider.frontend.response.SupportActionsData;
import via.rider.frontend.response.TippingInfoResponse;
import via.rider.frontend.ride.model.BookingMode;
import via.rider.frontend.ride.model.DropoffInfo;
import via.rider.frontend.ride.model.PassengerCountConfig;
import via.rider.frontend.ride.model.ReservationType;
import via.rider.frontend.ride.model.RideInfo;
import via.rider.frontend.ride.model.RideProposal;
import via.rider.frontend.ride.model.RideProposal2;
import via.rider.frontend.ride.model.RideRequest;
import via.rider.frontend.ride.model.RideStatusInfo;
import via.rider.frontend.ride.model.TravelReason;
import via.rider.infra.analytics.RiderAnalytics;
import via.rider.infra.entity.announcement.AnnouncementButton;
import via.rider.infra.exception.ExceptionHandlerWrapper;
import via.rider.infra.frontend.BaseRequest;
import via.rider.infra.frontend.RetryPolicy;
import via.rider.infra.interfaces.ActionCallback;
import via.rider.infra.repository.BaseRepository;
import via.rider.infra.utils.KeyboardUtils;
import via.rider.infra.utils.ListUtils;
import via.rider.interfaces.CameraListener;
import via.rider.listeners.LocationResultCallback;
import via.rider.listeners.LocationFallbackListener;
import via.rider.listeners.AddressCallback;
import via.rider.listeners.AddressResultCallback;
import via.rider.listeners.AddressViewContract;
import via.rider.listeners.AnimationFinishedCallback;
import via.rider.listeners.ApiClientCallback;
import via.rider.listeners.BottomSheetStateListener;
import via.rider.listeners.MapCameraListener;
import via.rider.listeners.NoLocationListener;
import via.rider.model.AddressModel;
import via.rider.model.AddressSet;
import via.rider.model.AddressType;
import via.rider.model.BatteryEfficiencyMode;
import via.rider.model.BookingInfo;
import via.rider.model.CarLocationKind;
import via.rider.model.ExpenseCode;
import via.rider.model.Favorite;
import via.rider.model.HistoryAddress;
import via.rider.model.LocationWithZoom;
import via.rider.model.MapCameraZoom;
import via.rider.model.MapPinType;
import via.rider.model.MenuItemType;
import via.rider.model.PinType;
import via.rider.model.ProposalDeeplink;
import via.rider.model.ProposalInfo;
import via.rider.model.RecentExpenseCode;
import via.rider.model.RideFeedbackParcel;
import via.rider.model.RideState;
import via.rider.model.Suggestion;
import via.rider.model.SuggestionSource;
import via.rider.model.SuggestionType;
import via.rider.model.TimestampedState;
import via.rider.model.UserHelpInfo;
import via.rider.model.ZoomModeEvent;
import via.rider.model.ZoomType;
import via.rider.model.payments.NonceCreationException;
import via.rider.model.payments.PaymentRequestInfo;
import via.rider.radar.RadarManager;
import via.rider.repository.AccountResponseRepository;
import via.rider.repository.AddressHistoryRepository;
import via.rider.repository.ExpenseCodesRepository;
import via.rider.repository.FavoritesAddressRepository;
import via.rider.repository.PoiRepository;
import via.rider.repository.SearchedAddressRepository;
import via.rider.repository.SeasonalConfigRepository;
import via.rider.repository.entities.PoiEntity;
import via.rider.transit.events.TransportShowRouteClickEvent;
import via.rider.transit.itinerary.time.ItineraryTime;
import via.rider.util.AnalyticsTracker;
import via.rider.util.AnnouncementHandler;
import via.rider.util.BackgroundExecutor;
import via.rider.util.DateTimeUtils;
import via.rider.util.DeepLinkRouter;
import via.rider.util.DeviceBatteryUtils;
import via.rider.util.DeviceInfoProvider;
import via.rider.util.GeoUtils;
import via.rider.util.KioskTimeoutManager;
import via.rider.util.MParticleIdentity;
import via.rider.util.MessageUtils;
import via.rider.util.PermissionHelper;
import via.rider.util.PhotoIntentUtils;
import via.rider.util.PoiUtils;
import via.rider.util.RideLogger;
import via.rider.util.ScheduledTaskHelper;
import via.rider.util.SessionLogoutUtils;
import via.rider.util.SessionTimer;
import via.rider.util.SupportJsonBuilder;
import via.rider.util.UiStateManager;
import via.rider.util.WavToggle;
import via.rider.util.address.AddressRequestParams;
import via.rider.util.address.resolver.AddressResolveRequest;
import via.rider.util.address.resolver.AddressResolver;
import via.rider.util.address.resolver.ResolverOptions;
import via.rider.infra.InfraConsts;

/**
 * Top level activity class which manages user flow throughout application:
 * booking ride, canceling booked ride, boarding status, feedback dialog
 * <p>
 * Map screen that drives booking, proposal, accepted-proposal and in-ride states. Event-bus
 * handlers here run on the main thread because each one is annotated with ThreadMode.MAIN.
 * <p>
 * Main booking screen: holds pickup/dropoff state, proposal and prescheduling requests, deeplink
 * handling and the ride-status reaction to heartbeat responses.
 * <p>
 * It drives pickup/dropoff address selection and booking. It sends accept-proposal,
 * prescheduled and recurring booking requests, and each error listener restores the map and
 * booking UI its own way.
 */
public class MapActivity extends AddressSearchActivity implements DrawerItemSelectedListener, BoundsCallback, ActivityLifecycleAware,
        DropoffSuggestionsController.Listener, MapCameraListener {

    /**
     * Converts every API error into a user-facing outcome: auth errors go to the shared auth
     * handler, anything else shows an error dialog.
     */
    private class AuthErrorListener implements ErrorListener {
        @Override
        public void onErrorResponse(final APIError error) {
            // Rethrowing lets the typed catch clauses below pick the most specific handler;
            // AuthError must stay before APIError or it would fall into the generic dialog branch.
            try {
                throw error;
            } catch (AuthError authError) {
                AuthErrorHandler.handleAuthError(MapActivity.this, authError);
            } catch (APIError apiError) {
                showErrorDialog(apiError,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Dismissing the error dialog resets the click state of an open
                                // suggestions dialog so it can be tapped again after the failed
                                // request.
                                if (alertDialog2 != null && alertDialog2.isShowing()) {
                                    alertDialog2.resetClickState();
                                }
                            }
                        });
            }
        }
    }

    /**
     * Handles heartbeat failures. Both map managers are told first, whatever the error type, and
     * only then is the error classified.
     */
    private class HeartBeatErrorListener implements ErrorListener {
        @Override
        public void onErrorResponse(final APIError error) {
            // Either manager may be absent depending on the current screen state, so each one is
            // null-checked on its own.
            if (inRideController != null) {
                inRideController.onFailure3(error);
            }

            if (getGoogleMapController() != null) {
                getGoogleMapController().showMarkerError(error);
            }

            // The catch order runs from most to least specific; only an auth error stops the
            // heartbeat, and the other types are only logged, so polling goes on.
            try {
                throw error;
            } catch (AuthError authError) {
                // The heartbeat is stopped before auth handling so no further requests go out with
                // credentials that were rejected.
                stopHeartBeat();
                AuthErrorHandler.handleAuthError(MapActivity.this, authError);
            } catch (UnsupportedAppVersion unsupportedAppVersion) {
                LOGGER.error("MapActivity.OnHeartBeatError UnsupportedAppVersion: " + unsupportedAppVersion.getMessage());
            } catch (TException tException) {
                LOGGER.error("MapActivity.OnHeartBeatError TException: " + tException.getMessage());
            } catch (APIError apiError) {
                LOGGER.error("MapActivity.OnHeartBeatError APIError: " + apiError.getClass().toString() + ": " + apiError.getMessage());
            }
        }
    }

    /**
     * The heartbeat response is processed before its ride status is forwarded, so listeners see
     * state that is already updated.
     */
    private class HeartbeatResponseListener implements ResponseListener<HeartBeatResponse> {
        @Override
        public void onResponse(HeartBeatResponse response) {
            processHeartBeatResponse2(response);
            MapActivity activity = MapActivity.this;
            // The rideStatusChanged flag is passed as it stands when the response arrives.
            activity.forwardRideStatusToListeners(response, activity.rideStatusChanged);
        }
    }

    protected static final ViaLogger LOGGER = ViaLogger.getLogger(MapActivity.class);
    /**
     * Volatile so that a write on one thread is seen by reads on other threads without extra
     * locking.
     */
    public static volatile boolean sDebugMode = false;
    protected ToolbarController rideController;
    private AnimationDrawable loaderAnimation;
    protected SuggestedProposalPresenter proposalController;
    @Nullable
    protected ProposalFragment proposalFragment;
    Handler handler;
    /** The feature toggles, read by the address validation listener. */
    FeatureToggleRepository riderConfiguration;
    protected RideStatusController rideStatusController;
    protected View contentView;
    protected PickupDropoffPresenter pickupDropoffController;
    protected TextView statusText;
    protected InRidePresenter inRideController;
    protected PricingBreakdownRepository pricingBreakdownRepository;
    protected InRideLocationButton inRideLocationButton;
    protected BookingController bookingController;
    protected ABTestingRepository abTestingRepository;
    protected View overlayView;
    protected RideDetailsController rideDetailsController;
    protected RideProposalRepository rideProposalRepository;
    private TextView dropoffEtaText;
    private RideOptionsController rideOptionsController;
    private RideRouteMap rideRouteMap;
    private RideCounterRepository rideCounterRepository;
    protected PassengersBubble passengersBubble;
    private ZoomTrackingRepository zoomTrackingRepository;
    RateRideDialog alertDialog;
    private EmailVerificationRepository emailVerificationRepository;
    protected Integer etaMinutes;
    private AppsFlyerEventsRepository appsFlyerEventsRepository;
    protected String selectedAddressId;
    private RateRepository rateRepository;
    protected boolean feedbackSubmitted;
    private PermissionDialog currentDialog;
    private LastFeedbackRepository lastFeedbackRepository;
    RideFeedbackRepository rideFeedbackRepository;
    protected PermissionDialog errorDialog;
    List<LabeledLocation> nearbyVehicles;
    private RecentExpenseCodeRepository recentExpenseCodeRepository;
    protected PermissionDialog noShowDialog;
    private LastProposalInfoRepository lastProposalInfoRepository;
    protected PermissionDialog cancelRideDialog;
    private PlusOneManager passengerCountRepository;
    protected ManualSelectionDialog manualSelectionDialog;
    private PromptDialog confirmationDialog;
    TravelReasonRepository travelReasonRepository;
    private ServiceInactiveDialog serviceInactiveDialog;
    private EtaDelayDialog etaDelayDialog;
    protected List<View> overlayViews;
    private SuggestionsDialog alertDialog2;
    private RelativeLayout acceptedRideIssueLayout;
    private PermissionDialog activeDialog;
    private ImageView acceptedRideIssueIcon;
    /** The coordinates of the origin */
    @Nullable
    protected LatLng originLatLng;
    private PermissionDialog pickupDialog;
    private View rideIssueView;
    /**
     * latlng address of dropoff
     */
    @Nullable
    protected LatLng dropoffLatLng;
    private GenericBottomSheetView bottomSheetView;
    /**
     * The textual display representing the origin of the rider
     */
    protected String originAddress;
    private PricingInfoDialog pricingDialog;
    private TripSupportButton tripSupportButton;
    protected String originAddressLine2;
    protected String originForProposal;
    /**
     * The textual display representing the destination of the rider
     */
    protected String destinationAddress;
    private ImageView loaderImage;
    protected String destinationAddress2;
    protected String destinationForProposal;
    private CreateRideRequest createRideRequest;
    protected String currentAddress;
    UpdateRideRequest updateRideRequest;
    private String pendingDeeplinkId;
    protected Long proposalId;
    double distanceToPickup;
    private boolean isHeartbeatPaused;
    private boolean awaitingResult;
    protected LatLng lastPickupLatLng;
    private String bookingCostHeader;
    private BoardingPassDialog boardingPassDialog;
    /** The coordinates of the destination */
    protected LatLng destinationLatLng;
    private String bookingEtaHeader;
    private DefaultAnnouncementDialog defaultAnnouncementDialog;
    private String bookingPickupHeader;
    private String lastRequestId;
    private String dropoffPlaceName;
    protected Integer originPolygonId;
    private String feedbackResponseText;
    protected Integer destinationPolygonId;
    protected RideDetails currentRideDetails;
    /**
     * Selected pickup polygon zone.
     */
    protected ServicePolygon pickUpPolygonZone;
    protected ServicePolygon dropoffPolygonZone;
    private RouteViewModel bookingSummary;
    private ZendeskSupportActionsController zendeskSupportActionsController;
    protected ViaDrawerLayout drawerLayout;
    private LocationCallback locationCallback;
    protected ViaDrawerToggle drawerToggle;
    private PublicTransportDialog publicTransportDialog;
    private LatLng lastWalkingOrigin;
    private LatLng lastWalkingDestination;
    private long lastHeartbeatTime;
    private boolean wasCenteredOnStartLocation;
    private DoubleClickGuard doubleClickGuard = new DoubleClickGuard();
    /**
     * The three pending slots hold at most one item each and are emptied once shown, so each
     * message appears only once.
     */
    private Optional<Announcement> pendingAnnouncement = Optional.empty();
    private Optional<String> pendingMessage = Optional.empty();
    private Optional<String> pendingRideMessage = Optional.empty();
    private boolean announcementShown = false;
    protected boolean isResumed = false;
    /**
     * True from sending a recurring booking until its response or error arrives.
     */
    protected boolean isDeeplinkPending = false;
    private boolean deepLinkHandled = false;
    protected boolean isCheckingDirections = false;
    public boolean isFirstResume = true;
    /**
     * Which trip point the next chosen address applies to. It starts at PICKUP.
     */
    private TripPointType addressType = TripPointType.PICKUP;
    private boolean addressPanelShown = false;
    protected boolean hasPickupAddress = true;
    protected boolean dropoffAddressAdded = true;
    private String cancelReason = "Other";
    private String originFavoriteLabel = "N/A";
    private String destinationFavoriteLabel = "N/A";
    protected LocationType lastSelectedType = null;
    /**
     * Set while an accept or booking request is in flight, and cleared on every response or error
     * path.
     */
    protected boolean acceptingProposal = false;
    private boolean autoRefresh = true;
    private boolean dropoffSelected = false;
    /**
     * Volatile because it is read inside the credentials callback passed to the heartbeat manager,
     * which may run on another thread.
     */
    private volatile boolean heartBeatRunning = false;
    protected boolean bookingInProgress = false;
    protected boolean heartbeatSuspended = false;
    /**
     * Heartbeat interval in milliseconds; 30000 is 30 seconds.
     */
    protected int heartbeatIntervalMs = 30000;
    protected boolean bookingRequested = false;
    private boolean autocompleteZoomSuppressed = false;
    private boolean isCameraAutoFollow = true;
    protected boolean canShowExpiredPopup = false;
    private boolean walkingPathUpdated = false;
    private boolean hasAppliedDeeplink = false;
    protected LocationAnalytics locationAnalytics = new LocationAnalytics();
    private SuggestionSource suggestionSource = SuggestionSource.NONE;
    private AddressSet pendingSelection;
    protected int retryCount = 0;
    protected boolean isPickupChanged = false;
    //is dropoff screen shown
    protected boolean dropoffInfoShown = false;
    protected boolean bookingFlowStarted = false;
    protected boolean bookingFlowActive = false;
    private long lastProposalTimestamp = 0L;
    boolean isMapLoaded = false;
    public boolean heartbeatEnabled = false;
    private boolean rideStatusChanged = false;
    private RideStatus rideStatus = null;
    protected boolean isProposalShown = false;
    protected boolean isRideShown = false;
    private boolean pendingMapRefresh = false;
    private int prescheduledRidesCount = 0;
    private boolean isBottomSheetExpanded = false;
    private boolean isInfoWindowShown = false;
    private PanelState bottomSheetState = PanelState.COLLAPSE;
    /**
     * Always resolves to the code of the US dollar, whatever the device locale is.
     */
    String currencyCode = Currency.getInstance(Locale.US).getCurrencyCode();
    private boolean tripSupportShown = false;
    private Runnable heartbeatRunnable = new HeartBeatRunnable(this);
    /**
     * Performs single one-time Heartbeat request
     */
    private Runnable singleHeartbeatRunnable = new Runnable() {
        @Override
        public void run() {
            LOGGER.debug("mSingleHeartbeat.run()");
            if (!isFinishing()) {
                sendHeartbeat();
                LOGGER.debug("Single Heartbeat");
            }
        }
    };
    private boolean isWalkingPathVisible = false;
    /**
     * Redraws the walking path to pickup on each location update, but only while a walking path
     * exists and the ride is ACCEPTED; at any other stage an update only logs.
     */
    private WalkingRouteMap.LocationUpdateListener pickupWalkingUpdateListener = new WalkingRouteMap.LocationUpdateListener() {
        @Override
        public void onLocationUpdated(Location location) {
            LOGGER.debug("Walking path update: new loc = " + location);
            if (getGoogleMapController().getTripController() != null && RideStatus.ACCEPTED.equals(HeartBeatManager.getInstance().getCurrentRideStatus())) {
                // Set before the request so other code can tell that a walking path refresh has
                // been triggered.
                walkingPathUpdated = true;
                LOGGER.debug("Walking path update: call update");
                MapActivity activity = MapActivity.this;
                activity.updateWalkingPathToPickup(activity.pickupLatLng, GeoUtils.toLatLng(location),
                        new RequestFailureInvestigation(getClass(),
                                "mPickupWalkingMapUpdateController::updateWalkingPathToPickup"));
            }
        }
    };
    /**
     * Resolves a stop type to the address the pickup and dropoff controller currently shows; any
     * type other than PICKUP or DROPOFF yields null.
     */
    private AddressFormatter addressResolver2 = new AddressFormatter() {
        @Override
        public String format(StopType type) {
            switch (type) {
                case PICKUP:
                    return getPickupDropoffAddressController().getPickupAddress();
                case DROPOFF:
                    return getPickupDropoffAddressController().getDropoffAddress();
                default:
                    return null;
            }
        }
    };
    private WalkingRouteMap.PathUpdater.Callback walkingPathCallback = this::initMapFragment;
    private TimeslotLoader locationHelper = new TimeslotLoader();

    /**
     * Handles a tap on the payment or profile control. No connection shows the connection dialog,
     * several personas open the selector for the current screen, and otherwise account data is
     * fetched unless a proposal is still loading.
     */
    private View.OnClickListener primaryClickListener = view -> {
        if (!ConnectivityUtils.isConnected(this)) {
            DialogUtils.showConnectionDialog(this);
        } else if (rideController.hasMultiplePersonas()) {
            // Starts as SetPickup; the checks below override it in priority order: address entry,
            // then accepted proposal, then in ride, then proposal.
            ScreenName screen = ScreenName.SetPickup;
            if (getPickupDropoffAddressController().isActive()) {
                screen = getPickupDropoffAddressController().isDropoffSelected() ? ScreenName.SetDropoff : ScreenName.SetPickup;
            } else if (getAcceptedProposalController().isActive()) {
                screen = ScreenName.WaitForRide;
            } else if (inRideController.isShown()) {
                screen = ScreenName.InRide;
            } else if (proposalController.isActive()) {
                screen = ScreenName.Proposal;
            }

            ProfilePaymentUtils.openAddPaymentMethodScreen(this, screen, false, progressLayout);

        } else if (!proposalController.isLoading()) {
            fetchProfilePaymentAccountData();
        }
    };

    /**
     * Same connectivity and persona checks as the listener above, but with several personas the
     * personas are fetched rather than a selector being opened.
     */
    private View.OnClickListener connectionClickListener = view -> {
        if (!ConnectivityUtils.isConnected(this)) {
            DialogUtils.showConnectionDialog(this);
        } else if (rideController.hasMultiplePersonas()) {
            switchToAlternatePersona();
        } else if (!proposalController.isLoading()) {
            fetchProfilePaymentAccountData();
        }
    };

    /**
     * A map touch moves the booking flow forward only when pickup or dropoff may still be set. A
     * cancelled gesture passes false so the step is not advanced.
     */
    private MapWrapperLayout.OnMapTouchListener mapTouchListener = cancelled -> {
        if (canSetPickupDropoff()) {
            // Set first so the autocomplete camera zoom does not override the position the user
            // just dragged to.
            autocompleteZoomSuppressed = true;
            navigateToStep(!cancelled);
            refreshMapIfReady();
        }
    };

    /**
     * A tap on the left half of the info window moves the booking flow a step forward, on the
     * right half a step back.
     */
    private MapWrapperLayout.InfoWindowTouchListener infoWindowTouchListener = this::navigateToStep;

    /**
     * Sends one heartbeat unless heartbeats are suspended. Any scheduled heartbeat is cancelled
     * first so two requests are not in flight at once.
     */
    final void sendHeartbeat() {
        if (!heartbeatSuspended) {
            cancelScheduledHeartbeat();

            withAuthCredentials(credentials -> {
                // The last location is sent only when location reporting is enabled; otherwise
                // null is passed.
                HeartBeatManager.getInstance().sendHeartBeat(MapActivity.this, (Credentials) credentials, heartBeatRunning, getCityId(),
                        LocationReporting.getInstance().isEnabled() ? lastLocation : null,
                        proposalId, false, new RequestFailureInvestigation(MapActivity.class, "sendHeartBeat"),
                        new HeartbeatResponseListener(),
                        new HeartBeatErrorListener());

                // Cleared after the first send, so only the first request after it is set carries
                // heartBeatRunning as true.
                heartBeatRunning = false;
            });
        }
    }

    /**
     * Resumes the map only when pickup or dropoff can be set and the booking controller exists.
     */
    private void refreshMapIfReady() {
        if (canSetPickupDropoff() && this.bookingController != null) {
            refreshMapLayout();
        }
    }

    /**
     * Puts the screen into the waiting-for-proposals state. The booking state and map are reset
     * first, and proposal loading starts only after that.
     */
    private void setWaitingForProposalsState() {
        resetPickupDropoffState();
        // The supplier is reset to VIA on each new proposal request, and listeners are told before
        // the proposal controller is reset.
        rideSupplier = RideSupplier.VIA;
        applyRideSupplierMarkers(rideSupplier, null);
        proposalController.reset();
        enableViewsAfterPickupDropoffSet();
        mapController.reset();
        getGoogleMapController().setPadding(0);
        getPickupDropoffAddressController().hideAddressTypeSelector();
        mapController.clearRoute();
        clearProposalMarkers();
        getPickupDropoffAddressController().setAddressEditable(false);
        if (getGoogleMapController().getPickupMarker() != null) {
            getGoogleMapController().getPickupMarker().setVisible(true);
        }

        // Marks booking as in progress before proposals are requested; the device location layer
        // is turned off while waiting.
        bookingInProgress = true;
        enableMyLocation(false);
        bookingController.clearMarkers();
        rideDetailsController.hide();

        proposalController.setSelectedOriginLocation(originLatLng);
        proposalController.setSelectedDestinationLocation(destinationLatLng);
        String lastOrigin = (lastProposalInfoRepository.getLastProposalInfo() != null) ? lastProposalInfoRepository.getLastProposalInfo().getOriginLabel() : null;
        String lastDestination = (lastProposalInfoRepository.getLastProposalInfo() != null) ? lastProposalInfoRepository.getLastProposalInfo().getDestinationLabel() : null;
        LOGGER.debug("ADDRESS_ISSUES, lastOrigin = " + lastOrigin + ", origin = " + originForProposal + ", lastDestination = " + lastDestination + ", destination = " + destinationForProposal);
        // An empty origin or destination text falls back to the last stored proposal info, which
        // itself may be null, so both fields can still end up null.
        originForProposal = !TextUtils.isEmpty(originForProposal) ? originForProposal : lastOrigin;
        destinationForProposal = !TextUtils.isEmpty(destinationForProposal) ? destinationForProposal : lastDestination;
        proposalController.setPickupLabel(originForProposal);
        proposalController.setDropoffLabel(destinationForProposal);

        proposalController.setRideSupplier(rideSupplier);
        proposalController.showSpinner();

        // The fragment setup and loading display need the map manager, but the proposal wait above
        // has already started either way.
        if (getGoogleMapController() != null) {
            initMapFragment();
            ViaRiderApplication.getInstance().getExceptionHandlerWrapper().logMessage(
                    String.format("setWaitingForProposalsState: mOriginLatLng = %1$s, mDropoffLatLng = %2$s",
                            originLatLng, dropoffLatLng));

            getGoogleMapController().showProposal(true, rideSupplier, getBottomInset(),
                    proposalController, getExpenseCodeController());
        }

        updateMapControllers();

        // Clears current proposals and updates the toolbar loader after a half-second delay.
        refreshProposalDelayed();
    }

    /**
     * Returns true only while a booking flow is active, the A/B flag is on, and less than three
     * seconds have passed since lastProposalTimestamp. Every branch taken during an active flow
     * logs which case applied.
     */
    private boolean isParallelProposalBlocked() {
        boolean isDoubleProposalPrevented = abTestingRepository.isABBooleanEnabled("ignore_parallel_proposal_requests");
        if (bookingFlowActive) {
            if (isDoubleProposalPrevented) {
                long currentTime = System.currentTimeMillis();
                // Despite its name this holds the time elapsed since the last proposal; for
                // example, a timestamp 1200 ms ago gives 1200, which is under 3000, so the request
                // is blocked.
                long lastProposalTime = currentTime - lastProposalTimestamp;
                long leanplumDelay = TimeUnit.SECONDS.toMillis(3);
                // a second request within three seconds of the previous one is dropped
                if (lastProposalTime < leanplumDelay) {
                    ViaRiderApplication.getInstance().getExceptionHandlerWrapper().logException(new DoubleProposalException.DoubleProposalBlockedException());
                    return true;
                } else {
                    ViaRiderApplication.getInstance().getExceptionHandlerWrapper().logException(new DoubleProposalException.DoubleProposalNotBlockedTimerangeException());
                }
            } else {
                ViaRiderApplication.getInstance().getExceptionHandlerWrapper().logException(new DoubleProposalException.DoubleProposalNotBlockedLeanplumException());
            }
        }
        return false;
    }

    /**
     * The badge shows only when the inbox is enabled and at least one message is unread.
     */
    private boolean shouldShowInboxBadge() {
        if (riderConfigurationRepository.isInboxEnabled()) {
            int count = InboxCounter.getUnreadCount();
            LOGGER.debug("INBOX_CHECK, setToolBarBadge2 = " + count);
            return count > 0;
        } else {
            return false;
        }
    }

    /**
     * Shows the pending deep link message. Confirming clears it before the launch intent is
     * handled again, so the same message is not shown twice.
     */
    private void showPendingErrorDialog() {
        DialogUtils.showAlert(this, pendingDeeplinkId, (dialogInterface, i) -> {
            pendingDeeplinkId = null;
            handlePageExtra();
        });
    }

    /**
     * Books a ride once credentials and a payment nonce are ready. A ride with both a from time
     * and a start date is treated as prebooked and goes to the recurring booking path.
     */
    private void bookRide() {
        withAuthCredentials(credentials -> startBraintreeBooking(nonce -> {
            RideSchedule schedule = proposalController.getRideSchedule2();
            Date fromTime = schedule != null ? schedule.getStartTime() : null;
            Date startDate = schedule != null ? schedule.getEndTime() : null;
            // Without a ride schedule (or a recurring end date) the end date falls back to the
            // current time, while the other two dates stay null.
            Date endDate = schedule != null && schedule.getRecurringEndDate() != null ? schedule.getRecurringEndDate() : new Date();

            String eventName = fromTime != null && startDate != null ? "prebook" : "on_demand";
            Map extraParams = new RideAnalyticsParams(MapActivity.this, eventName);
            logBookingEvent("BookRide", extraParams);

            // If a proposal is already being accepted and either there is no nonce or the ride is
            // prebooked, clicks are enabled again and state is reset instead of booking a second
            // time.
            if (acceptingProposal && (nonce == null || fromTime != null && startDate != null)) {
                LOGGER.debug("BOOK_FLOW, acceptProposalPriceIncrease: enable confirm proposal button");
                enableProposalClicks(true);

                LOGGER.debug("BOOK_FLOW, cancel timer, ignore flag");
                resetPickupDropoffState();
            } else {
                bookingInProgress = false;
                // Set before the request is sent so a repeated call takes the branch above.
                acceptingProposal = true;
                if (dropoffAddressAdded) {
                    LOGGER.debug("1CLICK_STEP2, Add dropoff");
                    saveSuggestion(destinationLatLng, destinationAddress, destinationAddress2);
                }

                if (hasPickupAddress) {
                    LOGGER.debug("1CLICK_STEP2, Add pickup");
                    saveSuggestion(originLatLng, originAddress, originAddressLine2);
                }

                if (fromTime != null && startDate != null) {
                    bookPrescheduledRecurringRide(proposalController.getTimeslotController().getSelectedTimeslotMethod(), fromTime, startDate, endDate);
                } else {
                    sendConfirmAcceptProposal((Credentials) credentials, proposalId, rideSupplier, nonce, response ->
                            handleAcceptProposalResponse(credentials, response));
                }
            }
        }));
    }

    /**
     * Shows at most one pending item per call, in priority order: announcement, welcome message,
     * ride message, profile deep link notice, then the battery popup.
     */
    private void showAdditionalMessages() {
        LOGGER.debug("WELCOME_MESSAGE, showAdditionalMessages");
        if (announcementShown) {
            LOGGER.debug("WELCOME_MESSAGE, welcome is shown");
        } else if (!isFinishing() && pendingAnnouncement.isPresent()) {
            // Marked as shown before the dialog is built so later calls skip the announcement.
            announcementShown = true;
            AnnouncementDialog3 announcementDialog = new AnnouncementDialog3(this, pendingAnnouncement.get(), null, view -> {
                EventsLogger.logCustomProperty("email_validation_welcome_message", "action_type", "close_popup", MParticle.EventType.Transaction);
                showWelcomeMessage();
                updateEmailVerificationState();

            }, action -> {
                if (AnnouncementButtonAction.OPEN_MAIL.equals(action)) {
                    EventsLogger.logCustomProperty("email_validation_welcome_message", "action_type", "go_to_mail", MParticle.EventType.Transaction);
                    EmailIntentBuilder.openMailApp(this);

                } else if (AnnouncementButtonAction.RESEND_EMAIL.equals(action)) {
                    requestResendVerificationEmail();
                }
            });
            pendingAnnouncement = Optional.empty();
            announcementDialog.show();
        } else if (!isFinishing() && pendingMessage.isPresent()) {
            LOGGER.debug("WELCOME_MESSAGE, welcome is present");

            WelcomeMessageDialog dialog = new WelcomeMessageDialog(this, pendingMessage.get(), () ->
                    ActivityUtil.scheduleOnMainThread(() -> showWelcomeMessage(), 150L));
            credentialsRepository.setWelcomeMessageShown(true);
            pendingMessage = Optional.empty();
            dialog.show();
        } else if (pendingRideMessage.isPresent()) {
            LOGGER.debug("Show ride message");
            DialogUtils.showAlert(this, pendingRideMessage.get(), (dialog, which) ->
                    ActivityUtil.scheduleOnMainThread(() -> showWavMessage(), 150L));
            pendingRideMessage = Optional.empty();
        } else if (getIntent().hasExtra("profile_deeplink_extra")) {
            // The extra is removed before the alert so the notice appears only once per intent.
            getIntent().removeExtra("profile_deeplink_extra");
            DialogUtils.showAlert(this, getString(dc.micro_transit.R.string.signup_deeplink_already_logged_msg),
                    (dialog, which) -> showBatteryEfficientModePopup());

        } else {
            showBatteryEfficientModePopup();
        }
    }

    /**
     * Web payment processors get a URL from the server and open a page for it; otherwise the
     * in-app add payment screen opens. A missing config value counts as false.
     */
    private void addPaymentMethod() {
        boolean isWebPaymentProcessor = ObjectUtils.resolveOrElse(() ->
                getRiderConfigurationRepository().getAppConfigurationMap().isWebPaymentProcessor(), false);

        if (isWebPaymentProcessor) {
            setLoadingVisible(true);
            new AddPaymentMethodRequest(createRequestHeaders(), null, getCityId(),
                    "add_payment_method", LocaleUtils.getLocale(MapActivity.this),
                    response -> {
                        setLoadingVisible(false);
                        // An empty URL is treated as a server error.
                        if (!TextUtils.isEmpty(response.getUrl())) {
                            ProposalRequestHandler slideUpdater = new ProposalRequestHandler(this);

                            ConfigHolder configHolder = ConfigHolder.getInstance();
                            configHolder.setConfig(slideUpdater);

                            WebPaymentsIntentBuilder paymentsIntentBuilder = new WebPaymentsIntentBuilder();
                            paymentsIntentBuilder.setActivity(this);
                            paymentsIntentBuilder.setWebPage(response);
                            paymentsIntentBuilder.setProfileId(ProfilePaymentUtils.getActivePersona2().getPersonaId());
                            // Request code 14 identifies this result when it comes back to the
                            // activity.
                            startSlideActivityForResult(paymentsIntentBuilder.buildIntent(), 14);

                        } else {
                            DialogUtils.showAlert(this, getString(via.rider.infra.R.string.error_server));
                        }
                    },
                    error -> {
                        showErrorDialog(error, (DialogInterface.OnClickListener) null);
                        // Progress is hidden on both the success and error paths.
                        setLoadingVisible(false);
                        LOGGER.error("addPaymentMethod.onError" + error);
                    }).send();

        } else {
            openAddPaymentMethod();
        }
    }

    /**
     * Assumes loaderImage's background is an AnimationDrawable once marker_loader is set; any
     * other drawable would fail the cast.
     */
    final void showProgressLayout() {
        LOGGER.debug("showProgressLayout()");
        progressLayout.setVisibility(View.VISIBLE);
        loaderImage.setBackgroundResource(dc.micro_transit.R.drawable.marker_loader);
        loaderAnimation = (AnimationDrawable) loaderImage.getBackground();
        loaderAnimation.start();
    }

    /**
     * The toolbar overlay is turned off before the map overlay event is sent.
     */
    private void hideMapOverlay() {
        rideController.setOverlayEnabled(false);
        onUpdateMapOverlay(new MapOverlayEvent(false));
    }

    /**
     * Proposals are cleared at once; the toolbar loading state is refreshed 500 ms later and the
     * WAV button is hidden.
     */
    private void refreshProposalDelayed() {
        getGoogleMapController().resetMap();
        Observable.timer(500L, TimeUnit.MILLISECONDS,
                io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doOnComplete(() -> {
                    rideController.setLoading(proposalController.isLoading());
                    showWavButton(false);
                }).subscribe();
    }

    protected DropoffSuggestionsController dropoffSuggestionsController;
    Handler heartbeatHandler;
    protected AcceptedProposalController acceptedProposalController;
    protected View infoWindowView;
    private TextView titleTextView;
    private ToolbarController toolbarController;
    protected Integer pendingRequestCode;
    protected boolean hasPendingUpdate;
    protected ViaDialog nonceErrorDialog;
    protected ViaDialog secondaryDialog;
    private AnnouncementDialog announcementDialog;
    protected SuggestionsDialog suggestionsDialog;
    private AnnouncementDialog secondAnnouncementDialog;
    private PricingInfoDialog pricingInfoDialog;
    protected List<View> layoutsToHide = new ArrayList<>();
    private RelativeLayout rootLayout;
    private ViaDialog confirmDialog;
    private ImageView centerPinImage;
    private ViaDialog infoDialog;
    protected RateRideDialog rateRideDialog;
    double lastZoomLevel;
    private boolean isActivityVisible;
    private String pendingDeeplink;
    private String pendingPromoCode;
    protected ServicePolygon currentPolygon;
    protected ServicePolygon selectedPolygon;
    private FlowStateHolder flowStateHolder = new FlowStateHolder();
    private LocationCallback walkingPathLocationCallback;
    private Optional<String> welcomeMessage = Optional.empty();
    protected boolean shouldCenterMap = true;
    private boolean isHeartbeatStarted = false;
    private volatile boolean isRefreshInProgress = false;
    protected boolean isAddressSyncing = false;
    protected boolean isDrawerOpen = false;
    private boolean wasPaused = false;
    private boolean isFirstLocationUpdate = true;
    protected boolean isBookingActive = false;
    private boolean isDropoffSelected = false;
    private boolean isRebookingShown = false;
    protected BookingInfo bookingInfo = new BookingInfo();
    protected boolean isFromDeeplink = false;
    private boolean isRecenterPending = false;
    protected boolean isPickupConfirmed = false;
    protected boolean isDropoffConfirmed = false;
    private boolean isWalkingMapShown = false;
    private boolean isRebooking = false;
    private boolean isUpdatingWalkingPathLocation = false;

    /**
     * Handles a failed cancel-ride request. It surfaces the error and resets the passenger
     * selection back to one.
     */
    protected class CancelRideErrorListener implements ErrorListener {
        @Override
        public void onErrorResponse(APIError error) {
            MapActivity.this.bookingController.updateState(1);
            MapActivity.this.hideProgressLayout2();
            // The error dialog and auth handling run only while a pickup marker exists. The banner
            // and progress reset above still run in every case.
            if (MapActivity.this.getGoogleMapController().getPickupMarker() != null) {
                try {
                    // The error is rethrown only so that the catch clauses can pick a handler by
                    // its concrete type. AuthError must be caught before the broader APIError, or
                    // it would never be reached.
                    throw error;
                } catch (AuthError e) {
                    AuthErrorHandler.handleAuthError(MapActivity.this, e);
                } catch (APIError e) {
                    MapActivity.LOGGER.debug("Cancel ride error");
                    MapActivity.this.showErrorDialog(e, (DialogInterface.OnClickListener) null);
                }
            }
            // The saved passengers are cleared and the count is reset to 1 whether or not the
            // cancel failed, so the next booking starts from a single passenger.
            MapActivity.this.passengerCountRepository.cachePassengerTypes((List) null);
            MapActivity.this.bookingController.setPassengersCount(1);
        }
    }

    /**
     * Handles a failed ride-status request. It first restores the interactive state of the map and
     * buttons, then reports the error by type.
     */
    protected class RideStatusErrorListener implements ErrorListener {
        @Override
        public void onErrorResponse(APIError error) {
            MapActivity.this.setLoadingVisible(false);
            MapActivity.this.hideProgressLayout2();
            MapActivity.this.setMapGesturesEnabled(true);
            MapActivity.LOGGER.error("Ride status request failed", error);
            MapActivity.this.getPickupDropoffButtonsController().setButtonsEnabled(true);
            // The catch clauses are ordered from most specific to least specific. AuthError and
            // RideStatusError have to come before the general APIError clause.
            try {
                throw error;
            } catch (AuthError e) {
                AuthErrorHandler.handleAuthError(MapActivity.this, e);
            } catch (RideStatusError e) {
                // A ride-status error shows its own message, and the dialog only needs to be
                // dismissed.
                DialogUtils.showAlert(MapActivity.this, e.getMessage(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
            } catch (APIError e) {
                // For any other API error, dismissing the dialog fires an extra heartbeat so the
                // ride state is fetched again.
                MapActivity.this.showErrorDialog(e, (di, i) -> {
                    MapActivity.LOGGER.debug("Cancel ride error, calling sendHeartbeat() 12");
                    MapActivity.this.sendHeartbeat();
                });
            }
        }
    }

    /**
     * This is synchronized so that two resets cannot interleave. With no ride id there is nothing
     * to cancel, so only local state is cleared and refreshed. Otherwise the ride goes through the
     * normal cancel path.
     */
    private synchronized void resetRideFlow() {
        if (!rideRepository.getRideId().isPresent()) {
            LOGGER.debug("BOOK_FLOW, clearRideRepositories() 1");
            clearRideRepositories();
            LOGGER.debug("Calling sendHeartbeat() 1");
            sendHeartbeat();
            refreshMapLayout();
            setProposalType(RideSupplier.VIA);
            return;
        }
        cancelRideConfirmed();
    }

    /**
     * The welcome message is shown at most once per value, because it is emptied right after the
     * alert is created. After it is dismissed, the WAV message follows with a 150 ms delay on the
     * main thread.
     */
    private void showWelcomeMessage() {
        if (welcomeMessage.isPresent()) {
            LOGGER.debug("WELCOME_MESSAGE, Show ride message");
            DialogUtils.showAlert(this, welcomeMessage.get(),
                    (di, i) -> ActivityUtil.scheduleOnMainThread(() -> showWavMessage(), 150L));
            welcomeMessage = Optional.empty();
        }
    }

    private void hidePassengerFlowState() {
        flowStateHolder.getPassengerFlow().hide();
        if (getGoogleMapController() != null) {
            getGoogleMapController().hideWalkingPath();
        }
    }

    private void updateWavState() {
        if (rideController != null) {
            WavSettings wavInfo = getWavInfo();
            if (wavInfo != null) {
                rideController.setWavEnabled(wavInfo.isWav());
            }
        }
    }

    private void stopPassengerFlowState() {
        flowStateHolder.getPassengerFlow().stop();
    }

    private void showWavMessage() {
        // The extra is removed once its dialog has been shown, so recreating the activity with the
        // same intent will not show it again. Every branch ends by offering the battery popup, so
        // that popup always comes after the WAV message.
        if (getIntent().hasExtra("via.rider.activities.MapActivity.WAV_MESSAGE_EXTRA")) {
            EventsLogger.logCustomEvent("WavSupportRefferal", MParticle.EventType.Navigation);
            DialogUtils.showAlert(this, getIntent().getStringExtra("via.rider.activities.MapActivity.WAV_MESSAGE_EXTRA"),
                    getString(dc.micro_transit.R.string.ok), (di, i) -> {
                        handleWavAppExtras();
                        showBatteryEfficientModePopup();
                    }, getString(dc.micro_transit.R.string.cancel), (di, i) -> {
                        // The profile deeplink extra is consumed here, so the "already logged in"
                        // alert appears only once.
                        if (getIntent().hasExtra("profile_deeplink_extra")) {
                            getIntent().removeExtra("profile_deeplink_extra");
                            DialogUtils.showAlert(this,
                                    getString(dc.micro_transit.R.string.signup_deeplink_already_logged_msg),
                                    (di1, i1) -> showBatteryEfficientModePopup());
                        } else {
                            showBatteryEfficientModePopup();
                        }
                    }, false);
            getIntent().removeExtra("via.rider.activities.MapActivity.WAV_MESSAGE_EXTRA");
        } else {
            showBatteryEfficientModePopup();
        }
    }

    /**
     * Each repository is null-checked because this may run before all of them have been set up.
     */
    private void clearRideRepositories() {
        BaseRepository rideRepository = this.rideRepository;
        if (rideRepository != null) {
            rideRepository.drop();
        }
        if (getGoogleMapController() != null) {
            getGoogleMapController().clearMarkers();
        }
        BaseRepository zoomRepository = zoomTrackingRepository;
        if (zoomRepository != null) {
            zoomRepository.drop();
        }
        PlusOneManager passengersRepository = passengerCountRepository;
        if (passengersRepository != null) {
            passengersRepository.clear();
        }
        BaseRepository reasonRepository = travelReasonRepository;
        if (reasonRepository != null) {
            reasonRepository.drop();
        }
    }

    private void openAddPaymentMethod() {
        AnalyticsTracker.track(TrackType.TAP, "ADD_PAYMENT_METHOD");
        Intent intent = new Intent(this, EditPaymentMethodsActivity.class);
        intent.putExtra("via.rider.activities.EditPaymentMethodsActivity.EXTRA_ACCESS_FROM_SCREEN", ScreenName.Billing);
        intent.putExtra("via.rider.activities.EditPaymentMethodsActivity.EXTRA_PROFILE_ID",
                ProfilePaymentUtils.getActivePersona2().getPersonaId());
        intent.putExtra("via.rider.activities.EditPaymentMethodsActivity.EXTRA_USER_PROFILE",
                ViaRiderApplication.getInstance().getAccountManager().getAccount());
        startActivityForResult(intent, 14);
    }

    private void resetFlowStates() {
        stopPassengerFlowState();
        hidePassengerFlowState();
    }

    private void openFavorites() {
        startActivity(new Intent(this, FavoritesActivity.class));
    }

    /**
     * Removes the heartbeat runnable posted for later, if any.
     */
    private void cancelScheduledHeartbeat() {
        if (handler != null) {
            handler.removeCallbacks(heartbeatRunnable);
        }
    }

    /**
     * The dropoff ETA bubble is the dropoff marker's info window.
     */
    private void hideDropoffBubble() {
        if (getGoogleMapController() != null && getGoogleMapController().getDropoffMarker() != null) {
            getGoogleMapController().getDropoffMarker().hideInfoWindow();
        }
    }

    /**
     * Closes the info windows of the pickup and dropoff markers.
     */
    private void hideMapInfoWindow() {
        hideDropoffBubble();
        if (getGoogleMapController() != null && getGoogleMapController().getPickupMarker() != null) {
            getGoogleMapController().getPickupMarker().hideInfoWindow();
        }
    }

    private void cancelPendingTask() {
        BoardingPassDialog dialog = this.boardingPassDialog;
        if (dialog != null) {
            dialog.collapseAndDismiss();
        }
    }

    /**
     * The guard keeps a second location subscription from being registered. The flag is set only
     * if a callback was actually returned, so a failed request will be tried again on the next
     * call. Updates are requested every 5000 ms.
     */
    private void startWalkingPathUpdates() {
        LOGGER.debug("LOCATION_FLOW, Start listening for AddressEntity updates; isUpdatingWalkingPathLocation = " + isUpdatingWalkingPathLocation);
        if (!isUpdatingWalkingPathLocation) {
            walkingPathLocationCallback = BackgroundExecutor.getInstance().requestLocationUpdates(pickupWalkingUpdateListener::onLocationUpdated, 5000L);
            isUpdatingWalkingPathLocation = walkingPathLocationCallback != null;
        }
    }

    private float calculateExtraPassengerPrice() {
        PricingResponse pricingResponse = ViaRiderApplication.getInstance().getAccountManager().getPricingResponse();
        float extraPassengersPriceSums = 0.0f;
        if (pricingResponse != null) {
            int numberOfPassengers = bookingController.getPassengersCount();
            if (numberOfPassengers >= 2) {
                // Extra seats are priced from the base price in whole units, because the cents are
                // divided by 100 as a long before the multiplier is applied. For example, 250
                // cents becomes 2, and with a first multiplier of 0.5 the second passenger adds
                // 1.0.
                extraPassengersPriceSums = 0.0f + pricingResponse.getScheme().getFirstExtraPriceMultiplier() * (pricingResponse.getScheme().getBasePriceCents() / 100L);
            }
            // The tiers add up, so three passengers pay the first and second multipliers and four
            // pay all three. A count of 1 or a missing pricing response returns 0.
            if (numberOfPassengers >= 3) {
                extraPassengersPriceSums += pricingResponse.getScheme().getSecondExtraPriceMultiplier() * (pricingResponse.getScheme().getBasePriceCents() / 100L);
            }
            if (numberOfPassengers == 4) {
                extraPassengersPriceSums += pricingResponse.getScheme().getThirdExtraPriceMultiplier() * (pricingResponse.getScheme().getBasePriceCents() / 100L);
            }
        }
        return extraPassengersPriceSums;
    }

    private void stopBatteryEfficientMode() {
        LOGGER.debug("stopBatteryEffieicntMode");
        RideFlags.getInstance().setBatteryEfficientMode(false);
    }

    /**
     * This returns NONE unless the remote flag is enabled. Power-save mode takes priority over
     * battery level. Low battery counts only when the level is at or below the threshold and the
     * device is not charging. A mocked level from preferences replaces the real reading when it is
     * set.
     */
    private BatteryEfficiencyMode getBatteryEfficientModeReason() {
        BatteryEfficiencyMode reason = BatteryEfficiencyMode.NONE;
        if (abTestingRepository.isABBooleanEnabled("enable_battery_efficient_mode", false)) {
            AppPreferences preferences = AppPreferences.getInstance(this);
            int batteryLevel = preferences.isBatteryLevelMocked()
                    ? preferences.getMockedBatteryLevel()
                    : DeviceBatteryUtils.getBatteryLevel().intValue();
            if (DeviceBatteryUtils.isPowerSaveEnabled()) {
                reason = BatteryEfficiencyMode.POWER_SAVE_ON;
            } else if (batteryLevel <= abTestingRepository.getABIntegerVariable("battery_efficient_mode_threshold",
                    RemoteConfigDefaults.BATTERY_EFFICIENT_MODE_THRESHOLD).intValue()
                    && !DeviceBatteryUtils.isCharging()) {
                reason = BatteryEfficiencyMode.LOW_BATTERY;
            }
        }
        return reason;
    }

    /**
     * Passing null to removeCallbacksAndMessages clears every pending heartbeat post on this
     * handler, not just the current runnable.
     */
    private void stopHeartBeat() {
        LOGGER.debug("stopHeartBeatFinally()");
        isHeartbeatStarted = false;
        heartbeatHandler.removeCallbacksAndMessages(null);
    }

    /**
     * The checks run in order, and the first match wins. When no controller is active, the browse
     * screen name is returned.
     */
    private String getCurrentScreenName() {
        if (getPickupDropoffAddressController() != null && getPickupDropoffAddressController().isActive()
                && getPickupDropoffAddressController().isPickupStage()) {
            return "set_pickup";
        }
        if (getAcceptedProposalController() != null && getAcceptedProposalController().isActive()) {
            return "wait_for_ride";
        }
        if (inRideController != null && inRideController.isShown()) {
            return "in_ride";
        }
        return "map_activity_browse";
    }

    /**
     * The flag is cleared only when the removal reports success. If removal fails, a later call
     * will try again.
     */
    private void stopWalkingPathUpdates() {
        LOGGER.debug("LOCATION_FLOW, Stop listening for AddressEntity updates; isUpdatingWalkingPathLocation = " + isUpdatingWalkingPathLocation);
        if (isUpdatingWalkingPathLocation && BackgroundExecutor.getInstance().removeLocationUpdates(walkingPathLocationCallback)) {
            isUpdatingWalkingPathLocation = false;
        }
    }

    private List<AddressModel> getFavoritesList() {
        return favoritesAddresses.getFavoritesList();
    }

    /**
     * Suggestions are shown only once per controller initialization, at the pickup stage, and only
     * while the email banner is hidden. In every other case the dropoff buttons are simply
     * enabled.
     */
    private void tryToShowDropoffSuggestions() {
        if (!dropoffSuggestionsController.isInitialized() && getPickupDropoffAddressController().isPickupStage()
                && !getPickupDropoffAddressController().isEmailBannerShown()) {
            dropoffSuggestionsController.setInitialized(true);
            dropoffSuggestionsController.hideSplash();
            // Thread.currentThread().getStackTrace()[3] picks the frame of the caller of this
            // method for the log.
            LOGGER.debug("SPLASH STUCK INVESTIGATION: tryToShowDropoffSuggestions() calling mMapSplashView.hide(). caller method: " + Thread.currentThread().getStackTrace()[3].getMethodName());
            LOGGER.debug("1CLICK_STEP2, Show dropoff suggestions, after mMapSplashView.hide");
            dropoffSuggestionsController.showSuggestions(getGoogleMapController().getVisibleBounds(), currentPolygon,
                    getGoogleMapController().getPickupLocation(), lng -> getGoogleMapController().moveCameraTo(lng));
        } else {
            LOGGER.debug("BOOK_FLOW, tryToShowDropoffSuggestions: enable dropoff buttons");
            getPickupDropoffButtonsController().setDropoffButtonEnabled(true);
        }
    }

    /**
     * This returns 0 unless the info window view exists and the pickup marker is currently showing
     * its window.
     */
    private int getInfoWindowHeight() {
        return infoWindowView != null && getGoogleMapController().getPickupMarker() != null
                && getGoogleMapController().getPickupMarker().isInfoWindowShown() ? infoWindowView.getHeight() : 0;
    }

    /**
     * The banner is shown only for pickup, for an account whose email is NOT_VERIFIED, and when
     * the banner is not already showing. Any other case with a controller hides it.
     */
    private void updateEmailVerificationState() {
        AccountResponse accountResponse = ViaRiderApplication.getInstance().getAccountManager().getAccount();
        if (getPickupDropoffAddressController() != null && TripPointType.PICKUP.equals(addressType) && accountResponse != null
                && accountResponse.getRiderAccount().getEmailVerificationState() != null
                && VerificationState.NOT_VERIFIED.equals(accountResponse.getRiderAccount().getEmailVerificationState().getState())
                && !getPickupDropoffAddressController().isEmailBannerShown()) {
            getPickupDropoffAddressController().showEmailVerificationBanner();
        } else if (getPickupDropoffAddressController() != null) {
            getPickupDropoffAddressController().handleEmailVerified();
        }
    }

    /**
     * This assumes a pickup marker exists. It is not null-checked here.
     */
    private LatLng getMarkerPosition() {
        return getGoogleMapController().getPickupMarker().getPosition();
    }

    private void updatePassengerViews() {
        BookingController controller = bookingController;
        if (controller != null) {
            passengersBubble.setPassengersCountText(controller.getPassengersCount());
            passengersBubble.setAddPassengerButtonVisibility(bookingController.canAddPassenger());
            passengersBubble.setRemovePassengerButtonVisibility(bookingController.canRemovePassenger());
        }
    }

    private void updateMapControllers() {
        if (getGoogleMapController() != null) {
            getGoogleMapController().bindProposalController(proposalController, proposalController.getView());
        }
    }

    private int getTripSupportButtonHeight() {
        TripSupportButton button = this.tripSupportButton;
        return button != null ? button.getVisibleHeight(true) : 0;
    }

    private void resetToViaState() {
        clearAcceptedRideState();
        getAcceptedProposalController().collapse();
        getAcceptedProposalController().reset();
        setProposalType(RideSupplier.VIA);
        resetToDefaults();
        LOGGER.debug("Calling sendHeartbeat() 8");
        sendHeartbeat();
    }

    /**
     * It falls back to the saved account when no account is cached. resolveOrNull returns null if
     * any step in that chain is missing.
     */
    private WavSettings getWavInfo() {
        AccountResponse account = ViaRiderApplication.getInstance().getAccountManager().getAccount();
        return account == null
                ? ObjectUtils.resolveOrNull(() -> ViaRiderApplication.getInstance().getAccountManager().getAccountRepository().getAccountResponse().getWavInfo())
                : account.getWavInfo();
    }

    /**
     * The booking is finished first, then the state is switched to ACCEPTED_RIDE and the
     * booking-only controls are hidden. The map is redrawn with only the ride route and the
     * vehicle.
     */
    /** The booking is over (accepted): its in-progress flags and progress overlay are cleared. */
    private void onBookingFinished() {
        bookingInProgress = false;
        acceptingProposal = false;
        hideProgressLayout2();
    }

    private void updateScreenForAcceptedState() {
        LOGGER.debug("CHECK_ACCEPTED_FLOW, updateScreenForAcceptedState");
        onBookingFinished();
        rideState = RideState.ACCEPTED_RIDE;
        getPickupDropoffButtonsController().setRideStage(RideStage.BOOKED);
        getPickupDropoffButtonsController().setButtonState(ProposalButtonsController.ButtonState.NO_BUTTON);
        isBookingActive = true;
        if (bookingController != null) {
            bookingController.setBubbleVisibility(View.GONE);
            bookingController.setCounterVisibility(View.GONE);
            bookingController.setAddButtonVisibility(View.GONE);
            bookingController.setRemoveButtonVisibility(View.GONE);
        }
        closeSearch(false);
        startWalkingPathUpdates();
        hideAllLayoutsExceptRideInfo();
        KeyboardUtils.hideKeyboard(this);
        if (getGoogleMapController() != null) {
            getGoogleMapController().hideDropoff();
            getGoogleMapController().hidePoiLayer();
            getGoogleMapController().hideWalkingPath();
            getGoogleMapController().clearRoutes();
            getGoogleMapController().showRouteView();
            getGoogleMapController().showVanMarker();
        }
    }

    /**
     * The popup is shown at most once, as tracked by RideFlags. When no reason applies, the mode
     * is turned off without marking the popup as shown, so a later call can still offer it.
     */
    private void showBatteryEfficientModePopup() {
        if (!RideFlags.getInstance().isBatteryPopupShown()) {
            final BatteryEfficiencyMode reason = getBatteryEfficientModeReason();
            if (BatteryEfficiencyMode.NONE.equals(reason)) {
                stopBatteryEfficientMode();
                return;
            }
            DialogUtils.showAlert(this, reason.getMessage(this), getString(dc.micro_transit.R.string.yes_turn_on),
                    (di, i) -> {
                        startBatteryEfficientMode(reason);
                        EventsLogger.logCustomProperty("battery_efficient_mode_turned_on",
                                MParticle.EventType.Transaction, new BatteryModeParams(this, reason));
                    }, getString(dc.micro_transit.R.string.no_thanks),
                    (di, i) -> stopBatteryEfficientMode(), true);
            RideFlags.getInstance().setBatteryPopupShown(true);
            EventsLogger.logCustomProperty("battery_efficient_mode_popup_shown",
                    MParticle.EventType.Other,
                    new HashMap<String, String>() {
                        {
                            put("battery_efficient_mode_reason", reason.name());
                        }
                    });
        }
    }

    private void showLocationButton() {
        bookingController.setCurrentLocationVisibility(View.VISIBLE);
    }

    /**
     * Every view in layoutsToHide is set to GONE, so the list must be filled before this runs.
     */
    private void hideAllLayoutsExceptRideInfo() {
        LOGGER.debug("Hide all layouts except ride info");
        for (View view : layoutsToHide) {
            view.setVisibility(View.GONE);
        }
        getAcceptedProposalController().hide();
        if (errorDialog != null) { errorDialog.close(); errorDialog = null; }
        LOGGER.debug("1CLICK_STEP2, Hide dropoff suggestions list: Hide all layouts");
        dropoffSuggestionsController.hideSuggestions();
    }

    private void clearProposalMarkers() {
        if (getGoogleMapController() != null) {
            getGoogleMapController().resetShuttle();
        }
    }

    /**
     * This removes the vehicle and route, detaches the ride from the accepted controller and
     * clears notifications. Repositories are left untouched.
     */
    private void clearAcceptedRideState() {
        isBookingActive = false;
        if (getGoogleMapController() != null) {
            getGoogleMapController().clearVanMarkers();
            getGoogleMapController().resetRoute();
        }
        getAcceptedProposalController().resetState();
        NotificationManagerCompat.from(this).cancelAll();
    }

    /**
     * A cached count of 0 means no plus-one type is known yet. In that case it is fetched, with
     * loading shown on the booking controller until the fetch succeeds or fails.
     */
    private void initPassengerBubble() {
        int passengersCount = PlusOneManager.countPassengers(passengerCountRepository.loadSavedPlusOneTypes(this));
        if (passengersCount == 0) {
            passengerCountRepository.fetchPlusOneTypes(this, response -> {
                LOGGER.info("initPassengerBubble: Got passenger count");
                bookingController.stopLoading();
                bookingController.setPassengersCount(response.getPlusOneType());
            }, error -> {
                LOGGER.error("initPassengerBubble: Failed to get passenger count", error);
                bookingController.stopLoading();
            }, started -> bookingController.startLoading());
        } else {
            bookingController.setPassengersCount(passengersCount);
        }
    }

    private boolean isAlertDialogShowing() {
        Dialog dialog = alertDialog;
        return dialog != null && dialog.isShowing();
    }

    private boolean isWalkingMapActivatedInPolygon() {
        LOGGER.debug("isWalkingMapActivatedInPolygon called");
        MapController mapController = getGoogleMapController();
        boolean isWalkingMapActivated = false;
        if (mapController != null && getGoogleMapController().getPickupMarker() != null) {
            LatLng markerPosition = getGoogleMapController().getPickupMarker().getPosition();
            if (markerPosition != null) {
                ServicePolygon selectedPolygon = findPolygonForLocation(markerPosition);
                LOGGER.debug("isWalkingMapActivatedInPolygon inside if returning " + (selectedPolygon != null && selectedPolygon.showWalkingMap()));
                return selectedPolygon != null && selectedPolygon.showWalkingMap() ? true : isWalkingMapActivated;
            }
        }
        LOGGER.debug("isWalkingMapActivatedInPolygon returning false");
        return false;
    }

    private void logWaitForRideImpression() {
        EventsLogger.logCustomProperty("wait_for_ride_impression", MParticle.EventType.Other, new HashMap<String, String>() {
            {
                put("is_van_img_available", MapActivity.this.acceptedProposalController.hasVanImage() ? "True" : "False");
                put("is_driver_img_available", !MapActivity.this.acceptedProposalController.hasVanImage() ? "False" : "True");
                put("collapse_cancel_ride_drawer", MapActivity.this.abTestingRepository.isABBooleanEnabled("collapse_cancel_ride_drawer", false) ? "Yes" : "No");
                put("drawer_auto_collapse_time_in_sec", String.valueOf(MapActivity.this.abTestingRepository.getABIntegerVariable("drawer_auto_collapse_time_in_sec",
                        AppConstants.DRAWER_AUTO_COLLAPSE_TIME_IN_SEC_DEFAULT)));
                put("live_support_icon_state", MapActivity.this.tripSupportButton.getIconStateForMParticle());
                put("is_qr", !MapActivity.this.acceptedProposalController.isBoardButtonShown() ? "No" : "Yes");
            }
        });
    }

    private void refreshProposalWhenReady() {
        requestPrescheduledRide(ready -> proposalController.showProposals());
    }

    /**
     * Runs when the heartbeat reports no ride. It restores the default 30000 ms interval and
     * unlocks the map for a new booking.
     */
    private void onEmptyRideDetails() {
        LOGGER.debug("HB_RIDE_STATUS, onEmptyRideDetails");
        canShowExpiredPopup = false;
        if (heartbeatIntervalMs != 30000) {
            changeHeartBeatDelay(30000, "No Ride");
        }
        if (getGoogleMapController() != null && !proposalController.isActive()) {
            getGoogleMapController().showPickupMarker();
        }
        Dialog dialog = alertDialog;
        // A showing alert or a missing ride id skips cleanup and only clears the rebooking flag.
        // Otherwise the ended ride is recorded and all ride repositories are dropped.
        if (dialog != null && dialog.isShowing() || rideRepository.getRideId() == null
                || rideRepository.getRideId().equals(Optional.empty())) {
            isRebooking = false;
        } else {
            long rideId;
            if (rideRepository.getRideId().isPresent()) {
                rideId = rideRepository.getRideId().orElse(null);
            } else {
                rideId = -1L;
            }
            // The ended ride id is stored in the current user's help info, updating the existing
            // entry or creating a new one.
            if (rideId != -1L) {
                Optional<Credentials> credentials = credentialsRepository.getCredentials();
                if (credentials.isPresent()) {
                    long currentUserId = credentials.get().getId();
                    TimestampedState currentUserHelpInfo = userHelpInfoRepository.getUserHelpInfoById(currentUserId);
                    if (currentUserHelpInfo != null) {
                        currentUserHelpInfo.setRideId(rideId);
                        userHelpInfoRepository.updateUserHelpInfo(currentUserId, currentUserHelpInfo);
                    } else {
                        TimestampedState newUserHelpInfo = new TimestampedState(currentUserId);
                        newUserHelpInfo.setRideId(rideId);
                        userHelpInfoRepository.add(newUserHelpInfo);
                    }
                }
            }
            setProposalType(RideSupplier.VIA);
            inRideController.onStop();
            // During a rebooking the passenger selection and booking UI are kept for the next
            // ride. The flag is consumed here.
            if (!isRebooking) {
                resetToDefaults();
                BookingController controller = bookingController;
                if (controller != null) {
                    controller.setPassengersCount(1);
                }
                passengerCountRepository.cachePassengerTypes((List) null);
            } else {
                LOGGER.debug("Rebooking state");
                isRebooking = false;
            }
            appsFlyerEventsRepository.drop();
            clearRideRepositories();
        }
        updateMapPadding(0);
        enableMyLocation(!proposalController.isActive());
    }

    /**
     * Dismissing the dialog clears the selected polygon and address syncing before the booking is
     * retried.
     */
    private void showGpayNonceError() {
        nonceErrorDialog = DialogUtils.showAlert(this,
                getString(dc.micro_transit.R.string.gpay_error_booking_generate_nonce), (di, i) -> {
                    selectedPolygon = null;
                    isAddressSyncing = false;
                    bookRide();
                });
    }

    /**
     * Local ride UI is cleared even when offline. The cancel request, heartbeat restart and
     * proposal reset happen only with a connection.
     */
    private void cancelRideConfirmed() {
        getAcceptedProposalController().hide();
        clearProposalMarkers();
        clearAcceptedRideState();
        if (!ConnectivityUtils.isConnected(this)) {
            DialogUtils.showConnectionDialog(this, (DialogInterface.OnClickListener) null);
            return;
        }
        proposalId = null;
        restartHeartBeat();
        setLoadingVisible(false);
        BookingController controller = bookingController;
        // The passenger count defaults to 1 when there is no booking controller.
        sendRideDetailsRequest(false, controller != null ? controller.getPassengersCount() : 1);
        updateMapPadding(0);
        trackRideProperties("Cancel_ride_confirmed");
    }

    private PermissionHelper backgroundHelper = new PermissionHelper();

    protected boolean isPaddingDropoff = false;
    protected boolean bookingInProgress2 = false;
    private ZendeskSupportActionsController zendeskSupportActions;

    protected BookingMode currentRide;

    boolean hasFeedbackPending = false;

    /**
     * User pickup location
     */
    protected LatLng pickupLatLng;

    private String pendingAddressText;

    protected interface DialogActionListener {

        void onConfirm();

        void onCancel2();
    }


    /**
     * Dismisses the rate dialog when the feedback response arrives, then shows the feedback text
     * if there is any, and in both cases finishes by fetching the ride status again.
     */
    private class RideFeedbackDetailsListener implements ResponseListener<FeedbackResponse> {

        @Override
        public void onResponse(FeedbackResponse feedbackResponse) {
            // The feedback dialog is dismissed only if the activity is still alive and the dialog
            // is showing.
            if (!MapActivity.this.isFinishing() && alertDialog2 != null && alertDialog2.isShowing()) {
                alertDialog2.dismiss();
            }
            // When there is no feedback text, no alert is shown and the ride status is fetched at
            // once.
            if (feedbackResponse.getFeedbackText() != null && !TextUtils.isEmpty(feedbackResponse.getFeedbackText())) {
                DialogUtils.showAlert(MapActivity.this, feedbackResponse.getFeedbackText(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Reported with the class of this click listener
                        fetchRideStatus(new RequestFailureInvestigation(getClass(),
                                "OnRideFeedbackDetailsResponse::showAlertDialog"));
                    }
                });
            } else {
                fetchRideStatus(new RequestFailureInvestigation(RideFeedbackDetailsListener.class,
                        "OnRideFeedbackDetailsResponse::else"));
            }
        }
    }

    private class BookPrescheduledRideListener implements ResponseListener<PreScheduleRideResponse> {

        @Override
        public void onResponse(PreScheduleRideResponse response) {
            LOGGER.debug("OnBookPrescheduledRideResponseListener.onResponse()");

            // A missing response, a missing address controller or a missing schedule is all routed
            // to the prescheduling error listener with a plain APIError, so the caller sees one
            // failure path.
            if (response == null || getPickupDropoffAddressController() == null || proposalController.getRideSchedule2() == null) {
                new PreScheduleErrorListener().onErrorResponse(new APIError());
                return;
            }

            // The preschedule response is adapted into a RideProposalResponse so the normal
            // ride-request listener can handle it. The currency code is taken from Locale.US
            // ("USD"), the numeric field is 0, and the fields with no preschedule value are null.
            new RequestRideResponseListener().onResponse(new RideProposalResponse(response.getUUID(), response.getProposal(),
                    null, null, response.getPricingMessage(), Currency.getInstance(Locale.US).getCurrencyCode(), 0, null, null, null));
        }
    }

    private void resetPickupForNewRide() {
        // In DROPOFF button mode the current pickup is kept, and nothing here runs.
        if (!getPickupDropoffButtonsController().getButtonMode().equals(ProposalButtonsController.ButtonMode.DROPOFF)) {
            hideDropoffBubble();
            pickupLatLng = null;
            LOGGER.debug("CHECK_DO_DUPLICAION, 9. mPickupLatLng = " + pickupLatLng);

            // The ride ID counts as present only when it is non-null and not an empty Optional.
            // Tipping is re-allowed before the stored ride is dropped.
            if (rideRepository.getRideId() != null
                    && !rideRepository.getRideId().equals(Optional.empty())) {
                inRideController.setTippingAllowed(true);
                rideRepository.drop();
            }
            // The booking UI is reset only when no ride is accepted or boarded.
            resetIfNotAccepted();
        }
    }

    private void onRideStatusCancelled() {
        LOGGER.debug("HB_RIDE_STATUS, onRideStatusCancelled, mWasRideStatusChanged = " + rideStatusChanged);
        // Java binds && tighter than ||, so this resets in two cases: the status just changed and
        // no feedback is pending, or the status did not change and heartbeatEnabled is set.
        // Otherwise the else branch sets heartbeatEnabled, so the next unchanged cancelled status
        // does reset.
        if (rideStatusChanged && !hasFeedbackPending || !rideStatusChanged && heartbeatEnabled) {
            LOGGER.debug("HB_RIDE_STATUS, !SKIP onRideStatusCancelled");
            rideState = RideState.NONE;
            proposalId = null;
            prepareActivity2(true);
            updateMapPadding(0);
            heartbeatEnabled = false;
            isPaddingDropoff = false;
            setProposalType(RideSupplier.VIA);
            resetMapState();
            appsFlyerEventsRepository.drop();
            clearRideRepositories();
            if (rideRepository != null)
                rideRepository.drop();
            if (getGoogleMapController() != null) {
                getGoogleMapController().resetRide();
            }
            // A ride may have sped up the heartbeat. Once the ride is cancelled, the interval goes
            // back to the 30000 ms default, and only if it differs, so the delay is not
            // rescheduled needlessly.
            if (heartbeatIntervalMs != 30000) {
                changeHeartBeatDelay(30000, "Ride Canceled");
            }
        } else {
            LOGGER.debug("HB_RIDE_STATUS, SKIP onRideStatusCancelled");
            // Arms the second half of the condition above, so a repeated cancelled status without
            // a change resets the ride on the next heartbeat.
            heartbeatEnabled = true;
        }
    }

    private void onRideStatusPickupMissed() {
        LOGGER.debug("HB_RIDE_STATUS, onRideStatusPickupMissed, mWasRideStatusChanged = " + rideStatusChanged);
        // Only a real status change resets the activity, so a repeated pickup-missed heartbeat
        // does nothing.
        if (rideStatusChanged) {
            rideState = RideState.NONE;
            proposalId = null;
            isPaddingDropoff = false;
            setProposalType(RideSupplier.VIA);
            updateMapPadding(0);
            prepareActivity2(true);
            resetMapState();
            appsFlyerEventsRepository.drop();
            hideDropoffBubble();
            rideRepository.drop();
            if (getGoogleMapController() != null) {
                getGoogleMapController().resetRide();
            }

            if (rideRepository != null) rideRepository.drop();

            // After the reset the heartbeat is rescheduled from scratch rather than left on its
            // previous timer.
            restartHeartBeat2();
        }
    }

    private void onRideStatusReassigned() {
        LOGGER.debug("HB_RIDE_STATUS, onRideStatusReassigned, mWasRideStatusChanged = " + rideStatusChanged);
        // As with the other status handlers, the repositories and the booking UI are cleared only
        // when the status actually changed.
        if (rideStatusChanged) {
            clearRideRepositories();
            resetToDefaults();
            isPaddingDropoff = false;
        }
    }

    /** Opens the page deferred while searching for a driver, as a "page" deep link, and clears it. */
    private void handlePendingAction() {
        getIntent().putExtra("page", pendingAction);
        pendingAction = null;
        handlePageExtra();
    }

    /** Back from a cancelled driver search: keeps the searched supplier and lets the rider book again. */
    private void handleSearchForDriverResult(@Nullable Intent data) {
        RideSupplier searchedSupplier = data != null ? (RideSupplier) data.getSerializableExtra("rideSupplier") : null;
        if (searchedSupplier != null) {
            setProposalType(searchedSupplier);
        }
        bookingInProgress = false;
        acceptingProposal = false;
        enableProposalClicks(true);
    }

    private void handlePageExtra() {
        String pageExtra = getIntent().getStringExtra("page");
        if (!TextUtils.isEmpty(pageExtra)) {
            // This page value opens support chat directly instead of going through DeepLinkRouter.
            if (pageExtra.equals("zopim_chat_page")) {
                zendeskSupportActions.openChat();
            } else {
                Intent requestedActivityIntent = new DeepLinkRouter().buildIntent(MapActivity.this, pageExtra, getIntent().getStringExtra("promo_code"),
                        getIntent().getStringExtra("purchase_subscription_id"), getIntent().getStringExtra("~campaign"),
                        AppConfig.AccountConfig.hasPaidBillingType(), riderConfigurationRepository.isInboxEnabled(), featureToggleRepository.allowPreschedulingRides());
                // The router may return null for a page it does not map. In that case nothing is
                // launched and deepLinkHandled stays as it was.
                if (requestedActivityIntent != null) {
                    deepLinkHandled = true;
                    startSlideActivity(requestedActivityIntent);
                }
            }
            // The consumed extras are removed so that reusing the same intent does not open the
            // deep link or the chat a second time.
            getIntent().removeExtra("page");
            getIntent().removeExtra("promo_code");
            getIntent().removeExtra("purchase_subscription_id");
        }
    }

    private void showProposalDialog() {
        PricingResponse pricingResponse = ViaRiderApplication.getInstance().getDataComponent().getPricingResponse();
        // The dialog is shown only when the activity is alive and the cached pricing response
        // carries the server's pricing popup.
        if (!isFinishing() && pricingResponse != null && pricingResponse.getPopup() != null) {
            initMapFragment();
            pricingDialog = new PricingInfoDialog(this, pricingResponse);
            pricingDialog.setPassengersCost(calculateExtraPassengerPrice());
            pricingDialog.setPassengersCount(bookingController.getPassengersCount());
            // Miles driven is set only when a pickup marker exists. It is the distance from the
            // pickup marker to the current camera target.
            if (getGoogleMapController().getPickupMarker() != null) {
                pricingDialog.setMilesDriven(distanceInMiles(getGoogleMapController().getPickupMarker().getPosition(), getGoogleMapController().getCameraTarget()));
            }
            // The finishing check is repeated because initMapFragment and the dialog setup run
            // between the first check and show().
            if(!isFinishing()) {
                pricingDialog.show();
            }
        }
    }

    private void removeVanMarkers2() {

        LOGGER.debug("removeVanMarkers()");

        // The map presenter can be null, so each call on it is guarded. The location button and
        // the booking flags are reset either way.
        if (getGoogleMapController() != null) getGoogleMapController().clearVanMarkers();

        currentLocationButton.setTag(MapPinType.LOCATION);
        currentLocationButton.setImageResource(dc.micro_transit.R.drawable.bg_focus_map_btn);
        isBookingActive = false;
        stopWalkingPathUpdates();
        resetFlowStates();
        if (getGoogleMapController() != null) getGoogleMapController().updateMarkers();
    }

    private void requestShareConfiguration() {
        LOGGER.debug("Requesting share configuration");

        setLoadingVisible(true);
        new ShareConfigRequest(getCredentials(), getCityId(), createRequestHeaders(), Arrays.asList(new String[]{"contact_us_email_address"}),
                response -> {
                    LOGGER.debug("Share configuration received");
                    // Any missing response or configuration value leads to
                    // sendFeedbackEmail(null), which is also what the error callback does.
                    if (response != null && response.getShareConfiguration() != null) {
                        String address = (String) response.getShareConfiguration().get("contact_us_email_address");
                        sendFeedbackEmail(address);
                    } else {
                        sendFeedbackEmail(null);
                    }
                },
                error -> {
                    LOGGER.debug("Share configuration: error " + error.getMessage());
                    sendFeedbackEmail(null);
                }).send();
    }

    private void requestProposalsAgain() {
        // With a ride schedule set, the prescheduled ride is validated again instead of requesting
        // fresh on-demand proposals.
        if (proposalController != null && proposalController.getRideSchedule2() != null) {
            requestPrescheduledRideValidation2(false);
        } else {
            requestProposal2("requestProposalsAgain");
        }
        if (getGoogleMapController() != null) getGoogleMapController().updateMarkers();
    }

    private void requestResendVerificationEmail() {
        Optional credentials = credentialsRepository.getCredentials();
        showProgressLayout2();
        // The request is sent only with stored credentials. Without them only a warning is logged,
        // and the progress layout already shown is not hidden here.
        if (credentials.isPresent()) {
            BaseRequest c = new ResendVerificationEmailRequest(credentials.isPresent() ? (Credentials) credentials.get() : null,
                    getCityId(),
                    createRequestHeaders(),
                    response -> {
                        LOGGER.error("requestResendVerificationEmail SUCCEED");
                        // The verification state is copied into the cached rider account only when
                        // that account is loaded. The banner is hidden and the resent flag is set
                        // regardless.
                        if (ViaRiderApplication.getInstance().getDataComponent().getAccountData().getRiderAccount() != null) {
                            ViaRiderApplication.getInstance().getDataComponent().getAccountData().getRiderAccount()
                                    .setEmailVerificationState(response.getEmailVerificationState());
                        }

                        findViewById(R.id.cvEmailNotVerified).setVisibility(View.GONE);

                        emailVerificationRepository.setEmailResent(true);
                    },
                    error -> {
                        LOGGER.error("requestResendVerificationEmail onErrorResponse: " + error.getMessage());
                        hideProgressLayout2();
                        showErrorDialog(error, (DialogInterface.OnClickListener) null);
                    }
            );
            c.send();
        } else {
            LOGGER.warning("requestResendVerificationEmail was called while user is not logged in");
        }
    }

    private void resetIfNotAccepted() {
        // The booking UI is reset only when the heartbeat status is neither ACCEPTED nor BOARDED,
        // so an ongoing ride keeps its UI.
        if (!RideStatus.ACCEPTED.equals(HeartBeatManager.getInstance().getCurrentRideStatus())
                && !RideStatus.BOARDED.equals(HeartBeatManager.getInstance().getCurrentRideStatus())) {
            resetToDefaults();
        }
    }

    private void clearRideState() {
        resetMapState();
        updateMapPadding(0);
        removeVanMarkers2();
        rideState = RideState.NONE;
        hideDropoffBubble();
        // This call is not null-checked, unlike the other getGoogleMapController() calls, so the
        // presenter must exist here.
        getGoogleMapController().resetMarkers();
        bookingInProgress2 = false;
        isPickupChanged = false;
    }

    private void restartHeartBeat() {
        LOGGER.debug("restartHeartBeat()");
        // The scheduled flag and any pending heartbeat runnable are cleared before starting again,
        // so only one heartbeat loop runs.
        isHeartbeatStarted = false;
        Handler handler = this.handler;
        if (handler != null) {
            handler.removeCallbacks(heartbeatRunnable);
        }
        enableRidingHeartbeat(isCameraAutoFollow);
    }

    private void restartHeartBeat2() {
        restartHeartBeat();
    }

    /** The info window's step arrows (navigateToStep) work only while pickup or dropoff is being set. */
    private boolean isInfoWindowTouchEnabled() {
        return bookingController != null && (bookingController.isPickupMode() || bookingController.isDropoffMode());
    }

    protected void disableInfoWindowClicks() {
        MapWrapperLayout layout = mapWrapperLayout;
        if (layout != null && googleMap != null) {
            layout.setInfoWindowClickable(false);
            googleMap.setOnInfoWindowClickListener(null);
            if (isInfoWindowTouchEnabled()) {
                mapWrapperLayout.setInfoWindowTouchistener(infoWindowTouchListener);
            } else {
                mapWrapperLayout.setInfoWindowTouchistener(null);
            }
        }
    }

    protected void showProposalExpiredDialog() {
        // While an inbox check is pending, the expired dialog is not shown at all and
        // canShowExpiredPopup keeps its value.
        if (ViaRiderApplication.getInstance().isInboxCheckPending()) {
            return;
        }

        // Further expired popups are blocked, and any open dialog or pickup sheet is dismissed, so
        // only this dialog shows.
        canShowExpiredPopup = false;
        if (currentDialog2 != null && currentDialog2.isShowing()) {
            currentDialog2.dismissSafely();
        }
        if (pickupBottomSheet != null && pickupBottomSheet.isShowing()) {
            pickupBottomSheet.dismissSafely();
        }

        currentDialog2 = DialogUtils.showAlert(this,
            getString(dc.micro_transit.R.string.proposal_expired),
            getString(via.rider.infra.R.string.yes),
            (dialogInterface, i) -> {
                LOGGER.debug("BOOK_FLOW, proposal expired dialog. click on 'request new'");
                requestProposalsAgain();
            },
            getString(via.rider.infra.R.string.no),
            (dialogInterface, i) -> {
                // Declining drops the active request and the booking flag, and hides the overlay
                // unless a ride is active.
                activeRequest = null;
                bookingInProgress = false;
                LOGGER.debug("BOOK_FLOW, confirmProposalExpired: hideCancelProposalButton");
                hideOverlayUnlessRideActive();
            }, false);
    }

    /**
     * Disables all views while the user sets the drop off or pick up address on the map
     */
    protected void disableViewsWhilePickupDropoff() {
        LOGGER.debug("SUGGESTIONS_ISSUES, disableViewsWhileSettingPickupDropoff");
        getPickupDropoffAddressController().disableViewClicks2();
        getGoogleMapController().disableGestures();
        mapController.disableViews();
        proposalController.disableRecyclerView();
    }

    protected void refreshBookingViews() {
        showProgressLayout2();
    }

    /**
     * Invoked whenever the user gets back from setting the drop off or pick up address
     */
    protected void enableViewsAfterPickupDropoffSet() {
        LOGGER.debug("SUGGESTIONS_ISSUES, enableViewsAfterPickupDropoffSet");
        getPickupDropoffAddressController().enableViewClicks2();
        if (getGoogleMapController() != null) getGoogleMapController().enableGestures();
        mapController.enableViews();
        getPickupDropoffButtonsController().setPickupButtonEnabled(true);
        getPickupDropoffButtonsController().setDropoffButtonEnabled(true);
        getPickupDropoffButtonsController().setConfirmButtonEnabled(true);
        getPickupDropoffButtonsController().setConfirmButtonEnabled(true);
        proposalController.enableRecyclerView();
    }

    public void hideAcceptedProposal() {

        getAcceptedProposalController().hide();
        rideController.updateProfilePaymentView(false, false, false);
    }

    public AcceptedProposalController getAcceptedProposalController() {
        // The controller is created lazily from layout views on first access. Callers must not use
        // it before the content view is set.
        if (acceptedProposalController == null) {
            AcceptedProposalView acceptedProposalView = (AcceptedProposalView)this.findViewById(dc.micro_transit.R.id.accepted_proposal_layout);
            acceptedProposalController = new AcceptedProposalController(acceptedProposalView, this.findViewById(dc.micro_transit.R.id.ivWfrSupportCenterBtn));
        }

        return acceptedProposalController;
    }

    public void expandBottomSheet() {
        showWavButton(true);
    }

    /**
     * A ride credit or pass screen returned a new balance; the account is fetched again so the
     * profile and payment views show it.
     */
    private void updateRideCreditBalance(String balance) {
        LOGGER.debug("PROFILES, ride credit balance = " + balance);
        fetchProfilePaymentAccountData();
    }

    public void fetchProfilePaymentAccountData() {
        LOGGER.debug("PROFILES, getAccountDataForProfilePaymentView");
        rideController.setLoading(true);
        // The pricing loading state is shown only while the proposal timer runs, so there is no
        // spinner without a live proposal.
        if(proposalController.isTimerRunning()) {
            proposalController.setPricingBreakdownVisible(true);
        }
        fetchRideStatus(new RequestFailureInvestigation(MapActivity.class, "getAccountDataForProfilePaymentView"));
    }

    protected void stopHeartbeatAndClear() {
        if (rideCounterRepository != null)
            rideCounterRepository.drop();

        if (credentialsRepository != null) {
            credentialsRepository.drop();
        }

        if (rideDetailsRepository != null) {
            rideDetailsRepository.drop();
        }

        if (rideRepository != null) {
            LOGGER.debug("BOOK_FLOW, clearRideRepositories() 3");
            clearRideRepositories();
        }

        // The repositories are dropped before the heartbeat stops and the session logs out, so
        // nothing from the old session remains.
        stopHeartBeat();

        LOGGER.error("stopHeartbeat before star");
        SessionLogoutUtils.logout(this);
    }

    /**
     * Top inset for panning and zooming.
     *
     * @return top inset in pixels
     */
    public int getTopInset() {
        final int unadjustedInset = ActivityUtil.getStatusBarHeight(this);

        // The status bar height plus the ride controller's top height, or only the status bar
        // height if no ride controller exists. For example, a 24 px status bar and a 100 px top
        // height give 124.
        return rideController != null? unadjustedInset + rideController.getTopHeight() : unadjustedInset;
    }


    public void resetPickupDropoffState() {
        getPickupDropoffButtonsController().reset();
        proposalController.cancelProposalTimer();
    }

    /**
     * Bottom inset for panning and zooming.
     *
     * @return bottom inset in pixels
     */
    public int getBottomInset() {
        // This starts from the status bar height, the same as the top inset, and adds the ride
        // controller's bottom height when the controller exists.
        final int unadjustedInset = ActivityUtil.getStatusBarHeight(this);
        return rideController != null? unadjustedInset + rideController.getBottomHeight() : unadjustedInset;
    }

    public ProposalButtonsController getPickupDropoffButtonsController() {
        if (proposalButtonsController == null) {
            // This is built lazily and needs rideController and the accepted-proposal views, so it
            // must not be called before they exist.
            proposalButtonsController = new ProposalButtonsController(
                    (CustomButton) findViewById(dc.micro_transit.R.id.pick_up_button),
                    (CustomButton) findViewById(dc.micro_transit.R.id.drop_off_button),
                    (CustomButton) findViewById(dc.micro_transit.R.id.confirm_proposal_button),
                    rideController.getActionButton(),
                    this.getAcceptedProposalController().getBoardRideButton(),
                    this.getAcceptedProposalController().getCancelRideButton(),
                    (RelativeLayout) findViewById(dc.micro_transit.R.id.bottomButtonsLayout));
        }
        return proposalButtonsController;
    }

    public void sendRideFeedbackRequest() {
        withAuthCredentials(new ActionCallback<Credentials2>() {
            @Override
            public void call(Credentials2 credentials) {
                new RideFeedbackRequest(credentials,
                        getCityId(),
                        rideRepository.getRideId().orElse(null),
                        createRequestHeaders(),
                        getRideOptionsModel(),
                        new CancelFeeResponseListener(),
                        new RideStatusErrorListener()
                ).send();
            }
        });
    }

    public ExpenseCodeMandatoryController getExpenseCodeController() {
        if (expenseController == null) {
            expenseController = new ExpenseCodeMandatoryController(this, (ExpenseCodeMandatoryView) findViewById(dc.micro_transit.R.id.expenseCodeMandatoryView));
        }
        return expenseController;
    }

    public TripPointType getRideStatusType() {
        return addressType;
    }

    public int getBottomButtonsHeight() {
        View buttonsLayout = findViewById(dc.micro_transit.R.id.bottomButtonsLayout);
        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;
        // The layout is measured at the exact screen width with the screen height as its limit, so
        // a height is returned even before the layout has been drawn.
        buttonsLayout.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST));
        return buttonsLayout.getMeasuredHeight();
    }

    public int getBottomSheetOffset() {
        if (getPickupDropoffAddressController().isExpanded()) {
            // When expanded, the offset also includes the map controller's height. Both branches
            // add the top inset.
            return getPickupDropoffAddressController().getDropoffViewHeight2() + mapController.getHeight() + getTopInset();
        } else {
            return getPickupDropoffAddressController().getPickupViewHeight2() + getTopInset();
        }
    }

    public PickupDropoffPresenter getPickupDropoffAddressController() {
        // This stays null until googleApiClient exists, so callers can get null during early
        // setup.
        if (pickupDropoffPresenter == null && googleApiClient != null) {
            pickupDropoffPresenter = new PickupDropoffPresenter((PickupDropoffAddressView) findViewById(dc.micro_transit.R.id.pickupDropoffView), googleApiClient);
        }
        return pickupDropoffPresenter;
    }

    protected RideSupplier getRideOptionsModel() {
        return mapProvider;
    }

    public RideRouteMap getMapCameraController() {
        // This is created only once a GoogleMap is available, so it returns null before the map is
        // ready.
        if (cameraPaddingController == null) {
            GoogleMap map = googleMap;
            if (map != null) {
                cameraPaddingController = new RideRouteMap(this, map);
            }
        }
        return cameraPaddingController;
    }


    @Override
    public void onMapRefresh() {
        super.onMapRefresh();
        getGoogleMapController().onMapStateChanged(getPickupDropoffButtonsController().getMode());
    }

    protected ServicePolygon getServicePolygonAtCamera() {
        LatLng cameraTarget = getGoogleMapController().getCameraTarget();
        LOGGER.debug("getServicePolygonOnCameraLocation cameraTarget=" + cameraTarget);
        return findPolygonForLocation(cameraTarget);
    }

    /** A manual-whitelist polygon is labeled: its label stands for any address inside it. */
    private boolean isLabeledPolygon(@Nullable ServicePolygon servicePolygon) {
        return servicePolygon != null && servicePolygon.isManualWhitelistSelection();
    }

    protected void handleWavAppExtras() {
        String wavAppToOpen = null;

        // The package extra takes priority over the web URL extra when picking what to open.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("via.rider.activities.MapActivity.WAV_APP_PACKAGE_EXTRA"))) {
            wavAppToOpen = getIntent().getStringExtra("via.rider.activities.MapActivity.WAV_APP_PACKAGE_EXTRA");
        } else if (!TextUtils.isEmpty(getIntent().getStringExtra("via.rider.activities.MapActivity.WAV_APP_WEB_URL_EXTRA"))) {
            wavAppToOpen = getIntent().getStringExtra("via.rider.activities.MapActivity.WAV_APP_WEB_URL_EXTRA");
        }

        if (wavAppToOpen != null) {
            String wavAppPackage;
            if (TextUtils.isEmpty(getIntent().getStringExtra("via.rider.activities.MapActivity.WAV_APP_PACKAGE_EXTRA"))
                    && TextUtils.isEmpty(getIntent().getStringExtra("via.rider.activities.MapActivity.WAV_APP_WEB_URL_EXTRA"))) {
                wavAppPackage = "com.dctc.rider"; // WAV app id is used only if no app params
            } else {
                wavAppPackage = getIntent().getStringExtra("via.rider.activities.MapActivity.WAV_APP_PACKAGE_EXTRA");
            }
            String wavAppWebUrl = getIntent().getStringExtra("via.rider.activities.MapActivity.WAV_APP_WEB_URL_EXTRA");
            // Both the package and the web URL are passed, so the launcher gets the URL even when
            // a package is also set.
            EmailIntentBuilder.openApp(this, wavAppPackage, wavAppWebUrl);
        }

        // Both WAV extras are cleared whether or not an app was launched, so the launch happens at
        // most once per intent.
        getIntent().removeExtra("via.rider.activities.MapActivity.WAV_APP_PACKAGE_EXTRA");
        getIntent().removeExtra("via.rider.activities.MapActivity.WAV_APP_WEB_URL_EXTRA");
    }

    @Override
    protected String getCurrentAddress() {
        String address = null;
        // Returns null when addressType is neither PICKUP nor DROPOFF.
        if (TripPointType.PICKUP.equals(addressType)) {
            address = originAddress;
        } else if (TripPointType.DROPOFF.equals(addressType)) {
            address = destinationAddress;
        }
        return address;
    }

    public void refreshMapOverlay() {
        if (getGoogleMapController() != null) getGoogleMapController().refresh();
    }

    private Optional<String> dropoffNameOptional = Optional.empty();

    private boolean isBookingInProgress = false;

    protected UserHelpInfoRepository userHelpInfoRepository5;

    protected TextView infoTextView;
    protected View dropoffEtaBubble;

    protected boolean addressFlowActive = false;

    public boolean dropoffSuggestionsVisible = true;
    private boolean isAutocompleteZoomMode = false;

    private LocationCallback locationCallback2;
    protected boolean autoZoomEnabled = false;

    private boolean pendingRefresh = false;
    private LatLng lastDropoffLatLng;
    private LatLng lastHeartbeatLatLng;

    @Override
    public InRideLocationButton getInRideLocationButton() {
        return inRideLocationButton;
    }


    protected void resetProgressLayout() {
        hideProgressLayout2();
    }

    protected void hideProgressLayout2() {
        LOGGER.debug("hideProgressLayout()");

        progressLayout.setVisibility(View.GONE);
        if (loaderAnimation != null) {
            loaderAnimation.stop();
        }
        if (loaderImage != null) {
            // The background is reset to 0 before it is set again, so the loader drawable is
            // reloaded and does not reuse the stopped animation frame.
            loaderImage.setBackgroundResource(0);
            loaderImage.setBackgroundResource(R.drawable.marker_loader);
        }
    }

    public void cancelBooking() {
        if (getGoogleMapController() != null) {
            getGoogleMapController().clearMarkers();
        }
        if (proposalController != null) {
            proposalController.reset();
        }
    }

    protected boolean isDuringRide2() {
        Optional rideId = rideRepository.getRideId();
        LOGGER.debug("BOOK_FLOW, isDuringRide = " + rideId.isPresent());
        // A ride counts as in progress exactly when the current ride repository holds a ride id.
        return (rideId.isPresent()) ? true : false;
    }

    public boolean canSetPickupDropoff() {
        // True only when the map controller and both pins exist, and the address controller is
        // shown with both the pickup and the drop-off set.
        return getGoogleMapController() != null && getGoogleMapController().getPickupMarker() != null
                && getGoogleMapController().getDropoffMarker() != null && getPickupDropoffAddressController() != null
                && getPickupDropoffAddressController().isShown() && getPickupDropoffAddressController().getPickupState() == PickupDropoffPresenter.PickupState.PICKUP_SET
                && getPickupDropoffAddressController().isDropoffSet();
    }

    /**
     * Before a marker is handled, autocomplete zoom mode is cancelled unless it is suppressed, and
     * the views and buttons are disabled. onCameraChangeFinished re-enables them.
     */
    @Override
    protected void onBeforeMarkerClick() {
        if (canSetPickupDropoff()) {
            if (!autocompleteZoomSuppressed) {
                onAutocompleteZoomModeCancelEvent(new AutocompleteZoomModeCancelEvent(true));
            }
        }

        hideMapInfoWindow();

        hideMapOverlay();
        hideAllLayoutsExceptRideInfo();

        LOGGER.debug("BOOK_FLOW, disableViewsWhileSettingPickupDropoff 1");
        disableViewsWhilePickupDropoff();
        getPickupDropoffButtonsController().setButtonsEnabled(false);
    }

    @Override
    protected void onCameraChangeFinished() {
        super.onCameraChangeFinished();
        LOGGER.debug("onCameraChangeFinished");

        LOGGER.debug("BOOK_FLOW, Enable top view clicks 25 (should solve the issue that happened when clicking on the marker but then doing something that cancels the map movement before the action is finished)");
        enableViewsAfterPickupDropoffSet();
    }

    /**
     * The views are re-enabled when the CHANGE_FINISHED camera event arrives (see
     * onCameraChangeFinished), so an idle camera only needs logging here.
     */
    @Override
    public void onCameraIdle() {
        LOGGER.debug("onCameraIdle");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void acceptProposalEvent(AcceptProposalEvent event) {
        LOGGER.debug("EXPENSE_CODE, acceptProposalEvent");

        KeyboardUtils.hideKeyboard(this);
        showProgressLayout2();

        // The booking starts before the expense code is saved or cleared.
        bookRide();

        // The recent expense code is saved only when an expense code, a selected profile, a
        // payment method and a booking controller are all present. In every other case the stored
        // code is cleared by saving null.
        if (event.getExpenseCode() != null && proposalController != null && proposalController.getOriginLatLng() != null && proposalController.getDestinationLatLng() != null && bookingController != null) {
            LOGGER.debug("EXPENSE_CODE, save recent expense code");
            recentExpenseCodeRepository.save(new RecentExpenseCode(proposalController.getOriginLatLng(), proposalController.getDestinationLatLng(), event.getExpenseCode(), event.getExpenseCodeComment()));
        }
        else {
            LOGGER.debug("EXPENSE_CODE, clear recent expense code");
            recentExpenseCodeRepository.save(null);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void askDriverToCall(final AskDriverToCallEvent event) {
        withAuthCredentials(new ActionCallback<Credentials2>() {
            @Override
            public void call(Credentials2 credentials) {
                showProgressLayout2();
                new AskDriverToCallRequest(credentials, getCityId(), createRequestHeaders(), new ResponseListener<DriverCallResponse>() {
                    @Override
                    public void onResponse(DriverCallResponse response) {
                        hideProgressLayout2();
                        if (response != null) {
                            showDriverCall(response.getDriverCallInfo());
                        }
                    }
                }, new ErrorListener() {
                    @Override
                    public void onErrorResponse(APIError error) {
                        hideProgressLayout2();
                        showErrorDialog(error, (DialogInterface.OnClickListener) null);
                    }
                }).send();
            }
        });
    }

    @Override
    public void setupMapListeners() {
        updateMapPadding(0);
    }

    /**
     * Recomputes map padding so that the vehicle and the drop-off both fit on screen during a
     * ride. Outside a ride it only refocuses the map, and only while an accepted proposal is
     * active.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void changeMapPaddingsInRide(ChangeMapPaddingsInRideEvent event) {
        if (inRideController.isShown()) {

            int leftPadding = getGoogleMapController().getVanMarkerPadding();
            int rightPadding = getGoogleMapController().getPickupMarkerPadding();
            int doPadding = getGoogleMapController().getDropoffPadding();
            int doPaddingInRight = getGoogleMapController().getDropoffOffset();

            int bottom = inRideController.getBottomOverlayHeight();
            // The top padding is the in-ride top view plus the larger of the two top paddings,
            // plus the toolbar height when a ride controller exists, minus the fixed top map
            // offset. For example, 200 + max(40, 60) + 56 - 16 = 300.
            int top = inRideController.getTopPadding() + Math.max(leftPadding, rightPadding);
            top += (rideController != null) ? rideController.getToolbarHeight() : 0;
            top -= getResources().getDimensionPixelOffset(R.dimen.map_offset_top);

            int offset;
            // Padding and zoom are applied only when both the vehicle marker and the drop-off
            // marker exist. Otherwise this handler leaves the map unchanged.
            if (getGoogleMapController().getVehicleMarker() != null && getGoogleMapController().getDropoffMarker() != null) {
                // The heading is in degrees, from -180 to 180, measured from the vehicle to the
                // drop-off. Its absolute value is compared below, so left and right are treated
                // alike.
                double heading = SphericalUtil.computeHeading(getGoogleMapController().getVehicleMarker().getPosition(), getGoogleMapController().getDropoffMarker().getPosition());
                // the drop-off lies behind the vehicle's heading
                boolean shouldStack = Math.abs(heading) > 90.0;

                // calculate proper padding
                int pickupDoPadding = Math.max(doPadding, doPaddingInRight);
                // The ETA bubble only affects layout while the drop-off info window is actually
                // shown. Without it, the offset falls back to half the drop-off padding.
                if (dropoffEtaBubble != null && getGoogleMapController().getDropoffMarker() != null && getGoogleMapController().getDropoffMarker().isInfoWindowShown()) {
                    if (shouldStack) {
                        // When the drop-off is behind the vehicle, a heading of 90 to 145 degrees
                        // shifts the map by half the bubble width. Steeper headings use half the
                        // drop-off padding.
                        if (Math.abs(heading) <= 145.0) {
                            offset = dropoffEtaBubble.getWidth() / 2;
                        } else {
                            offset = pickupDoPadding / 2;
                        }
                    } else {
                        // When the drop-off is ahead of the vehicle, the bubble's height is added
                        // to the top padding. The offset is half the bubble width from 45 degrees
                        // on, and half the drop-off padding below 45 degrees.
                        top += dropoffEtaBubble.getHeight();
                        if (Math.abs(heading) >= 45.0) {
                            offset = dropoffEtaBubble.getWidth() / 2;
                        } else {
                            offset = pickupDoPadding / 2;
                        }
                    }
                } else {
                    offset = pickupDoPadding / 2;
                    LOGGER.debug("BOARDING_CHECK, changeMapPaddingsInRide, mDropffEtaInfoWindow = " + dropoffEtaBubble + ", doMarker = " + getGoogleMapController().getDropoffMarker());
                }

                LOGGER.debug("BOARDING_CHECK, changeMapPaddingsInRide, , bottom = " + bottom +", top = " + top + ", offset = " + offset + ", heading = " + heading);
                // The bottom padding also reserves room for the trip support button, so the zoomed
                // bounds are not hidden behind it.
                getGoogleMapController().setMapPadding(top, bottom + getTripSupportButtonHeight());
                getGoogleMapController().setHorizontalOffset(offset);

                getGoogleMapController().animateCameraTo(getGoogleMapController().getVehicleMarker().getPosition(), getGoogleMapController().getDropoffMarker().getPosition(), 0, null);
            }
        }
        else {
            if (acceptedProposalController.isActive()) {
                getGoogleMapController().refreshCamera();
            }
        }
    }

    @Override
    protected void onServiceAreaLoaded() {
        getPickupDropoffButtonsController().refreshButtons();
    }

    @Override
    protected void initMapFragment() {
        super.initMapFragment();
        if (googleMap != null) {
            getGoogleMapController().setGoogleMap(googleMap);

            // A map tap dismisses each layer only when its state allows it: the info window under
            // auto-zoom, the overlays when drop-off info is shown, and the other layouts when both
            // pins are set.
            googleMap.setOnMapClickListener(latLng -> {
                if (autoZoomEnabled) {
                    hideMapInfoWindow();
                }
                if (dropoffInfoShown) {
                    hideMapOverlay();
                }
                if (canSetPickupDropoff()) {
                    hideAllLayoutsExceptRideInfo();
                }
            });

            disableInfoWindowClicks();

            googleMap.setOnInfoWindowCloseListener(new GoogleMap.OnInfoWindowCloseListener() {
                @Override
                public void onInfoWindowClose(Marker marker) {
                    LOGGER.debug("InfoWindow: onClose");
                    // Only the closing of the tracked info-window marker triggers a hide. The hide
                    // is delayed by 20 ms on the main thread, not run inside the close callback.
                    if (autoZoomEnabled && (getGoogleMapController().getInfoWindowMarker() != null) && marker.getId().equals(getGoogleMapController().getInfoWindowMarker().getId())) {
                        ActivityUtil.scheduleOnMainThread(MapActivity.this::hideMapInfoWindow, 20L);
                    }
                }
            });

            googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
                @Override
                public View getInfoWindow(Marker marker) {
                    // This returns a fully custom window. Returning null from getInfoContents
                    // means the default frame is never used for contents.
                    return getMarkerView(marker);
                }

                @Override
                public View getInfoContents(Marker marker) {
                    return null;
                }
            });
        }
    }

    /** The accepted ride's call-driver button posts its ride supplier; the call goes through the masked number. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCallDriverClicked(via.rider.eventbus.event.RiderHolder event) {
        getMaskedPhoneNumber(new GetMaskedPhoneNumberEvent(event.getRider() == RideSupplier.SHARED_TAXI ? RideType.SHARED_TAXI : RideType.SHARED));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getMaskedPhoneNumber(final GetMaskedPhoneNumberEvent event) {
        // Shared-taxi rides call the driver without asking for a masked number. All other ride
        // types request a masked number first.
        if (event.getRideType() == RideType.SHARED_TAXI) {
            callDriverWithNumber(null, event.getRideType());
        } else {
            withAuthCredentials(new ActionCallback<Credentials2>() {
                @Override
                public void call(Credentials2 credentials) {
                    new GetMaskedPhoneRequest(credentials, getCityId(), createRequestHeaders(), new ResponseListener<MaskedPhoneResponse>() {
                        @Override
                        public void onResponse(MaskedPhoneResponse response) {
                            // A null response or an empty masked number is treated the same as a
                            // failed request.
                            if (response != null && !TextUtils.isEmpty(response.getMaskedPhone())) {
                                callDriverWithNumber(response.getMaskedPhone(), event.getRideType());
                            } else {
                                MessageUtils.showMessage(MapActivity.this, getString(R.string.call_driver_impossible));
                            }

                            // The accepted-proposal controller is told that the call attempt
                            // finished on both the success path and the error path.
                            if (getAcceptedProposalController() != null) {
                                getAcceptedProposalController().onCallDriverFinished();
                            }
                        }
                    }, new ErrorListener() {
                        @Override
                        public void onErrorResponse(APIError error) {
                            MessageUtils.showMessage(MapActivity.this, getString(R.string.call_driver_impossible));

                            if (getAcceptedProposalController() != null) {
                                getAcceptedProposalController().onCallDriverFinished();
                            }
                        }
                    }).send();
                }
            });
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getTippingInfo(final GetTippingInfoEvent event) {
        LOGGER.debug("TIPPING_DEBUG, getTippingInfo: " + event);
        withAuthCredentials(new ActionCallback<Credentials2>() {
            @Override
            public void call(Credentials2 credentials) {
                BaseRequest<TippingInfoResponse, TippingInfoRequestBody> request;
                // The proposal id is sent only when there is no ride id. A ride id takes
                // precedence, so at most one of them is non-null in the request.
                request = new GetTippingInfoRequest(credentials, getCityId(), createRequestHeaders(), event.getRideId() != null ? null : event.getProposalId(), event.getRideId(), new ResponseListener<TippingInfoResponse>() {
                    @Override
                    public void onResponse(TippingInfoResponse response) {
                        inRideController.onTippingResponse(response);
                    }
                }, new ErrorListener() {
                    @Override
                    public void onErrorResponse(APIError error) {
                        inRideController.onFailure(error);
                        LOGGER.error("CommonMapActivity.OnErrorResponse APIError: " + error.getClass().toString() + ": " + error.getMessage());

                        // At most one error dialog is shown at a time. Its click handler clears
                        // the field, which lets a later failure show a new dialog, and reposts the
                        // error as an ApiErrorEvent.
                        if(errorDialog == null || !errorDialog.isShowing()) {
                            try {
                                // The error is rethrown and caught at once, which binds it to a
                                // final variable that the dialog listener can capture.
                                throw error;
                            } catch (final APIError e) {
                                errorDialog = showErrorDialog(e, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        errorDialog.close();
                                        errorDialog = null;
                                        ViaRiderApplication.getInstance().getEventBus().post(new ApiErrorEvent(e));
                                    }
                                });
                            }
                        }
                    }
                });

                request.send();
            }
        });
    }

    @Override
    public StopType getAddressType() {
        return getPickupDropoffAddressController().getCurrentAddressType();
    }

    public AddressType getPreviousAddressType() {
        return getPickupDropoffAddressController().getPreviousAddressType();
    }

    /**
     * Logout runs only while the activity is resumed. Otherwise it just sets a flag, and the work
     * is deferred until a later call.
     */
    public void logout() {

        if (isResumed) {
            isAddressSyncing = false;
            RiderAnalytics.trackEvent(new LogoutSuccessEvent());

            // A value of -1 marks that there is no current ride. Any other id is recorded in the
            // user's help info before the credentials are dropped, because the user id is read
            // from those credentials.
            long rideId = rideRepository.getRideId().isPresent() ? rideRepository.getRideId().orElse(null) : -1L;
            if (rideId != -1L) {
                Optional<Credentials> credentials = credentialsRepository.getCredentials();
                if (credentials.isPresent()) {
                    long userId = credentials.get().getId();
                    UserHelpInfo userHelpInfo = userHelpInfoRepository5.getUserHelpInfoById(userId);
                    // Help info is stored per user id. It is updated if it already exists and
                    // created with this ride id if it does not.
                    if (userHelpInfo != null) {
                        userHelpInfo.addRideId(rideId);
                        userHelpInfoRepository5.updateUserHelpInfo(userId, userHelpInfo);
                    } else {
                        userHelpInfo = new UserHelpInfo(userId);
                        userHelpInfo.addRideId(rideId);
                        userHelpInfoRepository5.add(userHelpInfo);
                    }
                }
            }
            AddressHistoryRepository addressHistoryRepository = new AddressHistoryRepository(this);
            addressHistoryRepository.clearDB();

            // The logout flag is set before the credentials and ride repositories are cleared.
            mainActionsRepository.setInLogOutFlow(true);

            credentialsRepository.drop();
            LOGGER.debug("BOOK_FLOW, clearRideRepositories() 5");
            clearRideRepositories();
            rideCounterRepository.drop();
            rideRepository.drop();

            //Clear cached expense codes
            new ExpenseCodesRepository().clear();

            //Clear email verification
            emailVerificationRepository.setEmailResent(false);

            LOGGER.debug("BOOK_FLOW, cancel timer 7");
            // This cancels the proposal timer. Like the other steps in this branch, it assumes the
            // proposal controller and the repositories are already set.
            proposalController.cancelTimer();
            LOGGER.debug("Calling sendHeartbeat() 5");
            sendHeartbeat();

            // restart the app from its launch activity
            Intent intent = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);

            Leanplum.forceContentUpdate();
        } else {
            isAddressSyncing = true;
        }
    }

    public ImageView getToolbarMenuIcon() {
        return (rideController != null) ? rideController.getToolbarMenuIcon() : null;
    }

    /**
     * Builds the analytics event for setting the pickup. The location fields are added only when
     * the map controller and the pickup position exist. The source, support icon state, origin and
     * polygon id are always considered.
     */
    public void sendPickupAnalytics() {
        Map<String, String> event = new HashMap<>();

        if (getGoogleMapController() != null && pickupLatLng != null) {
            event = new HashMap<String, String>() {{
                put("suggestion_type", locationAnalytics.getSelectionParams().get("suggestion_type"));
                String selectionOption = locationAnalytics.getSelectionParams().get("pickup_selection_option");
                put("selection_option", selectionOption);
                // The type-in type is reported only when the pickup was selected by typing.
                if ("type in".equals(selectionOption)) {
                    put("type_in_type", locationAnalytics.getTypeInType());
                }
                put("is_taxi_only", getGoogleMapController().isTaxiLocation(pickupLatLng) ? "True" : "False");
                Geometry.LocationType googleLocationType = getLocationTypes().get(StopType.PICKUP);
                if (googleLocationType != null) {
                    put("google_location_type", googleLocationType.name());
                }
            }};
        }

        // The literal string "NULL" is sent as the source outside kiosk mode.
        event.put("source", KioskConfig.isKioskModeEnabled() ? "kiosk" : "NULL");
        event.put("live_support_icon_state", tripSupportButton.getIconStateForMParticle());

        if (originLatLng != null) {
            event.put("origin_lat", String.valueOf(originLatLng.latitude));
            event.put("origin_long", String.valueOf(originLatLng.longitude));
        }

        if (originPolygonId != null) {
            event.put("origin_polygon_id", String.valueOf(originPolygonId));
        }

        EventsLogger.logCustomProperty("requested ride - set pickup", MParticle.EventType.Other, event);
    }

    public boolean hasPendingRideRequest() {
        // This returns false unless both the address controller and the buttons controller exist.
        return (getPickupDropoffAddressController() != null) && (getPickupDropoffButtonsController() != null) ? getPickupDropoffAddressController().isRideRequestPending() : false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAcceptedProposalShown(AcceptedProposalShownEvent event) {
        LOGGER.debug("PROFILES, onAcceptedProposalShown(): bottomViewHeight = " + event.getBottomViewHeight());

        if (getAcceptedProposalController().isActive()) {
            LOGGER.debug("PROFILES, onAcceptedProposalShown(), getGoogleMapController().setMapPadding");
            // While an accepted proposal is active, the map padding includes the top inset and the
            // support button height.
            getGoogleMapController().setMapPadding(event.getTopViewHeight() + getTopInset(), event.getBottomViewHeight() + getTripSupportButtonHeight());
        }

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)statusText.getLayoutParams();

        int bottom = event.getBottomViewHeight();

        LOGGER.debug("PROFILES, onAcceptedProposalShown(): bottom = " + bottom);

        layoutParams.setMargins(0, layoutParams.topMargin, 0, bottom);
        statusText.setLayoutParams(layoutParams);

        RelativeLayout.LayoutParams layoutParamsSupportButton = (RelativeLayout.LayoutParams)tripSupportButton.getLayoutParams();
        // The support button reuses the status text's top margin and the same bottom margin, so
        // the two stay aligned above the bottom view.
        layoutParamsSupportButton.setMargins(0, layoutParams.topMargin, 0, bottom);
        tripSupportButton.setLayoutParams(layoutParamsSupportButton);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAcceptedProposalViewVisibilityEvent(AcceptedProposalViewVisibilityEvent event) {
        // In kiosk mode, the proposal view and the toolbar menu are toggled opposite to the
        // accepted-proposal view. When it is hidden, the UI state views are hidden and reset.
        // Outside kiosk mode the proposal view is always visible.
        if (KioskConfig.isKioskModeEnabled()) {
            setProposalViewVisible(!event.isVisible());
            rideController.onShowMenuInToolbarEvent(new ShowMenuInToolbarEvent(event.isVisible()));

            if (!event.isVisible()) {
                UiStateManager.getInstance().hideViews();
                UiStateManager.getInstance().resetViews();
            }
        }
        else {
            setProposalViewVisible(true);
        }

        // A wait-for-ride impression is logged each time the accepted-proposal view becomes
        // visible.
        if (event.isVisible()) {
            logWaitForRideImpression();
        }
    }

    protected PermissionDialog permissionDialog;
    private ProposalRequest proposalRequest;
    private String pendingAction;
    protected Long selectedProposalId;
    private boolean heartbeatInitialized;
    protected Proposal selectedProposal;
    private boolean cameraIdle = false;
    private String selectedTravelReason = "Other";
    private boolean repositoriesCleared = false;
    protected boolean driverSearchActive = false;
    boolean searchCancelled = false;
    protected boolean proposalExpired = false;
    protected boolean confirmingProposal = false;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LOGGER.debug("onActivityResult()");
        switch (requestCode) {
            case 5: {
                if (resultCode == RESULT_OK) {
                    // This reads the result extra without checking data for null, so an OK result
                    // must always carry the favorite extra.
                    Favorite favorite = (Favorite) data.getSerializableExtra("result.favorite.extra");
                    HashMap<String, String> favoriteAttributes = new HashMap<>();
                    favoriteAttributes.put("favorite_option", "Dropoff suggestion bar");
                    int favoriteType = favorite.getType();
                    favoriteAttributes.put("favorite_type",
                            favoriteType == 1 ? "Work" : favoriteType == 2 ? "Home" : "Other");
                    EventsLogger.logCustomProperty("addfavorite", MParticle.EventType.Other, favoriteAttributes);
                }
                break;
            }

            case 20: {
                if (resultCode == RESULT_OK) {
                    LOGGER.debug("PROFILES, CHANGE_PAYMENT_METHOD_REQUEST_CODE");
                    fetchProfilePaymentAccountData();
                }
                break;
            }

            case 3124: {
                if (resultCode == RESULT_OK) {
                    LOGGER.debug("CHECK_LOGOUT, logout");
                    logout();
                }
                break;
            }

            case 7:
            case 8:
            case 10: {
                if (resultCode == RESULT_OK) {
                    updateRideCreditBalance(data.getStringExtra("via.rider.activities.RideCreditActivity.EXTRA_RIDE_CREDIT_BALANCE"));
                }
                break;
            }

            case 9: {
                LOGGER.debug("SHARED_TAXI_LOG, SEARCH_FOR_DRIVER_REQUEST_CODE");
                LOGGER.debug("BOOK_FLOW, enable confirm proposal button, SearchForDriverActivity result");
                // This flag is cleared on every result for this request code, including the
                // untouched result code 3. The confirm button is re-enabled at the end of this
                // case for the same reason.
                confirmingProposal = false;
                isCheckingDirections = false; // the search screen is closed: the next booking opens it again
                if (resultCode == RESULT_CANCELED) {
                    searchCancelled = true;
                    getPickupDropoffButtonsController().restoreProposal(proposalController.getSelectedProposal());
                    // On cancel, the proposal is restored in the buttons controller before the
                    // ride repository is dropped, so the user returns to the proposal they had
                    // picked.
                    rideRepository.drop();
                    LOGGER.debug("mRideRepository.drop() called in onActivityResult. case RiderConsts.SEARCH_FOR_DRIVER_REQUEST_CODE. resultCode == RESULT_CANCELED");
                    // The extra is read only when data exists and contains it. A missing extra
                    // counts as false.
                    if (data != null && data.hasExtra("gotFTTGError")
                            && data.getBooleanExtra("gotFTTGError", false)) {
                        LOGGER.debug("BOOK_FLOW, cancel timer, Stop the timer: we got an error AND there\u2019s only 1 proposal, send the user back to setting dropoff");
                        updateProposalView(false);
                        String noDriverMessage = data.getStringExtra("noAvailableDriverMessage");
                        handleSearchForDriverResult(data);
                        DialogUtils.showAlert(this, noDriverMessage, null);
                    }
                    else if (proposalExpired && proposalController.getProposalCount() > 1) {
                        showProposalExpiredDialog();
                        LOGGER.debug("BOOK_FLOW, keep the user on the proposal screen and show proposal expired popup");
                    }
                    else {
                        LOGGER.debug("BOOK_FLOW, keep the timer and keep the user on the proposal screen");
                        handleSearchForDriverResult(data);
                        updateProposalView(false);
                    }
                }
                // result code 3 leaves the proposal state untouched
                else if (resultCode != 3) {
                    LOGGER.debug("case RiderConsts.SEARCH_FOR_DRIVER_REQUEST_CODE. else part");
                    // Every result other than cancel or 3 clears the selected proposal and stops
                    // its timer before the accepted ride state is applied.
                    selectedProposalId = null;
                    selectedProposal = null;
                    LOGGER.debug("BOOK_FLOW, cancel timer, IMMEDIATE type");
                    proposalController.cancelProposalTimer();
                    updateProposalView(false);
                    setProposalViewVisible(false);
                    getExpenseCodeController().hide();
                    // In this branch data is dereferenced without a null check, so callers must
                    // return an intent here.
                    HeartBeatResponse heartBeatResponse = (HeartBeatResponse) data.getSerializableExtra("heartBeat");
                    RideSupplier rideSupplier = (RideSupplier) data.getSerializableExtra("rideSupplier");
                    boolean showBoardingPass = data.getBooleanExtra("showBoardingPass", false);
                    LOGGER.debug("ACCEPTED_PROPOSAL, search for driver handleAcceptedProposal: " + rideSupplier);
                    if (heartBeatResponse != null) {
                        // The passenger count flag is passed as null, not false, when the response
                        // carries no change info, so "unknown" stays separate from "disabled".
                        handleRideStatus(heartBeatResponse.getCurrentRideDetails(), true, rideSupplier, showBoardingPass,
                                heartBeatResponse.getPassengerCountChangeInfo() != null
                                        ? Boolean.valueOf(heartBeatResponse.getPassengerCountChangeInfo().isPassengerCountChangeEnabled())
                                        : null);
                        LOGGER.debug("VanMarker: update markers from SearchingForDriverActivity");
                        // Listeners are forced to treat this as a status change (true), so markers
                        // update even when the status matches the last heartbeat.
                        forwardRideStatusToListeners(heartBeatResponse, true);
                        handleBoardingPass(heartBeatResponse, heartBeatResponse.getCurrentRideDetails());
                    }
                    if (heartBeatResponse != null && !TextUtils.isEmpty(heartBeatResponse.getLongEtaDissMsg())) {
                        LOGGER.debug("onActivityResult() after driver accept calling showEtaDelayDialog");
                        showEtaDelayDialog3(heartBeatResponse.getLongEtaDissMsg(), rideSupplier);
                    }
                    // An action deferred while searching for a driver runs only after the accepted
                    // ride state has been applied above.
                    if (!TextUtils.isEmpty(pendingAction)) {
                        handlePendingAction();
                    }
                }
                getPickupDropoffButtonsController().setConfirmButtonEnabled(true);
                break;
            }

            case 11:
            case 12: {
                if (resultCode == RESULT_OK && data != null
                        && data.hasExtra("via.rider.activities.MyNextJourneysActivity.SET_PICKUP_TIME_EXTRA")
                        && data.getBooleanExtra("via.rider.activities.MyNextJourneysActivity.SET_PICKUP_TIME_EXTRA", false)) {
                    // The drawer is closed only for an OK result that explicitly sets the pickup
                    // time extra to true.
                    if (drawerLayout != null && drawerLayout.isMenuOpen()) {
                        drawerLayout.closeDrawers();
                    }
                }
                // the schedule picked in the full-screen scheduler (SchedulePickerActivity) is the ride's
                if (resultCode == RESULT_OK && data != null && data.hasExtra("via.rider.activities.SchedulePickerActivity.EXTRA_RIDE_SCHEDULE")) {
                    proposalController.setRideSchedule((RideSchedule) data.getSerializableExtra("via.rider.activities.SchedulePickerActivity.EXTRA_RIDE_SCHEDULE"));
                }
                break;
            }

            case 14: {
                if (resultCode == RESULT_OK) {
                    fetchRideStatus(new RequestFailureInvestigation(MapActivity.class, "onActivityResult"));
                    if (data != null && data.hasExtra("via.rider.activities.EditPaymentMethodsActivity.RESULT_EXTRA_CARD")) {
                        DialogUtils.showAlert(this,
                                ((PaymentMethodResult) data.getSerializableExtra("via.rider.activities.EditPaymentMethodsActivity.RESULT_EXTRA_CARD"))
                                        .getMessage());
                    }
                }
                break;
            }

            case 15: {
                if (resultCode == RESULT_OK) {
                    // Both timestamps are in milliseconds. A missing timestamp reads as -1, which
                    // marks the range as not set through the rideTimestamp > 0 flag.
                    long rideTimestamp = data.getLongExtra("public_transport_ride_timestamp", -1L);
                    long rideEndTimestamp = data.getLongExtra("public_transport_ride_end_timestamp", -1L);
                    long walkingTimeSeconds = data.getLongExtra("walking_time_to_wlp", 0L);
                    // The walking time arrives in seconds and is converted before subtracting. For
                    // example, a ride at 1,000,000 ms with 300 s of walking gives a pickup time of
                    // 700,000 ms. If the ride timestamp is missing, the result is negative.
                    long pickupTime = rideTimestamp - TimeUnit.SECONDS.toMillis(walkingTimeSeconds);
                    ItineraryTime.Range itineraryRange = new ItineraryTime.Range(rideTimestamp > 0L, rideTimestamp, rideEndTimestamp);
                    proposalController.setItineraryTime(itineraryRange);
                    // The pickup time is applied only after the proposals have refreshed, so the
                    // refresh cannot overwrite it.
                    requestPrescheduledRide(result -> proposalController.setSelectedTime(pickupTime));
                }
                break;
            }

            case 16: {
                // Here data is read without a null check, so an OK result must carry an intent.
                if (resultCode == RESULT_OK && data.getBooleanExtra("CLOSE_PROPOSALS", false)) {
                    if (permissionDialog != null) {
                        permissionDialog.dismiss();
                    }
                    resetToDefaults();
                }
                break;
            }

            default: {
                break;
            }
        }
        // The superclass sees every result after the cases above, including the default case.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAddressChanged(AddressChangedEvent event) {
        // Address labels are applied only while the activity is active.
        if (isResumed) {
            if (event.getPlace() == StopType.PICKUP) {
                getPickupDropoffButtonsController().setPickupAddress(event.getLabel());
            }
            else if (event.getPlace() == StopType.DROPOFF) {
                getPickupDropoffButtonsController().setDropoffAddress(event.getLabel());
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAllCameraMoveListenersCalled(AllCameraMoveListenersCalledEvent event) {
        LOGGER.debug("CAM_LISTENER, AllCameraMoveListenersCalledEvent");
        // The camera listener is re-registered only when pickup or dropoff can still be set and a
        // map controller exists.
        if (canSetPickupDropoff() && getGoogleMapController() != null) {
            getGoogleMapController().addCameraMoveListener((MapCameraListener) this);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        updateMapPadding(0);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAutocompleteZoomModeCancelEvent(AutocompleteZoomModeCancelEvent event) {
        LOGGER.debug("AUTOCOMPLETE_ZOOM, onAutocompleteZoomModeCancelEvent");
        if (canSetPickupDropoff()) {
            LOGGER.debug("AUTOCOMPLETE_ZOOM, AutocompleteZoomModeCancelEvent");
            final PickupDropoffPresenter modeController = getPickupDropoffAddressController();
            // Refreshing is turned off before leaving zoom mode, so the camera move from exiting
            // zoom does not trigger an address refresh.
            modeController.setCanRefresh(false);

            getGoogleMapController().exitZoomMode();

            refreshMapOverlay();

            if (event.isRestoreRequested()) {
                if (inRideController != null) {
                    inRideController.refreshMarkers();
                    // Ride markers are shown only when a route is displayed. Otherwise they are
                    // set invisible rather than gone.
                    inRideController.getView().setInRideZoomModeButtonVisibility(getGoogleMapController() != null && getGoogleMapController()
                            .isRouteShownAtCamera() ? View.VISIBLE : View.INVISIBLE);

                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        LOGGER.debug("onBackPressed()");
        final RideStage rideStage = getPickupDropoffButtonsController().getRideStage();

        // Back presses are handled in priority order: drawer, expanded bottom sheet, accepted
        // proposal, booking in progress, dropoff step, booked ride details, and finally the exit
        // prompt. Only the first match acts.
        if (drawerLayout != null && drawerLayout.isMenuOpen()) {
            drawerLayout.closeDrawers();
        }
        else if (bottomSheetView != null && bottomSheetView.isExpanded()) {
            bottomSheetView.setState(5);
        }
        else if (acceptedProposalController.isExpanded()) {
            acceptedProposalController.collapse();
        }
        else if (bookingInProgress) {
            // With an expired proposal, back restarts the driver search only if a sticky expiry
            // event is still held. Otherwise back does nothing here.
            if (proposalController != null && proposalController.isExpired()) {

                ProposalExpiredEvent proposalExpiredEvent = ViaRiderApplication.getInstance()
                        .getServiceComponent().getStickyEvent(ProposalExpiredEvent.class);
                if (proposalExpiredEvent != null) {
                    startSearchingForDriver();
                }
            }
            else {
                onCancelProposal(null);
            }
        }
        else if (rideStage.equals(RideStage.PU_DO) && addressType
                .equals(TripPointType.DROPOFF)) {
            resetToDefaults();
        }
        else if (bookingController != null && rideStage.equals(RideStage.BOOKED)
                && (bookingController.isDetailsOpen() || bottomSheetState.equals(PanelState.EXPAND))) {
            // When both the details and the expanded panel are open, only the details are closed
            // on this press.
            if (bookingController.isDetailsOpen()) {
                bookingController.setDetailsState(4);
            } else if (bottomSheetState.equals(PanelState.EXPAND)) {
                bookingController.collapsePanel();
            }
        }
        else if (rideStage.equals(RideStage.PU_DO) && addressType
                .equals(TripPointType.PICKUP) || rideStage.equals(RideStage.BOOKED)) {
            DialogUtils.showAlert(this, getString(dc.micro_transit.R.string.wish_to_exit),
                    getString(via.rider.infra.R.string.yes), (dialogInterface, which) -> {
                        // An in-flight proposal request is cancelled before finishing, so its
                        // response does not arrive after the activity is gone.
                        if (this.proposalRequest != null) {
                            LOGGER.debug("CHECK_DO_ISSUE, Cancel ProposalRequest, isCancelled = " + this.proposalRequest
                                    .isCancelled() + ", isExecuted = " + this.proposalRequest.isExecuted());
                            this.proposalRequest.cancel();
                        }

                        finish();
                    }, getString(via.rider.infra.R.string.no), null, true);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBoardRideClicked(ShareEvent event) {

        // When offline, the loading state is cleared here, since no request will be sent to clear
        // it.
        if (!ConnectivityUtils.isConnected(this)) {
            DialogUtils.showConnectionDialog(this, null);
            getAcceptedProposalController().setLoading(false);
            return;
        }

        LOGGER.debug("onBoardRideClicked()");
        showProgressLayout2();

        // remove keyboard
        KeyboardUtils.hideKeyboard(this);

        // A missing ride id is sent as null, not as an error.
        withAuthCredentials(callback -> new BoardRideRequest(getCredentials(),
                getCityId(), rideRepository.getRideId().orElse(null), createRequestHeaders(),
                new ResponseListener<OnBoardingResponse>() {
                    @Override
                    public void onResponse(final OnBoardingResponse onBoardingResponse) {
                        final Announcement announcement = onBoardingResponse.getAnnouncement();
                        if (announcement != null && announcement.isValid()) {
                            new BoardRideAnnouncementDialog(MapActivity.this, announcement, null).show();
                        }
                        getAcceptedProposalController().setLoading(false);
                        sendHeartbeat();
                        hideProgressLayout2();
                    }
                }, new ErrorListener() {
                    @Override
                    public void onErrorResponse(final APIError error) {
                        try {
                            throw error;
                        }
                        catch (AuthError authError) {
                            AuthErrorHandler.handleAuthError(MapActivity.this, authError);
                        }
                        catch (RideStatusError rideStatusError) {
                            DialogUtils.showAlert(MapActivity.this, rideStatusError.getMessage(), (dialog, which) -> {
                                // Do Nothing
                            });
                        }
                        catch (APIError apiError) {
                            // The heartbeat resumes only after the user dismisses the error
                            // dialog. AuthError and RideStatusError do not resume it here.
                            showErrorDialog(apiError, (dialog, which) -> {
                                LOGGER.debug("Cancel ride error, calling sendHeartbeat() 12");
                                sendHeartbeat();
                            });
                        }
                        hideProgressLayout2();
                    }
                }).send());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBuyViaPass(BuyViaPassEvent event) {
        startViaPassActivity(null);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCancelAcceptedProposal(PingEvent event) {
        if (!ConnectivityUtils.isConnected(this)) {
            DialogUtils.showConnectionDialog(this, null);
            // The cancel button is re-enabled when offline, so the user can retry after
            // reconnecting.
            getPickupDropoffButtonsController().setCancelEnabled(true);
            return;
        }

        trackRideProperties("Cancel_ride_request");
        // Without a ride id there is nothing to cancel on the server. Local ride state is cleared
        // and the heartbeat resumes.
        if (!rideRepository.getRideId().isPresent()) {
            LOGGER.error("onCancelAcceptedProposal ! mRideRepository.getRideId().isPresent()");
            LOGGER.debug("BOOK_FLOW, clearRideRepositories() 4");
            clearRideRepositories();
            hideMapOverlay();
            LOGGER.debug("Calling sendHeartbeat() 4");
            sendHeartbeat();
        }
        else {
            LOGGER.debug("onCancelAcceptedProposal()");
            showProgressLayout2();

            // With a ride id, cancellation continues through the ride feedback request. Its
            // listener refreshes the ride status afterwards.
            sendRideFeedbackRequest();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCancelProposal(final CancelProposalEvent event) {
        LOGGER.debug("showCancelRequestDialogifPossible()");
        // An expired proposal is never cancelled from here. The driver search restarts only when
        // the sticky expiry event is present, and the method returns either way.
        if (proposalController != null && proposalController.isExpired()) {
            final ProposalExpiredEvent proposalExpiredEvent
                    = ViaRiderApplication.getInstance().getServiceComponent().getStickyEvent(ProposalExpiredEvent.class);
            if (proposalExpiredEvent != null) {
                startSearchingForDriver();
            }
            return;
        }

        // This guard blocks re-entry while a cancel confirmation is pending. The flag is set just
        // before the dialog opens.
        if (acceptingProposal) {
            return;
        }

        // While expense codes are shown, a cancel either confirms discarding the selection or
        // collapses the expanded list. The proposal itself is not cancelled.
        if (getExpenseCodeController().isShown()) {
            if (getExpenseCodeController().hasSelection()) {
                confirmCancelProposalDialog(confirmed -> {
                    if (confirmed) {
                        LOGGER.debug("BOOK_FLOW, confirm cancel proposal: confirmed. "
                                + "Hide expense codes");
                        getExpenseCodeController().hide();
                        getPickupDropoffButtonsController().reset();
                        if (getGoogleMapController() != null) {
                            getGoogleMapController().resetShuttle();
                        }

                    }
                });
            }
            else if (getExpenseCodeController().isExpanded()) {
                getExpenseCodeController().collapse();
            }
        }
        else {
            final Map<String, String> eventAttributes = new HashMap<>();
            // The ride id and status are logged only when present, so the event may carry no
            // attributes at all.
            if (rideRepository.getRideId().isPresent()) {
                eventAttributes.put("ride_id",
                        String.valueOf(rideRepository.getRideId().orElse(null)));
            }
            if (HeartBeatManager.getInstance().getCurrentRideStatus() != null) {
                eventAttributes.put("ride_status", HeartBeatManager.getInstance()
                        .getCurrentRideStatus().name());
            }

            EventsLogger.logCustomProperty("proposal cancelled", MParticle.EventType.Transaction,
                    eventAttributes);
            // The flag is raised before the dialog, so repeated cancel events are ignored until it
            // is cleared.
            acceptingProposal = true;
            confirmCancelProposalDialog((ActionCallback) null);
        }
    }


    @Subscribe
    public void onCenterOnCurrentLocationCalled(SearchEvent event) {
        // The location source is recorded only while pickup is being set.
        if (addressType.equals(TripPointType.PICKUP)) {
            locationAnalytics.setSource("current location");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChangeConfirmProposalButtonText(RouteEvent event) {
        getPickupDropoffButtonsController();
        event.getRoute();
        throw null;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChangePassengersConfirm(TripListEvent event) {

        String pastPassengersCountJson = SupportJsonBuilder.toPassengersCountJson(event.getPastTrips());
        String futurePassengersCountJson = SupportJsonBuilder.toPassengersCountJson(event.getFutureTrips());

        // The change is logged whenever plus-one types are disabled. When they are enabled, it is
        // logged only if the passenger breakdown changed between past and future trips.
        if (!featureToggleRepository.isPlusOneTypesEnabled() || !pastPassengersCountJson.equals(futurePassengersCountJson)) {
            logPaxChange("change_pax_confirm", event.getPassengerCountBefore(), event.getPassengerCountAfter(),
                    rideRepository.getRideId().orElse(null), null, null,
                    SupportJsonBuilder.toPassengersCountJson(event.getPastTrips()),
                    SupportJsonBuilder.toPassengersCountJson(event.getFutureTrips()));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChangePassengersStart(ItemListEvent event){
        Long rideId = rideRepository.getRideId().orElse(null);
        String passengerTypes = SupportJsonBuilder.toPassengersCountJson(event.getItems());
        EventsLogger.logCustomProperty("change_pax_start", MParticle.EventType.Transaction, new HashMap<String, String>() {{
            put("num_of_pax", String.valueOf(event.getCount()));
            // Pax types are added only when the JSON could be built.
            if (passengerTypes != null) {
                put("pax_types", passengerTypes);
            }
            // Without a ride id, the change happens during pickup and dropoff setup. With one, the
            // ride id is logged along with the "wfr" phase.
            if (rideId == null) {
                put("phase", "set_pu_do");
            }
            else {
                put("phase", "wfr");
                put("ride_id", String.valueOf(rideId));
            }
        }});
    }

    private ExpenseCodeMandatoryController expenseController;
    double mapZoomLevel;
    private PublicTransportDialog errorDialog2;

    /**
     * Opens the change-passengers sheet. The flow starts at once from cached or saved passenger
     * types, then the sheet is built from the fetched configuration.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChangePlusOneTypeEvent(ChangePlusOneTypeEvent aEvent) {
        List<PlusOneType> passengerTypes = passengerCountRepository.getCachedPassengerTypes();
        // Saved types are read from storage only when the cache is empty, so the passenger count
        // passed on is never built from an empty cache when saved types exist.
        if (ListUtils.isEmpty(passengerTypes)) {
            passengerTypes = passengerCountRepository.loadSavedPlusOneTypes(this);
        }
        onChangePassengersStart(new ItemListEvent(PlusOneManager.countPassengers(passengerTypes), passengerTypes));
        ChangePassengersView changePassengersView = new ChangePassengersView(this);
        // The last callback shows the progress indicator. Both the response and the error path
        // hide it again, the error path only once the dialog is clicked.
        passengerCountRepository.fetchPlusOneTypes(this, response -> {
            LOGGER.debug("ChangePassengers: OnResponse");
            bookingController.hideProgress();
            // The fetched response and the cached types are both passed in, so the cache must be
            // read here, after the fetch, not reused from the start of the method.
            changePassengersView.setPassengersConfig(response, passengerCountRepository.getCachedPassengerTypes())
                    .setArrowClickListener(
                            view -> {
                                // bottomSheetView may not exist yet when the arrow is tapped. The
                                // error path below calls it without this check.
                                if (bottomSheetView != null) {
                                    bottomSheetView.collapse();
                                }
                            })
                    .setFooterClickListener(
                            items -> handlePassengerConfirm(items, response.getPlusOneType()));

            showPassengersSheet(changePassengersView, response);

            EventsLogger.logCustomProperty("change_pax_drawer_impression", MParticle.EventType.Other,
                    new RideParamsMap(this));
        }, error -> {
            LOGGER.error("ChangePassengers: onErrorResponse", error);
            showErrorDialog(error, (dialog, which) -> {
                bookingController.hideProgress();
                // State 5 is passed straight to the bottom sheet here.
                bottomSheetView.setState(5);
            });
        }, result -> bookingController.showProgress());
    }

    /**
     * A persona change restarts the heartbeat so the next heartbeat carries the new persona.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChoosePersona(@NonNull Personas e) {
        LOGGER.debug("Persona changed, sending HB");
        sendHeartbeat();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCollapseProfilePaymentHide(CollapseProfilePaymentHideEvent event) {
        rideController.updateProfilePaymentView(false, true, false);
    }

    @Override
    public void onConfigurationChanged(Configuration aNewConfig) {
        super.onConfigurationChanged(aNewConfig);
        LOGGER.debug("LocaleChange: onConfigurationChanged");
        // drawerToggle is null until the drawer is set up, so configuration changes before that
        // are ignored here.
        if (drawerToggle != null) {
            drawerToggle.onConfigurationChanged(aNewConfig);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onConfirmProposalClick(ConfirmProposalClickEvent aEvent) {
        RideProposal proposal = proposalController.getSelectedProposal();

        // resolveOrNull keeps a missing proposal or proposal type from throwing; the flag is then
        // false.
        boolean isMultiLeg = "multi_leg_public_transportation"
                .equals(ObjectUtils.resolveOrNull(() -> proposal.getProposal().getProposalType()));
        // There are three ways to confirm. Multi-leg or public transport with no WFR step gets a
        // route screen or a dialog. With no pre-booking step and no required expense code, the
        // ride is booked at once. A required expense code gets the code picker.
        if ((RideSupplier.PUBLIC_TRANSPORT.equals(rideSupplier) && !proposalController.shouldShowPublicTransportWfr())
                || isMultiLeg) {
            if (isMultiLeg) {
                RiderAnalytics
                        .trackEvent(
                                new TransportShowRouteClickEvent(proposal.getRideCategoryLabel()));
                // Opens the route screen with request code 16, so the result must be matched
                // against 16.
                startSlideActivityForResult(MultilegRouteActivity.createIntent(this, proposal
                        .getProposal()
                        .getProposalUUID()), 16);
            } else {
                // The dialog is skipped while the activity is finishing or when no proposal is
                // selected.
                if (!isFinishing() && proposal != null) {
                    logBookingEvent("BookRide", new HashMap<String, String>() {{
                        Optional<Double> optionalOriginalPriceInDouble = ObjectUtils.resolve(
                                () -> proposal.getProposal().getRideInfo().getOriginalPrice().intValue() / 100.0);
                        if (optionalOriginalPriceInDouble.isPresent()) {
                            put("original_ride_cost", String.valueOf(optionalOriginalPriceInDouble.get()));
                        }
                        put("ride_cost", String.valueOf(proposal.getProposal().getRideInfo().getRideCost()));
                        put("ride_cost_currency", proposal.getCurrency());
                    }});
                    errorDialog2 =
                            new PublicTransportDialog(MapActivity.this,
                                    proposal.getProposal().getRideInfo().getPublicTransportInfo(),
                                    proposal.getProposal()
                                            .getRideInfo().getPickup().getLocation().getDescription(),
                                    new BaseSelectionDialog.PoiSelectionListener() {

                                        @Override
                                        public void onPoiSelected() {
                                            // Selecting and clearing a POI have the same effect:
                                            // the buttons are enabled again and the booking UI is
                                            // reset.
                                            getPickupDropoffButtonsController().setButtonsEnabled(true);
                                            resetToDefaults();

                                        }

                                        @Override
                                        public void onPoiCleared() {
                                            getPickupDropoffButtonsController().setButtonsEnabled(true);
                                            resetToDefaults();
                                        }
                                    });
                    errorDialog2.show();
                }

            }
        } else if (!proposalController.isSchedulerOpen() && !getExpenseCodeController().isExpenseCodeRequired()) {
            // The buttons and proposal clicks are disabled before bookRide so the booking cannot
            // be sent twice. BookFlowErrorListener turns the top views back on after a failure.
            getPickupDropoffButtonsController().setButtonsEnabled(false);
            bookingInProgress2 = true;
            LOGGER.debug("BOOK_FLOW, acceptProposalPriceDecrease: disable confirm proposal button click");
            showProgressLayout2();
            enableProposalClicks(false);

            bookRide();
        } else if (expenseController.isExpenseCodeRequired()) {
            // The expense code list is excluded from the animation while the proposals collapse.
            TransitionSet set = new AutoTransition();
            set.excludeTarget(R.id.rvExpenseCodes, true);

            TransitionManager.beginDelayedTransition(findViewById(R.id.rideFlowLayout), set);
            proposalController.collapseProposals();
            // Any booking in progress is cancelled before the expense code step is shown.
            cancelBooking();
            final ExpenseCode recentExpenseCode = recentExpenseCodeRepository.getRecentExpenseCode();
            // the recent expense code is reused only for the same origin and destination
            boolean isRequestTheSame = proposalController != null
                    && recentExpenseCode != null
                    && bookingController != null
                    && proposalController.getOriginLatLng() != null
                    && proposalController.getOriginLatLng().latitude == recentExpenseCode.getOrigin().latitude
                    && proposalController.getOriginLatLng().longitude == recentExpenseCode.getOrigin().longitude
                    && proposalController.getDestinationLatLng() != null
                    && proposalController.getDestinationLatLng().latitude == recentExpenseCode.getDestination().latitude
                    && proposalController.getDestinationLatLng().longitude == recentExpenseCode.getDestination().longitude;
            LOGGER.debug("EXPENSE_CODE, isRequestTheSame = " + isRequestTheSame);
            // null clears any earlier preselection, so an old code never carries over to a
            // different route.
            getExpenseCodeController().setPreselectedExpenseCode(isRequestTheSame ? recentExpenseCode.getExpenseCode() : null);
            handleAddressSelection(ZoomType.ORIGIN_DESTINATION, false);
            // The map controller may be absent, in which case the camera is not refreshed.
            if (getGoogleMapController() != null) {
                getGoogleMapController().refreshCamera();
            }
        }
    }

    protected DropoffSuggestionsController mapController;
    protected PickupDropoffPresenter pickupDropoffPresenter;
    protected ProposalButtonsController bookingStateController;
    private ProposalButtonsController proposalButtonsController;
    /** The ride type of the proposals on screen. */
    protected RideSupplier proposalType;
    /** The ride type chosen for booking. */
    private RideSupplier rideSupplier;
    private ResizableViewController resizableViewController;
    private PlusOneManager plusOneManager;
    protected boolean errorShown = false;
    private View headerLayout;
    protected ServicePolygon activeRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Runs before super.onCreate, so the seasonal config is marked loaded before any
        // base-class setup.
        SeasonalConfigRepository.getInstance().setAppLoaded(this);
        super.onCreate(savedInstanceState);
        LOGGER.debug("1CLICK_STEP2, onCreate() MapActivity");
        rideProposalRepository = new RideProposalRepository(this);
        riderConfiguration = featureToggleRepository;
        abTestingRepository = new ABTestingRepository(this);
        emailVerificationRepository = new EmailVerificationRepository(this);
        emailVerificationRepository.setEmailResent(false);
        recentExpenseCodeRepository = new RecentExpenseCodeRepository(this);
        lastProposalInfoRepository = new LastProposalInfoRepository(this);
        travelReasonRepository = new TravelReasonRepository(this);

        zendeskSupportActions = new ZendeskSupportActionsController(this);
        zendeskSupportActions.initialize();

        plusOneManager = new PlusOneManager();
        passengerCountRepository = plusOneManager;

        headerLayout = findViewById(R.id.mapShadow);
        bottomSheetView = findViewById(R.id.bsGenericBottomSheet);
        tripSupportButton = findViewById(R.id.supportCenterBtn);
        tripSupportButton.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View view) {
                onInRideSupportButtonClick(new TripSupportRequestedEvent());
            }
        });

        if (AppConfig.FrameworksConfig.isLeanplumEnabled() && locationAnalytics != null) {
            locationAnalytics.setEnabled(true);
        }
        rideFeedbackRepository = new RideFeedbackRepository(this);

        handlePageExtra();

        // Radar tracking needs both stored credentials and a non-empty last login email; if either
        // is missing, only a debug line is logged.
        if (credentialsRepository != null && credentialsRepository.getCredentials().isPresent() &&
                loginEmailRepository != null && !TextUtils.isEmpty(loginEmailRepository.getLastLoginEmail())) {
            String riderId = String.valueOf(credentialsRepository.getCredentials().get().getId());
            RadarManager radarManager = new RadarManager(this);
            radarManager.trackOnce(this, riderId, DeviceInfoProvider.getAndroidId(this));
        } else {
            LOGGER.debug("Radar, not doing trackOnce. mCredentialsRepository = " + credentialsRepository + "; mLoginEmailRepository = " + loginEmailRepository);
        }

        LOGGER.debug("onCreate()");
        drawerLayout = findViewById(R.id.drawerLayout);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        getWindow().setStatusBarColor((ContextCompat.getColor(this, R.color.status_bar_color)));
        rideController = new ToolbarController((ToolbarView) findViewById(R.id.toolbar));
        rideController.setMenuClickListener(new ClickListener() {
            @Override
            public void onClicked(View view) {

                drawerLayout.toggleDrawer(false);

                Fragment leftDrawer = getSupportFragmentManager().findFragmentById(R.id.left_drawer);
                // The drawer may hold another fragment type, so the menu is refreshed only for a
                // NavigationDrawerFragment.
                if (leftDrawer instanceof NavigationDrawerFragment) {
                    ((NavigationDrawerFragment) leftDrawer).refreshMenu();
                }
            }
        });
        setupListeners();

        drawerToggle = new ViaDrawerToggle(this, drawerLayout, R.string.drawer_open, R.string.drawer_close);
        drawerLayout.setDrawerListener(drawerToggle);

        // Hides the drawer toggle's indicator; the menu opens from the toolbar click listener
        // above.
        drawerToggle.setDrawerIndicatorEnabled(false);

        resizableViewController = new ResizableViewController(infoViewsContainer, findViewById(R.id.rlResizableView));
        getVisibilityController().addController(resizableViewController);

        proposalController = new SuggestedProposalPresenter(this, (SuggestedProposalView) findViewById(R.id.describe_proposal_layout));

        PaymentMethodFilter.getInstance().withOptions(proposalController);
        getVisibilityController().addController(proposalController);
        getVisibilityController().addController(getExpenseCodeController());

        acceptedProposalController = new AcceptedProposalController((AcceptedProposalView) findViewById(R.id.accepted_proposal_layout), findViewById(R.id.ivWfrSupportCenterBtn));

        getVisibilityController().addController(getAcceptedProposalController());

        mapController = new DropoffSuggestionsController((DropoffSuggestionsView) findViewById(R.id.dropoff_suggestions_layout));
        dropoffSuggestionsController = mapController;
        mapController.setListener(this);
        getVisibilityController().addController(mapController);
        bookingStateController = new ProposalButtonsController((CustomButton) findViewById(R.id.pick_up_button)
                , (CustomButton) findViewById(R.id.drop_off_button), (CustomButton) findViewById(R.id.confirm_proposal_button),
                rideController.getActionButton(), getAcceptedProposalController().getBoardRideButton(), getAcceptedProposalController().getCancelRideButton()
                , (RelativeLayout) findViewById(R.id.bottomButtonsLayout));

        getPickupDropoffButtonsController().setProgressView(findViewById(R.id.proposalProgress));
        rideDetailsController = new RideDetailsController(findViewById(R.id.accepted_proposal_layout));
        findViewById(R.id.pick_up_button).setOnClickListener(v -> v1());
        findViewById(R.id.drop_off_button).setOnClickListener(v -> ViaRiderApplication.getInstance().getServiceComponent().postEvent(new ResetEvent()));


        getVisibilityController().addController(getPickupDropoffButtonsController());

        inRideLocationButton = findViewById(R.id.ivInRideLocation);
        inRideLocationButton.setButtonType(CarLocationKind.CURRENT_CAR_LOCATION);
        pricingBreakdownRepository = new PricingBreakdownRepository(this);
        userHelpInfoRepository5 = new UserHelpInfoRepository(this);
        zoomTrackingRepository = new ZoomTrackingRepository(this);
        mapLoaded = false;

        // The status extra applies only to a fresh launch; a recreated activity
        // (savedInstanceState non-null) always starts in NONE. valueOf throws if the extra holds
        // an unknown name, or null.
        if (savedInstanceState == null && getIntent().hasExtra("via.rider.activities.MapActivity.RIDER_STATUS_EXTRA")) {
            rideState = RideState.valueOf(getIntent().getStringExtra("via.rider.activities.MapActivity.RIDER_STATUS_EXTRA"));
        } else {
            rideState = RideState.NONE;
        }

        LOGGER.debug("ViaRiderApplication, onCreate(): mRiderStatus = " + rideState);

        RideSupplier supplierExtra = (RideSupplier) getIntent().getSerializableExtra("rideSupplier");

        // While a driver is being searched for, the search screen opens straight away with the
        // stored proposal id. Page extras are handled again only for other states.
        if (rideState == RideState.SEARCHING_FOR_DRIVER) {
            LOGGER.debug("onCreate() opening SeachForDriverActivity");
            proposalId = rideProposalRepository.updateProposalId(proposalId);
            openSearchForDriverActivity(proposalId,
                    supplierExtra,
                    errorShown, false, true, true);
        } else {
            handlePageExtra();
        }

        // Only one of these extras is used per launch, in this order of priority. The first two
        // are skipped once the welcome message has been shown. Each extra is removed after it is
        // read, so it is not read again if the activity is recreated.
        if (getIntent().hasExtra("via.rider.activities.MapActivity.EMAIL_VERIFICATION_ANNOUNCEMENT_EXTRA") && !credentialsRepository.isWelcomeMessageShown()) {
            pendingAnnouncement = Optional.of((Announcement) getIntent().getSerializableExtra("via.rider.activities.MapActivity.EMAIL_VERIFICATION_ANNOUNCEMENT_EXTRA"));
            getIntent().removeExtra("via.rider.activities.MapActivity.EMAIL_VERIFICATION_ANNOUNCEMENT_EXTRA");
        } else if (getIntent().hasExtra("via.rider.activities.MapActivity.WELCOME_MESSAGE_EXTRA") && !credentialsRepository.isWelcomeMessageShown()) {
            pendingMessage = Optional.of(getIntent().getStringExtra("via.rider.activities.MapActivity.WELCOME_MESSAGE_EXTRA"));
            getIntent().removeExtra("via.rider.activities.MapActivity.WELCOME_MESSAGE_EXTRA");
        } else if (getIntent().hasExtra("via.rider.activities.MapActivity.MESSAGE_TO_RIDER_EXTRA")) {
            dropoffNameOptional = Optional.of(getIntent().getStringExtra("via.rider.activities.MapActivity.MESSAGE_TO_RIDER_EXTRA"));
            getIntent().removeExtra("via.rider.activities.MapActivity.MESSAGE_TO_RIDER_EXTRA");
        }

        pickupDropoffPresenter = new PickupDropoffPresenter((PickupDropoffAddressView) findViewById(R.id.pickupDropoffView), googleApiClient);
        getVisibilityController().addController(getPickupDropoffAddressController());
        inRideController = new InRidePresenter((InRideView) findViewById(R.id.spread_the_love_layout), rideController);
        getVisibilityController().addController(inRideController);
        bookingController = new BookingController((MarkerView) findViewById(R.id.cvMarkersView));
        getVisibilityController().addController(bookingController);
        rideCounterRepository = new RideCounterRepository(this);
        appsFlyerEventsRepository = new AppsFlyerEventsRepository(this);
        LOGGER.debug("Rides count = " + rideCounterRepository.getFinishedRidesCount());
        LOGGER.debug("Last balance = " + rideCounterRepository.getLastBalanceValue());

        handler = new Handler();
        // Heartbeats are posted on this handler (HeartBeatRunnable), so stopHeartBeat clears it.
        heartbeatHandler = handler;

        // Starts with no current, origin or destination address.
        currentAddress = null;
        clearOriginAddress();
        clearDestinationAddress();

        LOGGER.debug("GEOCODER_CHECK 5, mDestinationAddress = " + destinationAddress);

        loaderImage = findViewById(R.id.mapMarkerLoader);

        // The list starts with the progress layout as its only overlay. The double-brace form
        // creates an anonymous subclass that keeps a reference to this activity.
        overlayViews = new ArrayList<View>() {{
            add(progressLayout);
        }};

        // Share config is not fetched when the launch extra says the activity started without
        // internet.
        if (!getIntent().getBooleanExtra("via.rider.activities.MapActivity.EXTRA_START_NO_INTERNET", false)) {
            withAuthCredentials(credentials -> {
                new ShareConfigFetcher().fetchShareConfigFromServer(MapActivity.this, (Credentials) credentials, false, null);
            });
        }

        // The screen starts in pickup mode, and the address view is set to the matching stop type.
        setCurrentMode(TripPointType.PICKUP);
        getPickupDropoffAddressController().setStopType(StopType.PICKUP);
        // Offline, a connection dialog is shown and the strings request is never sent, so the
        // progress layout is not shown either.
        if (!ConnectivityUtils.isConnected(this)) {
            LOGGER.debug("1CLICK_STEP2, not connected");
            DialogUtils.showConnectionDialog(this, null);
        } else {
            showProgressLayout2();
            EnjoyTheRideStringsRequest request = new EnjoyTheRideStringsRequest(getCredentials(), getCityId(), createRequestHeaders(),
                    new ResponseListenerImpl(), new EnjoyRideStringsErrorListener(this));
            request.send();
        }

        rateRepository = new RateRepository(this);
        lastFeedbackRepository = new LastFeedbackRepository(this);

        // These bubble views are inflated with no parent; they are filled and shown elsewhere.
        contentView = this.getLayoutInflater().inflate(R.layout.bubble_pu_eta, null);
        contentView.setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE);
        dropoffEtaBubble = this.getLayoutInflater().inflate(R.layout.bubble_do_eta, null);
        statusText = (TextView) contentView.findViewById(R.id.tvText);
        dropoffEtaText = (TextView) dropoffEtaBubble.findViewById(R.id.tvDropffETAText);
        passengersBubble = new PassengersBubble(this);


        // Runs after every controller above has been added, so each one receives the create call.
        getVisibilityController().dispatchCreate();

        rideController.init();
        rideController.setPrimaryClickListener(primaryClickListener);
        rideController.setSecondaryClickListener(connectionClickListener);

        LOGGER.debug("RIDER_PROFILE, set cached account response");
        AccountResponseRepository accountResponseRepository = new AccountResponseRepository(MapActivity.this);
        AccountResponse accountResponse = accountResponseRepository.getAccountResponse();
        ViaRiderApplication.getInstance().getDataComponent().setAccountResponse(accountResponse);
        showProfilePaymentView(false);
        enableProfilePaymentView(false);
        // Both views are looked up in the inflated pickup ETA bubble, not in the activity layout.
        acceptedRideIssueLayout = (RelativeLayout) contentView.findViewById(R.id.rlTaxiHat);
        acceptedRideIssueIcon = (ImageView) contentView.findViewById(R.id.ivClockIcon);
        rideController.setInboxBadgeVisibility(shouldShowInboxBadge() ? View.VISIBLE : View.GONE);
        bottomSheetState = PanelState.COLLAPSE;

        bookingSummary = ViewModelProviders.of(this).get(RouteViewModel.class);
        routeViewModel = bookingSummary;
        WalkingRoutesHolder inner = bookingSummary.getWalkingRoutes();
        // Observers are tied to this activity's lifecycle. Each route is passed on only when a map
        // handler exists; otherwise that change is dropped.
        inner.getPickupRoute().observe(this, route -> {
            LOGGER.debug("Pickup Walking Route Change Observed");
            if (getGoogleMapController() != null) {
                getGoogleMapController().drawPickupRoute(route);
            }
        });
        inner.getDropoffRoute().observe(this, route -> {
            LOGGER.debug("Dropoff Walking Route Change Observed");
            if (getGoogleMapController() != null) {
                getGoogleMapController().drawDropoffRoute(route, inner);
            }
        });
        // Markers and plus-one types start empty. The passenger bubble is set up at launch only
        // when the schedule config asks for it.
        bookingController.setMarkers(null);
        plusOneManager.cachePassengerTypes(null);
        if (featureToggleRepository.isCallPlusOneTypesOnLaunch()) {
            initPassengerBubble();
        }

        rideController.setWavClickListener(v -> {
            ProfileForm riderProfile = ViaRiderApplication.getInstance().getDataComponent().getAccountData().getRiderAccount().getRiderProfile();
            // prev is the state being requested, the opposite of the current one. The last
            // callback sets the check back to !prev, which restores the state from before the tap.
            boolean prev = !rideController.isWavEnabled();
            WavToggle.toggleWav(this, rideController.getWavView(), riderProfile, progressLayout, prev, response -> {
                rideController.setWavInfo(response.getWavInfo());
            }, error -> {
                getVisibilityController().onWavToggleError(error);
                rideController.onWavError(error);
            }, () -> rideController.setWavChecked(!prev), WavToggle.ToggleSource.MAP, true);
        });
    }

    @Override
    public void onCreateSupportNavigateUpTaskStack(TaskStackBuilder builder) {
        super.onCreateSupportNavigateUpTaskStack(builder);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCurrentLocationButtonClick(SelectEvent event) {
        // When the accepted-proposal sheet is expanded, the sheet's state is changed first and the
        // zoom runs from its state-change callback, not at once. The callback zooms on every state
        // it reports.
        if (getAcceptedProposalController().isExpanded()) {
            BottomSheetStateListener stateListener = new BottomSheetStateListener() {
                @Override
                public void onStateChanged(@NonNull View view, int newState) {
                    LOGGER.debug("AcceptedProposal: bottom sheet zoom button, bottom sheet new state: " + newState);
                    getGoogleMapController()
                            .zoomToCurrentLocation();
                }
            };

            getAcceptedProposalController().applyBottomSheetState(4, stateListener);
        } else {
            getGoogleMapController()
                    .zoomToCurrentLocation();
        }
    }

    @Override
    protected void onDestroy() {
        LOGGER.debug("cancel timer");
        // Searched addresses are cleared before super.onDestroy runs.
        new SearchedAddressRepository().clear();
        super.onDestroy();
        LOGGER.debug("BOOK_FLOW, cancel timer 6");

        // Each part is null-checked, so teardown still works if onCreate stopped before creating
        // it.
        if (getVisibilityController() != null) {
            getVisibilityController().dispatchDestroy();
        }

        if (rideController != null) {
            rideController.release();
        }
        if (getGoogleMapController() != null) {
            getGoogleMapController().stopVanTracking();
        }

        if (proposalController != null) {
            proposalController.cancelTimer();
        }
        // Clears the ride-pending flag so it does not outlive this activity.
        RideFlags.getInstance().setRidePending(false);

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDropoffMarkerClick(DropoffMarkerEvent e) {
        showProposalDialog();
    }

    private ResizableViewController proposalEventSender;
    private RideRouteMap cameraPaddingController;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEstimateNewRide(ZoomRangeEvent event) {
        showProgressLayout2();

        // A missing ride id is passed as null. Which branch runs depends on both the success flag
        // and whether a non-empty announcement came back.
        new PassengerCountChangeEstimateRequest(event.getPassengerCount(), rideRepository.getRideId().orElse(null),
                getCredentials(), cityRepository.getCity().getCityId(), createRequestHeaders(),
                response -> {
                    LOGGER.debug("PassengerCountChangeEstimateRequest, SUCCESS");
                    hideProgressLayout2();

                    if (response.isSuccess() && response.getAnnouncement() != null
                            && !TextUtils.isEmpty(response.getAnnouncement().getBody())) {
                        announcementDialog3 = new DefaultAnnouncementDialog(this,
                                AnnouncementDialog2.AnnouncementListener.PASSENGERS_ESTIMATE,
                                response.getAnnouncement(),
                                new PassengerCountChangeCallback(this, event, response));

                        announcementDialog3.show();
                    } else if (response.getAnnouncement() != null
                            && !TextUtils.isEmpty(response.getAnnouncement().getBody())) {
                        announcementDialog3 = new DefaultAnnouncementDialog(this,
                                AnnouncementDialog2.AnnouncementListener.PASSENGERS_UPDATE_POSSIBLE,
                                response.getAnnouncement(),
                                new DialogCancelCallback(this, event));

                        announcementDialog3.show();
                    } else {
                        getAcceptedProposalController().setPassengerCount(event.getPassengerSelection());
                    }
                },
                error -> {
                    LOGGER.debug("PassengerCountChangeEstimateRequest, FAIL");
                    hideProgressLayout2();
                    // The dialog listener receives the original event, so the user's choice can
                    // act on the same passenger count.
                    DialogUtils.showAlert(this, error.getMessage(), new MapDialogClickListener(this, event));
                }).send();
    }

    /**
     * Tags the analytics user with the rider id, as login and sign-up do.
     */
    private void setRiderId(Long riderId) {
        if (AppConfig.FrameworksConfig.isLeanplumEnabled()) {
            Leanplum.setUserId(String.valueOf(riderId));
        }
    }

    /**
     * The proposal's profile and payment view is bound again from the account, so it shows the
     * new balance.
     */
    private void showBalance(String balance) {
        LOGGER.debug("PROFILES, balance = " + balance);
        proposalController.refreshPaymentMethod();
    }

    /**
     * Priority 1 makes EventBus deliver AccountResponse here before any priority-0 main-thread
     * subscribers of the same event.
     */
    @Subscribe(priority = 1, threadMode = ThreadMode.MAIN)
    public void onGetAccountResponse(AccountResponse event) {

        showAccountMessage(event.getMessage());

        ExceptionHandlerWrapper exceptionHandlerWrapper = ViaRiderApplication.getInstance().getExceptionHandlerWrapper();

        exceptionHandlerWrapper.setUserData("rider_id",
                getCredentials().getId());

        final String riderEmail = event.getRiderAccount().getRiderProfile().getContact().getEmail();
        exceptionHandlerWrapper.setUserData("email", riderEmail);

        // The pass is available if purchase options exist (null or empty counts as none) or the
        // rider already holds an active subscription.
        boolean viaPassAvailable = (event.getSubscriptionPurchaseOptions() != null
                && !event.getSubscriptionPurchaseOptions().isEmpty())
                || event.getRiderAccount().getActiveSubscription() != null;

        newViaPassRepository.setViaPassAvailable(viaPassAvailable);

        exceptionHandlerWrapper.setUserEmail(riderEmail);

        if (getCredentials() != null) {
            exceptionHandlerWrapper.setUserId(String.valueOf(getCredentials().getId()));
        }

        ViaRiderApplication.getInstance().getDataComponent().updateRiderAccount(event.getRiderAccount());

        setZendeskIdentity(event.getRiderAccount().getRiderProfile());

        if (AppConfig.FrameworksConfig.isLeanplumEnabled()) {
            saveUserAnalytics(event.getRiderAccount().getRiderProfile());
        }

        saveMParticleUser(event.getRiderAccount().getRiderProfile());

        saveUserInfo(event.getRiderAccount().getRiderProfile());

        setRiderId(getCredentials().getId());

        LOGGER.debug("Rides count = " + rideCounterRepository.getFinishedRidesCount());
        LOGGER.debug("Balance = " + event.getRiderAccount().getAccountBalance().getBalanceRideCredit());

        showBalance(event.getRiderAccount().getAccountBalance().getBalanceAsString());

        saveMParticleUser(event.getRiderAccount().getRiderProfile());

        rideController.setAccount(event);
        rideController.updateProfilePaymentView(hasPendingRideRequest(), false, false);

        // Riders with a business persona get the listener that checks connectivity and fetches
        // personas. Everyone else gets the primary listener.
        if (ProfilePaymentUtils.hasBusinessPersona()) {
            rideController.setPersonaClickListener(connectionClickListener);
        } else {
            rideController.setPersonaClickListener(primaryClickListener);
        }

        // Both the controller and the verification state may be null. In that case no warning is
        // set.
        if (getPickupDropoffAddressController() != null && event.getRiderAccount().getEmailVerificationState() != null) {
            getPickupDropoffAddressController().setEmailVerificationWarning(event.getRiderAccount().getEmailVerificationState().getWarningTitle());
        }

        updateEmailVerificationState();

        ViaRiderApplication.getInstance().getServiceComponent().post(new EmailVerifiedEvent());

        expandBottomSheet();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetPreschedulingTimeslots(OpenSchedulerEvent event) {
        // Every path below ends with setProposalViewVisible(false), either after the picker closes
        // or when the error dialog is dismissed.
        setProposalViewVisible(true);

        loadTimeslots(new TimeslotLoader.LoadCallback() {
            @Override
            public void onTimeslotsLoaded() {
                LOGGER.debug("Prescheduling: got timeslots");

                // Without a controller or available scheduling, the timeslots are treated as a
                // server error.
                if (proposalController != null && proposalController.isSchedulingAvailable()) {
                    proposalController.loadTimeslots(locationHelper, prescheduled -> {
                        // A confirmed preschedule refreshes the proposal. Otherwise the views
                        // disabled for pickup and dropoff entry are enabled again.
                        if (prescheduled) {
                            updateProposalView(true);
                        } else {
                            enableViewsAfterPickupDropoffSet();
                        }
                        setProposalViewVisible(false);
                    });
                } else {
                    MapActivity.this.setActiveDialog(DialogUtils.showAlert(MapActivity.this,
                            getString(via.rider.infra.R.string.error_server),
                            (dialog, which) -> setProposalViewVisible(false)));
                }
            }

            @Override
            public void onTimeslotsFailed(APIError exception) {
                LOGGER.error("Prescheduling: error when getting timeslots", exception);
                MapActivity.this.setActiveDialog(showErrorDialog(exception,
                        (dialog, which) -> setProposalViewVisible(false)));
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGoToFavoritesSelected(GpsFixEvent event) {
        // Favorites open after a 300 ms delay on this thread's looper rather than immediately.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                openFavorites();
            }
        }, 300);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHideDropoffSuggestions(HideDropoffSuggestionsEvent event) {
        LOGGER.debug("1CLICK_STEP2, Hide dropoff suggestions, not enough items");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onInRideSupportButtonClick(TripSupportRequestedEvent event) {
        LOGGER.debug("SupportCenter: Requesting support actions");

        SupportActionsView supportView = new SupportActionsView(this)
                .setProgressVisible(true);

        SupportActionsRequest request = new SupportActionsRequest(
                getCredentials(), getCityId(),
                createRequestHeaders(),
                "1",
                getCredentials().getId(),
                rideStatus == null ? -1 : rideStatus.ordinal(),
                response -> ActivityUtil.scheduleOnMainThread(() -> {
                    LOGGER.debug("SupportCenter: support actions received");
                    updateZopimChatAccountKey(response);
                    showSupportCenter(supportView, response);
                }, 1000L),
                error -> ActivityUtil.scheduleOnMainThread(() -> {
                    LOGGER.error("SupportCenter: support actions error", error);
                    showSupportCenter(supportView, null);
                }, 1000L));

        // The listener is attached before the request is sent. Collapsing or hiding the sheet then
        // cancels a request that is still in flight.
        bottomSheetView.setStateListener(new BottomSheetStateListener() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                if ((newState == BottomSheetBehavior.STATE_COLLAPSED || newState == BottomSheetBehavior.STATE_HIDDEN)
                        && request != null) {
                    LOGGER.debug("SupportCenter: cancel support actions request");
                    request.cancel();
                }
            }
        });

        bottomSheetView.setContent(supportView)
                .setCancelable(true)
                .setExpanded(false)
                .setDraggable(true)
                .setVisible(true);

        // The request is sent only after the sheet shows the progress view, so the response always
        // has a view to fill.
        request.send();

        logSupportEvent("live_support_icon_click", (HashMap) null);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onInRideViewVisibilityChange(ActiveStateEvent event) {
        if (event.isActive()) {
            tripSupportButton.setVisibility(View.GONE);

            // When the in-ride view is active, the support button is hidden and the map padding is
            // reset.
            updateMapPadding(0);
        } else {
            HeartBeatResponse response = HeartBeatManager.getInstance().getCurrentRideDetails();

            // A missing heartbeat response passes null trip-support config. Padding is reset only
            // if the button ends up visible.
            tripSupportButton.updateConfig(
                    response != null ? response.getTripSupport() : null,
                    visible -> {
                        if (visible) {
                            updateMapPadding(0);
                        }
                    }
            );
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onInboxCountChange(InboxCountChangeEvent event) {
        rideController.setBadgeVisibility(shouldShowInboxBadge() ? View.VISIBLE : View.GONE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogout(LogoutEvent event) {
        LOGGER.debug("onLogoutEvent");

        DialogUtils.showAlert(this,
                getString(dc.micro_transit.R.string.logout_message),
                getString(dc.micro_transit.R.string.logout_yes), (dialog, which) -> {
                    KioskTimeoutManager.getInstance().stopUserInactivityMonitoring();
                    logout();
                },
                getString(dc.micro_transit.R.string.logout_no), null, false);
    }

    @Override
    public void onMapLoaded() {
        if (bookingController != null) {
            bookingController.onMapLoaded();
        }

        super.onMapLoaded();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        super.onMapReady(googleMap);

        // Created after super.onMapReady, so this.googleMap is already set when the route map
        // receives it.
        cameraPaddingController = new RideRouteMap(this, this.googleMap);

        if (getGoogleMapController() != null) {
            getGoogleMapController().setResizableViewController(resizableViewController);
            getGoogleMapController().setButtonsController(getPickupDropoffButtonsController());
            getGoogleMapController().setBoundsCallback((BoundsCallback) this);
            getGoogleMapController().setListener(cameraPaddingController);
            // The walking path provider reads destinationLatLng each time it is asked, so it may
            // return null until a destination is known.
            getGoogleMapController().setCallbacks(bookingStatusCallback, new MapController.LatLngProvider() {
                @Override
                public LatLng getLatLng() {
                    return destinationLatLng;
                }
            });
        }

        // The camera must be ready before drawing. Only an ACCEPTED ride status shows the walking
        // route.
        getMapCameraController().runWhenReady(() -> {
            if (HeartBeatManager.getInstance().getCurrentRideStatus() != null) {
                switch (HeartBeatManager.getInstance().getCurrentRideStatus()) {
                    case ACCEPTED:
                        onShowWalkingRoute(new ShowWalkingRouteEvent());
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNavigationDrawerClosed(MenuClosedEvent event) {
        // Address editing is paused while the drawer is open and resumed when it closes, but only
        // if editing was in progress.
        if (getPickupDropoffAddressController().isEditing()) {
            getPickupDropoffAddressController().showAddressTypeSelector();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNavigationDrawerOpened(MenuOpenedEvent event) {
        if (getPickupDropoffAddressController().isEditing()) {
            getPickupDropoffAddressController().getView().disableInputFocus(getPickupDropoffAddressController().getAddressType());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        LOGGER.debug("1CLICK_STEP2, onNewIntent(" + intent + ")");

        String page = intent.getStringExtra("page");

        // The "zopim_chat_page" extra opens support chat and takes precedence over any proposal
        // deeplink in the same intent.
        if (!TextUtils.isEmpty(page) && page.equals("zopim_chat_page")) {
            zendeskSupportActions.openChat();
        } else {
            ProposalDeeplink deeplink = extractProposalDeeplink(intent);

            if (deeplink != null) {
                handleProposalDeeplink(deeplink);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNextJourneysCountChange(IndexEvent event) {
        LOGGER.debug("Prescheduled rides count change. New value = " + event.getIndex());
        // The badge shows for unread inbox items, or for prescheduled rides when prescheduling is
        // allowed and the count is above zero.
        rideController.setBadgeVisibility(
                (shouldShowInboxBadge() || (featureToggleRepository.allowPreschedulingRides()
                        && event.getIndex() > 0))
                        ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onPause() {
        super.onPause();
        isResumed = false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPickupAddressClick(ControllerHolder event) {
        switch (event.getController()) {
            // Unconfirming and clearing the pickup before the search opens makes the search start
            // with no pickup set.
            case PICKUP_NOT_SET:
                isPickupConfirmed = false;
                getPickupDropoffButtonsController().clearPickup();
                onSearchPressed();
                break;
            case PICKUP_SET:
                resetPickup(true, true);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        if (drawerToggle != null) {
            drawerToggle.syncState();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onProposalAnimationEnd(SuggestionEvent event) {
        // A proposal that can't switch zoom is drawn directly by the map controller with no camera
        // type change. Spinner suggestions never trigger a zoom.
        if (!proposalController.isZoomSwitchable()) {
            proposalController.hideZoomButton();

            if (getGoogleMapController() != null) {
                initMapFragment();
                getGoogleMapController().showProposal(false, proposalType, getBottomInset(), proposalController, getExpenseCodeController());
            }
        } else if (!SuggestedProposalView.ProposalViewType.SPINNER.equals(event.getSuggestion())) {
            proposalController.showZoomButton();

            handleAddressSelection(proposalController.getZoomType(), false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onProposalChanged(BookingDetailsEvent event) {
        enableProposalClicks(true);
        disableInfoWindowClicks();

        boolean typeChanged = false;

        // switching to or from a shared taxi proposal repositions the camera
        if (proposalType != event.getRideType()) {
            // Only a change that involves SHARED_TAXI on either side counts. Other supplier
            // changes reuse the current camera.
            if (proposalType == RideSupplier.SHARED_TAXI || event.getRideType() == RideSupplier.SHARED_TAXI) {
                typeChanged = true;
            }
        }

        // The type must be compared before this line overwrites proposalType.
        setProposalType(event.getRideType());

        // The schedule shows only while the proposal timer is paused.
        if (proposalController.isProposalTimerPaused()) {
            getPickupDropoffButtonsController().showSchedule(proposalController.getRideSchedule2());
        } else {
            getPickupDropoffButtonsController().hideSchedule();
        }

        if (!proposalController.isZoomSwitchable()) {
            proposalController.hideZoomButton();

            if (getGoogleMapController() != null) {
                initMapFragment();
                getGoogleMapController().showProposal(typeChanged, proposalType, getBottomInset(), proposalController, getExpenseCodeController());
            }
        } else {
            proposalController.showZoomButton();

            handleAddressSelection(proposalController.getZoomType(), typeChanged);
        }

        // Auto zoom is turned on only after the camera has been positioned for this proposal.
        autoZoomEnabled = true;

        refreshMapLayout();

        proposalId = event.getBookingId();
        errorShown = event.isConfirmed();
        event.isCancellable();
        currentRide = event.getVehicleType();

        pendingAddressText = event.getPickupAddress();
        dropoffPlaceName = event.getDropoffAddress();
        lastRequestId = event.getNote();

        bookingPickupHeader = event.getFareText();
        bookingEtaHeader = event.getEtaText();
        bookingCostHeader = event.getDriverName();

        String token = event.getToken();

        // Without a token, the public transport proposal title is used for both the update and the
        // analytics log.
        if (TextUtils.isEmpty(token)) {
            token = getString(RouteModel.PUBLIC_TRANSPORT_PROPOSAL.getTitleResId());
        }

        updateProposalTitle(event, token);

        logProposalShown(proposalType, token);
    }

    /**
     * Sticky, so a ProposalExpiredEvent posted while this activity was not registered is still
     * delivered once it registers. The sticky copy is removed only when the scheduler is not
     * expanded. While the scheduler is open, the event stays sticky and the driver search does not
     * start here.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onProposalTimerFinished(ProposalExpiredEvent event) {
        LOGGER.debug("BOOK_FLOW, onProposalTimerFinished: confirmProposalExpired");

        getPickupDropoffButtonsController().hideSchedule();

        EventsLogger.logCustomEvent("cancel proposal by allowing time to lapse");

        if (proposalController == null || !proposalController.isSchedulerOpen()) {
            ViaRiderApplication.getInstance().getServiceComponent().removeStickyEvent(ProposalExpiredEvent.class);
            startSearchingForDriver();
        }

        // The dialog is dismissed only while the activity is not finishing. The reference is
        // cleared in every case, so a later expiry never touches a stale dialog.
        if (!isFinishing() && errorDialog2 != null && errorDialog2.isShowing()) {
            errorDialog2.dismiss();
        }

        errorDialog2 = null;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshEmailVerification(RefreshEmailVerificationEvent event) {
        LOGGER.debug("EMAIL_VERIFICATION, RefreshEmailVerificationEvent");

        showProgressLayout2();

        fetchRideStatusThen(new RequestFailureInvestigation(MapActivity.class, "onRefreshEmailVerification"), response -> hideProgressLayout2());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRequestProposalsAgainClick(EventMarker event) {
        requestProposalsAgain();
    }

    protected String dropoffLabel;

    private DefaultAnnouncementDialog announcementDialog3;

    protected FlowController flowController;
    protected PermissionDialog currentDialog2;
    protected List<View> helpViews;
    protected String dropoffAddressName;
    protected String dropoffAddressShort;
    protected String dropoffAddressDescription;
    protected String savedAddressText;
    protected ManualSelectionParams manualSelectionParams;
    protected ManualSelectionParams bookingRequestParams;
    private int currentList = 0;

    // Supplies the address text currently shown for the given stop.
    private AddressFormatter addressResolverImpl = new AddressFormatter() {
        @Override
        public String format(StopType stopType) {
            // Only pickup and dropoff have address text; any other stop type gives null.
            switch (stopType) {
                case PICKUP:
                    return getPickupDropoffAddressController().getPickupAddress();
                case DROPOFF:
                    return getPickupDropoffAddressController().getDropoffAddress();
                default:
                    return null;
            }
        }
    };

    private TimeslotLoader timeslotLoader = new TimeslotLoader();

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onResetPickupCameraChange(CameraAnimationEvent event) {
        switch (event.getAnimationAction()) {
            case RESET_PICKUP_ANIMATION_FINISHED:
                LOGGER.debug("BOOK_FLOW, enableGestures 2");

                getGoogleMapController().enableGestures();

                // The map is cleared back to dropoff selection only once a pickup exists and the
                // ride is not already accepted, so an accepted ride keeps its routes and markers.
                if (getPickupDropoffAddressController().getPickupState() != PickupState.PICKUP_NOT_SET && !RideState.ACCEPTED_RIDE.equals(rideState)) {
                    getGoogleMapController().hideDropoff();
                    getGoogleMapController().clearPickupRoute();
                    getGoogleMapController().hideWalkingPath();
                    getGoogleMapController().resetRoute();
                    getGoogleMapController().clearDropoffRoute();
                    getGoogleMapController().clearEtaMarkers();

                    setCurrentMode(TripPointType.DROPOFF);
                    LOGGER.debug("1CLICK_STEP2, state = dropoff reset after animation");
                    LOGGER.debug("DROPOFF BLOCKED set dropoff state to reset in onResetPickupCameraChange");
                    getPickupDropoffAddressController().setDropoffState(DropoffState.DROPOFF_RESET);

                    // Passing 0 to both visibility setters equals View.VISIBLE, so the booking
                    // panel and button reappear after the reset.
                    bookingController.setPanelVisibility(0);
                    bookingController.setPanelState(0);
                    bookingController.setBookButtonVisibility(0);
                }

                break;
            // A cancelled pickup animation still re-enables gestures and marks the dropoff as set,
            // so the map is never left frozen.
            case SET_PICKUP_ANIMATION_CANCELLED:
                LOGGER.debug("1CLICK_STEP2, onCancel() animation");

                LOGGER.debug("BOOK_FLOW, enableGestures 3");
                getGoogleMapController().enableGestures();
                LOGGER.debug("DROPOFF BLOCKED set dropoff state to true in onResetPickupCameraChange:SET_PICKUP_ANIMATION_CANCELLED");
                getPickupDropoffAddressController().setDropoffState(DropoffState.DROPOFF_SET);
                tryToShowDropoffSuggestions();
                break;
            case SET_PICKUP_ANIMATION_FINISHED:

                LOGGER.debug("1CLICK_STEP2, onFinish()");

                LOGGER.debug("BOOK_FLOW, enableGestures 4");
                getGoogleMapController().enableGestures();
                LOGGER.debug("DROPOFF BLOCKED set dropoff state to true in onResetPickupCameraChange:SET_PICKUP_ANIMATION_FINISHED");
                getPickupDropoffAddressController().setDropoffState(DropoffState.DROPOFF_SET);
                tryToShowDropoffSuggestions();

                // The dropoff is set from the event position before the pickup check, so when the
                // pickup is also updated both points end up at the same coordinates.
                dropoffLatLng = event.getLatLng();
                // The pickup is locked before it is moved, so the camera target cannot overwrite
                // the pickup chosen by this animation.
                if (event.shouldUpdatePickup() && getGoogleMapController() != null) {
                    getGoogleMapController().setPickupLocked(true);
                    setOriginLatLng(event.getLatLng(), "onResetPickupCameraChange");
                }

                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        LOGGER.debug("CHECK_LOGOUT, resume");

        LOGGER.debug(String.format("onResume()"));
        isResumed = true;
        ViaRiderApplication.getInstance().connectApiClient();

        if (getGoogleMapController() != null) {
            getGoogleMapController().refreshCamera();
        }

        if (getPickupDropoffAddressController().shouldShowDropoffSuggestions() && getGoogleMapController() != null) {
            LOGGER.debug("1CLICK_STEP2, Check need to show dropoff suggestions");

            mapController.showSuggestionsIfNeeded(getGoogleMapController().getCurrentLocation(),
                    manualSelectionParams,
                    getGoogleMapController().getDropoffLocation(),
                    lng -> getGoogleMapController().moveCameraTo(lng));
        }

        // A log-out that came while the screen was not resumed (logout() set the flag) runs now.
        if (isAddressSyncing) {
            logout();
        }

        // The expired-proposal dialog is held back while directions are being checked or while the
        // kiosk timeout dialog is on screen.
        if (canShowExpiredPopup && !isCheckingDirections) {
            if (!KioskTimeoutManager.getInstance().isDialogShowing()) {
                showProposalExpiredDialog();
            }
        }

        showProfilePaymentView(false);

        if (FrameworksConfig.isLeanplumEnabled()) {
            Leanplum.forceContentUpdate();
        }

        updateWavState();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRideScheduleTimeSet(TimeSlotEvent timeSlotEvent) {
        // A chosen slot sets the stop and requests a new proposal; with no slot, a still-valid
        // proposal is shown again, and otherwise an on-demand proposal is requested.
        if (timeSlotEvent.getSlot() != null) {
            getPickupDropoffButtonsController().showSchedule(timeSlotEvent.getSlot());
            tryToShowDropoffSuggestions();
            requestPrescheduledRideValidation2(false);
        } else if (proposalController.hasProposal() && !proposalController.isProposalExpired()) {
            LOGGER.debug("Prescheduling: keep showing previous proposal");
            if (proposalController != null && proposalController.hasProposal()) {
                proposalController.showProposal();
                // A StartSearchEvent still held as a sticky event means a driver search was in
                // progress, so the search is resumed along with the proposal.
                if (ViaRiderApplication.getInstance().getEventBus().getStickyEvent(StartSearchEvent.class) != null) {
                    startSearchingForDriver();
                }
            }
        } else {
            tryToShowDropoffSuggestions();
            requestProposal2("onRideScheduleTimeSet");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onServiceAreasFetched(GpsLostEvent gpsLostEvent) {
        LOGGER.debug("onServiceAreasFetched");
        onShowWalkingRoute(new ShowWalkingRouteEvent());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSetDropoffBlocking(ResetEvent resetEvent) {
        onDropoffSet(new AddressSet(dropoffAddressName, dropoffAddressShort, dropoffAddressDescription));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSetPickupBlocking(DismissEvent dismissEvent) {
        LOGGER.debug("ADDRESS_ISSUES, onSetPickupBlocking(), empty address, latLng: cameraTarget: " + getGoogleMapController().getCameraTarget());
        NoLocationListener callback = this::onNoLocationSelected;
        // The pickup address is looked up from the current camera center, and onNoLocationSelected
        // runs when no address is found there.
        resolveSelectedAddress(new AddressRequestParams(getGoogleMapController().getCameraTarget(), StopType.PICKUP, isLabeledPolygon(getServicePolygonAtCamera()), callback), addressResolverImpl);
        showProgressLayout();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowAdditionalMessages(PanRangeEvent panRangeEvent) {
        LOGGER.debug("WELCOME_MESSAGE, show additional messages 4");
        showAdditionalMessages();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowBoardingPass(EventMarker eventMarker) {
        LOGGER.debug(String.format("onShowBoardingPass, and mBoardingPassDialog is %1$s", boardingPassDialog));
        // The boarding pass is shown only when a dialog exists and is not already on screen, so
        // repeated events do not reopen it.
        if (boardingPassDialog != null && !boardingPassDialog.isShowing()) {
            boardingPassDialog.showBoardingPass(false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowExpirySeconds(DelayEvent delayEvent) {
        if (!proposalController.isSpinnerShown()) {
            setProposalViewVisible(false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowScheduler(ExpandSchedulerEvent expandSchedulerEvent) {
        Intent intent = new Intent(this, SchedulePickerActivity.class);

        if (proposalController != null && proposalController.getRideSchedule() != null) {
            intent.putExtra("via.rider.activities.MyNextJourneysActivity.EXTRA_ORIGIN", "book_ride");
            intent.putExtra("via.rider.activities.SchedulePickerActivity.EXTRA_RIDE_SCHEDULE", proposalController.getRideSchedule());
        }

        // Request code 11 identifies the schedule picker result, and the current schedule is
        // passed along only when one exists.
        launchActivityForResult(intent, 11);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowWalkingRoute(ShowWalkingRouteEvent event) {
        LOGGER.debug("onShowWalkingRoute() called");
        BackgroundExecutor.getInstance().requestLocation(new BackgroundExecutor.LocationCallback2() {
            @Override
            public void onLocationReceived(Location location) {
                LOGGER.debug("Has location for walking route");
                // The walking route only starts for a fix accurate to within 100, and only when
                // the current state wants a walking route.
                if (isWalkingMapActivatedInPolygon() && isAccurateEnough(location, 100)) {
                    isBookingActive = true;
                    // An existing walking route is redrawn at once from the new fix before
                    // periodic updates begin, so the old path is not shown until the first update.
                    if (getGoogleMapController().getTripController() != null) {
                        LOGGER.debug("First walking path update");
                        updateWalkingPathToPickup(pickupLatLng, GeoUtils.toLatLng(location), new RequestFailureInvestigation(MapActivity.class, "onShowWalkingRoute"));
                    }

                    startWalkingPathUpdates();
                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        LOGGER.debug("onStart()");
        addressFlowActive = true;
        // The heartbeat mode depends on whether a ride is active when the screen starts, and a
        // heartbeat is sent right away instead of waiting for the first interval.
        boolean duringRide = isDuringRide2();
        enableRidingHeartbeat(duringRide);
        sendImportantHeartbeat(duringRide);
        LOGGER.debug("onStart sending important hearbeat");
        AnalyticsTracker.trackLocationEvent("ForterSDK: report location from onStart", featureToggleRepository.isFortedSdkEnabled());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStartDropoffSuggestions(DropoffState dropoffState) {
        // With the pickup set, the "Where to?" bar opens the drop-off search.
        if (getPickupDropoffAddressController().isPickupStage()) {
            tryToShowDropoffSuggestions();
        } else {
            onSearchPressed();
        }
        dropoffSelected = false;
        mapController.refresh();
    }

    @Override
    protected void onStop() {
        LOGGER.debug("onStop()");
        addressFlowActive = false;
        // The heartbeat is stopped before the superclass onStop, so no heartbeat runs once the
        // screen is no longer visible.
        stopHeartBeat();
        super.onStop();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSuggestionSelected(Suggestion2 suggestionEvent) {
        LOGGER.debug("BOOK_FLOW, disableViewsWhileSettingPickupDropoff 2");

        disableViewsWhilePickupDropoff();

        Suggestion suggestion = suggestionEvent.getSuggestion();

        if (suggestion != null && suggestion.getItem() != null) {
            HistoryAddress item = suggestion.getItem();
            String details = "type = " + suggestion.getType() +
                    ", name = " + item.getName() +
                    ", shortAddress = " + item.getShortAddress() +
                    ", lat = " + item.getLatitude() +
                    ", lng = " + item.getLongitude() +
                    ", desc = " + item.getDescription();

            LOGGER.debug("CHECK_DO_ISSUE, onSuggestionSelected: " + details);
        }

        int position = suggestionEvent.getPosition();
        dropoffSuggestionsVisible = false;

        // Favorite types 1 and 2 with an empty name have no address saved, so selecting one opens
        // the favorite picker instead of setting a dropoff.
        if (suggestion.getType() == SuggestionType.SUGGESTION_TYPE_FAVORITE_ELEMENT
                && (suggestion.getItem().getType() == 2 || suggestion.getItem().getType() == 1)
                && TextUtils.isEmpty(suggestion.getItem().getName())) {
            // A favorite without an address opens the favorite picker instead.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    LOGGER.debug("BOOK_FLOW, Enable top view clicks 14");
                    enableViewsAfterPickupDropoffSet();
                    openFavoritePicker(suggestion.getItem().getType());
                }
            }, 300);
        } else {
            bookingController.setBookButtonVisibility(0);
            // The booking panel stays invisible but keeps its layout until the map is ready, so it
            // cannot be used before there is a map to book on.
            bookingController.setPanelVisibility(getGoogleMapController() == null
                    || !getGoogleMapController().isMapReady()
                    ? View.INVISIBLE : View.VISIBLE);

            LOGGER.debug("1CLICK_STEP2, Hide dropoff suggestions list: Get proposal");
            mapController.hideSuggestions();

            LatLng lng = new LatLng(suggestion.getItem().getLatitude(), suggestion.getItem().getLongitude());
            if (suggestion.getType() == SuggestionType.SUGGESTION_TYPE_FAVORITE_ELEMENT) {
                destinationFavoriteLabel = suggestion.getItem().getName();
            } else {
                destinationFavoriteLabel = "N/A";
            }

            locationAnalytics.trackSuggestionSelected(suggestion, position);

            // Airport and manual suggestions are checked against the server's whitelist before the
            // dropoff is set; other types skip straight to the animation.
            if (suggestion.getType() == SuggestionType.SUGGESTION_TYPE_AIRPORT_ELEMENT
                    || suggestion.getType() == SuggestionType.SUGGESTION_TYPE_MANUAL_ELEMENT) {
                ManualSelectionParams params = createManualSelectionParams(lng, getGoogleMapController().getCurrentLocation());
                // With no manual selection parameters the suggestion is used as-is, and no
                // description is passed for the dropoff.
                if (params == null) {
                    setDropoffAfterAnimation(lng, (String) null);
                } else {
                    requestManualSelectionWhitelists(params, new ResponseListener<ManualSelectionWhitelistsResponse>() {
                        @Override
                        public void onResponse(ManualSelectionWhitelistsResponse response) {
                            hideProgressLayout2();
                            if (response.isServiceActive()) {
                                List<LabeledLocation> locations = response.getLocations();
                                // The first whitelisted location replaces the chosen point; an
                                // empty list or an inactive service keeps the original point.
                                if (locations != null && !locations.isEmpty()) {
                                    LatLng lng = new LatLng(locations.get(0).getLatlng().getLat(), locations.get(0).getLatlng().getLng());
                                    setDropoffAfterAnimation(lng, null);
                                } else {
                                    setDropoffAfterAnimation(lng, null);
                                }
                            } else {
                                setDropoffAfterAnimation(lng, null);
                            }
                        }
                    }, new PickupErrorCallback(this, lng));

                    // The return skips the generic dropoff step below, because the whitelist
                    // response sets the dropoff itself.
                    return;
                }
            }

            setDropoffAfterAnimation(lng, suggestionEvent.getSuggestion().getItem().getDescription());
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTippingActionEventListener(PanelState bottomSheetState) {
        // Any state other than EXPAND or COLLAPSE leaves the stored panel state unchanged.
        switch (bottomSheetState) {
            case EXPAND:
                this.bottomSheetState = PanelState.EXPAND;
                break;
            case COLLAPSE:
                this.bottomSheetState = PanelState.COLLAPSE;
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTryBookingAgainEvent(LoadEvent loadEvent) {
        // A retry clears the booking flag and the proposal first; a scheduled ride asks for a new
        // proposal, and otherwise the expanded ride flow panel is collapsed with a transition
        // before a new proposal is requested.
        bookingInProgress2 = false;
        proposalController.reset();
        enableProposalClicks(true);
        if (proposalController != null && proposalController.getRideSchedule() != null) {
            requestPrescheduledRideValidation2(false);
        } else {
            if (getAcceptedProposalController().isExpanded()) {
                TransitionManager.beginDelayedTransition((ViewGroup) findViewById(R.id.rideFlowLayout));
                getAcceptedProposalController().collapse();
            }
            requestProposal2("onTryBookingAgainEvent");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateBookRideButton(TextEvent textEvent) {
        mapController.setBookRideButtonText(textEvent.getText());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateEmailVerificationWarning(EmptyMarkerEvent updateEmailVerificationWarningEvent) {
        // The email verification state is updated 150 ms later on the main thread instead of
        // straight away.
        ActivityUtil.scheduleOnMainThread(() -> updateEmailVerificationState(), 150);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateMapOverlay(VisibilityFlag flag) {
        // The start color is transparent when showing and dark when hiding; the end color is the
        // reverse, giving a 150 ms fade in either direction.
        int red = getResources().getColor(flag.isVisible() ? R.color.transparent : R.color.dark_bg_color);

        int blue = getResources().getColor(flag.isVisible() ? R.color.dark_bg_color : R.color.transparent);

        ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), red, blue);
        colorAnimation.addUpdateListener(animator -> headerLayout.setBackgroundColor((Integer) animator.getAnimatedValue()));
        colorAnimation.addListener(new AnimatorListenerAdapter() {
            // Cancel and end apply the same final state, so an interrupted fade still leaves the
            // header with the target color and the correct visibility.
            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                if (!flag.isVisible()) {
                    headerLayout.setVisibility(View.GONE);
                }
                headerLayout.setBackgroundColor(blue);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (!flag.isVisible()) {
                    headerLayout.setVisibility(View.GONE);
                }
                headerLayout.setBackgroundColor(blue);
            }
        });
        colorAnimation.setDuration(150);

        // When hiding the overlay while the accepted-proposal panel is expanded, nothing runs, so
        // the header keeps its current color and visibility.
        if (!flag.isVisible() && getAcceptedProposalController().isExpanded()) {
            return;
        }

        // The animation starts only when the header's visibility actually has to change, so
        // repeated events with the same flag do not restart the fade.
        if ((flag.isVisible() && headerLayout.getVisibility() != View.VISIBLE)
                || (!flag.isVisible() && headerLayout.getVisibility() == View.VISIBLE)) {
            if (flag.isVisible()) {
                // The header must be made visible before the fade-in starts, otherwise the color
                // change would not be seen; for a fade-out it is hidden only after the animation
                // ends or is cancelled.
                headerLayout.setVisibility(View.VISIBLE);
            }
            colorAnimation.start();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateMarkersState(MarkersStateEvent toggleStateEvent) {
        if (getGoogleMapController() != null) {
            getGoogleMapController().updateMarkers();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdatePassengersCountPostBooking(PassengerCountUpdateEvent passengerCountUpdateEvent) {
        showProgressLayout2();
        // Recording the time before sending marks when this request was made.
        lastHeartbeatTime = System.currentTimeMillis();
        new PassengerCountChangeUpdateRequest(passengerCountUpdateEvent.getPreviousCount(),
                passengerCountUpdateEvent.getNewCount(),
                rideRepository.getRideId().orElse(null),
                getCredentials(),
                getRequestCityId(),
                createRequestHeaders(),
                response -> {
                    LOGGER.debug("PassengerCountChangeUpdateRequest, SUCCESS");
                    hideProgressLayout2();
                    // The first branch covers a change that cannot be made and has an explanation
                    // to show; the second covers a change that can be made but needs confirmation;
                    // with no announcement text the new count is applied straight away.
                    if (response.isSuccess() && !response.isPossible() && response.getAnnouncement() != null && !TextUtils.isEmpty(response.getAnnouncement().getBody())) {
                        announcementDialog3 = new DefaultAnnouncementDialog(this, AnnouncementDialog2.AnnouncementType.PASSENGERS_UPDATE_IMPOSSIBLE, response.getAnnouncement(), new PassengerCountChangeListener(this, new PanRangeEvent(passengerCountUpdateEvent.getPreviousCount(), passengerCountUpdateEvent.getNewCount()), response));
                        announcementDialog3.show();
                    } else if (response.getAnnouncement() != null && !TextUtils.isEmpty(response.getAnnouncement().getBody())) {
                        announcementDialog3 = new DefaultAnnouncementDialog(this, AnnouncementDialog2.AnnouncementType.PASSENGERS_UPDATE_POSSIBLE, response.getAnnouncement(), new PassengerCountDialogListener(this, response, new PanRangeEvent(passengerCountUpdateEvent.getPreviousCount(), passengerCountUpdateEvent.getNewCount())));
                        announcementDialog3.show();
                    } else {
                        getAcceptedProposalController().setPassengerCount(response.getNewCount());
                    }
                },
                error -> {
                    LOGGER.debug("PassengerCountChangeUpdateRequest, FAIL");
                    hideProgressLayout2();
                    // On failure the panel goes back to the previous passenger count once the
                    // error dialog is dismissed.
                    DialogUtils.showAlert(this, error.getMessage(), (di, i) -> getAcceptedProposalController().setPassengerCount(passengerCountUpdateEvent.getPreviousCount()));
                }).send();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdatePickupDropoffMapPaddingsEvent(UpdateMapPaddingsEvent updateMapPaddingsEvent) {
        // The map padding is reset only while the pickup or dropoff field has focus.
        if (getPickupDropoffAddressController() != null && getPickupDropoffAddressController().isEditing()) {
            LOGGER.debug("AUTOCOMPLETE_ZOOM, onUpdatePickupDropoffMapPaddingsEvent");
            updateMapPadding(0);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserInactivityDialogHidden(UserInactivityDialogHiddenEvent event) {
        if (canShowExpiredPopup) {
            showProposalExpiredDialog();
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWaitForRideInitialZoom(WaitForRideInitialZoomEvent event) {
        // The initial zoom only runs while the heartbeat reports the ride as accepted.
        if (RideStatus.ACCEPTED.equals(HeartBeatManager.getInstance().getCurrentRideStatus())) {
            LOGGER.debug("showWaitForRideInitialLocation");
            getGoogleMapController().setInfoWindowOffset(getInfoWindowHeight());
            LOGGER.debug("SHARED_TAXI_LOG, info window offset = " + getInfoWindowHeight());
            getGoogleMapController().showWaitForRideInitialLocation();
        }
    }


    @Subscribe
    public void onZoomInProposalModeClicked(ZoomModeEvent zoomEvent) {
        // Both the map and the proposal presenter must exist. Otherwise the event is dropped and
        // neither analytics nor zoom is applied.
        if (getGoogleMapController() == null || proposalController == null) return;

        if(zoomEvent.isEnabled()){
            Map<String, String> eventMeta = new HashMap<>();
            if (ZoomType.ORIGIN_PICKUP.equals(zoomEvent.getZoomType())) {
                if (rideSupplier == RideSupplier.SHARED_TAXI) {
                    eventMeta.put("zoom_mode", "origin");
                } else {
                    // Non-taxi proposals with under 20 m of walking are logged as "pickup",
                    // because the origin and pickup points are nearly the same. Otherwise the zoom
                    // type's own value is logged.
                    if (proposalController.getWalkingDistanceMeters() < 20) {
                        eventMeta.put("zoom_mode", "pickup");
                    } else {
                        eventMeta.put("zoom_mode", zoomEvent.getZoomType().getValue());
                    }
                }
            } else {
                eventMeta.put("zoom_mode", zoomEvent.getZoomType().getValue());
            }
            eventMeta.put("ride_screen", "proposal");
            // proposalId may be null, which String.valueOf turns into the text "null".
            eventMeta.put("proposal_id", String.valueOf(proposalId));
            EventsLogger.logCustomProperty("zoom_click", MParticle.EventType.Other, eventMeta);
        }
        // Zoom is applied for enabled and disabled events alike; only the analytics are limited to
        // enabled ones.
        handleAddressSelection(zoomEvent.getZoomType(), false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void openStreetView(OpenStreetViewEvent event) {
        Intent intent = new Intent(this, StreetViewActivity.class);
        intent.putExtra("via.rider.activities.StreetViewActivity.EXTRA_STREETVIEW_CONFIG", event);
        startSlideActivity(intent);
    }

    private void logCameraPermissionResult(boolean approve) {
        // The anonymous HashMap subclass keeps a reference to this activity through the captured
        // calls.
        EventsLogger.logCustomProperty("camera_permission_result", MParticle.EventType.Transaction, new HashMap<String, String>() {
            {
                put("ride_id", String.valueOf(getLastKnownRideId()));
                put("action", approve ? "approve" : "dismiss");
            }
        });
    }

    public void onAddressTypedIn() {
        // Dropoff search wins when both searches report active. When neither is active, no input
        // method is recorded.
        if (bookingController.isDropoffSearchActive()) {
            locationAnalytics.setDropoffInputMethod("type in");
        } else if (bookingController.isPickupSearchActive()) {
            locationAnalytics.setPickupInputMethod("type in");
        }
        getPickupDropoffAddressController().showTopView();
        getPickupDropoffButtonsController().enableDialogicControls(true);
        updateMapPadding(getTopInset());
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void prescheduledRideCanceled(ClearEvent event) {
        resetIfNotAccepted();
    }

    @Override
    public AddressViewContract getSearchView() {
        return getPickupDropoffAddressController().getAddressView2();
    }

    /**
     * The map screen has no search close button of its own; the search view closes itself.
     */
    @Override
    public ImageView getCloseButton() {
        return null;
    }

    /**
     * @return the stop type being typed, reported with each address search.
     */
    @Override
    public StopType setAddressForFirstTimeIfNeeded() {
        return getAddressType();
    }

    /**
     * Hides the map overlay, unless a ride is in progress.
     */
    void hideOverlayUnlessRideActive() {
        if (!isDuringRide2()) {
            hideMapOverlay();
        }
    }

    void showProgressLayout2() {
        showProgressLayout();
    }

    Long getRequestCityId() {
        return getCityId();
    }

    ClientDetails getRequestHeaders() {
        return createRequestHeaders();
    }

    void setAddressByLocation2(LatLng location, String address) {
        setAddressByLocation(location, address);
    }

    /**
     * Waits up to timeoutMs for a device location; the listener gets it, or null once the time
     * is up, whichever comes first.
     */
    void waitForLocation(LocationFallbackListener listener, long timeoutMs) {
        BackgroundExecutor.CancelableFlag flag = new BackgroundExecutor.CancelableFlag();
        BackgroundExecutor.getInstance().requestLocation(new BackgroundExecutor.LatLngCallback() {
            @Override
            public void onLocationReceived(@Nullable LatLng location) {
                if (!flag.isDone()) {
                    flag.complete();
                    listener.onLocationResult(location);
                }
            }
        });
        handler.postDelayed(() -> {
            if (!flag.isExpired()) {
                flag.cancel();
                listener.onLocationResult(null);
            }
        }, timeoutMs);
    }

    /**
     * @return the last device location the map received, or null before the first one.
     */
    Location getLastLocation() {
        return lastLocation;
    }

    public void onRideFeedbackFailed() {
        // The dialog is dismissed only while the activity is alive, to avoid dismissing on a
        // finishing window.
        if (!isFinishing() && isAlertDialogShowing()) {
            alertDialog.dismiss();
        }
        KeyboardUtils.hideKeyboard(this);
        // The ETA is zeroed before the pickup reset and the status fetch, so the new ride starts
        // with no stale minutes.
        etaMinutes = 0;
        resetPickupForNewRide();
        fetchRideStatus(new RequestFailureInvestigation(MapActivity.class, "onRideFeedbackResultFailed"));
    }

    public void onSetPickUp() {

        LOGGER.debug("onSetPickUp()");

        initMapFragment();

        // This assumes the map controller is non-null here, after initMapFragment(). The null
        // checks further down do not protect this call.
        LatLng latLng = getGoogleMapController().getCenterLatLng();
        fetchCityForLocation(
                new via.rider.frontend.model.geo.LatLng(latLng.latitude, latLng.longitude),
                new RequestFailureInvestigation(MapActivity.class, "onSetPickUp")
        );

        ServicePolygon pickupPolygon = null;
        if (getGoogleMapController() != null) {
            pickupPolygon = getGoogleMapController().getAllowedPolygonAt(getGoogleMapController().getCenterLatLng(), true);
        }

        // resolveOrNull turns any failure in the chain, such as no polygon at the centre, into a
        // null id.
        originPolygonId = ObjectUtils.resolveOrNull(() -> getGoogleMapController().routeController.getPolygonForLocation(latLng, true).getId());

        // A permitted polygon under the map centre sends the flow to a proposal request. Otherwise
        // the centre becomes a free pickup point.
        if (pickupPolygon != null) {
            LOGGER.debug("onSetPickUp isPolygonManualSelectionWhitelistZone true");
            showProposalRequest(pickupPolygon);

        } else {
            LOGGER.debug("onSetPickUp isPolygonManualSelectionWhitelistZone false");
            pickUpPolygonZone = null;
            lastSelectedType = null;

            pickupLatLng = getGoogleMapController().getCenterLatLng();

            setOriginLatLng(getGoogleMapController().getCenterLatLng(), "onSetPickup");
            LOGGER.debug("1CLICK_STEP2, Try to set pickup, onSetPickUp");

            // When the pickup panel is selected, setPickUp waits until its transition ends or is
            // cancelled, so it does not run mid-animation. A listener is added on every call.
            if (!getPickupDropoffAddressController().isDropoffSelected()) {
                getPickupDropoffAddressController().addTransitionListener(new TransitionListenerAdapter() {
                    @Override
                    public void onTransitionCancel(@NonNull Transition transition) {
                        super.onTransitionCancel(transition);
                        setPickUp(false);
                    }

                    @Override
                    public void onTransitionEnd(@NonNull Transition transition) {
                        super.onTransitionEnd(transition);
                        setPickUp(false);
                    }
                });

            } else {
                setPickUp(false);
            }
        }

        // This runs after both branches above, so the search bar may open while a proposal request
        // or a pending transition is still in flight.
        if (AppConfig.PickupDropoffConfig.shouldAutoOpenSearchBar()) {
            onSearchPressed();
            LOGGER.debug("autoOpenSearchBarWhenDo was true, opening searchbar");

            enableViewsAfterPickupDropoffSet();
        }
    }

    protected void resetDropOff() {
        resetDropOff2(true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showFareInfoPopup(DurationEvent event) {
        // The progress layout is hidden in both the response and the error path. A null response
        // hides it without showing info.
        showProgressLayout2();
        withAuthCredentials(new ActionCallback<Credentials2>() {
            @Override
            public void call(Credentials2 credentials) {
                new PersonalMeterInfoRequest(event.getDuration(), credentials, createRequestHeaders(),
                        getCityId(), new ResponseListener<PersonalMeterInfoResponse>() {
                    @Override
                    public void onResponse(PersonalMeterInfoResponse personalMeterInfoResponse) {
                        hideProgressLayout2();
                        if (personalMeterInfoResponse != null) {
                            inRideController.onFareUpdate(personalMeterInfoResponse.getPersonalMeterInfo());
                        }
                    }
                }, new ErrorListener() {
                    @Override
                    public void onErrorResponse(APIError error) {
                        hideProgressLayout2();
                        showErrorDialog(error, null);
                    }
                }).send();
            }
        });


    }

    public void startBuyRidesActivity(View anchorView) {
        // The callback ignores the connected flag and always starts the activity.
        // startViaPassActivity instead checks the flag.
        runIfConnected(new ActionCallback<Boolean>() {
            @Override
            public void call(Boolean connected) {
                // Request code 8 identifies the ride-credit result; ViaPass uses 10.
                startSlideActivityForResult(new Intent(MapActivity.this, RideCreditActivity.class), 8);
            }
        }, anchorView);
    }

    public void startViaPassActivity(View anchorView) {
        runIfConnected(connected -> {
            if (connected) {
                startSlideActivityForResult(new Intent(MapActivity.this, ViaPassActivity.class), 10);
            }
        }, anchorView);
    }

    @Override
    protected void onSearchPressed() {
        super.onSearchPressed();
        // Opening search hides the dropoff suggestions and marks them hidden, so other code that
        // reads the flag sees them as off.
        dropoffSuggestionsVisible = false;
        mapController.hide();
    }

    public void resetDropOffIfNotInRide() {
        // The dropoff is kept while the heartbeat reports the ride as accepted or boarded, and
        // reset in every other status, including null.
        if (!RideStatus.ACCEPTED.equals(HeartBeatManager.getInstance().getCurrentRideStatus())
                && !RideStatus.BOARDED.equals(HeartBeatManager.getInstance().getCurrentRideStatus())) {
            resetDropOff();
        }
    }

    public void resetToDefaults() {
        resetPickup(false, true);
    }

    public void refreshMarkerAddress() {
        // With no current marker, nothing is requested and the markers are left as they are.
        LatLng latLng = getGoogleMapController().getCenterMarker() != null
                ? getGoogleMapController().getCenterMarker().getPosition() : null;
        if (latLng != null) {
            // look up the address under the current marker, then refresh the markers once it is resolved
            requestAddress(latLng, destinationAddress, false, (int) getGoogleMapController().getZoom(), new AnimationFinishedCallback() {
                @Override
                public void onFinished() {
                    // The callback runs later and re-checks the controllers, since they may be
                    // gone by then.
                    if (getGoogleMapController() != null && bookingController != null) {
                        getGoogleMapController().refreshRoutes();
                        getPickupDropoffButtonsController().refreshButtons();
                        bookingController.setDropoffMarkerActive(getGoogleMapController().isDropoffMarkerShown());
                        bookingController.setPickupMarkerVisibility(View.VISIBLE);
                        // The dropoff marker is shown only when the map reports it shown. A null
                        // map also gives INVISIBLE.
                        bookingController.setDropoffMarkerVisibility(getGoogleMapController() == null
                                || !getGoogleMapController().isDropoffMarkerShown() ? View.INVISIBLE : View.VISIBLE);
                    }
                }
            });
        }
    }

    /**
     * Handles the pickup press. Every path either leaves the pickup button clickable or disables
     * it, so a press can never leave it stuck.
     */
    protected void v1() {
        LOGGER.debug("1CLICK_STEP2, Pickup pressed");
        if (mapLoaded) {
            LOGGER.debug("BOOK_EVENT, save time");
            // Start time for the "BookRide" duration. It is marked before the connectivity check,
            // so offline presses also reset it.
            DurationTracker.getInstance().markStartTime("BookRide");

            if (!ConnectivityUtils.isConnected(this)) {
                DialogUtils.showConnectionDialog(this, null);

                // With an existing ride id the button is disabled offline. Without one it stays
                // clickable so the user can retry.
                if (rideRepository.getRideId().isPresent()) {
                    LOGGER.debug("REFACT_BOOK, disable pickup button, prev state enable = " + getPickupDropoffButtonsController().isPickupButtonEnabled());
                    getPickupDropoffButtonsController().setPickupButtonEnabled(false); // disable pick-up button
                } else {
                    LOGGER.debug("BOOK_FLOW, onSetPickupBlocking, setPickupButtonClickable = true");
                    getPickupDropoffButtonsController().setPickupButtonClickable(true); // enable pick-up button
                }

                // Connectivity is checked again because it may change after the dialog. Note that
                // this can make the button clickable again after the disable above.
                if (!ConnectivityUtils.isConnected(this)) {
                    LOGGER.debug("BOOK_FLOW, onSetPickupBlocking (no connection), setPickupButtonClickable = true");
                    getPickupDropoffButtonsController().setPickupButtonClickable(true); // enable pick-up button
                }

            } else {
                LOGGER.debug("BOOK_FLOW, onSetPickupBlocking (2), setPickupButtonClickable = true");
                getPickupDropoffButtonsController().setPickupButtonClickable(true); // enable pick-up button
                onSetPickUp();
                dropoffSuggestionsVisible = true;
            }
        } else {
            LOGGER.debug("BOOK_FLOW, onSetPickupBlocking (3), setPickupButtonClickable = true");
            getPickupDropoffButtonsController().setPickupButtonClickable(true); // enable pick-up button
        }

    }

    public void switchToAlternatePersona() {
        Persona activePersona = ProfilePaymentUtils.getActivePersona2();
        Persona alternatePersona = ProfilePaymentUtils.getAlternatePersona();
        // Both personas are needed. Otherwise the switch is a no-op and no loading state is shown.
        if (alternatePersona != null && activePersona != null) {
            rideController.showLoading();
            proposalController.setPricingBreakdownVisible(true);

            // Compute the screen from which the user is switching profile
            ScreenName screenName = ScreenName.NotAvailable;
            if (getPickupDropoffAddressController().isShown()) {
                screenName = getPickupDropoffAddressController().isDropoffSelected() ? ScreenName.SetDropoff : ScreenName.SetPickup;
            } else if (getAcceptedProposalController().isShown()) {
                screenName = ScreenName.WaitForRide;
            } else if (inRideController.isShown()) {
                screenName = ScreenName.InRide;
            } else if (proposalController.isProposalShown()) {
                screenName = ScreenName.Proposal;
            }

            ProfilePaymentUtils.logProfileSwitch(
                    activePersona,
                    alternatePersona,
                    screenName,
                    HeartBeatManager.getInstance().getCurrentRideStatus());

            new PaymentMethodsRequest(
                    getCredentials(),
                    getCityId(),
                    createRequestHeaders(),
                    alternatePersona.getPersonaId(),
                    response -> {
                        // Both callbacks undo the loading state and the pricing-breakdown flag
                        // before doing anything else.
                        rideController.hideLoading();
                        proposalController.setPricingBreakdownVisible(false);
                        onChoosePersona(response.getPersonas());
                        ViaRiderApplication.getInstance().getDataComponent().setPersonas(response.getPersonas());
                        showProfilePaymentView(true);
                        MParticleIdentity.updateUserAttributes();
                    },
                    error -> {
                        rideController.hideLoading();
                        proposalController.setPricingBreakdownVisible(false);

                        // The error is rethrown to dispatch on its type. AuthError is caught
                        // before its APIError supertype, so auth failures go to the auth handler.
                        try {
                            throw error;
                        } catch (AuthError ex) {
                            AuthErrorHandler.handleAuthError(this, ex);
                        } catch (APIError e) {
                            showErrorDialog(error, null);
                        }
                    }
            ).send();
        }
    }

    protected void showBuyRideCreditDialog() {
        AccountResponse accountResponse = ViaRiderApplication.getInstance().getDataComponent().getAccountResponse();

        if (accountResponse != null) {

            // userId stays -1 when there are no credentials. The threshold branch tests for that
            // value before touching the user-help repository.
            long userId;
            Optional<Credentials2> credentials = credentialsRepository.getCredentials();
            TimestampedState userHelpInfoState = null;
            boolean inOptimizationTestGroup = false;

            if (credentials.isPresent()) {
                userId = credentials.get().getId();
                userHelpInfoState = userHelpInfoRepository5.getUserHelpInfoById(userId);
                if (userHelpInfoState != null) {
                    // The dismissed flag of the stored user-help state doubles as the marker that
                    // the threshold dialog was already shown.
                    inOptimizationTestGroup = userHelpInfoState.isDismissed();
                }
            } else {
                userId = -1;
            }

            LOGGER.debug("CHECK rides count: waiveSurchargeThreshold = "
                    + accountResponse.getWaiveSurchargeThreshold()
                    + ", finished count = "
                    + rideCounterRepository.getFinishedRidesCount()
                    + ", last balance = "
                    + rideCounterRepository.getLastBalanceValue()
                    + ", current balance = "
                    + accountResponse.getRiderAccount().getAccountBalance().getBalanceRideCredit());

            // Show buy rides dialog once the finished ride count reaches the surcharge waive threshold and the credit balance is used up
            if (accountResponse.getRiderAccount().getActiveSubscription() == null) {

                // This branch fires only on the exact ride count equal to the threshold, not above
                // it. A threshold of 0 turns both branches off. With a threshold of 10, the dialog
                // shows on the 10th finished ride if the credit is at or below 0 and the user-help
                // state is not already dismissed.
                if (accountResponse.getWaiveSurchargeThreshold() != 0 && rideCounterRepository.getFinishedRidesCount() == accountResponse.getWaiveSurchargeThreshold() && !inOptimizationTestGroup && accountResponse.getRiderAccount().getAccountBalance().getBalanceRideCredit() <= 0) {
                    LOGGER.debug("Show: Completed " + accountResponse.getWaiveSurchargeThreshold() + " rides and credit balance is 0");

                    // The dismissed flag is stored before the dialog is shown, and even when ride
                    // credit is disabled. A later call with the same count therefore skips this
                    // branch. Without a credentials id (userId -1) nothing is stored, so the
                    // branch can fire again.
                    if (userId != -1) {
                        if (userHelpInfoState != null) {
                            userHelpInfoState.setDismissed(true);
                            userHelpInfoRepository5.updateUserHelpInfo(userId, userHelpInfoState);
                        } else {
                            userHelpInfoState = new TimestampedState(userId);
                            userHelpInfoState.setDismissed(true);
                            userHelpInfoRepository5.add(userHelpInfoState);
                        }
                    }

                    // check the flag in rider settings
                    if (getRiderConfigurationRepository().isRideCreditEnabled()) {
                        DialogUtils.showAlert(this,
                                String.format(getString(R.string.credit_balance_is_zero), accountResponse.getWaiveSurchargeThreshold()),
                                getString(R.string.credit_balance_buy),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        startBuyRidesActivity(null);

                                    }
                                },
                                getString(R.string.credit_balance_no),
                                null,
                                false);
                    }
                } else if (accountResponse.getWaiveSurchargeThreshold() != 0
                        && rideCounterRepository.getFinishedRidesCount() > accountResponse.getWaiveSurchargeThreshold()
                        && rideCounterRepository.getLastBalanceValue() > 0
                        && !rideCounterRepository.isBalanceGoesToZeroShown()
                        && accountResponse.getRiderAccount().getAccountBalance().getBalanceRideCredit() <= 0) {
                    LOGGER.debug("Credit balance goes to 0");
                    LOGGER.info("Show: waiveSurchargeThreshold = " + accountResponse.getWaiveSurchargeThreshold() + ", finished count = " + rideCounterRepository.getFinishedRidesCount() + " last balance = " + rideCounterRepository.getLastBalanceValue());

                    // The flag is set even when ride credit is disabled, so with the feature off
                    // this prompt is consumed silently.
                    rideCounterRepository.setBalanceGoesToZeroShown(true);

                    // check the flag in rider settings
                    if (getRiderConfigurationRepository().isRideCreditEnabled()) {
                        DialogUtils.showAlert(this,
                                getString(R.string.credit_balance_goes_to_zero),
                                getString(R.string.credit_balance_buy),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        startBuyRidesActivity(null);
                                        // Both dialog answers clear the flag, so the next drop to
                                        // zero can prompt again.
                                        rideCounterRepository.setBalanceGoesToZeroShown(false);
                                    }
                                },
                                getString(R.string.credit_balance_no),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        rideCounterRepository.setBalanceGoesToZeroShown(false);
                                    }
                                },
                                false);
                    }
                }
            } else {
                LOGGER.debug("RIDE_MSG, showBuyRideCreditDialog, Active subscription exists");
            }

            LOGGER.debug("Last balance = " + rideCounterRepository.getLastBalanceValue());
            LOGGER.debug("setLastBalance = " + accountResponse.getRiderAccount().getAccountBalance().getBalanceRideCredit());

            // The current balance is saved last, whatever the outcome, so the next call compares
            // against it. Moving this above the checks would make getLastBalanceValue() equal the
            // current balance, and the drop-to-zero branch could never fire.
            rideCounterRepository.setLastBalanceValue(accountResponse.getRiderAccount().getAccountBalance().getBalanceRideCredit());
        }
    }

    public void clearDestinationAddress() {
        LOGGER.debug("CHECK_ORIGIN_ADDRESS, clearDestinationAddress");
        destinationAddress = null;
        destinationAddress2 = null;
        destinationForProposal = null;
    }

    public void refreshMapLayout() {
        if (getGoogleMapController() != null) {
            if (canSetPickupDropoff()) {
                updatePassengerViews();
                disableInfoWindowClicks();
            }
            getGoogleMapController().refreshCamera();

            getGoogleMapController().setBottomPadding(getInfoWindowHeight());
        }
    }

    public void clearOriginAddress() {
        LOGGER.debug("CHECK_ORIGIN_ADDRESS, clearOriginAddress");
        originAddress = null;
        originAddressLine2 = null;
        dropoffLabel = null;
    }

    public void stopMapUpdates() {
        if (dropoffInfoShown && getGoogleMapController() != null) {
            getGoogleMapController().stopVanTracking();
        }
    }

    protected void onBookFlowFailed() {
        LOGGER.debug("BOOK_FLOW, no button 1");
        // While a second booking is in progress, the expired popup is suppressed and only the
        // pickup change is recorded.
        if (!bookingInProgress2) {
            acceptingProposal = false;
            // The dialog is cleared after a 500 ms delay on the main thread.
            ActivityUtil.scheduleOnMainThread(() -> {
                replaceDialog((PermissionDialog) null);
            }, 500);

            canShowExpiredPopup = true;
            LOGGER.debug("BOOK_FLOW, mIsSearchingForDriver = " + isCheckingDirections);
            // The expired dialog is not shown while directions are being checked or a kiosk
            // timeout dialog is already up.
            if (!isCheckingDirections && !KioskTimeoutManager.getInstance().isDialogShowing()) {
                showProposalExpiredDialog();
            }
        } else {
            LOGGER.debug("BOOK_FLOW, no button 1 - the popoup is not shown");
            isPickupChanged = true;
        }
    }

    public void redrawMapOverlays() {
        if (getGoogleMapController() != null) {
            // Overlays are cleared before they are redrawn, so no duplicates stack up.
            getGoogleMapController().hideRoutes();
            getGoogleMapController().refreshRoutes();
            getGoogleMapController().setBottomPadding(getInfoWindowHeight());
        }
    }

    private void updateAcceptedRideIssue(boolean hideClockIcon) {
        String issueText = getAcceptedProposalController().getPickupEta();
        // An empty issue text leaves the views unchanged, so an earlier issue stays visible.
        if (!TextUtils.isEmpty(issueText)) {
            LOGGER.debug("CHECK_ACCEPTED_RIDE_ISSUE: " + issueText);
            boolean sharedTaxi = getAcceptedProposalController().getRideSupplier() == RideSupplier.SHARED_TAXI;
            statusText.setText(issueText);
            // The issue layout is shown only for shared-taxi rides. The icon is still updated
            // either way.
            acceptedRideIssueLayout.setVisibility(sharedTaxi ? View.VISIBLE : View.GONE);
            acceptedRideIssueIcon.setImageResource(sharedTaxi ? R.drawable.ic_pu_clock_st : R.drawable.ic_pu_clock);
            acceptedRideIssueIcon.setVisibility(!hideClockIcon ? View.VISIBLE : View.GONE);
        }
    }

    // Number of passengers
    protected int passengerCount = 0;
    private boolean isMapTouched = false;

    @Override
    protected void onInternetConnected() {
        super.onInternetConnected();
        LOGGER.debug("RIDER_PROFILE, BOOK_FLOW, onInternetConnected()");
        LOGGER.debug("onInternetConnected sending important hearbeat isDuringRide()=" + isDuringRide2());
        sendImportantHeartbeat(isDuringRide2());
        fetchRideStatus(new RequestFailureInvestigation(
                MapActivity.class, "onInternetConnected"));

    }

    @Override
    public void setupMapUi() {
        if (getGoogleMapController() != null) {
            getGoogleMapController().setResizableViewController(resizableViewController);
            getGoogleMapController().setButtonsController(getPickupDropoffButtonsController());
        }
    }

    /**
     * The in-ride flag is stored as the camera-follow setting before the heartbeat is sent, so the
     * heartbeat sees the current mode.
     */
    protected void sendImportantHeartbeat(boolean inRide) {
        isCameraAutoFollow = inRide;
        heartBeatRunning = true;
        LOGGER.debug("sendImportantHeartbeat sending Heartbeat");
        sendHeartbeat();
    }

    /**
     * Moves the flow from pickup to dropoff. The address step resets to 0 and dropoff becomes the
     * active stop. The camera target is recorded as the origin before the pickup pin is locked.
     * pickupLatLng must be non-null here, because it is dereferenced for logging.
     */
    public void setPickUp(boolean isPickupEnabled) {
        LOGGER.debug("1CLICK_STEP2, Hide dropoff suggestions list: set pickup");
        mapController.hideSuggestions();
        if (getGoogleMapController().shouldRefreshRideStatus()) {
            fetchServiceBounds(null, true, new RequestFailureInvestigation(
                    MapActivity.class, "setPickUp "));
        }
        sendPickupAnalytics();
        initMapFragment();
        LOGGER.debug("pickup set: " + pickupLatLng.toString());

        currentAddress = null;
        getPickupDropoffAddressController().setStep(0);
        getPickupDropoffAddressController().setDropoffEnabled(true);
        getPickupDropoffAddressController().setDropoffAddress(getString(R.string.dropoff_default_address));
        getPickupDropoffAddressController().setStopType(StopType.DROPOFF);
        bookingController.setPickupPinVisibility(View.INVISIBLE);
        getGoogleMapController().setStopType(StopType.DROPOFF);
        getGoogleMapController().updateCenterPin();
        // The origin is read from the camera target after updateCenterPin, so it matches the pin
        // the user confirmed.
        setOriginLatLng(getGoogleMapController().getCameraTarget(), "setPickUp");

        getGoogleMapController().setPickupLocked(true);

        getPickupDropoffAddressController().setPickupState(PickupDropoffPresenter.PickupState.PICKUP_SET);
        LOGGER.debug("DROPOFF BLOCKED set dropoff state to false in setPickUp");
        getPickupDropoffAddressController().setDropoffState(PickupDropoffPresenter.DropoffState.DROPOFF_NOT_SET);
        // Dropoff suggestions are disabled while a dropoff is being chosen; hideSuggestions above
        // has already cleared the list.
        mapController.setEnabled(false);
        updateMapPadding(0);

        getPickupDropoffAddressController().setAddressEditable(false);
        getGoogleMapController().showDropoffView();
        getGoogleMapController().onMapStateChanged(ProposalButtonsController.Mode.DROPOFF);
        setCurrentMode(TripPointType.DROPOFF);
        bookingController.setPassengersButtonVisibility(View.VISIBLE);
        refreshMapIfReady();
        bookingController.setDropoffPinVisibility(View.VISIBLE);

        getPickupDropoffButtonsController().setMode(ProposalButtonsController.Mode.DROPOFF);
        hideProgressLayout2();
        if (mapFragmentHost != null) {
            mapFragmentHost.setInteractive(true);
        }
        ViaRiderApplication.getInstance().getServiceComponent().postEvent(new CameraAnimationEvent(CameraAnimationEvent.CameraAnimationAction.SET_PICKUP_ANIMATION_FINISHED));

        LOGGER.debug("ADDRESS_ISSUES, setPickUp, origin = " + originAddress
                + ", originForProposal = " + dropoffLabel
                + ", destination = " + destinationAddress
                + ", destinationForProposal = " + destinationForProposal);
    }

    /**
     * A new proposal is requested when the profile changes while a proposal is shown and on-demand
     * booking is allowed, or while the expense panel is shown. Both cases require the container to
     * be visible.
     */
    public void showProfilePaymentView(boolean containerVisibility) {
        LOGGER.debug("PROFILES, showProfilePaymentView");
        rideController.updateProfilePaymentView(hasPendingRideRequest(),
                false, containerVisibility);
        if (proposalController != null) {
            LOGGER.debug("CHECK_NEW_PROPOSAL, update proposal profile view");
            proposalController.refreshPaymentMethod();

            if (proposalController.isShown() && containerVisibility && !featureToggleRepository.shouldBlockOnDemandBooking()) {
                LOGGER.debug("CHECK_NEW_PROPOSAL, switch profiles, request new proposals");
                requestProposal2("showProfilePaymentView, switch profiles");
            }
        }
        if (expenseController != null && expenseController.isShown() && containerVisibility) {
            LOGGER.debug("CHECK_NEW_PROPOSAL, update from expense profile view");
            KeyboardUtils.hideKeyboard(this);
            requestProposal2("showProfilePaymentView, updates expenses");
        }
    }

    /**
     * Asks for camera access through an explanatory dialog first. The callback receives true when
     * the permission is already granted and false if the user dismisses the dialog. Otherwise it
     * receives the result of the system request.
     */
    private void requestCameraPermission(@NonNull ActionCallback<Boolean> callback) {
        if (!PermissionHelper.hasPermissions(this, PermissionHelper.cameraPermissions)) {
            EventsLogger.logCustomProperty("camera_permission_impression", MParticle.EventType.Other,
                    new HashMap<String, String>() {{
                        put("ride_id", String.valueOf(rideRepository.getRideId().orElse(null)));
                    }});
            // This announcement is built locally for the dialog and has a fixed id.
            Announcement announcementCustom = new Announcement(123L,
                    getString(R.string.qr_scan_permission_message),
                    Arrays.asList(
                            new AnnouncementButton(getString(R.string.dismiss), AnnouncementButtonAction.DISMISS, null),
                            new AnnouncementButton(getString(R.string.continue_btn), AnnouncementButtonAction.OPEN_CAMERA_PERMISSION, null)),
                    null, getString(R.string.qr_scan_permission_title), true);
            new QrScanPermissionsDialog(this, AnnouncementDialog2.AnnouncementListener.QR_CODE_PERMISSION,
                    announcementCustom, new AnnouncementDialog2.AnnouncementCallback() {
                @Override
                public void onConfirm() {
                    requestPermission(callback);
                    logCameraPermissionResult(true);
                }

                @Override
                public void onDismiss() {
                    callback.call(false);
                    logCameraPermissionResult(false);
                }
            }).show();
        } else {
            callback.call(true);
        }
    }

    /**
     * Handles a proposal deeplink, choosing a branch from the current booking state. A link
     * without both ends only shows an error. During a ride the user gets a message: an
     * accepted-proposal screen counts as "in pickup", anything else as "in ride". While a proposal
     * is on screen, the link replaces it only if an open dialog is showing. If no dialog is open
     * and the timer is running, nothing happens.
     */
    private void handleDeeplink(@NonNull ProposalDeeplink deeplink) {
        // This null check stays even though the parameter is marked @NonNull. The annotation is
        // not enforced at runtime.
        if (deeplink == null || !deeplink.hasOriginAndDestination()) {
            showMessageDialog(getString(R.string.deeplinking_wrong_link_msg));
        } else if (isDuringRide2()) {
            if (getAcceptedProposalController() != null &&
                    getAcceptedProposalController().isShown()) {
                showMessageDialog(getString(R.string.deeplinking_already_in_pickup_msg));
            } else {
                showMessageDialog(getString(R.string.deeplinking_already_in_ride_msg));
            }
        } else if (proposalController.getView().getVisibility() == View.VISIBLE ||
                proposalController.isShown()) {
            if (proposalController.isProposalTimerPaused()) {
                showMessageDialog(getString(R.string.deeplinking_already_in_proposal_msg));

            } else if (currentDialog2 != null && currentDialog2.isShowing()) {
                // The pending booking and the booking UI are reset before the new proposal is
                // processed, so the old proposal's buttons do not carry over into the deeplinked
                // flow.
                currentDialog2.dismissSafely();
                bookingInProgress = false;
                getPickupDropoffButtonsController().reset();
                resetToDefaults();
                processProposalDeeplink(deeplink);
            }

        } else {
            processProposalDeeplink(deeplink);
        }
    }

    /**
     * Unknown or empty time types give an empty label rather than null.
     */
    private String getSchedulerTimeLabel(String timeType) {
        String timeLabel = "";
        if (!TextUtils.isEmpty(timeType)) {
            if ("arrival".equals(timeType)) {
                timeLabel = getString(R.string.scheduler_arrive_by);
            } else if ("departure".equals(timeType)) {
                timeLabel = getString(R.string.scheduler_depart_at);
            }
        }
        return timeLabel;
    }

    private void requestPermission(ActionCallback<Boolean> callback) {
        backgroundHelper.requestPermissionsWithCallback(this, InfraConsts.CAMERA_REQUEST_CODE, callback,
                PermissionHelper.cameraPermissions);
    }

    /**
     * Hides every overlay view, the accepted-proposal panel, the overlay and the map markers. Ride
     * state and the info window are cleared only when clearRideState is true. overlayViews must be
     * initialized before this is called.
     */
    private void hideAllLayouts(boolean clearRideState) {
        LOGGER.debug("Hide all layouts");
        for (View v : overlayViews) {
            v.setVisibility(View.GONE);
        }
        getAcceptedProposalController().hide();

        hideMapOverlay();

        if (getGoogleMapController() != null) {
            getGoogleMapController().hideRouteMarkers();
        }

        if (clearRideState) {
            clearRideState();
            hideMapInfoWindow();
        }
    }

    private void setProposalViewVisible(boolean visible) {
        if (proposalController != null) {
            proposalController.setViewVisible(visible);
        }
    }

    public void enableProfilePaymentView(boolean enabled) {
        LOGGER.debug("PROFILES, enableProfilePaymentView = " + enabled);
        rideController.setProfilePaymentEnabled(enabled);
    }

    @SuppressLint("MissingPermission")
    public void enableMyLocation(boolean enabled) {
        if (getGoogleMapController() != null &&
                PermissionHelper.hasPermissions(this,
                        PermissionHelper.locationPermissions)) {
            getGoogleMapController().setMyLocationEnabled(enabled);
        }
    }

    public void setDrawerEnabled(boolean isEnabled) {
        drawerLayout.setDrawerEnabled(isEnabled);
        drawerToggle.updateDrawerIndicator(isEnabled);
    }

    /**
     * Switches the heartbeat's camera-follow flag. The repeating runnable is started only once.
     * When the flag goes from off to on, the running heartbeat is stopped first. Later calls
     * change only the flag, because isHeartbeatStarted stays true once set.
     */
    private void enableRidingHeartbeat(boolean enable) {
        LOGGER.debug("mIsEnabledRidingHeartbeat = " + isCameraAutoFollow);

        if (!isCameraAutoFollow && enable) {
            stopHeartBeat();
        }

        isCameraAutoFollow = enable;
        if (isHeartbeatStarted) {
            return;
        }

        LOGGER.debug("startHeartBeat()");
        // Calling run() on the UI thread starts the first beat at once; the runnable schedules any
        // further beats itself.
        heartbeatRunnable.run();
        isHeartbeatStarted = true;
    }

    private void showDriverCall(@Nullable DialogContent content) {
        if (content != null && !TextUtils.isEmpty(content.getBody())) {
            currentDialog2 = DialogUtils.showAlert(this, content.getTitle(), content.getBody(), getString(android.R.string.ok));
        }
    }

    private void showAccountMessage(@Nullable String message) {
        if (!TextUtils.isEmpty(message)) {
            showMessageDialog(message);
        }
    }

    private void setActiveDialog(PermissionDialog dialog) {
        activeDialog = dialog;
    }

    private void showMessageDialog(@NonNull String message) {
        if (currentDialog2 != null && currentDialog2.isShowing()) {
            currentDialog2.dismissSafely();
        }
        currentDialog2 = DialogUtils.showAlert(this, message);
    }


    /**
     * Collapses an open expense-code panel with an animated transition before the proposal is
     * shown, then moves the resizable view to the proposal stage.
     */
    public void updateProposalView(boolean proposalOnly) {
        if (getExpenseCodeController().isShown()) {
            ViewGroup rootView = findViewById(R.id.rideFlowLayout);
            TransitionManager.beginDelayedTransition(rootView);
            getExpenseCodeController().collapse();
        }
        if (proposalOnly) {
            proposalController.showProposals();
        } else {
            proposalController.showProposal();
        }
        resizableViewController.onStageChanged(RideStage.PROPOSAL);
        refreshProposalDelayed();
    }

    private void enableProposalClicks(boolean enable) {
        LOGGER.debug("CHECK_PRICING_BREAKDOWN, enableProposalClicks = " + enable);
        if (proposalController != null) {
            proposalController.setProposalsClickable(enable);
        }
        if (getPickupDropoffButtonsController() != null) {
            getPickupDropoffButtonsController().setClickable(enable);
        }
    }

    /**
     * The WAV button is shown only when all of these hold: the configuration enables it in the
     * map, WAV settings exist, and the flow is at the pickup/dropoff stage or has no stage. If the
     * configuration lookup fails, resolveOrElse falls back to false.
     */
    public void showWavButton(boolean show) {
        if (!show) {
            rideController.setWavButtonVisible(false);
            return;
        }

        boolean isShowWavButton = ObjectUtils.resolveOrElse(() ->
                getRiderConfigurationRepository().getAppConfigurationMap()
                        .shouldDisplayWavToggleInMap(), false);
        // getRideStage is called before the null check on the next line, so that check cannot
        // prevent a failure here.
        RideStage rideStage = getPickupDropoffButtonsController().getRideStage();
        boolean isPU_DO =
                (getPickupDropoffButtonsController() != null
                        && (RideStage.PU_DO.equals(rideStage)
                        || RideStage.NONE.equals(rideStage)));
        WavSettings wavSettings = getWavInfo();
        if (rideController != null) {
            isShowWavButton = isShowWavButton && wavSettings != null && isPU_DO;
            LOGGER.debug("Show Wav button " + isShowWavButton);
            rideController.updateWavButton(isShowWavButton, wavSettings);
        }
    }

    /**
     * Rebuilds the screen for the current ride state. NONE resets the whole pickup flow, but only
     * when isPrepareApp is true. ACCEPTED_RIDE sends a heartbeat and reports a deeplink that
     * cannot be used during a ride. Afterwards the map is centered on the start location at most
     * once in the activity's lifetime.
     */
    private void prepareActivity2(boolean isPrepareApp) {
        LOGGER.debug(String.format("prepareActivity() -- %s", rideState));
        ProposalDeeplink deeplink = extractProposalDeeplink(getIntent());

        switch (rideState) {
            case NONE:
                if (!isPrepareApp) {
                    LOGGER.debug(String.format("prepareActivity() -- %s break", rideState));
                    break;
                }

                {
                    locationAnalytics.setStartTime(System.currentTimeMillis());
                    LOGGER.debug("IN_RIDE, hide in prepareActivity");
                    resetPickupDropoffState();
                    if (getGoogleMapController() != null) {
                        getGoogleMapController().clearRoute();
                    }
                    hideDropoffBubble();
                    if (getGoogleMapController() != null) {
                        getGoogleMapController().clearMarkers();
                    }
                    bookingController.setDropoffPinVisibility(View.GONE);
                    bookingController.setRouteVisibility(View.GONE);
                    bookingController.setPickupPinVisibility(View.VISIBLE);
                    boolean isInsideServiceArea = getGoogleMapController() != null
                            && getGoogleMapController().routeController.isCameraInServiceArea();
                    // Outside the service area, the passengers button stays hidden unless the
                    // configuration allows changing the passenger count there. The button keeps
                    // its space (INVISIBLE rather than GONE), so the layout does not shift.
                    bookingController.setPassengersButtonVisibility(
                            !isInsideServiceArea && !AppConfig.PickupDropoffConfig.isAllowPaxChangeOutOfPolygon()
                                    ? View.INVISIBLE : View.VISIBLE);
                    setCurrentMode(TripPointType.PICKUP);
                    refreshMapIfReady();

                    if (getGoogleMapController() != null) {
                        getGoogleMapController().setStopType(StopType.PICKUP);
                        getGoogleMapController().updateCenterPin();
                    }
                    setCurrentMode(TripPointType.PICKUP);
                    LOGGER.debug("1CLICK_STEP2, set pickup controller prepare activity");

                    mapController.prepareForPickup();
                    // The deeplink is handled after the pickup state has been prepared, so
                    // processing it starts from a reset flow.
                    if (deeplink != null) {
                        handleDeeplink(deeplink);
                    }

                    getPickupDropoffButtonsController().setMode(ProposalButtonsController.Mode.PICKUP);

                    getPickupDropoffAddressController().setStopType(StopType.PICKUP);
                    getPickupDropoffAddressController().resetPickupDropoff();
                    resetFlowStates();
                    if (getMapCameraController() != null) {
                        getMapCameraController().reset();
                    }

                    break;
                }
            case REQUESTED_RIDE:
                LOGGER.debug("1CLICK_STEP2, rider status = REQUESTED_RIDE");
                break;
            case ACCEPTED_RIDE:
                LOGGER.debug("1CLICK_STEP2, rider status = ACCEPTED_RIDE");

                sendImportantHeartbeat(isDuringRide2());
                LOGGER.debug("prepareActivity sending important hearbeat");

                // The ride status extra is removed once it has been read, so a later prepare pass
                // does not show the same message again. RideStatus.valueOf throws if the extra is
                // not a constant name.
                if (deeplink != null && deeplink.hasOriginAndDestination()
                        && getIntent().hasExtra("via.rider.activities.MapActivity.RIDE_STATUS_EXTRA")) {
                    RideStatus rideStatus = RideStatus.valueOf(
                            getIntent().getStringExtra("via.rider.activities.MapActivity.RIDE_STATUS_EXTRA"));
                    getIntent().removeExtra("via.rider.activities.MapActivity.RIDE_STATUS_EXTRA");
                    if (rideStatus != null) {
                        if (RideStatus.ACCEPTED.equals(rideStatus)) {
                            showMessageDialog(getString(R.string.deeplinking_already_in_pickup_msg));
                        } else if (RideStatus.BOARDED.equals(rideStatus)) {
                            showMessageDialog(getString(R.string.deeplinking_already_in_ride_msg));
                        }
                    }
                }
                break;
            default:
                break;
        }

        LOGGER.debug("SEARCHING MADDNESS mIsActivityPrepared = true");
        isAutocompleteZoomMode = true;
        boolean isInPuNotSetMode = getPickupDropoffAddressController() != null &&
                getPickupDropoffAddressController().isShown() &&
                getPickupDropoffAddressController().getPickupState() == PickupDropoffPresenter.PickupState.PICKUP_NOT_SET;

        LOGGER.debug("CHECK_CURRENT_LOCATION, prepareActivity" +
                ", mWasCenteredOnStartLocation = " + wasCenteredOnStartLocation +
                ", mWasMapTouched = " + isMapTouched + ", isInPuNotSetMode = " + isInPuNotSetMode +
                ", googleMapController = " + getGoogleMapController());
        //centering map on current location only if map is not touched, it is booking flow and
        // pickup is not set yet
        if (!wasCenteredOnStartLocation && !isMapTouched && isInPuNotSetMode &&
                getGoogleMapController() != null && deeplink == null) {
            LOGGER.debug("CHECK_CURRENT_LOCATION, prepareActivity, centerOnStartLocation");
            getIntent().removeExtra("via.rider.activities.MapActivity.EXTRA_CURRENT_LOCATION_LAT");
            getIntent().removeExtra("via.rider.activities.MapActivity.EXTRA_CURRENT_LOCATION_LNG");
            centerOnStartLocation();
        }
        // This is set whether or not the map was centered, so any later prepare pass never
        // re-centers the map.
        wasCenteredOnStartLocation = true;
    }

    public void onHelpCenterClick() {
        EventsLogger.logCustomProperty("help_center_click",
                MParticle.EventType.Transaction, new HashMap<String, String>() {{
                    put("ride_id", rideRepository.getRideId().isPresent() ?
                            String.valueOf(rideRepository.getRideId().orElse(null)) : "NULL");
                    put("ride_status", isStartedInRide() && rideRepository.getRideId().isPresent() ?
                            (HeartBeatManager.getInstance().getCurrentRideStatus() != null ?
                                    HeartBeatManager.getInstance().getCurrentRideStatus().name() : "NULL") : "NULL");
                    put("origin", "live_support");
                }});
    }

    /**
     * Only the first call sets the flag; later calls return immediately.
     */
    public void onActivityReady() {
        if (bookingRequested) {
            return;
        }
        bookingRequested = true;

    }

    /**
     * Checks pickup and dropoff before asking for a proposal. Without a connection, it shows a
     * retry dialog and re-enables the views. Without both points, it only re-enables the views.
     * Otherwise it logs the trip analytics and validates the dropoff as a pre-scheduled stop. The
     * proposal id is cleared first, so no earlier proposal is reused.
     */
    private void requestPrescheduledRideValidation2(boolean isClickFromAutoComplete) {
        proposalId = null;
        if (!ConnectivityUtils.isConnected(this)) {
            DialogUtils.showConnectionDialog(this, (dialogInterface, i) -> {
                hideOverlayUnlessRideActive();
                LOGGER.debug("requestPrescheduledRideValidation, Enable top view clicks 23");
                enableViewsAfterPickupDropoffSet();
            });

            return;
        }
        LOGGER.debug("requestPrescheduledRideValidation()");
        if (pickupLatLng != null && dropoffLatLng != null) {

            getPickupDropoffAddressController().setRequestInProgress(true);
            // Old pricing data is dropped and the current passenger count is saved before
            // validation, so the breakdown matches this request.
            pricingBreakdownRepository.drop();
            pricingBreakdownRepository.savePassengersCount(bookingController.getPassengersCount());

            // update analytics location
            locationAnalytics.updateLocations(
                    pickupLatLng, dropoffLatLng);

            // The analytics use the passengerCount field. The pricing repository uses the count
            // from bookingController instead, so the two can differ.
            locationAnalytics.setPassengersCount(passengerCount);

            Map<String, String> values = locationAnalytics.toMap();
            // add source param for event
            values.put("is_generated_by_deeplink", String.valueOf(proposalDeeplink != null));
            values.put("source", AppConfig.KioskConfig.isKioskModeEnabled() ?
                    "kiosk" : "NULL");
            if (originPolygonId != null) {
                values.put("origin_polygon_id", String.valueOf(originPolygonId));
            }
            if (destinationPolygonId != null) {
                values.put("destination_polyogn_id", String.valueOf(destinationPolygonId));
            }

            EventsLogger.logCustomProperty(
                    "requested ride - set pickup and drop off", MParticle.EventType.Transaction, values);

            hasPickupAddress = locationAnalytics.hasPickupAddress();
            LOGGER.debug("requestPrescheduledRideValidation, add pickup address = " + hasPickupAddress + "; " + pickupLatLng);

            dropoffAddressAdded = locationAnalytics.hasDropoffAddress();
            LOGGER.debug("requestPrescheduledRideValidation, add dropoff address = " + dropoffAddressAdded + "; " + dropoffLatLng);

            // Views are disabled only after credentials are available, just before the validation
            // request is sent.
            withAuthCredentials(fcmToken -> {
                LOGGER.debug("BOOK_FLOW, disableViewsWhileSettingPickupDropoff 6");
                disableViewsWhilePickupDropoff();
                refreshBookingViews();

                resolveSelectedAddress(new AddressRequestParams(dropoffLatLng,
                                StopType.PRESCHEDULED_DROPOFF,
                                false,
                                new AddressValidationListener(this, fcmToken)),
                        addressResolver2);
            });
        } else {
            LOGGER.debug("requestPrescheduledRideValidation, Enable top view clicks 2");
            enableViewsAfterPickupDropoffSet();
        }
    }

    /**
     * Frames the origin and the given destination together on the map. The padding is chosen from
     * the direction of travel, so the markers and the passengers bubble are not hidden under the
     * toolbar or the bottom buttons. The destination may be null; only the heading calculation
     * guards against that.
     */
    public void showOriginAndDestination(LatLng destination) {
        LOGGER.debug("CHECK_DO_ISSUE, showOriginAndDestination");
        ProposalButtonsController buttonsController = getPickupDropoffButtonsController();
        buttonsController.setVisible(false);
        // Registering this activity as the bounds callback lets it react to the map bounds
        // produced by the animation below.
        autocompleteZoomSuppressed = false;
        getGoogleMapController().setBoundsCallback(this);

        int markerHeight = ResourcesCompat.getDrawable(ViaRiderApplication.getInstance().getResources(),
                R.drawable.marker_origin, null).getIntrinsicHeight();
        // measure(0, 0) passes two UNSPECIFIED measure specs, so the bubble reports its natural
        // size even if it has not been laid out yet. Without this call, getMeasuredHeight and
        // getMeasuredWidth could return 0 for a view that has never been shown.
        passengersBubble.measure(0, 0);
        int bubbleHeight = passengersBubble.getMeasuredHeight();
        int buttonHeight = getBottomButtonsHeight();

        // The bottom padding is half the bubble's width or the bottom buttons' height, whichever
        // is larger. A 120 px wide bubble and 48 px of buttons give max(60, 48) = 60 px. The same
        // value is passed to the camera animation below.
        int bottomPadding = Math.max(passengersBubble.getMeasuredWidth() / 2,
                buttonHeight);
        // If either end of the route is unknown, the heading falls back to 0 and is treated as
        // "north". The top padding then includes the bubble height.
        double heading;
        if (originLatLng != null && destination != null) {
            heading = SphericalUtil.computeHeading(originLatLng, destination);
        } else {
            heading = 0;
        }
        int additionalPadding = 0;
        // heading is in degrees within [-180, 180); |heading| < 90 means the destination lies north of the origin
        if (Math.abs(heading) < 90) {
            additionalPadding = markerHeight + bubbleHeight - bottomPadding;
        } else if (Math.abs(heading) > 90) {
            additionalPadding = markerHeight - bottomPadding;
        }

        LOGGER.debug("AUTOCOMPLETE_ZOOM, heading = " + heading +
                ", additionalTopPadding = " + additionalPadding +
                ", offset = " + bottomPadding);

        updateMapPadding(additionalPadding);
        bookingController.setDropoffPinVisibility(View.GONE);
        bookingController.setPassengersButtonVisibility(View.GONE);

        getGoogleMapController().setDropoffPosition(destination);
        getPickupDropoffAddressController().hideAddressTypeSelector();
        refreshMapLayout();

        // Both onFinish and onCancel lead to onAddressTypedIn. Type-in mode therefore starts even
        // when another camera move interrupts this animation.
        getGoogleMapController().animateCameraTo(originLatLng, destination, bottomPadding, new GoogleMap.CancelableCallback() {
            @Override
            public void onFinish() {
                LOGGER.debug("CHECK_DO_ISSUE, onOriginAndDestinationAnimationEnd finish");
                onAddressTypedIn();
            }

            @Override
            public void onCancel() {
                LOGGER.debug("CHECK_DO_ISSUE, onOriginAndDestinationAnimationEnd cancel");
                onAddressTypedIn();
            }
        });
    }

    protected PermissionDialog pickupBottomSheet;

    private WalkingRouteMap.WalkingPathDrawer.WalkingPathCallback bookingStatusCallback = this::initMapFragment;

    /**
     * Error handler for the booking request. The top views are re-enabled and activeRequest is
     * cleared before the error type is checked, so every failure leaves the screen usable and free
     * for a new request.
     */
    class BookFlowErrorListener implements ErrorListener {
        @Override
        public void onErrorResponse(APIError error) {

            // The views are re-enabled and the pending request is dropped before the error is
            // classified, so every error path leaves the screen interactive again.
            LOGGER.debug("BOOK_FLOW, Enable top view clicks 19");
            enableViewsAfterPickupDropoffSet();

            activeRequest = null;

            // Rethrowing the error lets the catch clauses sort it by type, and their order
            // matters: AuthError and TException must come before the general APIError catch, or
            // every error would end up in the last branch.
            try {
                throw error;
            } catch (AuthError e) {
                AuthErrorHandler.handleAuthError(MapActivity.this, e);
            } catch (TException e) {
                if (!TextUtils.isEmpty(e.getMessage())) {
                    resetIfNotAccepted();
                    showErrorDialog(e, null);
                }
            } catch (APIError e) {
                showServiceInactiveDialog(null, null);
            }

        }
    }

    private void logDropoffMismatch(String destinationAddress) {

        // The variable is read from AB testing with a default of 300 when it is not set. Here it
        // is only logged, not used as a delay.
        int dropoff_delay = new ABTestingRepository(ViaRiderApplication.getInstance()).getABIntegerVariable("delay_reset_dropoff_anim", 300);

        EventsLogger.logCustomProperty("set_dropoff_latlng_mismatch_proposal", MParticle.EventType.Other,
                new HashMap<String, String>() {
                    {
                        // A null destination is logged as "false" for the alert flag, and the
                        // destination_address value is then null.
                        put("show_mismatch_alert", String.valueOf(destinationAddress != null));
                        put("destination_address", destinationAddress);
                        put("lp_delay_reset_dropoff_anim", String.valueOf(dropoff_delay));
                    }
                });
    }

    /**
     * Requests the storage permission and starts the email application with the feedback data.
     */
    @SuppressLint("MissingPermission")
    private void sendFeedbackEmail(String emailAddress) {
        LOGGER.debug("Send Feedback. emailAddress = " + emailAddress);
        // The email intent is built only inside the permission callback. Its result b is passed on
        // to the builder, so the feedback data may differ depending on whether storage access was
        // granted.
        backgroundHelper.requestPermissionWithRationale(this,
                getString(R.string.permission_storage_prompt_for_logs), 2, b -> {
                    EmailIntentBuilder.createEmailIntent(credentialsRepository.getCredentials(), emailAddress, getLastKnownRideId(), emailIntent -> {
                                setLoadingVisible(false);
                                try {
                                    startActivity(emailIntent);
                                } catch (ActivityNotFoundException e) {
                                    Toast.makeText(this, getString(R.string.couldnt_start_email_app),
                                            Toast.LENGTH_LONG).show();
                                }
                            },
                            b);
                }, "android.permission.WRITE_EXTERNAL_STORAGE");
    }

    private void callDriver(String phone) {
        // A null or empty phone number does nothing: no dialog is shown and no analytics event is
        // tracked.
        if (!TextUtils.isEmpty(phone)) {
            DialogUtils.showAlert(this,
                    getString(R.string.generic_call_dialog_text, phone),
                    getString(R.string.call_driver_positive),
                    (dialog, which) -> {
                        RiderAnalytics.trackEvent(new LiveSupportCallPopupConfirmEvent(getCurrentScreenName(), "success", phone));

                        makeGenericCall(phone);
                    },
                    getString(R.string.cancel),
                    (dialog, which) -> {
                        LOGGER.debug("Generic call: negative click " + phone);
                        RiderAnalytics.trackEvent(new LiveSupportCallPopupConfirmEvent(getCurrentScreenName(), "fail", phone));

                    }, false);
        }
    }

    @Override
    public void resetFavoriteLabels() {
        super.resetFavoriteLabels();
        // The labels are kept while a proposal, an accepted proposal or the expense-code screen is
        // shown. Otherwise only one label is reset: the origin label while the pickup is not yet
        // set, and the destination label after that.
        if (proposalController.isShown() || getAcceptedProposalController()
                .isShown() || getExpenseCodeController().isShown()) {
            return;
        }
        if (getPickupDropoffAddressController().getPickupState() != PickupDropoffPresenter.PickupState.PICKUP_SET) {
            LOGGER.debug("CHECK_MPARTICLE, reset original fav label");
            originFavoriteLabel = "N/A";
        } else {
            LOGGER.debug("CHECK_MPARTICLE, reset destination fav label");
            destinationFavoriteLabel = "N/A";
        }
    }

    @SuppressLint("MissingPermission")
    private void makeGenericCall(String phone) {
        LOGGER.debug("Generic call: making call to " + phone);
        backgroundHelper.requestPermissionsWithCallback(this, InfraConsts.CALL_REQUEST_CODE, granted -> {
                    // If the call permission is refused, the code falls back to ACTION_DIAL, which
                    // only opens the dialer with the number prefilled. ACTION_CALL would place the
                    // call directly.
                    String action = granted ? Intent.ACTION_CALL : Intent.ACTION_DIAL;

                    Intent intent = new Intent(action, Uri.parse("tel:" + phone));

                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    startActivity(intent);

                },
                PermissionHelper.callPhonePermissions);
    }

    private void trackRideProperties(String eventName) {
        Map<String, String> eventData = new HashMap<>();

        // The ride id, ride status and route flags are each added only when available, so the
        // event may carry any subset of these keys.
        if (rideRepository.getRideId().isPresent()) {
            eventData.put("ride_id", String.valueOf(rideRepository.getRideId().orElse(null)));
        }

        if (HeartBeatManager.getInstance().getCurrentRideStatus() != null) {
            eventData.put("ride_status", HeartBeatManager.getInstance().getCurrentRideStatus().name());
        }

        if (getMapCameraController() != null) {
            eventData.put("is_route_shown", getMapCameraController().hasRoute() ? "yes" : "no");
            // This reads cameraPaddingController whenever the map camera controller exists, so it
            // relies on that field having been assigned as well.
            eventData.put("is_route_tasks_shown", !cameraPaddingController.hasMultipleStops() ? "no" : "yes");
        }

        EventsLogger.logCustomProperty(eventName, MParticle.EventType.Transaction, eventData);
    }

    /** The rider confirmed the post-booking pricing popup: the ride properties are logged. */
    private void handlePostBookConfirm() {
        trackRideProperties("post_book_popup_confirmed");
    }

    private void bookRide(@NonNull Credentials2 credentials) {
        fetchPricingPopup(credentials, "post_book", new DialogActionListener() {
            @Override
            public void onConfirm() {
                // The post-book confirm handling runs before the connectivity check. Without a
                // connection, acceptingProposal stays as it was and the connection dialog is
                // shown.
                MapActivity.this.handlePostBookConfirm();
                if (!ConnectivityUtils.isConnected(MapActivity.this)) {
                    DialogUtils.showConnectionDialog(MapActivity.this);
                } else {
                    acceptingProposal = false;
                }
            }

            @Override
            public void onCancel2() {
                onCancelAcceptedProposal(null);
            }
        }, true);
    }

    private ProposalDeeplink extractProposalDeeplink(Intent intent) {
        // The deeplink extra is removed after it is read, so a later call with the same intent
        // will not apply it twice. Without the extra, the previously stored proposalDeeplink is
        // returned, which may be null.
        if (intent != null && intent.hasExtra("proposal_deeplink_extra")) {
            proposalDeeplink = (ProposalDeeplink) intent.getParcelableExtra("proposal_deeplink_extra");
            intent.removeExtra("proposal_deeplink_extra");
        }
        return proposalDeeplink;
    }

    @Override
    public void updateActiveState(boolean active) {
        super.updateActiveState(active);
        getPickupDropoffAddressController().showTopView();
    }

    protected void showProposalDetails(String origin, String destinationAddress) {
        SuggestedProposalPresenter presenter = proposalController;
        // The schedule text is null for an on-demand ride, meaning there is no presenter or no
        // ride schedule.
        String scheduleText = presenter != null && presenter.getRideSchedule2() != null
                ? DateTimeUtils.formatRideSchedule(this, proposalController.getRideSchedule2(),
                getSchedulerTimeLabel(proposalController.getTimeslotController().getSelectedTimeslotMethod()), false)
                : null;
        // With more than one payment profile, the profile toolbar sits above the proposal, so its
        // height is used as the top offset instead of the status bar height.
        int topOffset = ProfilePaymentUtils.getPersonaCount() > 1 ? rideController.getBottomHeight()
                : ActivityUtil.getStatusBarHeight(this);
        LOGGER.debug("ADDRESS_ISSUES, origin = " + origin + ", destinationAddress = " + destinationAddress);
        proposalController.showProposal(lastSelectedType, origin, destinationAddress, pickUpPolygonZone, activeRequest,
                scheduleText, topOffset, originLatLng, dropoffLatLng);
        if (getGoogleMapController() != null) {
            proposalController.updateCameraTarget(getGoogleMapController().getCameraTarget());
        }
    }

    protected View getMarkerView(Marker marker) {

        if (marker != null) {
            LOGGER.debug("CHECK_ACCEPTED_RIDE_ISSUE: " + marker.getId());
        }

        // The info window is chosen in this order: the pickup ETA bubble, then the dropoff ETA
        // bubble (only once dropoffInfoShown is true), then the passengers bubble (only while a
        // pickup or dropoff can be set inside the service area). Any other case returns null.
        if (marker != null) {
            if (getGoogleMapController().getPickupMarker() != null
                    && marker.getId().equals(getGoogleMapController().getPickupMarker().getId())
                    && getAcceptedProposalController().hasPickupEta()) {

                updateAcceptedRideIssue(getAcceptedProposalController().isNoShowShown());

                mapWrapperLayout.showInfoWindow(marker, contentView);
                return contentView;
            } else if (getGoogleMapController().getDropoffMarker() != null
                    && marker.getId().equals(getGoogleMapController().getDropoffMarker().getId()) && dropoffInfoShown) {
                mapWrapperLayout.showInfoWindow(marker, dropoffEtaBubble);
                return dropoffEtaBubble;
            } else if (canSetPickupDropoff() && isLocationInServiceArea(getGoogleMapController().getCenterMarker().getPosition())) {
                mapWrapperLayout.showInfoWindow(marker, passengersBubble);
                return passengersBubble;
            }

        }
        return null;
    }

    protected void setSuggestionsEnabled(boolean state) {
        proposalController.setProposalsClickable(state);
    }

    public void navigateToStep(boolean left) {
        if (bookingController != null) {
            int currentStep = bookingController.getCurrentStep();
            // "left" advances to the next step (+1), and anything else goes back (-1). The step
            // number is passed on without a bounds check.
            if (left) {
                bookingController.moveToStep(currentStep + 1, true, false);
            } else {
                bookingController.moveToStep(currentStep - 1, true, false);
            }
        }
    }

    /**
     * This resets the flow back to dropoff selection. The map overlays are cleared first, so the
     * suggestions and markers drawn later are not mixed with the old route.
     */
    /** The camera is back on the previous dropoff: gestures return and the dropoff view is shown. */
    private void onDropoffPositionsResolved(@Nullable LatLng source, LatLng dropoff) {
        LOGGER.debug("resetDropOff: back on dropoff " + dropoff + " from " + source);
        getGoogleMapController().enableGestures();
        getGoogleMapController().showDropoffView();
    }

    protected void resetDropOff2(boolean openDropoff) {

        if (getGoogleMapController() != null) {
            getGoogleMapController().resetRoute();
            getGoogleMapController().hideWalkingPath();
            getGoogleMapController().hideDropoff();
            getGoogleMapController().clearEtaMarkers();
            getGoogleMapController().refreshRoutes();
        }

        dropoffSelected = false;
        enableMyLocation(true);

        disableInfoWindowClicks();

        LOGGER.debug("PADDING, reset map padding in dropoff");

        isPaddingDropoff = false;
        updateMapPadding(0);

        resetMapState();

        bookingStateController.reset();

        LOGGER.debug("BOOK_FLOW, resetDropOff, prev button type = " + getPickupDropoffButtonsController().getSelectedButton());

        LOGGER.debug("BOOK_FLOW, cancel timer 3");
        proposalController.cancelProposalTimer();

        LOGGER.debug("1CLICK_STEP2, Show dropoff suggestions, reset dropoff");

        // Dropoff suggestions are requested twice in this method, here and again after the dropoff
        // is cleared below.
        mapController.showDropoffSuggestions(getGoogleMapController().getCameraTarget(),
                pickUpPolygonZone, getGoogleMapController().getPickupMarker(), l -> getGoogleMapController().moveCameraTo(l));

        rideState = RideState.NONE;

        hideDropoffBubble();

        getPickupDropoffButtonsController().highlightButton(ProposalButtonsController.ButtonType.DROPOFF);

        rideController.updateProfilePaymentView(hasPendingRideRequest(), true, false);

        if (originLatLng != null) {
            getGoogleMapController().showPickupMarkerAt(originLatLng);
        }

        setCurrentMode(TripPointType.DROPOFF);

        getPickupDropoffAddressController().setActiveStopType(StopType.DROPOFF);

        // The previous dropoff point is re-geocoded into the current address before dropoffLatLng
        // is cleared at the end of this method.
        if (dropoffLatLng != null) {
            LOGGER.debug("resetDropOff() latLng: " + dropoffLatLng.latitude + "," + dropoffLatLng.longitude);
            setAddressByLocation(dropoffLatLng, getCurrentAddress());
        }


        removeVanMarkers2();

        getPickupDropoffAddressController().setDropoffState(PickupDropoffPresenter.DropoffState.DROPOFF_NOT_SET);
        getPickupDropoffAddressController().setSelectedPosition(0);
        getPickupDropoffAddressController().setDropoffEnabled(true);

        LOGGER.debug("1CLICK_STEP2, Show dropoff suggestions, reset dropoff");
        mapController.showDropoffSuggestions(getGoogleMapController().getCameraTarget(),
                pickUpPolygonZone, getGoogleMapController().getPickupMarker(), l -> getGoogleMapController().moveCameraTo(l));

        if (pickupLatLng != null) {

            // A known origin address is reused. Otherwise the pickup point is reverse-geocoded,
            // and its validity is judged by the polygon at the current camera.
            if (!TextUtils.isEmpty(originAddress)) {
                getPickupDropoffAddressController().setPickupAddress(originAddress);
            } else {
                AddressResultCallback origin = address -> {
                    LOGGER.debug("GEOCODER_CHECK, resetDropOff, setLocation: PU = " + address.getDefaultAddress());
                    setOriginAddress(address);
                };
                resolveSelectedAddress(new AddressRequestParams(pickupLatLng, StopType.PICKUP,
                        isLabeledPolygon(getServicePolygonAtCamera()),
                        origin), addressResolver2);
            }
        }

        onRideDetailsReceived(RideSupplier.VIA);
        getGoogleMapController().setStopType(StopType.DROPOFF);

        getGoogleMapController().updateMarkers();
        getPickupDropoffAddressController().setPickupState(PickupDropoffPresenter.PickupState.PICKUP_SET);

        // The map animates back to the old dropoff only when the caller asked for it and a dropoff
        // existed. Gestures are disabled for the animation. Otherwise the booking goes back to
        // step 0.
        if (dropoffLatLng != null && openDropoff) {

            LOGGER.debug("1CLICK_STEP2, state = resetDropoff");
            LOGGER.debug("DROPOFF BLOCKED set dropoff state to false in resetDropOff");

            LOGGER.debug("BOOK_FLOW, disableGestures 1");
            getPickupDropoffAddressController().setDropoffState(PickupDropoffPresenter.DropoffState.DROPOFF_NOT_SET);
            getGoogleMapController().disableGestures();
            getGoogleMapController().animateToDropoff(dropoffLatLng, (srcLatLong, destLatLong) -> {
                // The resolved positions are cached before the callback. Note that the source
                // point is stored as lastHeartbeatLatLng.
                this.lastHeartbeatLatLng = srcLatLong;
                this.lastDropoffLatLng = destLatLong;

                onDropoffPositionsResolved(srcLatLong, destLatLong);
            });

        } else {
            bookingController.showStep(0);
        }

        // These are cleared only after every use above, because the animation and geocoding calls
        // need the old dropoff point.
        dropoffLatLng = null;

        proposalDeeplink = null;

        LOGGER.debug("resetDropoff - calling restartHeartBeat()");
        // The heartbeat restarts after the reset so that ride state is refreshed for the new flow.
        restartHeartBeat2();
        expandBottomSheet();
    }

    @Override
    public void setSearchActive(boolean state) {

        if (getPickupDropoffAddressController().isSearchOpen()) {
            mapController.showSuggestions(l -> getGoogleMapController().moveCameraTo(l));
            if (!canSetPickupDropoff()) {
                getPickupDropoffButtonsController().setButtonsVisible(true);
            }
        }

        setMapGesturesEnabled(true);

        getPickupDropoffButtonsController().highlightButton(
                addressType.equals(TripPointType.DROPOFF) ? ProposalButtonsController.ButtonType.DROPOFF
                        : ProposalButtonsController.ButtonType.PICKUP);
    }

    private void applyDeeplinkDropoff(@NonNull ProposalDeeplink proposalDeeplink) {

        // Applying a deeplink discards any in-progress booking and the previous selection before
        // the destination is set.
        bookingInProgress2 = false;

        getPickupDropoffAddressController().setSelectedPosition(0);
        getPickupDropoffAddressController().setDropoffEnabled(true);

        activeRequest = null;
        lastSelectedType = null;

        dropoffLatLng = proposalDeeplink.getDestinationLatLng();
        destinationLatLng = proposalDeeplink.getDestinationLatLng();

        LOGGER.debug("setDeeplinkDropoff() mAddressType=DROPOFF latLng: " + dropoffLatLng);

        getPickupDropoffAddressController().setActiveStopType(StopType.DROPOFF);

        AddressResultCallback addressResultCallback = new AddressResultCallback() {
            @Override
            public void onAddressResolved(AddressSet addressSet) {

                setDestination(addressSet);
                getGoogleMapController().setDropoffPosition(dropoffLatLng);
                getGoogleMapController().showDropoffMarker(dropoffLatLng, "", false, 0, () -> {
                    // A confirmed deeplink keeps its own destination text. Otherwise the geocoded
                    // default address is preferred, falling back to the deeplink text when that is
                    // empty.
                    if (proposalDeeplink.isProposalConfirmed()) {
                        getPickupDropoffAddressController().setDropoffAddress(proposalDeeplink.getDestinationAddress());
                    } else {
                        getPickupDropoffAddressController().setDropoffAddress(!TextUtils.isEmpty(addressSet.getDefaultAddress()) ? addressSet.getDefaultAddress() : proposalDeeplink.getDestinationAddress());
                    }

                    MapActivity.this.proposalDeeplink = proposalDeeplink;

                    logBookingEvent("Request ride", null);

                    // This uses the scheduled proposal when a ride schedule is selected. If
                    // on-demand booking is blocked, it only refreshes driver locations and
                    // requests no proposal.
                    if (proposalController != null && proposalController.getRideSchedule2() != null) {
                        requestPrescheduledRideValidation2(false);
                    } else if (featureToggleRepository.shouldBlockOnDemandBooking()) {
                        refreshDriverLocation();
                    } else {
                        requestProposal2("setDeeplinkDropoff");
                    }

                });
            }

        };

        resolveSelectedAddress(new AddressRequestParams(dropoffLatLng, StopType.DROPOFF, false, addressResultCallback), addressResolver2);

    }


    @SuppressLint("CheckResult")
    private void setPickupOrDropoff(LatLng latLng, String address) {
        // A tap sets the pickup on the pickup step. On the dropoff step it sets the dropoff, but
        // only when the point differs from the pickup marker's position. In every other case the
        // buttons and views are simply re-enabled.
        if (bookingController.isPickupStep()) {
            updateFavoriteLabel(latLng, TripPointType.PICKUP);
            LOGGER.debug("1CLICK_STEP2, setPickupDropoff pickup");
            onSetPickUp();
            LOGGER.debug("BOOK_FLOW, Enable top view clicks 10");
            enableViewsAfterPickupDropoffSet();
        } else if (getGoogleMapController().getPickupMarker() != null
                && !getGoogleMapController().getPickupMarker().getPosition().equals(latLng)
                && bookingController.isDropoffStep()) {
            updateFavoriteLabel(latLng, TripPointType.DROPOFF);
            LOGGER.debug("1CLICK_STEP2, setPickupDropoff dropoff");
            // Here the same address string is used for all three AddressSet fields.
            onDropoffSet(new AddressSet(address, address, address));
        } else {
            LOGGER.debug("BOOK_FLOW, setPickupDropoff, setPickupDropoffButtonsClickable = true");
            getPickupDropoffButtonsController().setButtonsClickable(true);

            LOGGER.debug("BOOK_FLOW, Enable top view clicks 11");
            enableViewsAfterPickupDropoffSet();
        }
    }

    private void openFavoritePicker(int addressType) {
        Intent intent = new Intent(this, FavoritePickupDropoffActivity.class);
        intent.putExtra("extra.favorite.action", 1);
        intent.putExtra("extra.favorite.address.type",
                addressType);

        intent.putExtra("via.rider.activities.MapActivity.EXTRA_CURRENT_LOCATION_LAT", getCurrentLocation().getLat());
        intent.putExtra("via.rider.activities.MapActivity.EXTRA_CURRENT_LOCATION_LNG", getCurrentLocation().getLng());
        intent.putExtra("extra.start.from.suggestions.bar", true);
        startActivityForResultWithAnimation(intent, 5,
                R.anim.start_activity_slide_up,
                R.anim.activity_hold);
    }


    public void openNextJourneys(View activityView, Date setDateExtra, PrescheduledSeriesSummary prescheduledSeriesSummary,
                                 ArrayList<PrescheduledSeriesRide> prescheduledSeriesRides, String originAddress) {
        // Nothing happens when the device is offline.
        runIfConnected(isOnline -> {
            if (isOnline) {
                final Intent intent = new Intent(this, MyNextJourneysActivity.class);
                // The flag marks that the screen was opened during a proposal, and it is set only
                // when no date was preselected.
                intent.putExtra("via.rider.activities.MyNextJourneysActivity.IS_DURING_PROPOSAL_EXTRA",
                        proposalController.isShown() && setDateExtra == null);
                // The date is sent as epoch milliseconds.
                if (setDateExtra != null) {
                    intent.putExtra("via.rider.activities.MyNextJourneysActivity.SET_DATE_EXTRA", setDateExtra.getTime());
                }
                intent.putExtra("via.rider.activities.MyNextJourneysActivity.ORIGIN_EXTRA", originAddress);

                if (prescheduledSeriesSummary != null) {
                    // The single summary is wrapped in a list because the receiving extra expects
                    // an ArrayList.
                    ArrayList<PrescheduledSeriesSummary> summaries = new ArrayList<>();
                    summaries.add(prescheduledSeriesSummary);
                    intent.putExtra("via.rider.activities.MyNextJourneysActivity.PRE_SCHEDULE_SERIES_EXTRA", summaries);
                }

                if (!ListUtils.isEmpty(prescheduledSeriesRides)) {
                    intent.putExtra("via.rider.activities.MyNextJourneysActivity.PRE_SCHEDULE_RIDES_EXTRA", prescheduledSeriesRides);
                }
                startSlideActivityForResult(intent, 12);

                EventsLogger.logCustomProperty("clickedonnextrides",
                        "device_id", DeviceInfoProvider.getAndroidId(this),
                        MParticle.EventType.Navigation);
            }
        }, activityView);
    }

    private ServiceInactiveDialog bookingDialog;
    private RouteViewModel routeViewModel;

    /**
     * Error path for loading the enjoy-the-ride strings: the progress layout is hidden and the
     * visibility controller told before the error is logged and shown in a dialog.
     */
    private class EnjoyRideStringsErrorListener implements ErrorListener {
        private EnjoyRideStringsErrorListener(Activity activity) {
        }

        @Override
        public void onErrorResponse(APIError error) {
            hideProgressLayout2();
            getVisibilityController().onStringsError(error);
            // Rethrowing and catching the same APIError only routes it into the logging and dialog
            // code below; nothing escapes this method.
            try {
                throw error;
            } catch (APIError error2) {
                LOGGER.error("OnGetEnjoyTheRideScreenStringsError APIError: " + error2.getClass().toString() + ": " + error2.getMessage());
                MapActivity.this.showErrorDialog(error2, (DialogInterface.OnClickListener) null);
            }
        }
    }

    private class ResponseListenerImpl implements ResponseListener<EnjoyTheRideStringsResponse> {
        @Override
        public void onResponse(EnjoyTheRideStringsResponse response) {
            getVisibilityController().onStringsLoaded(response);
            hideProgressLayout2();
        }
    }

    public interface Action2 {
        void execute();
    }

    /**
     * Starts the prescheduled booking flow. The proposal id and current ride are cleared first, so
     * an early return never leaves stale values behind. With no connection or a missing pickup or
     * dropoff, the views are just re-enabled and the callback is never called.
     */
    private void requestPrescheduledRide(final ActionCallback<Boolean> callback) {
        proposalId = null;
        currentRide = null;
        if (!ConnectivityUtils.isConnected(this)) {
            DialogUtils.showConnectionDialog(this, (dialog, which) -> {
                hideOverlayUnlessRideActive();
                enableViewsAfterPickupDropoffSet();
            });
        } else if (pickupLatLng == null || dropoffLatLng == null) {
            LOGGER.debug("BOOK_FLOW, Enable top view clicks 2");
            enableViewsAfterPickupDropoffSet();
        } else {
            // The address controller is locked and the pricing breakdown cleared before the
            // analytics snapshot, so the passenger count saved here matches the request.
            getPickupDropoffAddressController().setRequestInProgress(true);
            pricingBreakdownRepository.drop();
            pricingBreakdownRepository.savePassengersCount(bookingController.getPassengersCount());

            locationAnalytics.updateLocations(pickupLatLng, dropoffLatLng);
            locationAnalytics.setPassengersCount(passengerCount);
            // These flags follow the analytics snapshot taken just above, so they must be read
            // after updateLocations().
            hasPickupAddress = locationAnalytics.hasPickupAddress();
            dropoffAddressAdded = locationAnalytics.hasDropoffAddress();
            disableViewsWhilePickupDropoff();
            onNoLocationSelected("onDropoffSetForPrescheduledRide");
            // The timeslot load is asynchronous. On success, the request dialog and progress are
            // cleared and map interaction is restored before the timeslots are shown.
            loadTimeslots(new TimeslotLoader.LoadCallback() {
                @Override
                public void onTimeslotsLoaded() {
                    LOGGER.error("Prescheduling: timeslots loaded");
                    replaceDialog((PermissionDialog) null);
                    hideProgressLayout2();
                    if (mapFragmentHost != null) {
                        mapFragmentHost.setMapInteractionEnabled(true);
                    }
                    updateAddresses(dropoffLabel, destinationForProposal);
                    canShowExpiredPopup = false;
                    isPaddingDropoff = true;
                    // The callback only fires when the presenter has timeslots; otherwise the
                    // caller is never notified.
                    if (proposalController != null && !ListUtils.isEmpty(locationHelper.getTimeslots())) {
                        proposalController.showTimeslots(locationHelper, loaded -> {
                            if (loaded) {
                                updateProposalView(true);
                            } else {
                                enableViewsAfterPickupDropoffSet();
                            }
                            // The proposal view is hidden whether or not the timeslots loaded,
                            // before the caller is told the result.
                            setProposalViewVisible(false);
                            if (callback != null) {
                                callback.call(loaded);
                            }
                        });
                    }
                    // Ride state is set to requested even when no timeslots were shown, because
                    // this line sits outside the hasTimeslots branch.
                    rideState = RideState.REQUESTED_RIDE;
                    acceptingProposal = false;
                }

                @Override
                public void onTimeslotsFailed(APIError error) {
                    LOGGER.error("Prescheduling: can't load timeslots");
                    // A timeslot failure goes through the same error handling as a failed ride
                    // request.
                    new RequestRideErrorListener().onErrorResponse(error);
                }
            });
        }
    }

    protected void onRideDetailsReceived(RideSupplier supplier) {
        showEtaDelayDialog2(supplier);
    }

    void showServiceInactiveDialog(@Nullable String title, @Nullable String msg) {
        // The dialog is built even while finishing, but it is only shown when the activity is
        // still alive. Outside taps may cancel it.
        bookingDialog = new ServiceInactiveDialog(this, () -> showProgressLayout(), title, msg);
        if (!isFinishing()) {
            bookingDialog.setCanceledOnTouchOutside(true);
            bookingDialog.show();
        }
    }

    /**
     * Marks the map as touched and, in autocomplete zoom mode, decides whether the drag started on
     * a pin or on the passengers bubble. Such drags set autocompleteZoomSuppressed.
     */
    @Override
    public void onMapDragged(float x, float y) {
        super.onMapDragged(x, y);
        int mapHeightPadding = 0;
        dropoffSuggestionsVisible = false;
        isMapTouched = true;
        locationAnalytics.onMapTouched();

        if (isAutocompleteZoomMode) {
            int pinHeight = ResourcesCompat.getDrawable(ViaRiderApplication.getInstance().getResources(), dc.micro_transit.R.drawable.marker_origin, null).getIntrinsicHeight();
            int pinWidth = ResourcesCompat.getDrawable(ViaRiderApplication.getInstance().getResources(), dc.micro_transit.R.drawable.marker_origin, null).getIntrinsicWidth();

            // Measuring with 0, which is MeasureSpec.UNSPECIFIED, gives the bubble's natural size
            // before any layout pass.
            passengersBubble.measure(mapHeightPadding, mapHeightPadding);
            int measuredHeight = passengersBubble.getMeasuredHeight();
            int measuredWidth = passengersBubble.getMeasuredWidth();
            Point originLatLngPoint = getGoogleMapController().getScreenPoint(getGoogleMapController().getPickupMarker());
            Point destinationLatLngPoint = getGoogleMapController().getScreenPoint(getGoogleMapController().getDropoffMarker());
            // If either marker has no screen point, the flag is cleared and the pin hit test is
            // skipped.
            if (originLatLngPoint == null || destinationLatLngPoint == null) {
                this.autocompleteZoomSuppressed = false;
                return;
            }
            // Touch areas of the pickup pin, the dropoff pin and the passengers bubble above the dropoff pin
            Rect pickUpRect = new Rect(originLatLngPoint.x - (pinWidth / 2), originLatLngPoint.y - pinHeight, (pinWidth / 2) + originLatLngPoint.x, originLatLngPoint.y);
            Rect dropoffRect = new Rect(destinationLatLngPoint.x - (pinWidth / 2), destinationLatLngPoint.y - pinHeight, (pinWidth / 2) + destinationLatLngPoint.x, destinationLatLngPoint.y);
            // The bubble rect stacks directly above the dropoff pin: its bottom is the pin top,
            // and its top is pinHeight plus the bubble height above the anchor.
            Rect dropoffBubbleRect = new Rect(destinationLatLngPoint.x - (measuredWidth / 2), (destinationLatLngPoint.y - pinHeight) - measuredHeight, (measuredWidth / 2) + destinationLatLngPoint.x, destinationLatLngPoint.y - pinHeight);
            if (pickUpRect.contains((int) x, (int) y) || dropoffRect.contains((int) x, (int) y)) {
                this.autocompleteZoomSuppressed = true;
            } else {
                boolean z;
                // A bubble hit counts only when a dropoff marker exists and lies inside the
                // service area.
                if (getGoogleMapController().getDropoffMarker() == null || !isLocationInServiceArea(getGoogleMapController().getDropoffMarker().getPosition()) || !dropoffBubbleRect.contains((int) x, (int) y)) {
                    z = false;
                } else {
                    z = true;
                }
                this.autocompleteZoomSuppressed = z;
            }
        }
    }

    /**
     * Applies a deeplink pickup. The pickup is centred, reverse-geocoded, then re-requested on the
     * map before the deeplink flow continues. continueWithDeeplink only runs after both lookups
     * finish.
     */
    private void applyDeeplinkPickup(@NonNull final ProposalDeeplink deeplink) {
        pickUpPolygonZone = null;
        lastSelectedType = null;
        pickupLatLng = deeplink.getOriginLatLng();
        setOriginLatLng(deeplink.getOriginLatLng(), "setDeeplinkPickup");
        AddressResultCallback callback = address -> {
            setOriginAddress(address);
            setOriginLatLng(pickupLatLng, "setDeeplinkPickup mPickupLatLng");
            getGoogleMapController().moveCameraTo(pickupLatLng);
            getGoogleMapController().requestAddress(pickupLatLng, "", false, 0, () -> {
                // A proposal the rider has already seen keeps the deeplink's address. Otherwise
                // the geocoded address wins, falling back to the deeplink's address when it is
                // empty.
                if (deeplink.isProposalSeen()) {
                    getPickupDropoffAddressController().setPickupAddress(deeplink.getOriginAddress());
                } else {
                    getPickupDropoffAddressController().setPickupAddress(TextUtils.isEmpty(address.getDefaultAddress()) ? deeplink.getOriginAddress() : address.getDefaultAddress());
                }
                handleProposalDeeplink(deeplink);
            });
        };
        resolveSelectedAddress(new AddressRequestParams(pickupLatLng, StopType.PICKUP, false, callback), addressResolver2);
    }

    /**
     * When the response asks for manual dropoff selection, the choice list is shown. Otherwise the
     * first whitelisted location becomes the dropoff, labelled with the polygon's label. An empty
     * or null list does nothing.
     */
    protected void handleManualSelectionWhitelists(ServicePolygon servicePolygon, ManualSelectionWhitelistsResponse detailsResponse) {
        if (detailsResponse.isShowManualSelectionAtDropoff()) {
            showManualSelection(LocationType.DROPOFF, detailsResponse.getLocations());
        } else if (detailsResponse.getLocations() != null && detailsResponse.getLocations().size() > 0) {
            LabeledLocation selectedLocation = detailsResponse.getLocations().get(0);
            dropoffLatLng = new LatLng(selectedLocation.getLatlng().getLat(), selectedLocation.getLatlng().getLng());
            destinationLatLng = new LatLng(selectedLocation.getLatlng().getLat(), selectedLocation.getLatlng().getLng());
            destinationForProposal = servicePolygon.getLabel();
            destinationAddress = servicePolygon.getLabel();
            LOGGER.debug("GEOCODER_CHECK, mDestinationAddress = " + destinationAddress);
            getPickupDropoffAddressController().setDropoffAddress(servicePolygon.getLabel());
            getPickupDropoffAddressController().setActiveStopType(StopType.DROPOFF);
            setDropOff2(true, new AddressSet(), "handleManualSelectionWhitelistsResponse");
        }
    }

    /**
     * Resets the proposal UI: progress is reset, proposal clicks are disabled and proposals are
     * cleared before the views are restored. The id is only written to the ride log.
     */
    protected void onNoLocationSelected(String locationId) {
        RideLogger.logStep(locationId);
        resetProgressLayout();
        enableProposalClicks(false);
        proposalController.clearProposals();
        enableViewsAfterPickupDropoffSet();
    }

    /**
     * A null intent, or one not started from the splash screen, resets the booking state.
     */
    private void handleStartIntent(Intent intent) {
        if (intent == null || !intent.getBooleanExtra("startFromSplash", false)) {
            resetToDefaults();
        } else {
            handlePageExtra();
        }
    }

    /**
     * A non-empty id is stored and additional messages are shown after 1.6 s on the main thread.
     * Otherwise a pending profile deeplink extra is consumed once, so the "already logged in"
     * message is not repeated.
     */
    public void showWelcomeMessage(String locationId) {
        if (!TextUtils.isEmpty(locationId)) {
            dropoffNameOptional = Optional.of(locationId);
            ActivityUtil.scheduleOnMainThread(new Runnable() {
                @Override
                public void run() {
                    MapActivity.LOGGER.debug("WELCOME_MESSAGE, show additional messages 1");
                    MapActivity.this.showAdditionalMessages();
                }
            }, 1600L);
        } else if (getIntent().hasExtra("profile_deeplink_extra")) {
            getIntent().removeExtra("profile_deeplink_extra");
            DialogUtils.showAlert(this, getString(dc.micro_transit.R.string.signup_deeplink_already_logged_msg));
        }
    }

    /**
     * Every origin change is logged to both the exception handler and the debug log before
     * assignment, so a wrong origin can be traced to its source label.
     */
    private void setOriginLatLng(LatLng latlng, String extraInfo) {
        String message = String.format("Setting mOriginLatLng with %s for %s", latlng, extraInfo);
        ViaRiderApplication.getInstance().getExceptionHandlerWrapper().logMessage(message);
        LOGGER.debug(message);
        originLatLng = latlng;
    }

    protected void showRideRefusedDialog(final RideRequestRefused refused) {
        DialogUtils.showAlert(this, refused.getMessage(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                LOGGER.debug("FTTG: url = " + refused.getUrl());
                // The booking state is reset only when no ride is in progress. The refusal URL, if
                // any, is opened after that.
                if (!isDuringRide2()) {
                    resetToDefaults();
                }
                if (!TextUtils.isEmpty(refused.getUrl())) {
                    EmailIntentBuilder.openBrowser(MapActivity.this, refused.getUrl());
                }
            }
        });
    }

    /**
     * Sends a proposal request unless a parallel one is blocked. Special requests reuse the last
     * saved proposal info, with a new passenger count, and copy its coordinates and labels back
     * into the fields. Without saved info, a special request falls back to building fresh info.
     */
    protected void requestProposal(Credentials2 credentials, boolean isSpecialReq, int numOfPassengers) {
        if (!isParallelProposalBlocked()) {
            bookingFlowActive = true;
            lastProposalTimestamp = System.currentTimeMillis();
            LOGGER.verbose("proposal is starting");
            ProposalInfo proposalInfo;
            AnalyticsTracker.trackLocationEvent("ForterSDK: request proposal, report location", featureToggleRepository.isFortedSdkEnabled());
            if (!isSpecialReq || lastProposalInfoRepository.getLastProposalInfo() == null) {
                BookingController controller = bookingController;
                proposalInfo = new ProposalInfo(createPlaceLocation(originLatLng, getPickupDropoffAddressController().getPickupAddress(), awaitingResult),
                        createPlaceLocation(destinationLatLng, getPickupDropoffAddressController().getDropoffAddress(), dropoffSelected),
                        controller != null ? controller.getPassengersCount() : 1, dropoffLabel, destinationForProposal);
            } else {
                proposalInfo = lastProposalInfoRepository.getLastProposalInfo();
                proposalInfo.setPassengersCount(Integer.valueOf(numOfPassengers));
                pickupLatLng = new LatLng(proposalInfo.getOrigin().getLatLng().getLat(), proposalInfo.getOrigin().getLatLng().getLng());
                dropoffLatLng = new LatLng(proposalInfo.getDestination().getLatLng().getLat(), proposalInfo.getDestination().getLatLng().getLng());
                originAddress = proposalInfo.getOrigin().getGeocodedAddress();
                destinationAddress = proposalInfo.getDestination().getGeocodedAddress();
                dropoffLabel = proposalInfo.getOriginLabel();
                destinationForProposal = proposalInfo.getDestinationLabel();
            }
            // The info used is saved, so a later special request can replay it.
            lastProposalInfoRepository.save(proposalInfo);
            setWaitingForProposalsState();
            proposalRequest = new ProposalRequest(credentials, getCityId(),
                    new RideRequest(credentials.getId(), proposalInfo.getOrigin(), proposalInfo.getDestination(), proposalInfo.getPassengersCount(), null, null, null, passengerCountRepository.getPassengerTypes(this)),
                    null, createRequestHeaders(), true, true, abTestingRepository.getABValuesMap(), true, true, true, true, true, true,
                    new RequestRideResponseListener(), new RequestRideErrorListener());
            proposalRequest.setFailureInvestigation(new RequestFailureInvestigation(MapActivity.class, "sendProposalRequest"));
            proposalRequest.send();
        }
    }

    @Override
    protected void updateAddressViews(boolean isInServiceArea) {
        super.updateAddressViews(isInServiceArea);
        // In autocomplete zoom mode, service-area state is taken from the dropoff marker rather
        // than the value passed in. This assumes a dropoff marker exists.
        if (isAutocompleteZoomMode) {
            isInServiceArea = isLocationInServiceArea(getGoogleMapController().getDropoffMarker().getPosition());
        }
        bookingController.setServiceAreaState(isInServiceArea);
        bookingController.setButtonsEnabled(isInServiceArea);
        getPickupDropoffAddressController().setInServiceArea(isInServiceArea);
        if ((bookingController.isPickupMode() || bookingController.isDropoffMode()) && ((addressType.equals(TripPointType.PICKUP) || addressType.equals(TripPointType.DROPOFF)) && !RideState.ACCEPTED_RIDE.equals(rideState))) {
            // 0 is View.VISIBLE and 4 is View.INVISIBLE. The passenger picker stays visible out of
            // area only when config allows changing the passenger count there.
            bookingController.setPassengersVisibility((isInServiceArea || AppConfig.PickupDropoffConfig.isAllowPaxChangeOutOfPolygon()) ? 0 : 4);
        }
        getPickupDropoffButtonsController().updateState(isInServiceArea, getGoogleMapController().isPickupShown(), getGoogleMapController().isDropoffShown());
        if (!isInServiceArea) {
            getPickupDropoffButtonsController().hideAddresses();
        } else {
            getPickupDropoffButtonsController().showPickupAddress(getPickupDropoffAddressController().getPickupAddress());
            getPickupDropoffButtonsController().showDropoffAddress(getPickupDropoffAddressController().getDropoffAddress());
        }
    }

    /**
     * Reports a mismatch between the requested and actual dropoff, together with the A/B delay
     * variant, which defaults to 300.
     */
    private void logDropoffMismatch(final LatLng requested, final LatLng actual) {
        final int resetDropoffAnimDelay = new ABTestingRepository(ViaRiderApplication.getInstance()).getABIntegerVariable("delay_reset_dropoff_anim", 300);

        EventsLogger.logCustomProperty("set_dropoff_latlng_mismatch", MParticle.EventType.Other, new HashMap<String, String>() {{
            put("requested_dropoff_lat", String.valueOf(requested.latitude));
            put("requested_dropoff_lng", String.valueOf(requested.longitude));
            put("actual_dropoff_lat", String.valueOf(actual.latitude));
            put("actual_dropoff_lng", String.valueOf(actual.longitude));
            put("lp_delay_reset_dropoff_anim", String.valueOf(resetDropoffAnimDelay));
        }});
    }

    void processProposalDeeplink(@NonNull ProposalDeeplink deeplink) {
        LOGGER.debug("processProposalDeeplink");
        // Drawers and an open dialog are closed, and the top, bottom and passenger views hidden (8
        // is View.GONE), before the ride status is requested for the deeplink.
        drawerLayout.closeDrawers();
        if (isAlertDialogShowing()) {
            alertDialog.dismissSafely();
        }
        bookingController.setTopViewVisibility(8);
        bookingController.setBottomViewVisibility(8);
        refreshBookingViews();

        bookingController.setPassengersVisibility(8);
        bookingController.setPassengersCount(deeplink.getPassengersCount());
        fetchServiceBounds(new ProposalDeeplinkListener(this, deeplink), false,
                new RequestFailureInvestigation(MapActivity.class, "processProposalDeeplink"));
    }

    /**
     * Reverse-geocodes a map point into the pickup or dropoff address. This is skipped in
     * autocomplete zoom mode, and while a proposal is shown unless address selection is active.
     */
    @Override
    protected void showLocationAddress(LatLng selLatLng) {
        LOGGER.debug("ADDRESS_ISSUES, setAddressByLocation() latLng: latLng: " + selLatLng);
        if (!isAutocompleteZoomMode) {
            boolean isDropoffOrPUDO = false;
            boolean isDropoff = resizableViewController != null && resizableViewController.getStage() == RideStage.PU_DO;
            if (getPickupDropoffAddressController() != null && getPickupDropoffAddressController().isAddressEditing()) {
                isDropoffOrPUDO = true;
            }
            if (!proposalController.isProposalShown() || isDropoffOrPUDO) {
                if (isDropoff || isDropoffOrPUDO) {
                    // The address type is captured now so a late geocoder result updates the stop
                    // that was active when the request was made.
                    final TripPointType tripPointType = addressType;
                    AddressResultCallback callback = address -> {
                        LOGGER.debug("GEOCODER_CHECK, setAddressByLocation, onAddress");
                        if (TripPointType.PICKUP.equals(tripPointType)) {
                            LOGGER.debug("GEOCODER_CHECK, setAddressByLocation, PU = " + address.getDefaultAddress());
                            setOriginAddress(address);
                        } else if (TripPointType.DROPOFF.equals(tripPointType)) {
                            LOGGER.debug("GEOCODER_CHECK, setAddressByLocation, DO = " + address.getDefaultAddress());
                            setDestination(address);
                        }
                    };
                    resolveSelectedAddress(new AddressRequestParams(selLatLng, tripPointType.getType(), isLabeledPolygon(getServicePolygonAtCamera()), callback), addressResolver2);
                }
            }
        }
    }

    /**
     * Dispatches on the heartbeat ride status. The follow-up steps run only when the status
     * changed. The boarding pass is handled on every non-null status.
     */
    private void handleRideStatus(HeartBeatResponse response) {
        if (response != null && response.getCurrentRideDetails() != null && response.getCurrentRideDetails().getRideStatus() != null) {
            RideStatusInfo rideStatusInfo = response.getCurrentRideDetails();
            switch (rideStatusInfo.getRideStatus()) {
                case ACCEPTED:
                    PassengerCountConfig passengerCountConfig = response.getPassengerCountChangeInfo();
                    // A missing passenger-count config means the count cannot be changed.
                    onRideStatusAccepted(rideStatusInfo, response.getRideSupplier(), response.getBoardingPass() != null, passengerCountConfig != null ? passengerCountConfig.isPassengerCountChangeEnabled() : false);
                    break;
                case BOARDED:
                    onRideStatusBoarded(rideStatusInfo, response.getTaboolaNewsfeedConfig());
                    break;
                case NO_SHOW:
                    onRideStatusNoShow(rideStatusInfo);
                    break;
                case CANCELLED:
                    onRideStatusCancelled();
                    break;
                case PICKUP_MISSED:
                    onRideStatusPickupMissed();
                    break;
                case REASSIGN:
                    onRideStatusReassigned();
                    break;
                default:
                    break;
            }
            if (rideStatusChanged) {
                // Accepted rides, and boarded rides when POIs are shown during rides, use padding
                // mode 1. All other statuses use 0.
                if (rideStatusInfo.getRideStatus().equals(RideStatus.ACCEPTED) || (rideStatusInfo.getRideStatus().equals(RideStatus.BOARDED) && featureToggleRepository.isShowPoiDuringRide())) {
                    updateMapPadding(1);
                } else {
                    updateMapPadding(0);
                }
                // Heartbeat stays enabled only for accepted or cancelled rides.
                if (!rideStatusInfo.getRideStatus().equals(RideStatus.ACCEPTED) && !rideStatusInfo.getRideStatus().equals(RideStatus.CANCELLED)) {
                    heartbeatEnabled = false;
                }
                // Leaving the accepted state clears the saved expense code and closes ride-time
                // dialogs. The fields are nulled so each dialog is closed once.
                if (!rideStatusInfo.getRideStatus().equals(RideStatus.ACCEPTED)) {
                    LOGGER.debug("EXPENSE_CODE, clear recent expense code");
                    this.recentExpenseCodeRepository.save(null);
                    if (activeDialog != null) {
                        activeDialog.close();
                        activeDialog = null;
                    }
                    if (announcementDialog3 != null) {
                        announcementDialog3.dismiss();
                        announcementDialog3 = null;
                    }
                }
            }
            handleBoardingPass(response, rideStatusInfo);
        }
    }

    ValidatePrescheduledRecurringSeriesRideRequest driverInfo;
    protected ServicePolygon servicePolygon;

    /** Google location type of the address last chosen for each stop (null when unknown). */
    private final Map<StopType, Geometry.LocationType> addressLocationTypes = new java.util.EnumMap<>(StopType.class);

    private Map<StopType, Geometry.LocationType> getLocationTypes() {
        return addressLocationTypes;
    }

    public void setOriginAddress(AddressSet addressSet) {
        String defaultAddressBack = getString(R.string.pickup_default_address);

        // When the address equals the localized default pickup text, the stored origin fields are
        // cleared instead of holding that placeholder.
        if (defaultAddressBack.equals(addressSet.getDefaultAddress())) {
            clearOriginAddress();
            getPickupDropoffAddressController().setPickupAddress(defaultAddressBack);
        } else {
            originAddress = addressSet.getDefaultAddress();
            originAddressLine2 = addressSet.getShortAddress();
            dropoffLabel = addressSet.getProposalAddress();
            addressLocationTypes.put(StopType.PICKUP, addressSet.getAddressSource());

            LOGGER.debug("ADDRESS_ISSUES, origin = " + originAddress + ", originShort = "
                    + originAddressLine2 + ", originForProposal = " + dropoffLabel);

            getPickupDropoffAddressController().setPickupAddress(originAddress);
        }

        // The proposal label is set even when the origin was cleared, so it may get the
        // dropoffLabel left over from an earlier address.
        if (proposalController.hasPickupLabel()) {
            proposalController.setPickupLabel(dropoffLabel);

            updateMapControllers();
        }
    }

    private void showEtaDelayDialog2(RideSupplier rideSupplier) {
        applyRideSupplierMarkers(rideSupplier, null);
    }

    protected void saveSuggestion(LatLng landmarkLatLng, String primary, String secondary) {
        if (landmarkLatLng == null) {
            return;
        }

        Location selectedLocation = new Location("");
        selectedLocation.setLatitude(landmarkLatLng.latitude);
        selectedLocation.setLongitude(landmarkLatLng.longitude);

        // Places close to a favorite are never written to history, so the favorite is not shown
        // twice as a suggestion.
        if (!isNotNearFavorite(selectedLocation)) {
            return;
        }

        // A null or empty primary text skips the whole update, so the history is neither pruned
        // nor added to.
        if (primary != null && !primary.isEmpty()) {
            List<HistoryAddress> history = addressHistory.getHistory();

            for (HistoryAddress addressModel : history) {
                Location existingLocation = new Location("");
                existingLocation.setLatitude(addressModel.getLatitude());
                existingLocation.setLongitude(addressModel.getLongitude());

                float distance = existingLocation.distanceTo(selectedLocation);

                // The history entry is dropped when it lies closer than this threshold to the new
                // one, so the list keeps only one entry per spot; the new address is added after
                // the loop.
                if (distance < AppConstants.sessionTimeoutSeconds.intValue()) {
                    LOGGER.debug("FILTER_SUGGESTIONS, DELETE, distance = " + distance + ", Description = "
                            + addressModel.getDescription());
                    addressHistory.delete(addressModel.getDescription());
                }
            }

            HistoryAddress addressModel = new HistoryAddress(landmarkLatLng.latitude, landmarkLatLng.longitude, primary, secondary);
            LOGGER.debug("FILTER_SUGGESTIONS, ADD, description = " + primary);
            addressHistory.add(addressModel);
        }
    }

    private void confirmCancelProposal(@Nullable final ActionCallback<Boolean> callback) {
        LOGGER.debug("BOOK_FLOW, confirm cancel proposal: confirmed.");

        // Both in-flight requests are cancelled before state is cleared, so a late reply cannot
        // refill the proposal that was just reset.
        if (proposalRequest != null) {
            LOGGER.debug("CHECK_DO_ISSUE, Cancel ProposalRequest, isCancelled = " + proposalRequest.isCancelled()
                    + ", isExecuted = " + proposalRequest.isExecuted());
            proposalRequest.cancel();
        }

        if (driverInfo != null) {
            LOGGER.debug("CHECK_DO_ISSUE, Cancel BookPrescheduledRideRequest, isCancelled = " + driverInfo.isCancelled()
                    + ", isExecuted = " + driverInfo.isExecuted());
            driverInfo.cancel();
        }

        proposalId = null;
        currentRide = null;
        getPickupDropoffButtonsController().reset();

        LOGGER.debug("confirmCancelProposal");

        proposalController.cancelProposalTimer();
        proposalController.markCancelled();

        hideMapOverlay();

        // These flags are cleared last so the callback below sees the reset state.
        acceptingProposal = false;
        isBookingInProgress = false;

        if (callback != null) {
            callback.call(true);
        }
    }

    private void showEtaDelayDialog3(@NonNull String message, @Nullable RideSupplier rideSupplier) {
        // Does nothing if the dialog is already showing or the activity is finishing, so the
        // dialog is never stacked or shown on a dead window.
        if ((etaDelayDialog != null) && etaDelayDialog.isShowing() || isFinishing()) {
            LOGGER.debug("showEtaDelayDialog() not showing EtaDelayDialog. mEtaDelayDialog="
                    + etaDelayDialog);
            return;
        }

        LOGGER.debug("showEtaDelayDialog() instantiating EtaDelayDialog()");
        etaDelayDialog = new EtaDelayDialog(this, message, rideSupplier);
        etaDelayDialog.setCancelable(false);

        // isFinishing is checked again because the dialog constructor runs between the first check
        // and show.
        if (!isFinishing()) {
            LOGGER.debug("showEtaDelayDialog() showing EtaDelayDialog()");
            etaDelayDialog.show();
        } else {
            LOGGER.warning("showEtaDelayDialog() not showing EtaDelayDialog(). activity is finishing");
        }
    }

    public void setDropOff2(boolean isManualSelection, AddressSet addressSet, String requestedBy) {
        RideLogger.logSetDropoff(requestedBy, isManualSelection);
        if (!ConnectivityUtils.isConnected(this)) {
            DialogUtils.showConnectionDialog(this, (final DialogInterface dialog, final int which) -> {
                hideProgressLayout2();
            });
            LOGGER.debug("BOOK_FLOW, Enable top view clicks 17");
            enableViewsAfterPickupDropoffSet();
            return;
        }

        // Without a pickup the dropoff is not applied, and the views that were locked while
        // picking are unlocked again.
        if (pickupLatLng == null) {
            enableViewsAfterPickupDropoffSet();
            return;
        }

        LOGGER.debug("setDropOff()");
        initMapFragment();

        // dropoffLatLng is dereferenced here, so callers must set it before calling this.
        LOGGER.debug("dropoff set:" + dropoffLatLng.toString());

        logBookingEvent("Request ride", getGoogleMapController() != null && dropoffLatLng != null
                && pickupLatLng != null ? new HashMap<String, String>() {{put("is_taxi_only",
                getGoogleMapController().isTaxiLocation(dropoffLatLng) && getGoogleMapController().isTaxiLocation(pickupLatLng) ? "True" : "False");}}
                : null);

        // When no display address is present, it is resolved first, and the same steps as the else
        // branch then run in the callback.
        if (TextUtils.isEmpty(addressSet.getDefaultAddress())) {
            AddressRequestParams addressRequestParams = new AddressRequestParams(dropoffLatLng, StopType.DROPOFF, false, new AddressResultCallback() {
                @Override
                public void onAddressResolved(AddressSet address) {
                    LOGGER.debug("BOOK_FLOW, onAddress: setDropoff. address = " + address);


                    applyDestinationAddress(isManualSelection, address);

                    currentAddress = null;

                    LOGGER.debug("BOOK_FLOW, no button 4");
                    getPickupDropoffButtonsController().setButtonState(ProposalButtonsController.ButtonState.ACCEPTING_PROPOSAL);
                    getGoogleMapController().refresh();
                    getGoogleMapController().resetMap();
                    // Priority order: a scheduled ride is validated, a blocked on-demand mode only
                    // refreshes the driver location, and otherwise a new proposal is requested.
                    if (proposalController != null && null != proposalController.getRideSchedule2()) {
                        requestPrescheduledRideValidation2(true);
                    }
                    else if (featureToggleRepository.shouldBlockOnDemandBooking()) {
                        refreshDriverLocation();
                    }
                    else {
                        requestProposal2("setDropOff: no current address");
                    }
                }
            });
            resolveSelectedAddress(addressRequestParams, addressResolver2);
        } else {
            applyDestinationAddress(isManualSelection, addressSet);
            currentAddress = null;

            LOGGER.debug("BOOK_FLOW, no button 4");
            getPickupDropoffButtonsController().setButtonState(ProposalButtonsController.ButtonState.ACCEPTING_PROPOSAL);
            getGoogleMapController().refresh();
            getGoogleMapController().resetMap();
            if (proposalController != null && null != proposalController.getRideSchedule2()) {
                requestPrescheduledRideValidation2(true);
            }
            else if (featureToggleRepository.shouldBlockOnDemandBooking()) {
                refreshDriverLocation();
            }
            else {
                requestProposal2("setDropOff");
            }
        }
    }

    protected void setProposalType(RideSupplier rideSupplier) {
        this.rideSupplier = (rideSupplier);
    }

    private boolean isNotNearFavorite(Location location) {
        List<AddressModel> favorites = getFavoritesList();
        for (HistoryAddress favorite : favorites) {
            Location favoritesLocation = new Location("");
            favoritesLocation.setLatitude(favorite.getLatitude());
            favoritesLocation.setLongitude(favorite.getLongitude());

            float distance = favoritesLocation.distanceTo(location);

            // A favorite within the same threshold used for history makes the location count as
            // "near", and saveSuggestion then stores nothing.
            if (distance < AppConstants.sessionTimeoutSeconds.intValue()) {
                LOGGER.debug("FILTER_SUGGESTIONS, FAVORITES, distance = " + distance);
                return false;
            }
        }

        return true;
    }

    protected void requestProposal2(String requestBy) {
        RideLogger.logRequestProposal(requestBy);

        // Any old proposal is forgotten before the connectivity check, so a failed request still
        // leaves no stale proposal id.
        proposalId = null;
        currentRide = null;

        if (!ConnectivityUtils.isConnected(this)) {
            DialogUtils.showConnectionDialog(this, (final DialogInterface dialog, final int which) -> {
                hideOverlayUnlessRideActive();
                LOGGER.debug("BOOK_FLOW, Enable top view clicks 1");
                enableViewsAfterPickupDropoffSet();
            });
        } else {
            LOGGER.debug("requestProposal()");

            // Both ends are needed for a proposal; if one is missing only the views are unlocked.
            if (
                    (pickupLatLng == null) || (dropoffLatLng == null)
            ) {
                LOGGER.debug("BOOK_FLOW, Enable top view clicks 2");
                enableViewsAfterPickupDropoffSet();
                return;
            }

            // The check runs only when the dropoff is the same one recorded with the last
            // heartbeat location; both values are cleared afterwards, so it fires at most once per
            // recorded pair.
            if ((lastHeartbeatLatLng != null) && (lastDropoffLatLng != null)
                    && lastDropoffLatLng.equals(dropoffLatLng)
            ) {
                // Distance is in metres. A gap larger than the threshold resolves the dropoff
                // again only to log it; a failed resolve logs with a null address.
                if (SphericalUtil.computeDistanceBetween(lastHeartbeatLatLng, dropoffLatLng) > AppConstants.batchSize.intValue()) {
                    AddressResolver addressResolver = new AddressResolver(this, new ResolverOptions(true));
                    addressResolver.resolve(new AddressResolveRequest(StopType.DROPOFF, dropoffLatLng)
                            , result -> logDropoffMismatch(result.getAddressSet().getDefaultAddress())
                            , error -> logDropoffMismatch(null));
                }
                lastHeartbeatLatLng = null;
                lastDropoffLatLng = null;
            }

            RideLogger.logRequestProposalOriginState(originLatLng);

            getPickupDropoffAddressController().setAddressEditable(true);
            // The old pricing is dropped before the current passenger count is saved for the new
            // request.
            pricingBreakdownRepository.drop();
            pricingBreakdownRepository.savePassengersCount(bookingController.getPassengerCount());
            locationAnalytics.updateLocations(pickupLatLng, dropoffLatLng);
            locationAnalytics.setPassengersCount(passengerCount);

            hasPickupAddress = locationAnalytics.hasPickupAddress();
            LOGGER.debug("1CLICK_STEP2, add pickup address = " + hasPickupAddress
                    + "; " + pickupLatLng);

            dropoffAddressAdded = locationAnalytics.hasDropoffAddress();
            LOGGER.debug("1CLICK_STEP2, add dropoff address = " + dropoffAddressAdded
                    + "; " + dropoffLatLng);

            withAuthCredentials(new ActionCallback<Credentials2>() {
                @Override
                public void call(Credentials2 credentials) {
                    LOGGER.debug("BOOK_FLOW, disableViewsWhileSettingPickupDropoff 4");
                    disableViewsWhilePickupDropoff();
                    onNoLocationSelected("requestProposal");
                    LOGGER.debug("BOOK_FLOW, onAddress: send proposal request");
                    fetchCityOrFail(new via.rider.frontend.model.geo.LatLng(dropoffLatLng.latitude, dropoffLatLng.longitude),
                            isSuccess -> requestProposal(credentials, false, (bookingController!=null)?bookingController.getPassengerCount():1),
                            new RequestFailureInvestigation(MapActivity.class, "requestProposal"));
                }
            });
        }
    }

    /**
     * Sets the bottom map padding, keeping the top one (no-op before the map controller exists).
     */
    private void setMapBottomPadding(int bottomPadding) {
        if (getGoogleMapController() != null) {
            getGoogleMapController().setBottomPadding(bottomPadding);
        }
    }

    public void updateMapPadding(int extraTopPadding) {
        int topPadding = extraTopPadding + getBottomSheetOffset();
        int bottomPaddings = getBottomButtonsHeight();
        int supportBtnHeight = getTripSupportButtonHeight();

        // The map fragment gets the raw paddings before they are recalculated for the booking
        // controller below.
        if (getGoogleMapController() != null) {
            getGoogleMapController().setMapPadding(topPadding, bottomPaddings + supportBtnHeight);
        }

        int notchHeight = 0;
        if (bookingController!=null) {
            if (getMeasuredMainHeight() > 0) {
                // Moves the bottom padding to the middle of the free space. With height 2000,
                // bottom 400 and top 200 this gives (2000 - 400 - 200) / 2 + 400 = 1100.
                bottomPaddings = (getMeasuredMainHeight() - bottomPaddings - topPadding) / 2 + bottomPaddings;

                if (topOffset > 0) {
                    bottomPaddings = bottomPaddings + topOffset;
                }
                // Display cutout insets exist only from API 28, and the root insets can be null
                // before the view is attached, so both are checked before reading the safe top
                // inset.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                        && (getWindow().getDecorView().getRootWindowInsets()!=null)
                        && (getWindow().getDecorView().getRootWindowInsets().getDisplayCutout() != null)) {
                    notchHeight = getWindow().getDecorView().getRootWindowInsets().getDisplayCutout()
                            .getSafeInsetTop();
                    if (notchHeight > 0) {
                        // Only half of the notch height is added, since the padding is meant to
                        // recentre the content rather than clear the notch fully.
                        bottomPaddings = bottomPaddings + notchHeight / 2;
                    }
                } else {
                    notchHeight = 0;
                }

                // The top padding is cleared only after the measured height has gone into the
                // bottom value, so the booking controller gets all of its offset through the
                // bottom.
                topPadding = 0;
            }

            // Half of the support button height is used here, while the map fragment above gets
            // the full height.
            bookingController.setPadding(topPadding, bottomPaddings + supportBtnHeight / 2);
        }

        LOGGER.debug("AUTOCOMPLETE_ZOOM, topPaddings = " + topPadding + ", bottomPaddings = "
                + bottomPaddings + ", supportBtnHeight = " + supportBtnHeight
                + ", mNavigationBarHeight = " + topOffset + ", notchHeight = " + notchHeight);
    }

    private void showProposalRequest(ServicePolygon servicePolygon) {
        withAuthCredentials(new PickupCallback(this, servicePolygon));
    }

    @Override
    public void setLoadingVisible(boolean visible) {
        findViewById(R.id.rlSimpleProgress).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private PermissionDialog showProposalPopup(PopupResponse proposalResponse, DialogActionListener dialogActions) {
        return DialogUtils.showAlert(this, proposalResponse.getPopupHeader(), proposalResponse.getPopupMessage(), getString(R.string.okay), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialogActions.onConfirm();
            }
        });
    }

    public void addRideLogProperties(Map<String, String> logProperties, LatLng dropoff) {
        if (getGoogleMapController() != null && dropoff != null) {
            logProperties.put("is_taxi_only", getGoogleMapController().isTaxiLocation(dropoff) ? "True" : "False");
        }

        // Records whether a deeplink proposal is pending when the ride is requested.
        logProperties.put("is_generated_by_deeplink", String.valueOf(proposalDeeplink != null));

        logProperties.put("source", AppConfig.KioskConfig.isKioskModeEnabled() ? "kiosk" : "NULL");

        Geometry.LocationType locationType = getLocationTypes().get(StopType.DROPOFF);
        if (locationType != null) {
            logProperties.put("google_location_type", locationType.name());
        }

        if (originPolygonId != null) {
            logProperties.put("origin_polygon_id", String.valueOf(originPolygonId));
        }

        if (destinationPolygonId != null) {
            logProperties.put("destination_polyogn_id", String.valueOf(destinationPolygonId));
        }

        EventsLogger.logCustomProperty("requested ride - set pickup and drop off", MParticle.EventType.Transaction, logProperties);
    }

    private double distanceInMiles(final LatLng p1, final LatLng p2) {
        // Fixed symbols so the formatted value can be parsed back as a double in any locale
        DecimalFormat df = new DecimalFormat("#.#", DecimalFormatSymbols.getInstance(Locale.US));
        // Converts metres to miles (1609.344 m per mile) and rounds to one decimal through the
        // formatter, so 2414 m gives 1.5 and anything under 80 m gives 0.0.
        return Double.valueOf(df.format(SphericalUtil.computeDistanceBetween(p1, p2) / 1609.344));
    }

    private void confirmCancelProposalDialog(@Nullable final ActionCallback<Boolean> callback) {
        LOGGER.debug("BOOK_FLOW, confirm cancel proposal");

        // Asks only when the controller is missing or the sheet is expanded; otherwise it cancels
        // at once with no prompt.
        if (proposalController == null || proposalController.isProposalsExpanded()) {
            currentDialog = DialogUtils.showAlert(this, getString(R.string.proposal_cancelled), getString(via.rider.infra.R.string.yes), (DialogInterface dialog, int which) -> {
                confirmCancelProposal(callback);
            }, getString(via.rider.infra.R.string.no), (DialogInterface dialog, int which) -> {
                LOGGER.debug("BOOK_FLOW, confirm cancel proposal: declined.");

                acceptingProposal = false;

                // Declining keeps the proposal; after a pickup change meanwhile the map overlay
                // is cleared.
                if (isPickupChanged) {
                    hideOverlayUnlessRideActive();
                }

                if (callback != null) {
                    callback.call(false);
                }
            }, false);
        } else {
            confirmCancelProposal(callback);
        }
    }

    public void replaceDialog(RideSupplier rideSupplier) {
        if (getGoogleMapController() != null) {
            // SHARED_TAXI uses the standard dropoff icon, like VIA; other suppliers leave the icon
            // unchanged.
            switch (rideSupplier) {
                case VIA:
                case VIA_PRIVATE:
                case FLEX:
                    getGoogleMapController().setDropoffMarkerIcon(SeasonalConfigRepository.getInstance().getIcon(MarkerIconType.DROPOFF_MARKER));
                    break;
                case VIA_EXPRESS:
                    getGoogleMapController().setDropoffMarkerIcon(SeasonalConfigRepository.getInstance().getIcon(MarkerIconType.VIA_EXPRESS_DROPOFF_MARKER));
                    break;
                case SHARED_TAXI:
                    getGoogleMapController().setDropoffMarkerIcon(SeasonalConfigRepository.getInstance().getIcon(MarkerIconType.DROPOFF_MARKER));
                    break;
            }
        }
    }

    private void handleAcceptProposalResponse(@NonNull Credentials2 credentials,
                                              @NonNull AcceptProposalResponse response) {
        if (AppConfig.KioskConfig.isKioskModeEnabled()) {
            KioskTimeoutManager.getInstance().startWaitAfterBookingTimer();
        }

        getVisibilityController().onProposalAccepted(response);
        getPickupDropoffButtonsController().setRideStage(RideStage.BOOKED);

        if (proposalController != null) {
            currentRide = proposalController.getProposalType2();
        }

        LOGGER.debug("HB_ISSUE, proposal_type = " + currentRide);

        ViaRiderApplication.getInstance().getServiceComponent().post(new AcceptedProposalResponseEvent(response.getRideDetails() != null ? response.getRideDetails().getRideId() : null));

        enableMyLocation(true);

        pendingDeeplinkId = response.getAcceptProposalMessage();

        // Post-booking setup runs only for non-pending proposals with no error shown; pending ones
        // get only the earlier steps and the final collapse.
        if ((proposalController != null) && !proposalController.getProposalType2().equals(BookingMode.PENDING) && !errorShown) {
            LOGGER.debug("BOOK_FLOW, cancel timer, IMMEDIATE type");

            resetPickupDropoffState();

            // The pickup and dropoff are read when origin and destination are present; their own
            // nulls are not checked here.
            if (response.getRideDetails() != null && response.getRideDetails().getRideInfo() != null
                    && response.getRideDetails().getRideInfo().getOrigin() != null
                    && response.getRideDetails().getRideInfo().getDestination() != null) {
                setOriginLatLng(GeoUtils.toLatLng(response.getRideDetails().getRideInfo().getOrigin()), "handleAcceptProposalResponse");
                pickupLatLng = GeoUtils.toLatLng(response.getRideDetails().getRideInfo().getPickup().getLocation());
                dropoffLatLng = GeoUtils.toLatLng(response.getRideDetails().getRideInfo().getDropoff().getLocation());
                destinationLatLng = GeoUtils.toLatLng(response.getRideDetails().getRideInfo().getDestination());
            }

            LOGGER.debug("ACCEPTED_PROPOSAL, AcceptProposalResponse handleAcceptedProposal: " + response.getRideSupplier());
            handleRideStatus(response.getRideDetails(), true, response.getRideSupplier(), false, null);

            LOGGER.debug("BOOK_FLOW, showCancelAcceptedRideButton");
            rideState = RideState.ACCEPTED_RIDE;

            if (response.getRideDetails() != null && response.getRideSupplier() != null) {
                LOGGER.debug("VanMarker: update markers");
                // Builds a heartbeat-shaped response from the accept reply so the listeners draw
                // the vehicle markers before the first real heartbeat comes in.
                forwardRideStatusToListeners(new HeartBeatResponse(response.getUUID(),
                        response.getRideDetails(), null, null, null, null, null, null, null,
                        response.getRideSupplier(), null, null, null, null,null, null, null, null), true);
            }

            // The first accept starts the controller; if it is already running, an important
            // heartbeat is sent at once instead.
            if (!getAcceptedProposalController().isActive()) {
                getAcceptedProposalController().onShow();
            } else {
                LOGGER.debug("sendAcceptedProposalRequest sending important hearbeat");
                sendImportantHeartbeat(isDuringRide2());
            }

            // A message in the accept reply is shown as a dialog in place of the normal booked
            // flow.
            if (!TextUtils.isEmpty(pendingDeeplinkId)) {
                showPendingErrorDialog();
            } else {
                bookRide(credentials);
            }

            // Boarded riders get the longer timeout to save battery; otherwise heartbeats are
            // polled every 10 seconds.
            if (RideFlags.getInstance().isBoarded()) {
                changeHeartBeatDelay(RideFlags.RideTimeout.WFR_VAN_FAR.getTimeoutMs(), "Proposal Accepted Battery Efficient");
            } else {
                changeHeartBeatDelay(10000, "Proposal Accepted");
            }

        }

        // The sheet state is collapsed on every path, the pending case included.
        bottomSheetState = PanelState.COLLAPSE;
    }

    protected ServicePolygon mInServiceArea;

    /**
     * Impression logging runs on a new background thread so the ABTestingRepository reads and
     * analytics calls do not block the caller; currencyCode is written from that thread before any
     * impression is logged.
     */
    public void handleProposalsResponse(RideProposalResponse rideProposalResponse, String uuid) {
        new Thread(() -> {
            currencyCode = rideProposalResponse.getCurrencyCode();
            ABTestingRepository abTestingRepository = new ABTestingRepository(this);
            String lowerAndUpperMarginAB = abTestingRepository.getABStringVariable("proposalDropoffETA");
            int position = 0;
            int prescheduledCount = 0;
            if (rideProposalResponse.getProposals() != null) {
                // position counts every proposal in list order and ends equal to the list size;
                // prescheduledCount counts only PUBLIC_TRANSPORT suppliers. Both are reported in
                // ProposalReceivedEvent.
                for (RideProposal outerProposal : rideProposalResponse.getProposals()) {
                    // The QR badge counts only when a QR code exists and the proposal flags the
                    // badge as displayed; a missing flag counts as false.
                    boolean hasQrCode = ObjectUtils.resolve(()-> outerProposal.getProposal().getRideInfo().getVanInfo().getQrCode()).isPresent();
                    Boolean qrBadgeDisplayed = ObjectUtils.resolveOrElse(() -> outerProposal.getProposal().isQrBadgeDisplayed(), false);

                    logProposalImpression(outerProposal.getProposal(), outerProposal.getRideSupplier(),
                            outerProposal.isWav(), outerProposal.getProposal().isLowEmission(),
                            outerProposal.getDoEtaInfo() != null ? outerProposal.getDoEtaInfo().isDoEtaPredicatedByAlgo() : null,
                            outerProposal.getDoEtaInfo() != null ? outerProposal.getDoEtaInfo().getDoEtaTexts() : null,
                            lowerAndUpperMarginAB, position, hasQrCode && qrBadgeDisplayed);

                    position++;
                    if (RideSupplier.PUBLIC_TRANSPORT.equals(outerProposal.getRideSupplier())) {
                        prescheduledCount++;
                    }
                }
            } else {
                // Single-proposal response: logged at position 0 with no WAV, low-emission or
                // drop-off ETA data, and only when it has a proposal id. ProposalReceivedEvent
                // still reports position 0 here.
                if (rideProposalResponse.getProposal() != null && rideProposalResponse.getProposal().getProposalId() != null) {
                    LOGGER.debug("MPARTICLE_CHECK, is single proposal");
                    logProposalImpression(rideProposalResponse.getProposal(), rideProposalResponse.getRideSupplier(),
                            false, false, null, null, null, 0, false);
                }
            }
            RiderAnalytics.trackEvent(new ProposalReceivedEvent(rideProposalResponse.getUUID(), position, prescheduledCount));
        }).start();
    }

    public void setDestination(AddressSet addressSet) {
        String label = getString(R.string.dropoff_marker_location);
        // Picking the placeholder dropoff label clears the stored destination instead of saving
        // the label as an address.
        if(label.equals(addressSet.getDefaultAddress())){
            clearDestinationAddress();
            getPickupDropoffAddressController().setAddress(label);
        }
        else {
            destinationAddress = addressSet.getDefaultAddress();
            destinationAddress2 = addressSet.getShortAddress();
            destinationForProposal = addressSet.getProposalAddress();
            addressLocationTypes.put(StopType.DROPOFF, addressSet.getAddressSource());
            LOGGER.debug("ADDRESS_ISSUES, destination = " + destinationAddress + ", destinationShort = " + destinationAddress2 + ", destinationForProposal = " + destinationForProposal);
            getPickupDropoffAddressController().setAddress(destinationAddress);
        }
        // An active proposal view shows the proposal-specific address, so it is refreshed along
        // with the map.
        if (proposalController.isActive()) {
            proposalController.setDropoffLabel(destinationForProposal);
            updateMapControllers();
        }
    }

    /** Logs that the proposal with the given title (token) is on screen. */
    private void logProposalShown(RideSupplier rideSupplier, String token) {
        Map<String, String> properties = new HashMap<>();
        properties.put("proposal_id", String.valueOf(proposalId));
        properties.put("ride_supplier", rideSupplier != null ? rideSupplier.name().toLowerCase() : "NULL");
        properties.put("proposal_title", token);
        EventsLogger.logCustomProperty("proposal_shown", MParticle.EventType.Other, properties);
    }

    private void logProposalImpression(RideProposal2 rideProposal, RideSupplier rideSupplier,
                                       boolean isWav, boolean isLowEmission, Boolean isDoEtaPredicted,
                                       List<DoEtaText> doEtaTexts, String lowerAndUpperMargin, int position,
                                       boolean isQrBadge) {

        long currentTime = System.currentTimeMillis();
        Map<String, String> additionalProperties = new HashMap<>();
        additionalProperties.put("proposal_id", String.valueOf(rideProposal.getProposalId()));
        if (rideSupplier != null) {
            additionalProperties.put("ride_supplier", String.valueOf(rideSupplier.name().toLowerCase()));
        }
        Double puEtaTime = rideProposal.getRideInfo().getPickup().getEtaTime();
        if (puEtaTime != null) {
            // Converts the pickup ETA (seconds since the epoch) into minutes from now, e.g. an ETA
            // 300 s ahead gives 300000 ms / 60000 = 5.0; a past ETA gives a negative value.
            double diff = puEtaTime.longValue() * 1000L - currentTime;
            diff = (diff / (60 * 1000F));
            String puETA = String.format(Locale.ENGLISH, getResources().getString(R.string.proposal_pu_eta_formatter), diff);
            additionalProperties.put("pu_eta", puETA);
            LOGGER.debug("CHECK_TIME, current = " + currentTime + ", puETA = " + puEtaTime + ", min = " + puETA + ", str = " + rideProposal.getRideInfo().getPickup().getEtaDescription());
        }
        // walking distance
        additionalProperties.put("walking_distance", String.valueOf(rideProposal.getRideInfo().getPickup().getWalkingDistanceInMeters()));
        if (!TextUtils.isEmpty(rideProposal.getRideInfo().getTollRoadText()))
            additionalProperties.put("toll_cost", rideProposal.getRideInfo().getTollRoadText());
        additionalProperties.put("is_qr", isQrBadge ? "Yes" : "No");
        // is wav
        additionalProperties.put("is_wav", isWav ? "True" : "False");
        // ride cost
        additionalProperties.put("ride_cost", String.valueOf(rideCostInDollars(rideProposal.getRideInfo())));
        additionalProperties.put("ride_cost_currency", currencyCode);
        additionalProperties.put("proposal_position", String.valueOf(position));
        // Prices arrive in cents; 1250 becomes 12.5. Absent when any link in the chain is null.
        Optional<Double> originalPrice = ObjectUtils.resolve(() -> rideProposal.getRideInfo().getOriginalPrice().intValue()/100.0);
        if(originalPrice.isPresent()){
            additionalProperties.put("original_ride_cost", String.valueOf(originalPrice.get()));
        }
        additionalProperties.put("lp_proposal_original_price", new ABTestingRepository(this).isABBooleanEnabled("proposalOriginalPrice") ? "Yes" : "No");
        additionalProperties.put("is_low_emission", isLowEmission ? "Yes" : "No");
        // Only the drop-off ETA text whose name matches the A/B variable is logged, and only the
        // first match.
        if (!TextUtils.isEmpty(lowerAndUpperMargin) && doEtaTexts != null && !doEtaTexts.isEmpty()) {
            for (DoEtaText doEtaText : doEtaTexts) {
                if (doEtaText.getName().equals(lowerAndUpperMargin)) {
                    additionalProperties.put("do_eta_key", lowerAndUpperMargin);
                    additionalProperties.put("do_eta_value", doEtaText.getText());
                    break;
                }
            }
        }
        if(isDoEtaPredicted != null){
            additionalProperties.put("is_do_eta_predicted_by_algo", isDoEtaPredicted ? "True" : "False");
        }
        additionalProperties.put("is_prescehduled", proposalController != null && proposalController.isPrescheduled() ? "Yes" : "No");
        EventsLogger.logCustomProperty("proposal_impression", MParticle.EventType.Other, additionalProperties);
    }

    /**
     * Positive costs in cents become dollars (e.g. 450 gives 4.5); zero or negative values pass
     * through unchanged, without division.
     */
    private double rideCostInDollars(RideInfo rideInfo) {
        return BigDecimal.valueOf(rideInfo.getRideCost().intValue() > 0 ? rideInfo.getRideCost().intValue() / 100.0 : rideInfo.getRideCost().intValue()).doubleValue();
    }

    @Override
    public void onAddressSelected(Suggestion suggestion) {
        super.onAddressSelected(suggestion);
        hideMapOverlay();
    }

    private void handleAcceptedProposal(RideStatusInfo rideStatusInfo, RideSupplier rideSupplier, boolean fromNotification, Boolean hasSpecialEquipmentOnBoard) {

        // The ride id is saved to the session before drawing, so it is kept even if the UI steps
        // below return early.
        if (rideStatusInfo != null && rideStatusInfo.getRideId() != null) {
            LOGGER.debug("handleAcceptedProposal saving ride Id: " + rideStatusInfo.getRideId());
            rideRepository.save(rideStatusInfo.getRideId());
        }

        if (rideStatusInfo != null) {
            RideInfo rideInfo = rideStatusInfo.getRideInfo();
            PlaceSuggestion locationModel = rideInfo.getDropoff().getLocation();
            LatLng dropoffPosition;
            // Falls back to the last known dropoff when the server omits the location.
            if (locationModel != null && locationModel.getLatlng() != null) {
                dropoffPosition = new LatLng(locationModel.getLatlng().getLat(), locationModel.getLatlng().getLng());
            } else {
                dropoffPosition = dropoffLatLng;
            }
            LOGGER.debug("ACCEPTED: dropoffPosition = " + dropoffPosition);
            if (dropoffPosition != null && getGoogleMapController() != null) {
                getGoogleMapController().setDropoffPosition(dropoffPosition);
            }

            Integer qrCode = ObjectUtils.resolveOrNull(() -> rideInfo.getVanInfo().getQrCode());

            getAcceptedProposalController().drawAcceptedRideInfo(rideInfo, rideSupplier, this, rideStatusInfo.getRideId(), rideStatusInfo.isShowMaskedPhone(), fromNotification, hasSpecialEquipmentOnBoard, qrCode, this::requestCameraPermission);
            // With a QR code, the camera permission is asked at most once after booking, and once
            // more before boarding, only after the van-is-here notification time is set.
            if (qrCode != null) {
                if (!PermissionHelper.isCameraDialogShownAfterBooking()) {
                    PermissionHelper.setCameraDialogShownAfterBooking(true);
                    requestCameraPermission(result -> {
                    });
                } else if (!PermissionHelper.isCameraDialogShownBeforeBoarding() && rideStatusInfo.getVanIsHereNotificationTs() > 0) {
                    PermissionHelper.setCameraDialogShownBeforeBoarding(true);
                    requestCameraPermission(result ->
                            getAcceptedProposalController().showScanSuccess(false)
                    );
                }
            }

            setProposalType(rideSupplier);
            onRideDetailsReceived(rideSupplier);

            PlaceSuggestion pickupSuggestionModel = rideInfo.getPickup().getLocation();
            if (getGoogleMapController() != null) {
                LatLng pickupPosition = pickupLatLng;
                if (pickupSuggestionModel != null && pickupSuggestionModel.getLatlng() != null) {
                    pickupPosition = new LatLng(pickupSuggestionModel.getLatlng().getLat(), pickupSuggestionModel.getLatlng().getLng());
                }
                getGoogleMapController().setPickupRoute(pickupPosition, rideSupplier, isDuringRide2());
                updateAcceptedRideIssue(rideInfo.getSecondsToNoShow() != null && rideInfo.getSecondsToNoShow() == 0);

                refreshMapLayout();
            }
        }

        // If the accepted-proposal panel did not show, for example because rideStatusInfo was
        // null, the map leaves ride mode.
        if (! getAcceptedProposalController().isShown()) {
            LOGGER.debug("TRACKING_WAIT_FOR_RIDE, getGoogleMapController().resetRideMode()");
            getGoogleMapController().resetRideMode();
            hideAcceptedProposal();
        }
    }

    @Override
    protected void onCameraMoveUpdated(CameraPosition cameraPosition) {
        super.onCameraMoveUpdated(cameraPosition);
        getPickupDropoffAddressController().setAutoUpdate(true);
    }

    private void setPickupFromManualSelection(LabeledLocation labeledLocation, ServicePolygon servicePolygon) {
        // The origin is set from the manual selection before awaitingResult and setPickUp, and
        // again afterwards so the pickup latitude/longitude value wins over changes made by
        // setPickUp.
        setOriginLatLng(new LatLng(labeledLocation.getLatlng().getLat(), labeledLocation.getLatlng().getLng()), "setPickupFromManualSelection");
        pickupLatLng = new LatLng(labeledLocation.getLatlng().getLat(), labeledLocation.getLatlng().getLng());
        getPickupDropoffAddressController().setPickupAddress(servicePolygon.getLabel() + ", " + labeledLocation.getLabel());
        LOGGER.debug("1CLICK_STEP2, Try to set pickup, selectedManualSelectionDialog");
        awaitingResult = true;
        setPickUp(true);
        setOriginLatLng(pickupLatLng, "setPickupFromManualSelection (mPickupLatLng)");
    }

    protected void processHeartBeatResponse2(HeartBeatResponse response) {
        LOGGER.debug("processHeartBeatResponse 1");

        // prescheduledRidesCount holds the last count; an IndexEvent is posted only when
        // the count changes, e.g. 0 to 2, not on every heartbeat.
        if (response != null && response.getPrescheduledRidesCount() != null) {
            int newState = response.getPrescheduledRidesCount();
            LOGGER.debug("Prescheduled rides from HB response: count = " + newState + "; old count = " + prescheduledRidesCount);
            if (newState != prescheduledRidesCount) {
                prescheduledRidesCount = newState;
                ViaRiderApplication.getInstance().getServiceComponent().post(new IndexEvent(prescheduledRidesCount));
            }
        }


        if (!inRideController.isShown()) {
            SupportConfig tripSupport = response != null ? response.getTripSupport() : null;
            tripSupportButton.updateConfig(tripSupport, isExpanded -> {
                if (isExpanded) {
                    updateMapPadding(0);
                }
            });
            // isHeartbeatPaused acts as a once-only flag: the browse event is tracked on the first
            // heartbeat outside a ride and then not again.
            if (!isHeartbeatPaused) {
                RiderAnalytics.trackEvent(new MapActivityBrowseEvent(tripSupportButton.getIconStateForMParticle(), featureToggleRepository.isGoogleProxyEnabled()));
                isHeartbeatPaused = true;
            }
        } else {
            tripSupportButton.setVisibility(View.GONE);
        }

        // Unlike the checks above, response is dereferenced here without a null check, so every
        // line from here on expects a non-null response.
        RideStatusInfo rideStatusInfo = response.getCurrentRideDetails();
        RideStatus newStatus = null;
        if (rideStatusInfo != null){
            newStatus = rideStatusInfo.getRideStatus();
        }
        Integer ridePrice = null;
        if (rideStatusInfo != null && rideStatusInfo.getRideInfo() != null) {
            ridePrice = rideStatusInfo.getRideInfo().getRideCost();
        }
        RideCostHolder.setRideCost(ridePrice);

        if (rideStatusInfo != null && rideStatusInfo.getRideId() != null) {
            setLastKnownRideId(rideStatusInfo.getRideId());
            rideDetailsRepository.save(rideStatusInfo);
        }

        if (response != null && ! TextUtils.isEmpty(response.getLongEtaDissMsg())) {
            LOGGER.debug("processHeartBeatResponse() calling showEtaDelayDialog");
            showEtaDelayDialog3(response.getLongEtaDissMsg(), response.getRideSupplier());
        }

        rideStatusChanged = false;
        // Compares the previously stored status with the one held by HeartBeatManager, not with
        // newStatus from this response; rideStatusChanged is cleared first so it only reflects
        // this heartbeat.
        if (! Objects.equals(rideStatus, HeartBeatManager.getInstance().getCurrentRideStatus())) {
            LOGGER.debug("HB_RIDE_STATUS, old_status = " + rideStatus + ", new_status = " + newStatus);
            currentLocationButton.setCurrentRideStatus(newStatus);
            rideStatusChanged = true;
        }

        // Remembers the manager's status so the next heartbeat compares against it.
        rideStatus = HeartBeatManager.getInstance().getCurrentRideStatus();

        if (response.getPendingRideStatus() != null && response.getPendingRideStatus().equals(RideStatus.SEARCHING_FOR_DRIVER)) {
            // sDebugMode is set right before opening SearchForDriverActivity and is static, so
            // repeated heartbeats reporting SEARCHING_FOR_DRIVER open it only once while it stays
            // true.
            if (! sDebugMode && isAutocompleteZoomMode) {
                LOGGER.debug("OnHeartBeatResponse opening SearchForDriverActivity");
                proposalId = rideProposalRepository.updateProposalId(proposalId);
                sDebugMode = true;
                openSearchForDriverActivity(proposalId, response.getRideSupplier(), false, false, true, true);
            }
        } else if (response.getPendingRideStatus() != null && response.getPendingRideStatus().equals(RideStatus.NO_AVAILABLE_DRIVER)) {
            LOGGER.debug("CHECK_NO_AVAILABLE_DRIVER, in map activity");
            ViaRiderApplication.getInstance().getServiceComponent().post(new TagEvent(response.getNoAvailableDriverMessage()));
            // A "no available driver" dialog is shown only if the stored proposal timestamp is
            // less than 7 minutes old; the stored proposal is dropped before the dialog so a later
            // heartbeat does not show it again.
            if (DateTimeUtils.minutesBetween(rideProposalRepository.getRideProposalTimestamp(), System.currentTimeMillis()) < 7) {
                LOGGER.debug("CHECK_NO_AVAILABLE_DRIVER, show dialog in map activity");
                rideProposalRepository.drop();
                DialogUtils.showAlert(this, response.getNoAvailableDriverMessage(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setResult(RESULT_CANCELED);
                    }
                });
            }
            // With fewer than two proposals there is nothing left to choose from, so the
            // pickup/dropoff flow and ride state are reset; zero proposals resets the whole
            // booking UI, exactly one only hides the map overlays.
            if (proposalController.getTotalProposalCount() < 2) {
                LOGGER.debug("BOOK_FLOW, processHeartBeatResponse, cancel timer, Stop the timer: we got an error AND there\u2019s only 1 proposal, send the user back to setting dropoff");
                resetPickupDropoffState();
                proposalId = null;
                rideState = RideState.NONE;
                clearRideRepositories();
                if (proposalController.getTotalProposalCount() == 0) {
                    resetToDefaults();
                } else {
                    hideMapOverlay();
                }
                resetFlowStates();
            }
        } else {
            if (response.getFeedbackRide() != null) {
                showRideFeedback(createRideFeedbackParcel(response));
            } else if (lastFeedbackRepository.getPendingFeedbackRideId() != null) {
                lastFeedbackRepository.clearPendingFeedbackRideId();
                EmailIntentBuilder.createEmailIntent(Optional.ofNullable(getCredentials()), null, null, this::startActivity, true);
            }

            // No current ride: the route is reset unless proposals are being shown, and the method
            // returns before any coordinates are overwritten.
            if (rideStatusInfo == null) {
                onEmptyRideDetails();
                if (rideStatusChanged) {
                    AnalyticsTracker.trackLocationEvent("ForterSDK: report location when ride is finished", featureToggleRepository.isFortedSdkEnabled());
                }
                if (! proposalController.isActive() && getGoogleMapController() != null) {
                    getGoogleMapController().resetRoute();
                }
                return;
            }

            if (getGoogleMapController() != null) {
                getGoogleMapController().refreshRoutes();
            }

            showWavButton(false);

            // isCameraAutoFollow false is the trigger for saving the ride session and cancelling
            // the local booking; it is set back to true first so this runs once. A cancelled ride
            // is not saved as the current session.
            if (! isCameraAutoFollow) {
                isCameraAutoFollow = true;

                if (!RideStatus.CANCELLED.equals(rideStatusInfo.getRideStatus())) {
                    rideRepository.save(rideStatusInfo.getRideId());
                }

                cancelBooking();
                getExpenseCodeController().clearProposals();

                bookingInProgress = false;
                LOGGER.debug("BOOK_FLOW, cancel timer 4");
                resetPickupDropoffState();
            }
            RideInfo rideInfo = rideStatusInfo.getRideInfo();
            if (rideInfo == null) {
                return;
            }
            routeViewModel.getRouteState().setWalkToDestination((rideInfo.isShowWalkToDestination()));

            // Each coordinate resolves to null if any link in its chain is missing, so fields can
            // become null here.
            setOriginLatLng(ObjectUtils.resolveOrNull(() -> rideInfo.getOrigin().getLatlng().getGoogleStyleLatLng()), "processHeartBeatResponse");
            destinationLatLng = ObjectUtils.resolveOrNull(() -> rideInfo.getDestination().getLatlng().getGoogleStyleLatLng());
            dropoffLatLng = ObjectUtils.resolveOrNull(() -> rideInfo.getDropoff().getLocation().getLatlng().getGoogleStyleLatLng());
            pickupLatLng = ObjectUtils.resolveOrNull(() -> rideInfo.getPickup().getLocation().getLatlng().getGoogleStyleLatLng());
            LOGGER.debug("CHECK_MPARTICLE, set dropoff = " + dropoffLatLng);
            LOGGER.debug("CHECK_MPARTICLE, set pickup = " + pickupLatLng);

            handleRideStatus(response);
        }

        hasFeedbackPending = false;

        LOGGER.debug("ViaRiderApplication, HeartBeatResponse: mRideStatus =" + rideState);
    }

    protected void showRideFeedback(RideFeedbackParcel rideFeedbackParcel) {

        // Does nothing while a rating dialog is open or the activity is finishing. A ride already
        // rated or sent only triggers the pending email; otherwise feedback parameters are fetched
        // before the dialog is shown.
        if(alertDialog != null && alertDialog.isShowing() || isFinishing()) {
            return;
        } else if(lastFeedbackRepository.getLastRideId().equals(rideFeedbackParcel.getRideId()) || rideFeedbackRepository.isFeedbackSent(rideFeedbackParcel.getRideId())) {
            if (lastFeedbackRepository.getPendingFeedbackRideId() != null) {
                EmailIntentBuilder.createEmailIntent(Optional.ofNullable(getCredentials()), null, null, this::startActivity, true);
            }
        } else {
            withAuthCredentials(credentials -> new GetFeedbackParamsRequest(credentials, getCityId(), createRequestHeaders(), rideFeedbackParcel.getRideId(),
                    response -> {
                        LOGGER.debug("GetFeedbackParamsRequest response received");
                        showRateYourRideDialog(response, rideFeedbackParcel);
                    },
                    error -> LOGGER.debug("GetFeedbackParamsRequest response error " + String.valueOf(error))
            ).send());
        }
        // Cleared on both non-returning paths so the pending email is built at most once.
        lastFeedbackRepository.clearPendingFeedbackRideId();
    }

    private Optional<String> pendingValue = Optional.empty();
    protected boolean pickupConfirmed = false;
    protected boolean dropoffConfirmed = false;
    private boolean zoomModeActive = false;
    private volatile boolean requestInFlight = false;
    protected boolean rideDetailsRequested = false;
    private boolean heartbeatPaused = false;
    protected boolean walkingPathShown = false;
    private boolean heartbeatStopped = false;
    private boolean isResumeRefreshPending = false;


    
    protected void showRateYourRideDialog(final FeedbackParamsResponse feedbackParamsResponse, RideFeedbackParcel rider)
    {
        // Returns early when a rating dialog is already showing or the activity is finishing. This
        // keeps two dialogs from stacking and avoids showing a window on a dying activity.
        if ((alertDialog != null && alertDialog.isShowing()) || isFinishing())
        {
            LOGGER.debug(String.format("showRateYourRideDialog: isFinishing = %1$s, mRateYourRideDialog != null && mRateYourRideDialog.isShowing() = %2$s",
                    isFinishing(), alertDialog != null && alertDialog.isShowing()));
            return; // don't show the dialog if we are being destroyed
        }

        // The ride id is stored as the last reviewed ride before the dialog is shown.
        lastFeedbackRepository.setLastRideId(rider.getRideId());
        alertDialog = new RateRideDialog(this, feedbackParamsResponse, new RideReviewListener(this, rider));
        // The dialog cannot be dismissed with back or an outside tap, so the rider must answer
        // through the dialog's own actions.
        alertDialog.setCancelable(false);
        alertDialog.setRideId(rider.getRideId());
        // Finishing is checked again right before show(), and the impression event is logged only
        // when the dialog is actually shown.
        if (!isFinishing())
        {
            LOGGER.debug("showRateYourRideDialog: showing");
            alertDialog.show();

            // The double-brace map is an anonymous HashMap subclass that keeps a reference to this
            // activity. It also requires tripSupportButton to be non-null at this point.
            EventsLogger.logCustomProperty("ride_review_impression", MParticle.EventType.Other, new HashMap<String, String>()
            {{
                put("ride_id", String.valueOf(rider.getRideId()));
                put("live_support_icon_state", MapActivity.this.tripSupportButton.getIconStateForMParticle());
            }});
        }
    }

    @Override
    public void onCameraChanged(@NonNull CameraPosition cameraPosition)
    {
        super.onCameraChanged(cameraPosition);

        mapWrapperLayout.updateTalkBack();

        //update bounds for camera padding
        if (cameraPaddingController != null && mapWrapperLayout != null) {
            final Rect infoWindowRect = mapWrapperLayout.getInfoWindowRect();
            final Rect passengersBubbleRect = mapWrapperLayout.getMarkerBounds(getGoogleMapController().getCenterMarker());
            final Rect onScreenMarkerRect = mapWrapperLayout.getMarkerBounds(getGoogleMapController().getVehicleMarker());
            final Rect fixedMarkerRect = mapWrapperLayout.getMarkerBounds(getGoogleMapController().getPickupMarker());

            final List<Rect> bubbles = new ArrayList<>();
            if (infoWindowRect != null)
                bubbles.add(infoWindowRect);

            if (fixedMarkerRect != null)
                bubbles.add(fixedMarkerRect);

            if (passengersBubbleRect != null)
                bubbles.add(passengersBubbleRect);

            if (onScreenMarkerRect != null)
                bubbles.add(onScreenMarkerRect);

            cameraPaddingController.setBubbleBounds(bubbles.toArray(new Rect[bubbles.size()]));
        }

        // While the rider can still set a pickup or dropoff, the overlay is refreshed for a centre
        // pin outside the service area. Otherwise the map is resumed.
        if(canSetPickupDropoff() )
        {
            if(!isLocationInServiceArea(getGoogleMapController().getCenterMarker().getPosition()))
            {
                refreshMapOverlay();
            }
            else
            {
                refreshMapLayout();
            }
        }

        if (bookingController != null && getGoogleMapController() != null && cameraPosition != null && cameraPosition.target != null) {
            final LatLng lastTarget;
            // The vehicle query centres on the pin while pickup and dropoff can be set, and on the
            // camera target otherwise.
            if (canSetPickupDropoff()) {
                lastTarget = getGoogleMapController().getCenterMarker().getPosition();
            } else {
                lastTarget = cameraPosition.target;
            }

            getGoogleMapController().checkLocationAsync(lastTarget, new LocationResultCallback() {
                @Override
                public void onResult(boolean success) {
                    // The service area is checked again when the nearby-vehicles result arrives,
                    // because the pin may have moved while the request was pending.
                    if (success) {
                        passengersBubble.setText(bookingController.getPassengersText());
                        if (canSetPickupDropoff())
                        {
                            if (isLocationInServiceArea(lastTarget)) {
                                refreshMapLayout();
                            } else {
                                refreshMapOverlay();
                            }
                        }
                    } else {
                        if (canSetPickupDropoff() && !isLocationInServiceArea(lastTarget)) {
                            refreshMapOverlay();
                        }
                    }

                    // The booking controller is told about every result, whether it succeeded or
                    // failed.
                    bookingController.onNearbyVehiclesResult(success);
                }
            }, RideSupplier.SHARED_TAXI, RideSupplier.FLEX, RideSupplier.VIA, RideSupplier.VIA_EXPRESS,
                    RideSupplier.VIA_PRIVATE);
        }
    }

    /**
     * Queries the nearby vehicles again for the current camera, as a camera change does.
     */
    private void refreshDriverLocation() {
        if (getGoogleMapController() != null && getGoogleMapController().getCameraPosition() != null) {
            onCameraChanged(getGoogleMapController().getCameraPosition());
        }
    }

    /**
     * Sends a {@link CancelRideByIdRequest} request.
     */
    protected void sendRideDetailsRequest(boolean subscribe, int updateTypes)
    {
        // The request takes the ride id from the ride repository and passes null when no ride id
        // is stored.
        withAuthCredentials(_credentials2 -> new CancelRideByIdRequest(_credentials2, getCityId(),
                rideRepository.getRideId().orElse(null), createRequestHeaders(), getRideOptionsModel(),
                new CancelRideResponseListener(subscribe, updateTypes), new CancelRideErrorListener()).send());
    }

    /**
     * Runs the callback with the stored auth credentials, or logs the user out if there are none.
     *
     * @param credentialConsumer Method with one duty: utilize the passed credentials.
     */
    protected void withAuthCredentials(ActionCallback<Credentials2>
                                               credentialConsumer)
    {
        // While camera auto-follow is on, every credentialed request first cancels the booking and
        // resets the expense code. This also happens before the credential check, so it runs even
        // when the user is then logged out.
        if (isCameraAutoFollow){
            cancelBooking();
            getExpenseCodeController().reset();
            LOGGER.debug("BOOK_FLOW, no button 2");
        }


        // With no stored credentials the consumer is never called. Heartbeats stop and the session
        // is logged out.
        final Optional<Credentials2> credentialsOptional = credentialsRepository.getCredentials();
        if (credentialsOptional.isPresent())
        {
            credentialConsumer.call(credentialsOptional.get());
        }
        else
        {
            LOGGER.debug(String.format("auth credentials not found"));
            stopHeartBeat();

            SessionLogoutUtils.logout(this);
        }
    }

    @Override
    public void onApiClientConnectionFailed(ConnectionResult connectionResult) {
        super.onApiClientConnectionFailed(connectionResult);
        stopWalkingPathUpdates();
        LOGGER.debug("BOOK_FLOW, onApiClientConnectionFailed");

    }

    /**
     * Refreshes the location dot and, when asked and the pickup is still open, centers the map on
     * the rider's location (once per activity, like prepareActivity).
     */
    private void checkCurrentLocation(boolean centerMap) {
        requestCurrentLocation();
        if (centerMap && !wasCenteredOnStartLocation && getCurrentLocation() != null && getGoogleMapController() != null
                && getPickupDropoffAddressController() != null
                && getPickupDropoffAddressController().getPickupState() == PickupDropoffPresenter.PickupState.PICKUP_NOT_SET) {
            centerOnStartLocation();
            wasCenteredOnStartLocation = true;
        }
    }

    @Override
    public void onApiClientConnected(Bundle bundle) {
        super.onApiClientConnected(bundle);
        LOGGER.debug("CHECK_CURRENT_LOCATION, onApiClientConnected, mIsFirstEntryFlag = " + autoRefresh);

        if (ConnectivityUtils.isConnected(this)) {
            // The passengers bubble position is turned into a location string. It is null when
            // there is no map controller or no bubble marker.
            final String googlePlaceId = getGoogleMapController() != null && getGoogleMapController().getCenterMarker() != null ?
                    GeoUtils.toLocationString(getGoogleMapController().getCenterMarker().getPosition()) : null;

            refreshMapData(googlePlaceId, new ApiClientCallback() {
                @Override
                public void onResult(final boolean isRefreshFinished) {
                    // Nothing below runs without auth credentials, including the first location
                    // check and the POI request.
                    if (getCredentials() != null) {
                        // The first successful connection clears autoRefresh, checks the current
                        // location and fetches the ride status. Later connections only resume the
                        // heartbeat.
                        if (autoRefresh) {
                            autoRefresh = false;
                            checkCurrentLocation(true);
                            fetchRideStatus(new RequestFailureInvestigation(getClass(), "onApiClientConnected"));
                        } else {
                            // The heartbeat resumes in every state except REQUESTED_RIDE.
                            // ACCEPTED_RIDE leads to the same call as the other branch.
                            if (rideState == RideState.ACCEPTED_RIDE) {
                                sendHeartbeat();
                            } else if (rideState != RideState.REQUESTED_RIDE) {
                                sendHeartbeat();
                            }
                        }
                        final PoiRepository poiRepository = new PoiRepository();
                        // POIs are refetched unless the rider is choosing a dropoff and POIs are
                        // already cached.
                        if (!TripPointType.DROPOFF.equals(addressType) || ListUtils.isEmpty(poiRepository.getMapPoiList())) {
                            requestPoiOverlay(poiRepository);
                        }
                    }
                }
            }, new RequestFailureInvestigation(MapActivity.class, "onApiClientConnected"));
        } else {
            // Offline, only the location check runs. The map data refresh and the POI fetch are
            // skipped.
            checkCurrentLocation(true);
        }

        // A pending resume refresh restarts walking-path updates with a stop, then a start, and
        // clears the flag in between so the restart happens only once.
        if (isResumeRefreshPending) {
            stopWalkingPathUpdates();
            isResumeRefreshPending = false;
            startWalkingPathUpdates();
        }
    }

    /**
     * Refreshes the city the map shows: for the passengers bubble position when one is given,
     * otherwise for the device location. onFinish gets whether the city was received.
     */
    private void refreshMapData(@Nullable String bubbleLocation, ApiClientCallback onFinish,
                                RequestFailureInvestigation investigation) {
        LOGGER.debug("refreshMapData, bubble location = " + bubbleLocation);
        if (bubbleLocation != null) {
            LatLng position = getGoogleMapController().getCenterMarker().getPosition();
            fetchCityOrFail(new via.rider.frontend.model.geo.LatLng(position.latitude, position.longitude), onFinish, investigation);
        } else {
            requestLocationCity(onFinish, investigation);
        }
    }

    private void setDropoffAfterAnimation(LatLng latLng, String userSelection) {
        // disable map gestures until the animation finishes
        mapWrapperLayout.setGesturesEnabled(false);
        requestAddress(latLng, userSelection, true,
                13, new AnimationFinishedCallback() {
                    @Override
                    public void onFinished() {
                        LOGGER.debug("Animation finished after dropoff selected");
                        onDropoffSet(new AddressSet(userSelection, userSelection, userSelection));
                        setSearchText(getGoogleMapController().getAddressText());
                        mapWrapperLayout.setGesturesEnabled(true);
                    }
                });
    }

    public void setSearchText(String text) {
        getAcceptedProposalController().getView().setTitle(text);
    }


    private void requestPoiOverlay(@NonNull final PoiRepository poiRepository)
    {
        if (featureToggleRepository.isShowPoiOverlay()) {
            // The POI fetch runs only when the client config enables the overlay. It is retried up
            // to 10 times.
            new GetPoiRequest(new PoiTypesRequest(getCredentials(), getCityId(), createRequestHeaders(), poiRepository.getAvailablePoiTypes()), poiResponse ->{
                LOGGER.info("getPoiRequest:poiResponse: "+ poiResponse.toString());
                poiRepository.onGetPoiResponse(poiResponse); }

            , error -> {
                try{
                    throw error;
                } catch (final AuthError e){
                    AuthErrorHandler.handleAuthError(this, e);
                } catch (Exception e){
                    LOGGER.error("getPoiRequest:error",error);

                    }
                }).setRetryPolicy(RetryPolicy.newBuilder().withMaxRetries(10).build()).send();
        }
    }

    public void onDropoffSet(final AddressSet addr) {
        // The pending selection is cleared first so that a stale search choice cannot be applied
        // to this dropoff.
        pendingSelection = null;
        LOGGER.debug("1CLICK_STEP2, Dropoff pressed");
        if (getPickupDropoffAddressController().isSearchOpen()) {
            closeSearch(true);
        }

        bookingInProgress2 = false;
        isPickupChanged = false;

        LatLng destination = getGoogleMapController().getCameraTarget();
        PoiEntity poiEntity = getGoogleMapController().getPoiAt(destination);

        // Save the zone id of the destination
        destinationPolygonId = ObjectUtils.resolveOrNull(() -> getGoogleMapController().routeController.getPolygonForLocation(destination, true).getId());

        // A public transit timetable POI at the destination opens its timetable instead of setting
        // a dropoff. The zone id above has already been saved at this point.
        if(PoiUtils.isOfType(poiEntity, "public_transit_timetable"))
        {
            openPublicTransportTimetable(poiEntity);
            return;
        }

        // Returns and re-enables the views when the dropoff has not been set yet, for example
        // while the camera is still moving to it.
        if (!getPickupDropoffAddressController().isDropoffSet()) {
            LOGGER.debug("BOOK_FLOW, Dropoff is not set yet (e.g., camera is not moved to dropoff yet)");
            LOGGER.debug("BOOK_FLOW, Enable top view clicks 15");
            enableViewsAfterPickupDropoffSet();
            return;
        }

        if (dropoffSuggestionsVisible) {
            LOGGER.debug("BOOK_FLOW, Enable top view clicks 6");
            locationAnalytics.setDropoffSource("automatic_pin_move");

            // the chosen dropoff is far from the permitted polygon
            double distanceFromNearestPinMeters = GeoUtils.getDistanceMeters(getPermittedPolygonByLocation(getGoogleMapController().getCameraTarget()));
            // The threshold is 1E06 metres, which is 1000 km. Only a dropoff farther than that
            // from the permitted polygon is rejected here.
            if (distanceFromNearestPinMeters > 1E06) {
                showMessageDialog(getString(R.string.proposal_out_of_via_zone));
                enableViewsAfterPickupDropoffSet();
                return;
            }

            dropoffSuggestionsVisible = true;
        }

        bookingController.setVisibility(View.GONE);
        getPickupDropoffButtonsController().setButtonsEnabled(false);

        // Offline, the dialog is shown and both the top views and the buttons are re-enabled,
        // undoing the disabling done just above.
        if (!ConnectivityUtils.isConnected(this)) {
            DialogUtils.showConnectionDialog(this, null);
            LOGGER.debug("BOOK_FLOW, Enable top view clicks 7");
            enableViewsAfterPickupDropoffSet();
            getPickupDropoffButtonsController().setButtonsEnabled(true);
            return;
        }


        // The map is made non-interactive while the dropoff is resolved.
        MapFragment mapFragment = mapFragmentHost;
        if (mapFragment != null) {
            mapFragment.setInteractive(false);
        }

        LOGGER.debug("BOOK_FLOW, disableViewsWhileSettingPickupDropoff 5");
        disableViewsWhilePickupDropoff();

        if (canSetPickupDropoff()) {
            LOGGER.debug("CHECK_DO_ISSUE, isInAutocompleteZoomMode()");
            getPickupDropoffAddressController().setAutocompleteZoomMode(false);
            refreshMapOverlay();
        } else {
            LOGGER.debug("CHECK_DO_ISSUE, setDestinationMarker = " + getGoogleMapController().getCameraTarget());
            getGoogleMapController().setDropoffPosition(getGoogleMapController().getCameraTarget());
            getGoogleMapController().getCenterMarker().setVisible(false);
        }
        // An empty address is resolved from the camera target through the resolver, which reuses
        // the already known pickup or dropoff text. A non-empty address goes straight to the
        // listener.
        if (TextUtils.isEmpty(addr.getDefaultAddress())) {
            LOGGER.debug("duplicate address investigation! onSetDropoffBlocking() latLng: cameraTarget: " + getGoogleMapController().getCameraTarget());
            final AddressRequestParams params = new AddressRequestParams(getGoogleMapController().getCameraTarget(), StopType.DROPOFF,
                    isLabeledPolygon(getServicePolygonAtCamera()), new AddressFinderCallback());
            LOGGER.debug("onSetDropoffBlocking() calling resolveAddress with params " + params);
            resolveSelectedAddress(params, addressResolver2);
        } else {
            new AddressFinderCallback().onAddressResolved(addr);
        }
    }

    @Override
    protected void onLocationSelected(final LatLng latLng, final String id, final String description) {
        // Favorite markers are checked before POI markers, so a point that is both is handled as a
        // favorite.
        if (getGoogleMapController().isFavoriteMarker(latLng)) {
            // favorite marker selected
            LOGGER.debug("onMarkerSelected() favorite marker selected: " +
                    "LatLng: " + latLng + " markerId: " + id + " address: " + description);

            if (autoZoomEnabled)
                refreshMapLayout();

            if (dropoffInfoShown)
                stopMapUpdates();

            if(canSetPickupDropoff())
                refreshMapLayout();

            setSearchText(getGoogleMapController().getAddressText());
            dropoffSuggestionsVisible = false;

            // A favorite outside the permitted zone still updates the search text and hides the
            // suggestions, but it sets neither pickup nor dropoff.
            if (getGoogleMapController().isInServiceArea(latLng)) {
                LOGGER.debug("onMarkerSelected() location in permitted zone");
                int markerIndex = getGoogleMapController().getFavoriteIndex(id);
                locationAnalytics.onFavoriteSelected(markerIndex, addressType);
                if (getRideStatusType().equals(TripPointType.PICKUP)) {
                    LOGGER.debug("onMarkerSelected() favorite: locationSelectionState is PICKUP");
                    setOriginAddress(new AddressSet(description, description, description));
                }
                setPickupOrDropoff(latLng, description);
            }
        } else if (getGoogleMapController().isPoiMarker(latLng)) {
            LOGGER.debug("onMarkerSelected() poi marker selected: " +
                    "LatLng: " + latLng + " markerId: " + id + " address: " + description);

            PoiEntity entity = getGoogleMapController().getPoiMarkerEntity(latLng);
            // In dropoff mode a timetable POI opens its timetable at once, without the selection
            // dialog.
            if(addressType == TripPointType.DROPOFF && PoiUtils.isOfType(entity, "public_transit_timetable"))
            {
                openPublicTransportTimetable(entity);
                return;
            }

            getGoogleMapController().showPoiSelection(latLng, addressType, new BaseSelectionDialog.PoiSelectionListener() {
                @Override
                public void onPoiSelected() {
                    // The POI entity is read again when the selection happens, because it may
                    // differ from the entity read before the dialog opened. A null entity falls
                    // back to the marker's description.
                    PoiEntity poiEntity = getGoogleMapController().getPoiMarkerEntity(latLng);
                    switch (addressType) {
                        case PICKUP:
                            LOGGER.debug("onMarkerSelected() poi: locationSelectionState is PICKUP");
                            locationAnalytics.setPickupSource("poi");
                            awaitingResult = getGoogleMapController().isSelectedPoi(latLng);
                            if (poiEntity != null) {
                                setOriginAddress(new AddressSet(poiEntity.getDescription(), poiEntity.getDescription(), poiEntity.getDescription()));
                            }
                            setPickupOrDropoff(latLng, poiEntity != null ? poiEntity.getDescription() : description);
                            break;

                        case DROPOFF:
                            LOGGER.debug("onMarkerSelected() poi: locationSelectionState is DROPOFF");
                            locationAnalytics.setDropoffSource("poi");
                            dropoffSelected = getGoogleMapController().isSelectedPoi(latLng);
                            if (poiEntity != null) {
                                setDestination(new AddressSet(poiEntity.getDescription(), poiEntity.getDescription(), poiEntity.getDescription()));
                            }

                            if(PoiUtils.isOfType(poiEntity, "public_transit_timetable"))
                            {
                                openPublicTransportTimetable(poiEntity);
                            }
                            else
                            {
                                setPickupOrDropoff(latLng, poiEntity != null ? poiEntity.getDescription() : description);
                            }

                            break;
                    }
                }
                @Override
                public void onNothingSelected() {
                    setSearchText(getGoogleMapController().getAddressText());
                    // When nothing is selected, the pin for the current address type is reset. The
                    // flags record whether this POI is still the selected one.
                    switch (addressType) {
                        case PICKUP:
                            LOGGER.debug("onMarkerSelected() onNothingSelected() mLocationSelectionState is PICKUP");
                            resetPickup(false, false);
                            awaitingResult = getGoogleMapController().isSelectedPoi(latLng);

                            break;
                        case DROPOFF:
                            LOGGER.debug("onMarkerSelected() onNothingSelected() mLocationSelectionState is DROPOFF");
                            resetDropOff2(false);
                            dropoffSelected = getGoogleMapController().isSelectedPoi(latLng);
                            break;
                    }
                }
            });
        }
    }

    private void updateFavoriteLabel(final LatLng latLng, final TripPointType type)
    {
        final HistoryAddress favorite = FavoritesAddressRepository.getInstance().getFavorite(latLng.latitude, latLng.longitude);
       if(TripPointType.PICKUP == type)
       {
           // "N/A" is stored when there is no favorite at these exact coordinates or when the
           // favorite has an empty name.
           this.originFavoriteLabel = favorite != null && !TextUtils.isEmpty(favorite.getName()) ? favorite.getName() : "N/A";
           LOGGER.debug("CHECK_MPARTICLE, origin fav label = " + this.originFavoriteLabel);
       }
       else if(TripPointType.DROPOFF == type)
       {
           this.destinationFavoriteLabel = favorite != null && !TextUtils.isEmpty(favorite.getName()) ? favorite.getName() : "N/A";
           LOGGER.debug("CHECK_MPARTICLE, destination fav label = " + this.destinationFavoriteLabel);
       }
    }

    private boolean isAccurateEnough(Location location, int desiredAccuracy) {
        // A null location never counts as accurate. Accuracy is in metres, and lower is better, so
        // 8 passes for a desired accuracy of 10 and 12 does not.
        return location != null && location.getAccuracy() <= desiredAccuracy;
    }

    /**
     * @param investigation failure investigation to add to retry if error
     */
    private void fetchRideStatus(@NonNull RequestFailureInvestigation investigation) {
      fetchRideStatusThen(investigation,null);
    }

    /**
     * @param investigation failure investigation to add to retry if error
     * @param callback optional callback for response
     */
    private void fetchRideStatusThen(@NonNull RequestFailureInvestigation investigation,
                                             @Nullable ResponseListener<AccountResponse> callback) {
        new GetProfileRequest(getCredentials(), getCityId(), createRequestHeaders(),
                false,
                response -> {
                    // The account is updated first, then the services are notified, and only then
                    // is the optional callback run.
                    ViaRiderApplication.getInstance().getDataComponent().updateAccount(response);
                    ViaRiderApplication.getInstance().getServiceComponent().onAccountReceived(response);
                    if (callback != null) {
                        callback.onResponse(response);
                    }
                }, error -> {
            if (error instanceof AuthError) AuthErrorHandler.handleAuthError(this, (AuthError) error);
            rideController.onProfileError(error);
            if (callback != null) {
                // On failure the callback gets null, so callers must handle a null response.
                callback.onResponse(null);
            }
        }
        )
                .setFailureInvestigation(investigation)
                .send();
    }

    public void onMapTouch() {

        if (getGoogleMapController() != null) {
            if (canSetPickupDropoff() && !autocompleteZoomSuppressed) {
                getGoogleMapController().exitZoomMode();
                LOGGER.debug("AUTOCOMPLETE_ZOOM, onMapTouch");
                getPickupDropoffAddressController().setAutocompleteZoomMode(false);
                refreshMapOverlay();
            }
            // A suppressed autocomplete zoom skips exactly one touch and then turns the
            // suppression off.
            if (autocompleteZoomSuppressed)
                autocompleteZoomSuppressed = false;
        }
    }

    void geocodeAddress(String placeDescription, final AddressCallback callback) {

        new GeocodeRequest(placeDescription, getString(dc.micro_transit.R.string.string_google_maps_api_key)).createRequest(new ResponseListener<GeocodeResponse>() {
            @Override
            public void onResponse(GeocodeResponse response) {
                // With a null callback the response is dropped.
                if (callback != null) {

                    // Only the first geocoded result is used. A missing response, an empty list or
                    // missing geometry resolves to null, and so does any request error.
                    if (response != null && response.getGeocodedAddressList() != null &&
                            !response.getGeocodedAddressList().isEmpty() && response.getGeocodedAddressList().get(0) != null &&
                            response.getGeocodedAddressList().get(0).getGeometry() != null) {
                        callback.onLocation(GeoUtils.toLatLng(response.getGeocodedAddressList().get(0).getGeometry().getLocation()));
                    } else
                        callback.onLocation(null);
                }
            }
        }, new ErrorListener() {
            @Override
            public void onErrorResponse(APIError error) {
                if (callback != null)
                    callback.onLocation(null);
            }
        }).send();
    }

	private AnnouncementDialog promptDialog;

	protected CallConfirmDialog announcementDialog2;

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
					public void onLocation(@Nullable LatLng destinationLatLng) {
						// A failed geocode (null) falls back to the current location, so a dropoff
						// is always set before applying.
						deepLink.setDestinationLatLng(
							(destinationLatLng == null) ? getCurrentLocation().getGoogleStyleLatLng() : destinationLatLng);
						// The proposal is marked confirmed only on this address-geocoding path,
						// not on the coordinates or fallback paths.
						deepLink.setProposalConfirmed(true);
						applyDeeplinkDropoff(deepLink);
					}
				});
		} else {
			// No dropoff given: fall back to the current location
			deepLink.setDestinationLatLng(getCurrentLocation().getGoogleStyleLatLng());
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
				getPickupDropoffButtonsController().reset();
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
					listener.onCancel2();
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
	public void onDrawerItemSelected(MenuItemType type, @Nullable MenuItem menuItem) {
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
				EmailIntentBuilder.openApp(
					this,
					TextUtils.isEmpty(packageName)
						? getString(R.string.action_external_app_packagename)
						: packageName,
					null);
				break;
			case URL:
				if (menuItem != null) {
					EmailIntentBuilder.openApp(this, null, menuItem.getActionData().getUrl());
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
						performSupportAction(actionItem);
						logSupportEvent(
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
					public void onClicked(View param) {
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

    /**
     * Runs a single heartbeat on the UI thread.
     */
    private Runnable heartbeatRunnable2 = new Runnable() {
        @Override
        public void run() {
            LOGGER.debug("mSingleHeartbeat.run()");
            if (!isFinishing()) {
                sendHeartbeat();
                LOGGER.debug("Single Heartbeat");
            }
        }
    };


    /**
     * Logs a confirmation impression for RESERVED responses and a reservation impression
     * otherwise. Each timestamp and the series id are added only when present, so absent values
     * are left out, not sent as "null".
     */
    private void logPrescheduledRideImpression(PrescheduledConfirmationResponse response) {
        String impressionName = ReservationType.RESERVED.equals(response.getConfirmationType())
                ? "prescheduled_ride_confirmation_impression"
                : "prescheduled_ride_reservation_impression";
        Map<String, String> attributes = new HashMap<>();
        attributes.put("origin", "book_ride");
        if (response.getPickupStartTimestamp() != null) {
            attributes.put("pickup_start_time", String.valueOf(response.getPickupStartTimestamp()));
        }
        if (response.getPickupEndTimestamp() != null) {
            attributes.put("pickup_end_time", String.valueOf(response.getPickupEndTimestamp()));
        }
        if (response.getDropoffStartTimestamp() != null) {
            attributes.put("dropoff_start_time", String.valueOf(response.getDropoffStartTimestamp()));
        }
        if (response.getDropoffEndTimestamp() != null) {
            attributes.put("dropoff_end_time", String.valueOf(response.getDropoffEndTimestamp()));
        }
        if (response.getPrescheduledRecurringSeries() != null) {
            attributes.put("preschedule_request_id", String.valueOf(response.getPrescheduledRecurringSeries().getId()));
        }
        EventsLogger.logCustomProperty(impressionName, MParticle.EventType.Other, attributes);

    }

    /**
     * Sends the accept-proposal request. For PENDING proposals, or after an error was already
     * shown, the search-for-driver screen opens first, without waiting for the response.
     */
    private void sendConfirmAcceptProposal(
            @NonNull Credentials userCredentials,
            @NonNull Long cityId,
            @NonNull RideSupplier tripsSupplier,
            @Nullable PaymentNonce paymentNonce,
            @NonNull ResponseListener<AcceptProposalResponse> responseListener) {
        // Dismisses any accepted-proposal UI before a new accept attempt, so it never stays up
        // beside the next screen.
        if (getAcceptedProposalController() != null) {
            getAcceptedProposalController().hide();
        }

        // getProposalType2() must be non-null here, or equals throws.
        if (proposalController.getProposalType2().equals(BookingMode.PENDING) || errorShown) {
            LOGGER.debug("confirmAcceptProposal opening SearchForDriverActivity");
            acceptingProposal = false;

            // The repository may replace the id. The field is updated before it is read back, so
            // the opened screen and later code use the same id.
            proposalId = rideProposalRepository.updateProposalId(proposalId);
            Long proposalId2 = MapActivity.this.proposalId;
            // Throws if no proposal matches the id. The negated flag tells the driver search
            // whether the proposal is a non-PENDING one.
            boolean isFiresProposal = proposalController.getProposalById(proposalId2).getProposalType().equals(BookingMode.PENDING);
            openSearchForDriverActivity(proposalId2, tripsSupplier, errorShown, !isFiresProposal, false, false);
        }

        // Passes the current city id and the given cityId separately; the request receives both.
        AcceptProposalRequest request = new AcceptProposalRequest(
                userCredentials,
                getCityId(),
                cityId,
                tripsSupplier,
                createRequestHeaders(),
                paymentNonce,
                getExpenseCodeController().getExpenseCode(),
                getExpenseCodeController().getExpenseCodeComment(),
                responseListener,
                new ErrorListener() {

                    @Override
                    public void onErrorResponse(APIError error) {

                        // Every error path clears acceptingProposal and hides progress first. It
                        // then posts one immediate heartbeat and broadcasts
                        // AcceptedProposalErrorEvent before the type-specific handling.
                        LOGGER.error("Accept proposal request failed", error);
                        acceptingProposal = false;
                        hideProgressLayout2();
                        LOGGER.debug("OnAcceptProposalError: start single heartbeat");
                        handler.postDelayed(heartbeatRunnable2, 0L);
                        ViaRiderApplication.getInstance().getServiceComponent().postEvent(new AcceptedProposalErrorEvent());
                        // The instanceof chain is order-sensitive. Subtypes handled by later
                        // branches must not match an earlier one.
                        if (error instanceof AuthError) {
                            LOGGER.debug("BOOK_FLOW, cancel timer, OnAcceptProposalError");
                            resetPickupDropoffState();

                            AuthErrorHandler.handleAuthError(MapActivity.this, (AuthError) error);

                        } else if (error instanceof ProposalAcceptanceRefused) {
                            LOGGER.error("BOOK_FLOW, cancel timer, OnAcceptProposalError, ProposalAcceptanceRefused (FTTG): " + error.getMessage() + " AND there\u2019s only 1 proposal ");
                            // Try again re-runs booking. Cancel drops the active polygon, resets
                            // pickup/dropoff and re-enables proposal clicks. The dialog is not
                            // cancelable (last argument false).
                            DialogUtils.showAlert(
                                    MapActivity.this,
                                    null,
                                    error.getMessage(),
                                    getString(dc.micro_transit.R.string.try_again),
                                    (dialog, which) -> onTryBookingAgainEvent(null),
                                    getString(dc.micro_transit.R.string.cancel),
                                    (dialog, which) -> {
                                        activeRequest = null;
                                        resetPickupDropoffState();
                                        hideMapOverlay();
                                        enableProposalClicks(true);
                                    },
                                    false
                            );

                        } else if (error instanceof CantProposalSmallVanWithCommuterBenefitsError) {
                            DialogUtils.showAlert(MapActivity.this, error.getMessage(),
                                    (dialog, which) -> {
                                        // With only one proposal, nothing else can be picked, so
                                        // the flow is reset. With several, the rider can choose
                                        // another.
                                        if (proposalController.getProposalCount() == 1) {
                                            LOGGER.error("BOOK_FLOW, cancel timer, OnAcceptProposalError, CantProposalSmallVanWithCommuterBenefitsError: " + error.getMessage());
                                            resetPickupDropoffState();
                                            hideMapOverlay();
                                        } else {
                                            enableProposalClicks(true);
                                        }
                                    }
                            );
                        } else if (error instanceof DoubleBookingError) {
                            LOGGER.debug("BOOK_FLOW, DoubleBookingError");
                            // A double-booking error leaves pickup/dropoff state as is; only a
                            // dialog is shown.
                            showErrorDialog(error, (DialogInterface.OnClickListener) null);
                        } else if (error instanceof VoucherCodeError) {
                            ViaRiderApplication.getInstance().getServiceComponent().postEvent(new VoucherCodeErrorEvent());
                            // Without an announcement, a voucher error only posts the event and
                            // shows no dialog.
                            if (error.getAnnouncement() != null) {
                                VoucherDialog voucherDialog = new VoucherDialog(MapActivity.this, error.getAnnouncement(),
                                        buttonAction -> {
                                            if (AnnouncementButtonAction.OPEN_PROMO.equals(buttonAction)) {
                                                // Request code 7 identifies the promo-codes result.
                                                startSlideActivityForResult(new Intent(MapActivity.this, PromoCodesActivity.class), 7);
                                            } else if (AnnouncementButtonAction.OPEN_BILLING.equals(buttonAction)) {
                                                startSlideActivity(new Intent(MapActivity.this, EditCreditCardActivity.class));
                                            }
                                            hideOverlayUnlessRideActive();
                                        }
                                );

                                // Cancel and dismiss both clear the map overlays, so closing the
                                // dialog any way leaves the map usable.
                                voucherDialog.setOnCancelListener(dialog -> hideMapOverlay());
                                voucherDialog.setOnDismissListener(dialog -> hideMapOverlay());
                                voucherDialog.show();
                            }
                        } else {
                            LOGGER.debug("BOOK_FLOW, cancel timer, OnAcceptProposalError");
                            // When AnnouncementHandler consumes the error it shows its own UI, and
                            // the reset and generic dialog are skipped.
                            if (!AnnouncementHandler.handleApiError(MapActivity.this, error, new MapDialogCallback(MapActivity.this))) {
                                resetPickupDropoffState();
                                showErrorDialog(error, (dialog, which) -> hideOverlayUnlessRideActive());
                            }
                        }
                    }
                }
        );

        // Tags the request with its origin for failure investigation.
        request.setFailureInvestigation(new RequestFailureInvestigation(MapActivity.class, "confirmAcceptProposal"));
        request.send();
    }


    /**
     * Prescheduled Recurring ride
     */
    private void bookPrescheduledRecurringRide(String timeSlotLabelName, 
                                               @NonNull Date startTime, 
                                               @NonNull Date endTime, 
                                               @NonNull Date recurringEndDate) {
        LOGGER.debug("BOOK_FLOW, cancel timer 12, BookPrescheduledRecurringRideRequest");
        // Resets pickup/dropoff state before reading pickupLatLng and the address fields below, so
        // those fields must still hold the chosen points after this call.
        resetPickupDropoffState();

        isDeeplinkPending = true;
        Credentials userCredentials = getCredentials();
        Long selectedCityId = getCityId();

        Long startSecond = startTime.getTime() / 1000L;
        Long endSecond = endTime.getTime() / 1000L;
        PrescheduledTimeslot prescheduledTimeslot = new PrescheduledTimeslot(startSecond, endSecond, timeSlotLabelName);

        // An empty typed address falls back to the controller's label, so the request always
        // carries some text for each point.
        PlaceLocation origin = createPlaceLocation(pickupLatLng, TextUtils.isEmpty(originAddress) ? proposalController.getPickupLabel() : originAddress, awaitingResult);
        PlaceLocation destination = createPlaceLocation(dropoffLatLng, TextUtils.isEmpty(destinationAddress) ? proposalController.getDropoffLabel() : destinationAddress, dropoffSelected);

        Integer numberOfSeats = bookingController.getPassengerCount();
        // getRideSchedule2() must be non-null here or this throws.
        RecurringSeriesType recurringSeriesType = proposalController.getRideSchedule2().getRecurringSeriesType();
        List<PlusOneType> seatTypes = passengerCountRepository.getPassengerTypes(this);
        String reason = travelReasonRepository.getLastTravelReason();

 
        RecurringSeriesRideRequest recurringRideRequest = new RecurringSeriesRideRequest(origin, destination, numberOfSeats, recurringSeriesType, seatTypes, reason);

        // Integer division drops milliseconds, so 999 ms past a second rounds down.
        Long recurringEndTimestamp = recurringEndDate.getTime() / 1000L;

        ClientDetails clientDetails = createRequestHeaders();

        ResponseListener<PrescheduledConfirmationResponse> responseListener = (PrescheduledConfirmationResponse response) -> {
            LOGGER.debug("BookPrescheduledRecurringSeriesRideRequest response = " + response);
            isDeeplinkPending = false;
            getPickupDropoffButtonsController().reset();
            acceptingProposal = false;

            if (response != null) {
                // Reads the series itself after checking only the rides list for null. The event
                // is posted only for a positive ride count.
                if (response.getPrescheduledRecurringSeriesRides() != null && response.getPrescheduledRecurringSeries().getRidesNumber().intValue() > 0) {
                    ViaRiderApplication.getInstance().getServiceComponent().postEvent(new RecurringRidesBookedEvent(response.getPrescheduledRecurringSeries().getRidesNumber()));
                }
                LOGGER.debug("OnBookPrescheduledRideResponseListener.onResponse() showing scheduled ride details");
                // The passenger count resets to 1 only when the address controller exists. The
                // seat-type cache is cleared unconditionally.
                if (getPickupDropoffAddressController() != null) {
                    bookingController.setPassengerCount(1);
                }
                passengerCountRepository.cachePassengerTypes(null);
                resetToDefaults();
                rideState = RideState.NONE;
                setSuggestionsEnabled(false);
                hideProgressLayout2();

                // With no title, the app goes straight to upcoming journeys. With a title, the
                // dialog is shown, and journeys open after dismissal only for RESERVED
                // confirmations.
                if (TextUtils.isEmpty(response.getTitle())) {
                    openNextJourneys(null, startTime, response.getPrescheduledRecurringSeries(), response.getPrescheduledRecurringSeriesRides(), "book_ride");
                } else {
                    PreScheduleConfirmationDialog confirmationDialog = new PreScheduleConfirmationDialog(this, response);
                    confirmationDialog.setOnDismissListener(dialog -> {
                        if (ReservationType.RESERVED.equals(response.getConfirmationType()))
                            openNextJourneys(null, startTime, response.getPrescheduledRecurringSeries(), response.getPrescheduledRecurringSeriesRides(), "book_ride");
                    });
                    confirmationDialog.show();
                    logPrescheduledRideImpression(response);
                }
            }
        };

        // Restores the map and buttons so the rider can retry. Prescheduled-specific errors get a
        // plain alert; others get the generic dialog.
        ErrorListener errorListener = (APIError error) -> {
            isDeeplinkPending = false;
            LOGGER.error("Prescheduled booking request failed", error);
            LOGGER.debug("BOOK_FLOW, Enable top view clicks 21");
            enableViewsAfterPickupDropoffSet();
            mapController.restoreState();
            getPickupDropoffAddressController().setLoading(false);
            acceptingProposal = false;
            ProposalFragment fragment = MapActivity.this.proposalFragment;

            if (fragment != null) {
                fragment.setButtonsEnabled(true);
            }
            setSuggestionsEnabled(false);
            hideProgressLayout2();
            if (error instanceof PrescheduledRideError ||
                    error instanceof PrescheduledRideOverbookingError ||
                    error instanceof PrescheduledRideTimeslotError) {
                DialogUtils.showAlert(this, error.getMessage(),
                        (dialog, which) -> hideMapOverlay());
            } else {
                showErrorDialog(error, (dialog, which) -> hideOverlayUnlessRideActive());
            }
        };
        BookPrescheduledRecurringRideRequest request = new BookPrescheduledRecurringRideRequest(
                userCredentials,
                selectedCityId,
                prescheduledTimeslot,
                recurringRideRequest,
                recurringEndTimestamp,
                clientDetails,
                responseListener,
                errorListener);

        request.send();
    }

    /**
     * A dropoff suggestion chosen in the suggestions layout is applied like a chosen suggestion.
     */
    @Override
    public void onDropoffSuggestionSelected(@NonNull AddressModel address) {
        onAddressChosen(new SuggestedAddressEvent(address, Integer.MIN_VALUE, false, true, true, null, false));
    }

    @Override
    public void onAddressChosen(SuggestedAddressEvent event) {

        // Ignores null or unselected events.
        if (event != null && event.isSelected()) {

            HistoryAddress historyAddress = event.getAddress();
            LatLng latLng = new LatLng(historyAddress.getLatitude(), historyAddress.getLongitude());

            // Look up the service polygon off the main thread, then handle the address on the main thread
            Observable.<Optional<ServicePolygon>>create(emitter -> {
                emitter.onNext(Optional.ofNullable(findPolygonForLocation(latLng)));
            })
            .subscribeOn(io.reactivex.schedulers.Schedulers.computation())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(servicePolygonOptional -> {
                ServicePolygon servicePolygon = servicePolygonOptional.isPresent() ? servicePolygonOptional.get() : null;
                handleSuggestedAddress(servicePolygon, event);
            });
        }
    }

    /**
     * Applies a chosen suggestion, favourite or typed address to the current trip point, moves the
     * camera, updates labels and logs analytics.
     */
    private void handleSuggestedAddress(ServicePolygon servicePoly, SuggestedAddressEvent event) {
        AddressModel model = event.getAddress();
        int index = model.getIndex();
        boolean isFav = event.isSelectedFav();
        boolean isSuggestion = event.isSelectedSuggestion();
        // An address counts as typed only when it is neither a favourite nor a suggestion; these
        // three cases are exclusive.
        boolean isTyped = !isFav && !isSuggestion;
        LatLng latLng = new LatLng(model.getLatitude(), model.getLongitude());

        LOGGER.debug("suggestedAddressEvent: " + event);

        switch (addressType) {
            case PICKUP:
                this.awaitingResult = event.isManuallySelected();
                break;
            case DROPOFF:
                this.dropoffSelected = event.isManuallySelected();
                break;
            default:
                break;
        }

        // A suggestion inside a labeled polygon shows the polygon's label in place of its street
        // address.
        if (event.isSelectedSuggestion() && isLabeledPolygon(servicePoly)) {
            showAddress(servicePoly.getLabel());
        } else {
            showAddress(TextUtils.isEmpty(model.getDisplayAddress()) ? model.getFullAddress() : model.getDisplayAddress());
        }

        LOGGER.debug("Address Suggestions: Center on location: " + latLng);
        if (getPickupDropoffButtonsController().getSelectedButton() == ProposalButtonsController.ButtonType.DROPOFF) {
            activeRequest = servicePoly;
        }

        if (isFav) {
            LOGGER.debug("BOOK_FLOW, activity result, setPickupDropoffButtonsClickable = false");
            // A favourite locks the pickup/dropoff buttons. Other picks lock the address field and
            // re-resolve the polygon once the camera settles.
            getPickupDropoffButtonsController().setButtonsClickable(false);
        } else {
            getPickupDropoffAddressController().disableViewClicks2();
            if (getGoogleMapController() != null) {
                getGoogleMapController().addCameraListener(new CameraListener() {
                    @Override
                    public void onCameraIdle() {
                        // The listener removes itself on first idle, so it runs only once per
                        // selection.
                        MapActivity.this.getGoogleMapController().removeCameraListener(this);
                        MapActivity activity = MapActivity.this;
                        activity.findPolygonForLocation(activity.getGoogleMapController().getCameraTarget());
                    }

                    @Override
                    public void onCameraMoveStarted(int reason) {
                    }
                });
            }
        }

        String result;
        String originalAddress = model.getFullAddress();
        boolean locationIsSuggestion = isSuggestion;

        LOGGER.debug("1CLICK_STEP2, Search with result");

        mapController.onAddressSearched();

        String locationName = TextUtils.isEmpty(model.getName()) ? originalAddress : model.getName();

        if (TripPointType.PICKUP.equals(addressType)) {
            getPickupDropoffAddressController().setStopType(StopType.PICKUP);

            AddressSet addressSet = new AddressSet(originalAddress, locationName, locationName);
            setOriginAddress(addressSet);
            result = originAddress;
        } else if (TripPointType.DROPOFF.equals(addressType)) {
            // Public-transit timetable POIs open a timetable screen and return early. Address
            // refresh and analytics below are then skipped.
            PoiEntity poi = getGoogleMapController().getPoiAt(latLng);
            getPickupDropoffAddressController().setStopType(StopType.DROPOFF);

            AddressSet addressSet = new AddressSet(originalAddress, locationName, locationName);
            setDestination(addressSet);
            result = destinationAddress;

            boolean isPublicTransportPOI = PoiUtils.hasType(poi, "public_transit_timetable");
            if (isPublicTransportPOI) {
                openPublicTransportTimetable(poi);
                return;
            }
        } else {
            // For any other type, result stays null and is passed on as the label.
            result = null;
        }

        getPickupDropoffAddressController().getView().updateDescribeLayout();

        LOGGER.debug("GEOCODER_CHECK 1, mDestinationAddress = " + destinationAddress);

        // With a proposal already shown, a suggestion only redraws origin and destination.
        // Otherwise the proposal is cleared and the camera recentred.
        if (getPickupDropoffAddressController().isProposalShown() && event.isSelectedSuggestion()) {
            showOriginAndDestination(latLng);
            locationAnalytics.logAddressSelection(isFav, locationIsSuggestion, isTyped, index, addressType);
        } else {
            if (getPickupDropoffAddressController().isProposalShown()) {
                getPickupDropoffAddressController().setProposalShown(false);
                getGoogleMapController().resetMap();
                refreshMapOverlay();
                // Delayed 150 ms after the map reset. The panel stays invisible until the map is
                // ready.
                ActivityUtil.scheduleOnMainThread(() -> {
                    bookingController.setPanelState(0);
                    bookingController.setPanelVisibility(getGoogleMapController() == null || !getGoogleMapController().isMapReady() ? View.INVISIBLE : View.VISIBLE);
                }, 150L);
            }
            // Request code 13 marks a manual-whitelist polygon; 17 marks any other case, including
            // no polygon.
            int requestCode = servicePoly != null && servicePoly.isManualWhitelistSelection() ? 13 : 17;
            centerOnLocation(latLng, result, true, requestCode, () -> {
                locationAnalytics.logAddressSelection(isFav, locationIsSuggestion, isTyped, index, addressType);

                if (isFav) {
                    LOGGER.debug("1CLICK_STEP2, onActivityResult");
                    setPickupOrDropoff(latLng, result);
                }
                getPickupDropoffAddressController().enableViewClicks2();

                findPolygonForLocation(getGoogleMapController().getCameraTarget());
            });
        }
        if (event.getAddress() != null) {

            // Analytics runs on a plain background thread. It reads addressType and the button
            // controller from that thread.
            new Thread(() -> {

                HashMap<String, String> eventDetails = new HashMap<>();
                eventDetails.put("last_address_input", event.getUserInputAddress());
                eventDetails.put("address_selected", event.getAddress().getFullAddress());

                // Dropoff is checked before pickup. used_suggestion is "1" only when addressType
                // itself matches the direction.
                if (addressType.equals(TripPointType.DROPOFF) || getPickupDropoffButtonsController().getSelectedButton().equals(ProposalButtonsController.ButtonType.DROPOFF)) {
                    eventDetails.put("direction", "dropoff");
                    eventDetails.put("used_suggestion", addressType.equals(TripPointType.DROPOFF) ? "1" : "0");
                    EventsLogger.logCustomProperty("search_box",
                            MParticle.EventType.Transaction,
                            eventDetails);
                } else if (addressType.equals(TripPointType.PICKUP) || getPickupDropoffButtonsController().getSelectedButton().equals(ProposalButtonsController.ButtonType.PICKUP)) {
                    eventDetails.put("direction", "pickup");
                    eventDetails.put("used_suggestion", addressType.equals(TripPointType.PICKUP) ? "1" : "0");
                    EventsLogger.logCustomProperty("search_box",
                            MParticle.EventType.Transaction,
                            eventDetails);
                }

            }).start();


        }
        getPickupDropoffAddressController().setAutoUpdate(true);
        getPickupDropoffButtonsController().setSelectedButton(addressType.equals(TripPointType.DROPOFF) ? ProposalButtonsController.ButtonType.DROPOFF : ProposalButtonsController.ButtonType.PICKUP);
    }


    /**
     * Sets both destination fields to the POI. Request code 15 identifies the timetable result.
     */
    private void openPublicTransportTimetable(PoiEntity poi) {
        destinationLatLng = poi.getLatLng();
        dropoffLatLng = poi.getLatLng();
        startActivityForResult(PublicTransportTimetableActivity.createIntent(this, poi, originLatLng, destinationLatLng), 15);
    }

    /**
     * Builds a single prescheduled booking from the current schedule. Timestamps are epoch seconds
     * and stay null when the schedule or a bound is missing.
     */
    ValidatePrescheduledRecurringSeriesRideRequest createBookingRequest(
            Credentials2 credentials,
            AddressSet addressSet,
            TravelReason travelReason,
            String reason) {

        Long timeSlotBeginning = null;
        Long timeSlotEnding = null;
        Long timeFrameBoundary = null;

        if (proposalController != null && proposalController.getRideSchedule2() != null) {

            RideSchedule rideSchedule = proposalController.getRideSchedule2();

            if (rideSchedule.getStartTime() != null) {
                timeSlotBeginning = rideSchedule.getStartTime().getTime() / 1000L;
            }

            if (rideSchedule.getEndTime() != null) {
                timeSlotEnding = rideSchedule.getEndTime().getTime() / 1000L;
            }

            if (rideSchedule.getRecurringEndDate() != null) {
                timeFrameBoundary = rideSchedule.getRecurringEndDate().getTime() / 1000L;
            } else {
                // Without a recurring end date, the boundary is the current time in seconds.
                timeFrameBoundary = new Date().getTime() / 1000L;
            }
        }
        Long selectedCityId = getCityId();
        // The caller's reason string is used as the timeslot label.
        PrescheduledTimeslot prescheduledTimeslot = new PrescheduledTimeslot(timeSlotBeginning, timeSlotEnding, reason);

        PlaceLocation origin = createPlaceLocation(pickupLatLng,
                getPickupDropoffAddressController().getPickupAddress(),
                awaitingResult);
        PlaceLocation destination = createPlaceLocation(dropoffLatLng,
                TextUtils.isEmpty(addressSet.getDefaultAddress()) ? getPickupDropoffAddressController().getDropoffAddress() : addressSet.getDefaultAddress(),
                dropoffSelected);

        Integer numberPassengers = bookingController.getPassengerCount();
        // Reads the schedule again without the null check above, so a missing schedule throws
        // here.
        RecurringSeriesType recurringSeriesType = proposalController.getRideSchedule2().getRecurringSeriesType();
        List<PlusOneType> seatTypes = passengerCountRepository.getPassengerTypes(this);
        String reason1 = travelReasonRepository.getLastTravelReason();
        RecurringSeriesRideRequest recurringSeriesRideRequest = new RecurringSeriesRideRequest(origin, destination, numberPassengers, recurringSeriesType, seatTypes, reason1);
        ClientDetails clientDetails = createRequestHeaders();
        BookPrescheduledRideListener responseListener = new BookPrescheduledRideListener();
        PreScheduleErrorListener errorListener = new PreScheduleErrorListener();
        return new ValidatePrescheduledRecurringSeriesRideRequest(credentials, selectedCityId, prescheduledTimeslot, recurringSeriesRideRequest, timeFrameBoundary, clientDetails, responseListener, errorListener);
    }

    private AnimationDrawable progressAnimation;

    double rideValue;
    private LatLng lastCameraLatLng;
    private ScheduledTaskHelper taskHelper = new ScheduledTaskHelper();
    private Optional<String> pendingMessageTitle = Optional.empty();
    protected boolean isRequestPending = false;
    protected boolean isScreenInitialized = false;

    private String requestType = "Other";

    protected boolean rideRequestSent = false;

    protected boolean paymentFlowCompleted = false;

    boolean ignoreOneHeartbeatResponse = false;
    public boolean wasHeartbeatSkipped = false;
    private boolean wasRideStatusChanged = false;

    /**
     * Clears the active request and re-enables the top view on every booking error, whatever its
     * type, so the screen never stays locked after a failure.
     */
    class RideRequestErrorListener implements ErrorListener {

        @Override
        public void onErrorResponse(APIError error) {
            LOGGER.debug("BOOK_FLOW, Enable top view clicks 19");
            MapActivity.this.enableViewsAfterPickupDropoffSet();
            MapActivity activity = MapActivity.this;
            activity.activeRequest = null;
            // Dispatch on the concrete error type
            try {
                throw error;
            } catch (AuthError authError) {
                AuthErrorHandler.handleAuthError(activity, authError);
            } catch (TException tException) {
                // A TException with an empty message produces no dialog and no return to pickup
                // selection. Only the state reset above still takes effect.
                if (!TextUtils.isEmpty(tException.getMessage())) {
                    MapActivity.this.resetToDefaults();
                    MapActivity.this.showErrorDialog(tException, (DialogInterface.OnClickListener) null);
                }
            } catch (APIError apiError) {
                activity.showErrorDialog(apiError, null);
            }
        }
    }

    void showTravelReasonPopup(@NonNull TripTypeListDialog.TripTypeListener listener) {
        new TravelReasonDetailsRequest(new DefaultCityRequest(getCredentials(), getCityId(), createRequestHeaders()),
                response -> new TripTypeListDialog(this, response.getDialogTitle(),
                        response.getTravelReasonDetailsList(), listener).show(),
                error -> {
                    LOGGER.error("showTravelReasonPopup: error while getting travel reasons from server", error);
                    resetDropOff();
                    enableViewsAfterPickupDropoffSet();
                }).send();
    }

    protected void handleRideStatus(RideStatusInfo rideStatus,
                                    boolean isGetRideUUIDRequest,
                                    RideSupplier rideSupplier,
                                    boolean shouldSkipOnError,
                                    Boolean hasRideInfo) {
        getPickupDropoffButtonsController().refreshButtons();
        setProposalViewVisible(false);
        handleAcceptedProposal(rideStatus, rideSupplier, shouldSkipOnError, hasRideInfo);

        if (isGetRideUUIDRequest) {
            sendImportantHeartbeat(isDuringRide2());
        }

    }

    private void replaceDialog(@Nullable PermissionDialog dialog) {

        // The old dialog is closed only when it is still showing and the activity is not
        // finishing. The reference is replaced in every case, even with null.
        if (!isFinishing() && currentDialog != null && currentDialog.isShowing()) {
            currentDialog.close();
        }

        this.currentDialog = dialog;
    }

    private void showRideError(TException e) {

        if (e.getAnnouncement() != null) {
            DialogUtils.showBillingAnnouncement(this, e.getAnnouncement(), AnnouncementDialog2.AnnouncementType.SKIP_BILLING_PROPOSAL,
                    new AnnouncementDialog2.AnnouncementCallback() {
                        @Override
                        public void onConfirm() {
                            resetDropOff();
                        }

                        @Override
                        public void onDismiss() {
                            resetDropOff();
                        }
                    }, progressLayout);
        } else {
            showErrorDialog(e, (dialog, which) -> resetDropOff());
        }
    }

    protected void startBraintreeBooking(ActionCallback<PaymentNonce> callback) {
        // proposalId must name a proposal known to proposalController. A missing one fails with an
        // exception on the following line.
        RideProposal rideProposal = proposalController.getProposalById(proposalId);
        rideValue = rideCostInDollars(rideProposal.getProposal().getRideInfo());
        setLoadingVisible(true);

        paymentFlowCompleted = false;
        proposalController.pauseProposalTimer();
        // The proposal timer is paused while the payment nonce is created so the proposal cannot
        // expire mid-payment. The first callback resumes the timer.
        addDisposable(requestDefaultPaymentNonce(new PaymentRequestInfo(rideProposal.getProposal().getRideInfo().getRideCost().intValue(),
                rideProposal.getCurrency(), false, false), PaymentAction.BOOK_RIDE, String.valueOf(rideProposal.getProposal().getProposalId()))
                .doFinally(() -> {
                    proposalController.resumeProposalTimer();
                })
                .subscribe(
                optional -> {
                    LOGGER.debug("Braintree: onNonceCreated()");
                    if (optional.isPresent()) {
                        // The nonce is checked against the proposal state before the callback
                        // runs. An empty result calls back with null, with no such check.
                        checkNonceProposal((optional.get()).getNonce(), nonce -> callback.call(optional.get()));
                    } else {
                        callback.call(null);
                    }
                },
                error -> {
                    LOGGER.error("Braintree: onNonceCreateError()");
                    Integer resultCode = null;
                    if (error instanceof NonceCreationException) {
                        resultCode = ((NonceCreationException) error).getResultCode();
                    }

                    handleNonceFailure(error, resultCode);
                }
        ));
    }

    private void checkNonceProposal(@NonNull String nonce, @NonNull final ActionCallback<String> nonceCallback) {
        // Marked complete on success and on failure alike, so paymentFlowCompleted is true after
        // any outcome of the nonce request.
        paymentFlowCompleted = true;

        // A locked proposal always proceeds. An unlocked one needs to be both unexpired and
        // active. Otherwise booking is aborted, and the book button is re-enabled so the rider can
        // retry.
        if (proposalController.isProposalTimerPaused()
                || (!proposalController.isProposalTimerPaused()
                && (!proposalController.isProposalExpired() && proposalController.hasActiveProposal()))) {
            nonceCallback.call(nonce);
        } else {
            LOGGER.debug("Braintree: onNonceCreated(), proposal expired");
            setLoadingVisible(false);
            bookingInProgress = false;
            showProposalExpiredDialog();
            getPickupDropoffButtonsController().setConfirmButtonEnabled(true);
        }

    }

    private void handleNonceFailure(@Nullable Throwable e, @Nullable Integer resultCode) {
        paymentFlowCompleted = true;

        setLoadingVisible(false);

        bookingInProgress = false;
        // A non-null result code means the nonce flow was cancelled rather than failed. If the
        // proposal was lost or the pickup changed meanwhile, the rider sees it as expired.
        // Otherwise the same proposal is shown again.
        if (resultCode != null) {
            LOGGER.error("Braintree: nonce was cancelled");
            if (!proposalController.hasActiveProposal()) {
                showProposalExpiredDialog();
            } else if (isPickupChanged) {
                showProposalExpiredDialog();
            } else {
                getPickupDropoffButtonsController().showProposal(proposalController.getSelectedProposal());
            }
        } else {
            LOGGER.error("Unable to generate nonce");
            showGpayNonceError();
        }
        getPickupDropoffButtonsController().setConfirmButtonEnabled(true);
    }

    protected void logBookingEvent(String event, Map<String, String> eventInfo) {

        LinkedHashMap<String, String> eventMap = new LinkedHashMap<>();

        // The event is logged only when both pickup and dropoff are known. Every field below
        // depends on them.
        if (pickupLatLng == null || dropoffLatLng == null) {
            return;
        }

        eventMap.put("origin_lat", String.valueOf(pickupLatLng.latitude));
        eventMap.put("origin_long", String.valueOf(pickupLatLng.longitude));
        eventMap.put("destination_lat", String.valueOf(dropoffLatLng.latitude));
        eventMap.put("destination_long", String.valueOf(dropoffLatLng.longitude));
        eventMap.put("n_passengers", String.valueOf(bookingController.getPassengerCount()));
        eventMap.put("city_id", String.valueOf(getCityId()));

        eventMap.put("is_generated_by_deeplink", String.valueOf(proposalDeeplink != null));
        if (proposalDeeplink != null) {
            eventMap.put("referrer", proposalDeeplink.getReferrer());
            eventMap.put("quote_price_in_cents", String.valueOf(proposalDeeplink.getQuotePriceInCents()));
            eventMap.put("quote_eta_in_minutes", String.valueOf(proposalDeeplink.getQuoteEtaInMinutes()));
        }

        if(rideSupplier != null) {
            eventMap.put("ride_supplier", rideSupplier.toString());
        }

        ServicePolygon originArea = findPolygonForLocation(pickupLatLng);
        ServicePolygon destArea = findPolygonForLocation(dropoffLatLng);

        // The categories are checked in priority order. Airport origin wins over airport
        // destination, which wins over in-city, where the dropoff lies inside the origin service
        // area polygon.
        if (originArea != null && originArea.isManualWhitelistSelection()) {
            requestType = "From airport";

        } else if (destArea != null && destArea.isManualWhitelistSelection()) {
            requestType = "To airport";

        } else if(originArea != null && PolyUtil.containsLocation(dropoffLatLng, originArea.getGoogleTypLatLngList(), false)) {
            requestType = "In city";

        } else {
            requestType = "Other";
        }

        if (requestType != null) {
            eventMap.put("request_type", requestType);
        } else {
            eventMap.put("request_type", "N/A");
        }

        eventMap.put("origin_favorite_label", originFavoriteLabel);
        eventMap.put("destination_favorite_label", destinationFavoriteLabel);

        AccountResponse myAccountResponse = ViaRiderApplication.getInstance().getAccountRepository().getAccount();
        if (myAccountResponse != null) {
            eventMap.put("credit_remaining", String.valueOf(myAccountResponse.getRiderAccount().getAccountBalance().getBalanceRideCredit()));
        }

        // Only BookRide events carry the time to book, the proposal id and the proposal type.
        // Booking modes other than IMMEDIATE and PENDING add no type.
        if ("BookRide".equals(event)) {
            String timeToBook = DurationTracker.getInstance().getCappedDuration("BookRide");
            if (timeToBook != null) {
                eventMap.put("time to book a ride", timeToBook);
            }

            eventMap.put("proposal_id", String.valueOf(proposalId));
            if (currentRide != null) {
                if (currentRide == BookingMode.IMMEDIATE) {
                    eventMap.put("proposal_type", "immediate");
                } else if (currentRide == BookingMode.PENDING) {
                    eventMap.put("proposal_type", "pending");
                }
            }


            LOGGER.debug("BOOK_EVENT, id = " + proposalId + "; " +
                    "type = " + currentRide + "; " +
                    "time = " + DurationTracker.getInstance().getElapsedSeconds("BookRide"));
        }

        LOGGER.debug("CHECK_MPARTICLE, property = " + event + "; eventInfo = " + eventMap);
        // Caller-supplied entries are merged last, so they override any computed key with the same
        // name. The debug line above logs the map before this merge.
        if (eventInfo != null && !eventInfo.isEmpty()) {
            eventMap.putAll(eventInfo);
        }


        EventsLogger.logCustomProperty(event, MParticle.EventType.Transaction, eventMap);
    }


    protected void showManualSelection(@NonNull final LocationType type, @Nullable final List<LabeledLocation> elementList) {

        // getGoogleMapController() is dereferenced here before the null check on the next line, so it
        // must not be null when this method is called.
        final LatLng currentMapCenter = getGoogleMapController().getCameraTarget();
        final ServicePolygon serviceArea = findPolygonForLocation(getGoogleMapController() != null &&
                getGoogleMapController().getPickupMarker() != null
                ? getGoogleMapController().getPickupMarker().getPosition() : currentMapCenter);

        LOGGER.debug("1CLICK_STEP2, Try to set " + type.name() + ", openManualSelectionDialog");


        boolean needsEnableClicks = true;
        if (!isFinishing() && elementList != null && !elementList.isEmpty() && serviceArea != null) {

            // With several candidates the rider picks one in a dialog, and the dialog's listeners
            // take over re-enabling clicks. With exactly one, it is applied directly.
            if (elementList.size() > 1) {
                needsEnableClicks = false;
                manualSelectionDialog = ManualSelectionDialog.create(this, elementList, type, serviceArea, new ManualSelectionDialog.ManualSelectionListener() {
                    @Override
                    public void onLocationSelected(@Nullable LabeledLocation location, @NonNull LocationType type) {
                        if (location != null && location.getLatlng() != null) {
                            switch (type) {
                                case PICKUP:
                                    setPickupFromManualSelection(location, serviceArea);
                                    break;
                                case DROPOFF:
                                    applyDropoffSelection(location, serviceArea);
                                    break;

                                default:
                                    break;
                            }
                        }
                    }

                    @Override
                    public void onClose() {
                        enableViewsAfterPickupDropoffSet();

                        switch (type) {
                            case PICKUP:
                                resetToDefaults();
                                break;
                            case DROPOFF:
                                resetDropOff();
                                break;
                            default:
                                break;
                        }

                    }
                });
                manualSelectionDialog.setCanceledOnTouchOutside(true);
                if (!isFinishing()) {
                    manualSelectionDialog.show();
                }

            } else if (elementList.size() == 1) {

                final LabeledLocation location = elementList.get(0);
                if (location != null && location.getLatlng() != null) {
                    if(type.equals(LocationType.PICKUP)){
                        setPickupFromManualSelection(location, serviceArea);
                    }else
                    {
                        applyDropoffSelection(location,serviceArea);
                    }
                }

                // Clicks stay disabled even when the single entry has no coordinates, because
                // needsEnableClicks is cleared regardless.
                needsEnableClicks = false;

            } else
                LOGGER.debug("BOOK_FLOW, Enable top view clicks 22");

        } else
            LOGGER.debug("BOOK_FLOW, Enable top view clicks 16");

        // Reached for a null or empty list, a missing service area or a finishing activity. Clicks
        // and loading are restored so the screen does not stay blocked.
        if (needsEnableClicks) {
            enableViewsAfterPickupDropoffSet();
            setLoadingVisible(false);
        }
    }


    private void applyDropoffSelection(LabeledLocation location, @NonNull ServicePolygon placeServiceArea) {
        // Both dropoff fields get separate LatLng instances holding the same point. The address
        // text combines the service area label with the location label.
        dropoffLatLng = new LatLng(location.getLatlng().getLat(), location.getLatlng().getLng());
        destinationLatLng = new LatLng(location.getLatlng().getLat(), location.getLatlng().getLng());
        destinationForProposal = placeServiceArea.getLabel();
        destinationAddress = placeServiceArea.getLabel() + ", " + location.getLabel();
        LOGGER.debug("GEOCODER_CHECK, mDestinationAddress = " + destinationAddress);
        getPickupDropoffAddressController().setDestinationText(destinationAddress);
        dropoffSelected = true;
        getPickupDropoffAddressController().setStopType(StopType.DROPOFF);
        setDropOff2(true, new AddressSet(), "setDropoffFromManualSelection");
    }

    /**
     * Returns the whole screen to the pickup step. keepProposal decides whether fetched proposals
     * survive, and animateMap whether the camera moves.
     */
    private void animateMapTo(LatLng latLng, boolean animate, int zoom) {
        centerOnLocation(latLng, null, animate, zoom, null);
    }

    private void animateToMyLocation(boolean animate, int zoom) {
        LatLng current = getCurrentLocation().getGoogleStyleLatLng();
        if (current != null) {
            animateMapTo(current, animate, zoom);
        }
    }

    /** Moves the camera to latLng at the given zoom; the callback runs once the camera is there. */
    private void centerOnLocation(LatLng latLng, @Nullable String title, boolean animate, int zoom,
                                  @Nullable AnimationFinishedCallback callback) {
        LOGGER.debug("centerOnLocation: " + title + " at zoom " + zoom);
        if (googleMap == null) {
            // No map yet: the camera never gets there (and Play services' camera factory is unset).
            return;
        }
        com.google.android.gms.maps.CameraUpdate update = com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(latLng, zoom);
        if (googleMap != null && animate) {
            googleMap.animateCamera(update, new GoogleMap.CancelableCallback() {
                @Override
                public void onFinish() {
                    if (callback != null) callback.onFinished();
                }

                @Override
                public void onCancel() {
                    if (callback != null) callback.onFinished();
                }
            });
            return;
        }
        if (googleMap != null) {
            googleMap.moveCamera(update);
        }
        if (callback != null) {
            callback.onFinished();
        }
    }

    /** A new pickup flow starts with fresh, enabled location analytics. */
    private void initPickupFlow() {
        locationAnalytics = new LocationAnalytics();
        locationAnalytics.setEnabled(true);
    }

    public void resetPickup(boolean keepProposal, boolean animateMap) {
        SessionTimer.reset();

        awaitingResult = false;
        dropoffSelected = false;
        if (getGoogleMapController() != null) {
            getGoogleMapController().clearRoutes();
        }
        refreshMap();

        bookingStateController.reset();

        getPickupDropoffAddressController().setDropoffState(PickupDropoffPresenter.DropoffState.DROPOFF_NOT_SET);
        bookingController.setPickupPinVisibility(View.VISIBLE);

        getPickupDropoffButtonsController().setPickupMode(true);
        getPickupDropoffButtonsController().setState(ProposalButtonsController.ButtonsState.PICKUP);
        rideController.updateProfilePaymentView(hasPendingRideRequest(), true, false);
        LOGGER.debug("BOOK_FLOW, PICKUP_SET");

        LOGGER.debug("PADDING, reset map padding in pickup");
        setMapBottomPadding(0);
        getPickupDropoffButtonsController().refreshButtons();

        initPickupFlow();

        locationAnalytics.setStartTime(System.currentTimeMillis());
        locationAnalytics.setSource("map pin");


        destinationFavoriteLabel = "N/A";

        LOGGER.debug("BOOK_FLOW, cancel timer 2");
        proposalController.cancelTimer();

        suggestionSource = SuggestionSource.NONE;

        setProposalViewVisible(false);

        if (this.getGoogleMapController() != null) {

            getGoogleMapController().clearMarkers();
            setCurrentMode(TripPointType.PICKUP);
            getGoogleMapController().updateMarkers();
            getGoogleMapController().setStopType(StopType.PICKUP);
            getGoogleMapController().refresh();
        }

        getPickupDropoffAddressController().clearAddressFields();
        getPickupDropoffButtonsController().setState(ProposalButtonsController.ButtonsState.PICKUP);
        getPickupDropoffButtonsController().setButtonsEnabled(true);
        getPickupDropoffAddressController().setStopType(StopType.PICKUP);
        getPickupDropoffAddressController().setPickupAddressTitle2(dc.micro_transit.R.string.set_pickup_location_title);
        getPickupDropoffAddressController().setDescribeDropoffVisibility2(View.GONE);
        getPickupDropoffAddressController().setDestinationText("");

        dropoffSuggestionsVisible = false;
        LOGGER.debug("1CLICK_STEP2, Hide dropoff suggestions list: Reset pickup");
        mapController.hideSuggestions();

        bookingController.setRouteVisibility(View.GONE);
        bookingController.setEtaVisibility(View.GONE);

        bookingController.setPickupPinVisibility(View.VISIBLE);

        bookingController.setCurrentLocationVisibility(View.VISIBLE);

        getPickupDropoffAddressController().setPickupState(PickupDropoffPresenter.PickupState.PICKUP_NOT_SET);

        originFavoriteLabel = "N/A";
        setMapBottomPadding(0);

        // A known origin is animated to first and then cleared. Without one, the map falls back to
        // the rider's own location at zoom 17.
        if (originLatLng != null) {
            if (animateMap) {
                animateMapTo(originLatLng, true, 17);
            }
            setOriginLatLng((LatLng) null, "resetPickup");
        } else {
            pickupLatLng = null;
            if (animateMap) {
                animateToMyLocation(true, 17);
            }
        }

        if (!keepProposal) {
            proposalController.clearProposals();
            if (getPickupDropoffButtonsController() != null) {
                getPickupDropoffButtonsController().setText(getString(RouteModel.VIA_PROPOSAL.getTitle()));
            }
        }


        LOGGER.debug("BOOK_FLOW, Enable top view clicks 24");
        enableViewsAfterPickupDropoffSet();
        proposalDeeplink = null;

        LOGGER.debug("resetPickup - calling restartHeartBeat()");
        // Restarting the heartbeat applies the current heartbeatIntervalMs from a clean schedule.
        restartHeartBeat();

        refreshMapLayout();
    }

    @Nullable
    protected PlaceLocation createPlaceLocation(@NonNull final LatLng position, final String title, final boolean isHome) {
        // The null check covers callers that ignore @NonNull. The result's second field is always
        // null.
        if (position == null) {
            return null;
        }
        return new PlaceLocation(new LatLng2(position.latitude, position.longitude), null, title, isHome);
    }

    private void changeHeartBeatDelay(int newHeartbeatDelay, String changeReason) {
        LOGGER.debug("changeHeartBeatDelay() newHeartbeatDelay=" + newHeartbeatDelay + " changeReason=" + changeReason);
        // The heartbeat restarts only when the delay actually changes. Repeated calls with the
        // same value are therefore cheap and do not reset the schedule.
        if (heartbeatIntervalMs != newHeartbeatDelay) {
            heartbeatIntervalMs = newHeartbeatDelay;
            restartHeartBeat();
        }
    }

    /**
     * Handles the boarding pass carried on a heartbeat. The dialog is created lazily the first
     * time a pass appears and is dropped once a response arrives without one, so a pass that
     * reappears later gets a fresh dialog.
     */
    private void handleBoardingPass(HeartBeatResponse response, RideStatusInfo rideStatusInfo) {

        if (response.getBoardingPass() != null) {

            boolean justOpened = false;
            if (boardingPassDialog == null) {
                boardingPassDialog = new BoardingPassDialog(this);
                justOpened = true;
            }

            // Without ride info the dialog keeps its previous pass contents. The popup decision
            // below still runs.
            if (rideStatusInfo.getRideInfo() != null) {
                boardingPassDialog.setBoardingPassData(response.getBoardingPass(), rideStatusInfo.getRideInfo().getVanInfo());
            }

            // popUpDisplay() returns a Boolean that may be null, so it is checked before unboxing.
            // The popup is shown once per dialog instance: on creation, or while wasDisplayed() is
            // still false.
            if ( response.getBoardingPass().popUpDisplay() != null && response.getBoardingPass().popUpDisplay() &&
                    (justOpened || !boardingPassDialog.wasDisplayed())) {
                boardingPassDialog.setDisplayed(true);
                boardingPassDialog.showBoardingPass(true);

            }

        } else {
            boardingPassDialog = null;
        }

    }

    private void onRideStatusAccepted(RideStatusInfo response, RideSupplier rideSupplier, boolean skipOnError, boolean hasRideInfo) {

        LOGGER.debug("HB_RIDE_STATUS, onRideStatusAccepted, mWasRideStatusChanged = " + wasRideStatusChanged);
        long lastHeartBeatSentTime = HeartBeatManager.getInstance().getLastHeartBeatSentTime();
        LOGGER.debug("PassengerCountChangeUpdate, onRideStatusAccepted: hbTime = " + lastHeartBeatSentTime + ", updateTime = " + lastHeartbeatTime);
        // The passenger count counts as current only when a heartbeat was sent after
        // lastHeartbeatTime. A heartbeat sent at exactly that time does not count, because the
        // comparison is strict.
        getAcceptedProposalController().setCanUpdatePassengersIcon(lastHeartBeatSentTime > lastHeartbeatTime);

        // Ride views are reset in two cases: the status changed and this response is not being
        // ignored, or the status is unchanged but the previous accepted response was skipped. The
        // second case ensures a skipped heartbeat is eventually applied. && binds tighter than ||,
        // so each side is one full condition.
        if (wasRideStatusChanged && !ignoreOneHeartbeatResponse ||
                !wasRideStatusChanged && wasHeartbeatSkipped) {

            LOGGER.debug("HB_RIDE_STATUS, onRideStatusAccepted: mIgnoreOneHeartbeatResponse = " + ignoreOneHeartbeatResponse +
                    ", mWasHeartbeatSkiped = " + wasHeartbeatSkipped);
            wasHeartbeatSkipped = false;
            isPaddingDropoff = true;
            proposalId = null;

            setProposalViewVisible(false);
            setLoadingVisible(false);

            updateScreenForAcceptedState();
        }

        // With battery efficiency off, an accepted ride always polls every 10,000 ms. This is
        // faster than the 30,000 ms default set on heartbeatIntervalMs.
        if (!RideFlags.getInstance().isBatteryEfficientModeOn()) {
            if (heartbeatIntervalMs != 10000) {
                changeHeartBeatDelay(10000, "Ride Accepted");
            }
        } else {

            try {
                // Milliseconds until the van reaches the pickup
                long eta = response.getRideInfo().getPickup().getInternalEta() * 1000L - System.currentTimeMillis();

                // The two bands overlap. An ETA above the close threshold selects the far
                // interval, and an ETA at or below the far threshold selects the close interval.
                // Each branch also requires that the interval is not already set, so when the far
                // interval is already active, an ETA above the close threshold matches neither
                // branch and nothing changes. changeHeartBeatDelay restarts the heartbeat only on
                // a real change.
                if (eta > RideFlags.RideTimeout.WFR_VAN_CLOSE.getTimeoutMs() && heartbeatIntervalMs != RideFlags.RideTimeout.WFR_VAN_FAR.getTimeoutMs()) {
                    changeHeartBeatDelay(RideFlags.RideTimeout.WFR_VAN_FAR.getTimeoutMs(),
                            "Ride Accepted - Battery Efficient - van far");

                } else if (eta <= RideFlags.RideTimeout.WFR_VAN_FAR.getTimeoutMs() && heartbeatIntervalMs != RideFlags.RideTimeout.WFR_VAN_CLOSE.getTimeoutMs()) {
                    changeHeartBeatDelay(RideFlags.RideTimeout.WFR_VAN_CLOSE.getTimeoutMs(),
                            "Ride Accepted - Battery Efficient - van close");
                }
            } catch (NullPointerException ne) {
                changeHeartBeatDelay(10000, "Ride Accepted - battery efficient mode - NullPointerException: " + ne.getMessage());
            }
        }

        enableRidingHeartbeat(true);

        // While ignoreOneHeartbeatResponse is set, the status is not applied. Instead the skip is
        // recorded, which makes the next accepted response take the reset branch above.
        if (!ignoreOneHeartbeatResponse) {
            LOGGER.debug("HB_RIDE_STATUS, !SKIP onRideStatusAccepted");
            handleAcceptedProposal(response, rideSupplier, skipOnError, Boolean.valueOf(hasRideInfo));
        } else {
            LOGGER.debug("HB_RIDE_STATUS, SKIP onRideStatusAccepted");
            wasHeartbeatSkipped = true;
        }
    }

    private RelativeLayout contentLayout;
    private boolean pendingStateUpdate = false;
    private boolean mapInitialized;

    @Override
    public void showAddress(String address) {
        currentAddress = address;
        if(getPickupDropoffAddressController()!=null) {
            // The address goes into only one field, chosen by addressType; a dropoff address is
            // dropped if the controller has no dropoff field yet.
            switch (addressType) {
                case PICKUP:
                    getPickupDropoffAddressController().setPickupAddress(address);
                    break;
                case DROPOFF:
                    if (getPickupDropoffAddressController().isExpanded()) {
                        getPickupDropoffAddressController().setDropoffAddress(address);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    public void onCameraZoomChanged(@NonNull MapCameraZoom zoom) {
        LOGGER.debug("NEW MAP CAMERA ZOOM VALUE: " + zoom.name());
    }

    private void sendRideFeedback(long rideId, String feedback) {

        withAuthCredentials(new ActionCallback<Credentials2>() {
            @Override
            public void call(final Credentials2 credentials) {
                new RideFeedbackDetailsRequest(credentials, rideId, feedback, createRequestHeaders(),
                        getCityId(), new RideFeedbackDetailsListener(), new SuggestionErrorListener())
                        .send();
            }
        });
    }

    private class SuggestionErrorListener implements ErrorListener {

        @Override
        public void onErrorResponse(final APIError error) {
            // The same rethrow-and-catch pattern as the cancel listener: AuthError must stay ahead
            // of APIError.
            try {
                throw error;
            } catch (AuthError authError) {
                AuthErrorHandler.handleAuthError(MapActivity.this, authError);
            } catch (APIError apiError) {
                showErrorDialog(apiError, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (alertDialog2 != null && alertDialog2.isShowing()) {
                            // After a failed send the dialog's click state is reset so the user
                            // can pick a suggestion again.
                            alertDialog2.resetClickState();
                        }
                    }
                });
            }
        }
    }

    public void openSupportCenter(View v, String orderId, boolean checkConnectivity) {
        ActionCallback<Boolean> supportCenterClickListener = connected -> {
            if (connected) {
                startSlideActivity(SupportCenterActivity.createIntent(MapActivity.this, orderId));
            }
        };
        if (checkConnectivity) {
            runIfConnected(supportCenterClickListener, v);
        } else {
            // When connectivity is not checked, the callback is called as if connected, so the
            // support center always opens.
            supportCenterClickListener.call(true);
        }
    }

    /**
     * Offline, the view is made unclickable while the connection dialog shows. It is re-enabled
     * and the callback gets false only when that dialog is clicked. Online, the callback gets true
     * at once.
     */
    private void runIfConnected(@NonNull ActionCallback<Boolean> callback, View disablableView) {
        if (!ConnectivityUtils.isConnected(this)) {
            if (disablableView != null) {
                disablableView.setClickable(false);
            }
            DialogUtils.showConnectionDialog(this,
                    (dialog, which) -> {
                        if (disablableView != null) {
                            disablableView.setClickable(true);
                        }
                        callback.call(false);
                    });
        } else {
            callback.call(true);
        }
    }

    /**
     * This callback will deliver a result of rating dialog.
     *
     * @param rideId        Ride ID which dialog is trying to rate.
     * @param suggestion    Suggestions to offer to the user, may be null.
     */
    private void onRideFeedbackResult(long rideId, OptionsPrompt suggestion, boolean suggestionResultHaving) {
        //If the dialog is showing - dismiss it.
        if (isAlertDialogShowing()) {
            // A rating dialog whose feedback input is open stays on screen, so text being typed is
            // not lost.
            if (!alertDialog.getFeedbackInputShown()) {
                alertDialog.dismissSafely();
            }
        }

        //Also hide a keyboard if it shows.
        KeyboardUtils.hideKeyboard(this);

        resetPickupForNewRide();

        // If a suggestions dialog is already showing or the activity is finishing, no new dialog
        // is built and only the ride status is refreshed.
        if ((alertDialog2 != null && alertDialog2.isShowing()) || isFinishing()){
            fetchRideStatus(new RequestFailureInvestigation(MapActivity.class, "onRideFeedbackResult::mSuggestionDialog.isShowing"));
        }else if (suggestion != null && suggestion.getOptions() != null && etaMinutes != null && etaMinutes !=0 ){
            alertDialog2 = new SuggestionsDialog(this, suggestion, new SuggestionsDialog.SuggestionListener() {
                @Override
                public void onSuggestionSelected(String text) {
                    if (!ConnectivityUtils.isConnected(MapActivity.this)) {
                        DialogUtils.showConnectionDialog(MapActivity.this, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (alertDialog2 != null && alertDialog2.isShowing()) {
                                    alertDialog2.resetClickState();
                                }
                            }
                        });
                    } else {
                        LOGGER.debug("'"+text+"' is clicked");
                        sendRideFeedback(rideId, text);
                    }
                }

                @Override
                public void onCloseClicked() {
                    if (alertDialog2 != null && alertDialog2.isShowing()) {
                        alertDialog2.dismissIfActive();
                    }
                    LOGGER.info("Ride feedback message = " + feedbackResponseText);
                    fetchRideStatus(new RequestFailureInvestigation(getClass(), "onRideFeedbackResult::onDialogDismissed"));
                }
            });
            // The dialog cannot be cancelled by back or by touching outside; it closes only
            // through onCloseClicked or a sent suggestion.
            alertDialog2.setCancelable(false);
            // Display a dialog only if the activity is not finishing.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing()) {
                        alertDialog2.show();
                    }
                }
            }, 200);

        } else if(!suggestionResultHaving) {
            // No suggestions to show: invoke the request for states of the ride.
            LOGGER.info("Ride feedback message = " + feedbackResponseText);
            fetchRideStatus(new RequestFailureInvestigation(MapActivity.class, "onRideFeedbackResult::!showingRate"));
        }
        // Runs on every path, including the branch that shows the dialog later.
        etaMinutes = 0;
    }

    private void onRideStatusBoarded(RideStatusInfo rideStatusInfo, DropoffInfo dropoffInfo) {
        LOGGER.debug("HB_RIDE_STATUS, onRideStatusBoarded, mWasRideStatusChanged = " + rideStatusChanged);
        if (dropoffEtaText != null) {
            Double dropoffInSeconds = rideStatusInfo.getRideInfo().getDropoff().getEtaTime();

            // A null or non-positive dropoff ETA hides the dropoff info, and that flag then
            // decides below whether hideAllLayouts also hides the dropoff layout.
            if (dropoffInSeconds != null && dropoffInSeconds > 0) {
                String dropoffTimeText = DateTimeUtils.formatTimeFromSeconds(dropoffInSeconds.longValue());
                dropoffEtaText.setText(dropoffTimeText);
                dropoffInfoShown = true;
                LOGGER.debug("onRideStatusBoarded, time = " + dropoffTimeText);
            } else {
                dropoffInfoShown = false;
            }

            stopMapUpdates();
        }
        cancelPendingTask();

        enableMyLocation(false);

        // The one-time switch into the in-ride state runs only when the status has just changed,
        // so repeated boarded heartbeats do not reset the UI or log the screen-opened event again.
        if (rideStatusChanged) {
            AnalyticsTracker.trackLocationEvent("ForterSDK: rider boarded, report location", featureToggleRepository.isFortedSdkEnabled());
            rideState = RideState.ACCEPTED_RIDE;
            proposalId = null;
            isPaddingDropoff = true;
            getPickupDropoffButtonsController().setRideStage(RideStage.BOOKED);
            getPickupDropoffButtonsController().setButtonState(ProposalButtonsController.ButtonState.NO_BUTTON);

            updateScreenForAcceptedState();

            if(!appsFlyerEventsRepository.isAccepted()) {
                appsFlyerEventsRepository.setAccepted(true);
            }

            mapController.refresh();
            refreshMap();

            stopWalkingPathUpdates();
            hideAllLayouts(!dropoffInfoShown);
            isBookingActive = false;
            stopPassengerFlowState();
            if(getGoogleMapController() != null) {
                getGoogleMapController().clearRoute();
            }
            initMapFragment();

            // The double-brace HashMap is an anonymous subclass, so it holds a reference to this
            // activity.
            EventsLogger.logCustomProperty("In Ride Screen Opened", MParticle.EventType.Other, new HashMap<String, String>() {{
                    put("live_support_icon_state", tripSupportButton.getIconStateForMParticle());
                    // tip_available is "Yes" only when ride info exists and says tipping is shown;
                    // in every other case it is "No".
                    put("tip_available", rideStatusInfo != null && rideStatusInfo.getRideInfo() != null && rideStatusInfo.getRideInfo().isShowTipping() ? "Yes" : "No");
                    put("feed_type", dropoffInfo != null && dropoffInfo.isShowTaboolaNewsfeed() ? "taboola" : "N/A");
            }});
            showBatteryEfficientModePopup();
        }

        // The interval goes to 10000 ms unless the boarded flag is set, in which case the BOARDED
        // timeout is used. Each change is applied only if it differs from the current interval, so
        // the heartbeat is not rescheduled on every status.
        if (!RideFlags.getInstance().isBoarded()) {
            if (heartbeatIntervalMs != 10000)
                changeHeartBeatDelay(10000, "Ride Boarded");
        } else {
            if (heartbeatIntervalMs != RideFlags.RideTimeout.BOARDED.getTimeoutMs()) {
                changeHeartBeatDelay(RideFlags.RideTimeout.BOARDED.getTimeoutMs(), "Ride Boarded - battery efficient");
            }
        }

        if (getGoogleMapController() != null) {
            PlaceSuggestion rawDropoff = rideStatusInfo.getRideInfo().getDropoff().getLocation();
            //once the user is boarded, use the dropoff coordinates from the ride info if they are provided
            LatLng userDropoff = (rawDropoff != null && rawDropoff.getLatlng() != null) ? new LatLng(rawDropoff.getLatlng().getLat(), rawDropoff.getLatlng().getLng()) : dropoffLatLng;
            LOGGER.debug("BOARDED: dropoffPosition = " + userDropoff);
            if (userDropoff != null) {
                getGoogleMapController().setDropoffPosition(userDropoff);
                stopMapUpdates();
                changeMapPaddingsInRide(null);
            }
            // isNearPickup is given dropoffLatLng, not userDropoff, and the null check on it comes
            // only afterwards inside the branch.
            if (getGoogleMapController().getRouteMap().isNearPickup(dropoffLatLng) && routeViewModel.getRouteProvider().isEnabled()) {
                if(dropoffLatLng != null && destinationLatLng != null) {
                    routeViewModel.getRouteProvider().requestRoute(this, new RouteRequest(dropoffLatLng, destinationLatLng));
                } else {
                    LOGGER.error("Could not fetch dropoff walking directions, dropoff="+dropoffLatLng+", destination="+destinationLatLng);
                }
            }
        }
        // Runs on every boarded status, whether or not the status changed.
        stopPassengerFlowState();
    }

    private void onRideStatusNoShow(RideStatusInfo rideStatusInfo) {
        LOGGER.debug("HB_RIDE_STATUS, onRideStatusNoShow, mWasRideStatusChanged = " + rideStatusChanged);
        // Reset to the no-ride state only on the first no-show status. The heartbeat task is
        // cancelled below every time.
        if (rideStatusChanged) {
            rideState = RideState.NONE;
            proposalId = null;
            isPaddingDropoff = false;
            addressType = TripPointType.PICKUP;
            getPickupDropoffButtonsController().setButtonState(ProposalButtonsController.ButtonState.PICKUP);
            refreshMapIfReady();

            clearRideState();

            appsFlyerEventsRepository.drop();

            hideMapInfoWindow();

            hideDropoffBubble();
            clearRideRepositories();

            updateMapPadding(0);

            //Show alert dialog with cancel reason.
            if (!TextUtils.isEmpty(rideStatusInfo.getNoShowMessage())) {
                // While a no-show alert is still open a second one is not stacked. With an alert,
                // resetToViaState waits for its click; without a message it runs at once.
                if(noShowDialog == null || !noShowDialog.isShowing()) {
                    noShowDialog = DialogUtils.showAlert(MapActivity.this, rideStatusInfo.getNoShowMessage(), (d, w) -> resetToViaState());
                }
            } else {
                resetToViaState();
            }
        }

        //Stop further heart beat processing.
        cancelPendingTask();
    }

    /**
     * Each listener is null-checked on its own, so a missing presenter or controller skips only
     * itself.
     */
    private void forwardRideStatusToListeners(HeartBeatResponse heartBeatResponse, boolean isBoarded) {
        if (inRideController != null) {
            inRideController.onLoaded(heartBeatResponse, isBoarded);
        }

        if(getGoogleMapController() != null) {
            getGoogleMapController().updateRideMarkers(heartBeatResponse, true);
        }

        if(getMapCameraController() != null) {
            getMapCameraController().onLoaded(heartBeatResponse, isBoarded);
        }
    }

    /**
     * Returns null when there is no response or no feedback ride. Driver and van ids are null when
     * ride details or ride info are missing.
     */
    protected RideFeedbackParcel createRideFeedbackParcel(HeartBeatResponse result) {
        RideFeedbackParcel ride = null;
        if (result != null && result.getFeedbackRide() != null) {
            RideStatusInfo rideStatusInfo = result.getCurrentRideDetails();
            // Adding a message from the CC to the 'RideFeedbackParcel' class
            ride = new RideFeedbackParcel(
                    result.getFeedbackRide(),
                    rideStatusInfo != null && rideStatusInfo.getRideInfo() != null ? rideStatusInfo.getRideInfo().getDriverId() : null,
                    rideStatusInfo != null && rideStatusInfo.getRideInfo() != null ? rideStatusInfo.getRideInfo().getVanId() : null,
                    rideStatusInfo != null ? rideStatusInfo.getEndRideFeedbackMessage() : null,
                    result.getRideSupplier());
        }
        return ride;
    }

    private void updateWalkingPathToPickup(LatLng pickup, LatLng currentLocation, RequestFailureInvestigation investigation) {
        LOGGER.debug("updateWalkingPathToPickup called");
        // Path updates happen only while booking is active; the boarded handler turns this off.
        if (!isBookingActive) {
            LOGGER.debug("updateWalkingPathToPickup No need to update path");
            return;
        }
        // When no location is passed in, the map's own location is tried. A failure there is
        // logged and the request is skipped, and it is skipped offline too.
        if (currentLocation == null) {
            try {
                LOGGER.debug("updateWalkingPathToPickup currentLoc == null");
                initMapFragment();
                Location myLocation = googleMap.getMyLocation();
                if (myLocation != null) {
                    currentLocation = new LatLng(myLocation.getLatitude(), myLocation.getLongitude());
                }
            } catch (Exception e) {
                LOGGER.debug("updateWalkingPathToPickup Unable to get my location from map");
            }
        }
        LOGGER.debug("updateWalkingPathToPickup WALKIN_PATH: current loc" + (currentLocation == null ? "not known"
                : currentLocation.latitude + "," + currentLocation.longitude));
        if (ConnectivityUtils.isConnected(this) && currentLocation != null) {
            // The pickup goes through the camera controller when one exists; otherwise the raw
            // pickup is used.
            LatLng pickupPosition = getMapCameraController() != null ? getMapCameraController().snapToRouteEnd(pickup) : pickup;
            LOGGER.debug("updateWalkingPathToPickup making walking path request");
            routeViewModel.getRouteProvider().requestWalkingRoute(this, new RouteRequest(currentLocation, pickupPosition));
        }
    }

    /**
     * Opens the driver search for the current proposal and ride supplier, as a fresh booking does.
     */
    private void startSearchingForDriver() {
        openSearchForDriverActivity(proposalId, rideSupplier, false, false, true, true);
    }

    protected void openSearchForDriverActivity(
            Long proposalId,
            final RideSupplier rideSupplier,
            boolean isViaVanWaitingForDriver,
            boolean isArtificialWait, boolean canCancel, boolean startHeartbeat) {

        LOGGER.debug("HB_ISSUE, openSearchForDriverActivity, startSendingHeartbeat = " + startHeartbeat);
        // isCheckingDirections guards against opening the screen twice. It is set here and not
        // cleared in this method. When the screen is not opened, proposal clicks are enabled again
        // so the user can retry.
        if (addressFlowActive && !isCheckingDirections) {
            isCheckingDirections = true;
            final Intent intent = new Intent(this, SearchingForDriverActivity.class);
            intent.putExtra("proposalId", proposalId);
            intent.putExtra("rideSupplier", rideSupplier);
            intent.putExtra("isViaVanWaitingForDriver", isViaVanWaitingForDriver);
            intent.putExtra("isArtificialWait", isArtificialWait);
            intent.putExtra("rideCost", pendingAddressText);
            intent.putExtra("etaDescription", dropoffPlaceName);
            intent.putExtra("pickupLocation", lastRequestId);
            intent.putExtra("bookingPickupHeader", bookingPickupHeader);
            intent.putExtra("bookingEtaHeader", bookingEtaHeader);
            intent.putExtra("bookingCostHeader", bookingCostHeader);
            intent.putExtra("canCancelRide", canCancel);
            intent.putExtra("start_sending_heartbeat", startHeartbeat);

            // The splash flag is handed on once and removed, so a later launch from this activity
            // does not pass it again.
            if (getIntent().getBooleanExtra("startFromSplash", false)) {
                intent.putExtra("startFromSplash", true);
                getIntent().removeExtra("startFromSplash");
            }
            hideProgressLayout2();

            RelativeLayout rootBackgroundLayout = (RelativeLayout) findViewById(R.id.rlMapLayout);
            // A snapshot of the map layout is copied and shared through ViaRiderActivity, for the
            // next activity to use as its background.
            Bitmap fullBitmap = PhotoIntentUtils.captureViewBitmap(rootBackgroundLayout);
            Bitmap resultBitmap = Bitmap.createBitmap(fullBitmap.copy(fullBitmap.getConfig(), true));

            ViaRiderActivity.setSharedBitmap(resultBitmap);
            LOGGER.debug("Starting intent SearchingForDriverActivity");
            // Request code 9 identifies this launch when its result comes back.
            startActivityForResult(intent, 9);
            overridePendingTransition(R.anim.start_activity_alpha_enter, R.anim.start_activity_alpha_exit);
        } else {
            LOGGER.debug("BOOK_FLOW, enable confirm proposal button, openSearchForDriverActivity");
            enableProposalClicks(true);
        }
    }

    /** Whitelist query for a dropoff inside a manual-selection polygon; null outside such a polygon. */
    @Nullable
    private ManualSelectionParams createManualSelectionParams(LatLng location, @Nullable LatLng currentLocation) {
        ServicePolygon polygon = findPolygonForLocation(location);
        return isLabeledPolygon(polygon)
                ? new ManualSelectionParams(polygon.getId(), LocationType.DROPOFF, location, currentLocation) : null;
    }

    private void requestManualSelectionWhitelists(ManualSelectionParams params, ResponseListener<ManualSelectionWhitelistsResponse> onSuccessListener, ErrorListener errorListener) {
        withAuthCredentials(new ActionCallback<Credentials2>() {
            @Override
            public void call(final Credentials2 credentials) {
                showProgressLayout2();
                new ManualSelectionRequest(credentials, params.getPolygonId(), getCityId(), createRequestHeaders(),
                        params.getLocationType(), onSuccessListener, errorListener).send();
            }
        });
    }

    private void requestDropoffUpdate(ServicePolygon vehicleAreaFromDropoff, ResponseListener<ManualSelectionWhitelistsResponse> onSuccessListener, ErrorListener errorListener) {
        withAuthCredentials(new ActionCallback<Credentials2>() {
            @Override
            public void call(final Credentials2 credentials) {
                showProgressLayout2();
                new ManualSelectionRequest(
                        credentials,
                        vehicleAreaFromDropoff.getId(),
                        getCityId(),
                        createRequestHeaders(),
                        LocationType.DROPOFF,
                        onSuccessListener,
                        errorListener).send();
            }
        });
    }

    private ServicePolygon findContainingZone(LatLng location, List<ServicePolygon> servicePolygons) {
        // Null or empty input gives null, meaning no zone.
        if(location==null || servicePolygons==null || servicePolygons.isEmpty()) {
            return null;
        }

        //First use the  zones that are preferred
        for (ServicePolygon servicePolygon : servicePolygons) {
            if (isLabeledPolygon(servicePolygon) && PolyUtil.containsLocation(location, servicePolygon.getGoogleTypLatLngList(), false)) {
                return servicePolygon;
            }
        }

        //if that did not find anything use the other zones
        for (ServicePolygon servicePolygon : servicePolygons) {
            if (PolyUtil.containsLocation(location, servicePolygon.getGoogleTypLatLngList(), false)) {
                return servicePolygon;
            }
        }

        return null;
    }

    void submitTip(@Nullable Integer percentage,
                           @Nullable Integer rawAmount,
                           @Nullable String nonceValue,
                           @NonNull String creationMethod) {
        LOGGER.debug("POST RIDE TIPPING_DEBUG, selectedValue =  " + percentage);
        withAuthCredentials(credentials -> {
            // nonceValue is parsed as a decimal amount and turned into an int of hundredths,
            // truncated: "2.50" gives 250, "1.999" gives 199. A value that cannot be parsed throws
            // NumberFormatException.
            if (!TextUtils.isEmpty(nonceValue)) {
                addDisposable(requestDefaultPaymentNonce(
                        new PaymentRequestInfo((int) (Float.parseFloat(nonceValue) * 100), creationMethod, false, true),
                        PaymentAction.TIP,
                        null
                ).doFinally(() -> {
                    hideProgressLayout2();
                    if (isAlertDialogShowing()) {
                        alertDialog.setFeedbackInputShown(false);
                        alertDialog.dismissSafely();
                    }
                }).subscribe(nonce -> sendTipRequest(credentials, percentage, rawAmount, nonce.orElse(null)),
                        error -> {
                            LOGGER.error("Unable to generate nonce");
                            // No alert for a null error, or for a NonceCreationException whose
                            // error was already reported to the rider.
                            if (error == null || (error instanceof NonceCreationException && ((NonceCreationException)error).getHandledError()!=null)) return;
                            DialogUtils.showAlert(this, getString(R.string.gpay_regular_error));
                        }));
            } else {
                if (isAlertDialogShowing()) {
                    alertDialog.setFeedbackInputShown(false);
                    alertDialog.dismissSafely();
                }
                sendTipRequest(credentials, percentage, rawAmount, null);
            }
        });
    }

    private void sendTipRequest(@NonNull Credentials2 credentials,
                                @Nullable Integer percentage,
                                @Nullable Integer rawAmount,
                                @Nullable PaymentNonce nonce) {
        new TipRequest(
                credentials,
                getCityId(),
                createRequestHeaders(),
                rawAmount != null ? null : percentage,
                rawAmount,
                nonce,
                success -> {
                    LOGGER.debug("POST RIDE TIPPING_DEBUG, response = " + success);
                    if (isAlertDialogShowing()) {
                        alertDialog.dismissSafely();
                    }
                },
                error -> {
                    // On failure the dialog stays open and its submit button is enabled again so
                    // the user can retry.
                    if (isAlertDialogShowing()) {
                        alertDialog.enableSubmitButton();
                    }
                    LOGGER.error("POST RIDE TIPPING_DEBUG, error = " + error);
                    if (error != null) showErrorDialog(error, null);
                }
        ).send();
    }

    public class AddressFinderCallback implements AddressResultCallback {

        @Override
        public void onAddressResolved(AddressSet addressSet) {
            if (isBookingBlocked()) {
                return;
            }

            // The polygon under the centre marker is preferred, since it matches where the user is
            // pointing; the current polygon is the fallback when the map controller or its marker
            // is not ready.
            ServicePolygon polygon;
            if (getGoogleMapController() != null && getGoogleMapController().getCenterMarker() != null) {
                polygon = findPolygonForLocation(getGoogleMapController().getCenterMarker().getPosition());
            } else {
                polygon = getCurrentPolygon();
            }
            if (isManualSelectionWhitelistZone(polygon)) {
                LOGGER.debug("onSetDropOffBlocking isPolygonManualSelectionWhitelistZone true");
                ServicePolygon finalPolygon = polygon;
                // The whitelist zone needs a server check before the drop-off is accepted, so the
                // drop-off is only applied inside the response callback; the polygon is copied to
                // a final local because the lambda cannot capture the reassigned variable.
                withAuthCredentials(credentials -> new ManualSelectionRequest(credentials, finalPolygon.getId(), getCityId(), createRequestHeaders(), LocationType.DROPOFF,
                        serviceActiveResponse -> {
                            // An active service records this polygon as the pending request and
                            // marks drop-off as the last selected type before handling the
                            // selection, so later steps can tell which point was chosen.
                            if (serviceActiveResponse.isServiceActive()) {
                                try {
                                    activeRequest = finalPolygon;
                                    lastSelectedType = LocationType.DROPOFF;
                                    handleManualSelectionWhitelists(finalPolygon, serviceActiveResponse);
                                } catch (NullPointerException nullPointerException) {
                                    LOGGER.debug("BOOK_FLOW, Enable top view clicks 8");
                                    MapActivity.this
                                            .enableViewsAfterPickupDropoffSet();
                                    LOGGER.error("onSetDropOffBlocking ManualSelectionWhitelistsResponse nullPointerException\n" + nullPointerException.getStackTrace());
                                }
                            } else {
                                LOGGER.debug("BOOK_FLOW, Enable top view clicks 9");
                                // An inactive service clears the pending request before
                                // re-enabling the views and showing the server's header and body,
                                // so nothing still points at a polygon that cannot be used.
                                activeRequest = null;
                                MapActivity.this
                                        .enableViewsAfterPickupDropoffSet();
                                MapActivity.this.showServiceInactiveDialog(serviceActiveResponse.getServiceInactiveErrorHeader(), serviceActiveResponse
                                        .getServiceInactiveErrorBody());
                            }
                        },
                        new BookFlowErrorListener()).send());
            } else {
                LOGGER.debug("onSetDropOffBlocking isPolygonManualSelectionWhitelistZone false");

                // The drop-off point is only re-read from the map when an address is already set
                // or no drop-off exists yet; otherwise the stored point is kept.
                if (getPickupDropoffAddressController().isAddressSet() || dropoffLatLng == null) {
                    LOGGER.debug("1CLICK_STEP2, dropoff = " + dropoffLatLng + "; isSet = " + getPickupDropoffAddressController().isAddressSet());
                    if (getGoogleMapController() != null && getGoogleMapController().getCenterMarker() != null) {
                        dropoffLatLng = getGoogleMapController().getCenterMarker().getPosition();
                        destinationLatLng = getGoogleMapController().getCenterMarker().getPosition();
                    } else {
                        dropoffLatLng = googleMap.getCameraPosition().target;
                        destinationLatLng = googleMap.getCameraPosition().target;
                    }
                }

                // Any last selected type other than pick-up is cleared, so a stale drop-off
                // selection does not carry over into this flow.
                if (lastSelectedType != null && !lastSelectedType.equals(LocationType.PICKUP)) {
                    lastSelectedType = null;
                }

                // Each address field falls back in a chain: an empty default uses the current
                // address, and empty short or proposal forms use the resolved default. For
                // example, a set with only a default of "Main St" gives "Main St" for all three.
                destinationAddress = TextUtils.isEmpty(addressSet.getDefaultAddress()) ? currentAddress : addressSet.getDefaultAddress();
                LOGGER.debug("GEOCODER_CHECK 2, mDestinationAddress = " + destinationAddress);

                destinationAddress2 = TextUtils.isEmpty(addressSet.getShortAddress()) ? destinationAddress : addressSet.getShortAddress();

                destinationForProposal = TextUtils.isEmpty(addressSet.getProposalAddress()) ? destinationAddress : addressSet.getProposalAddress();

                AddressSet newAddressSet = new AddressSet(destinationAddress, destinationAddress2, destinationForProposal);
                setDropOff2(false, newAddressSet, "MapActivity AddressFinderCallback");
            }
        }
    }

    /**
     * The booking controller must already exist; the new mode is stored here and passed to it.
     */
    public void setCurrentMode(TripPointType a) {
        addressType = a;
        bookingController.setCurrentMode(addressType);
    }


    @Override
    public int getLayoutRes() {
        return R.layout.activity_map;
    }


    @Override
    public int getMapContainerId() {
        return R.id.map;
    }

    @Override
    public int getToolbarRes() {
        return 0;
    }

    protected class ReviewErrorListener implements ErrorListener {

        @Override
        public void onErrorResponse(APIError e) {
            hideProgressLayout2();
            // As in the book flow listener, the rethrow sorts the error by type; progress is
            // hidden before any dialog appears.
            try {
                throw e;
            } catch (AuthError e1) {
                AuthErrorHandler.handleAuthError(MapActivity.this, e1);

            } catch (NoSuchRide e1) {
                DialogUtils.showAlert(MapActivity.this, e1.getMessage(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        onRideFeedbackFailed();
                    }
                });
            } catch (RideStatusError e1) {
                DialogUtils.showAlert(MapActivity.this, e1.getMessage(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        onRideFeedbackFailed();
                    }
                });
            } catch (TException e1) {
                showErrorDialog(e1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        onRideFeedbackFailed();
                    }
                });

            } catch (APIError e1) {
                // For a generic API error the feedback is not treated as failed; the rate dialog's
                // submit button is re-enabled so the user can try again.
                showErrorDialog(e1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        if (isAlertDialogShowing()) {
                            alertDialog.enableSubmitButton();
                        }
                    }
                });
            }
        }
    }

    /**
     * When the flag is true the stored destination fields are kept as they are and only pushed to
     * the search controller again.
     */
    protected void applyDestinationAddress(boolean b, AddressSet addressSet) {

        if (!b) {

            LOGGER.debug("CHECK_ORIGIN_ADDRESS, destination = " + addressSet.getDefaultAddress()
                    + ", destinationShort = " + addressSet.getShortAddress()
                    + ", destinationForProposal = " + addressSet.getProposalAddress()
                    + ", current = " + currentAddress);
            // The same fallback chain as the address finder: the default falls back to the current
            // address, and the short and proposal forms fall back to the default.
            destinationAddress = TextUtils.isEmpty(addressSet.getDefaultAddress())
                    ? currentAddress
                    : addressSet.getDefaultAddress();

            destinationAddress2 = TextUtils.isEmpty(addressSet.getShortAddress())
                    ? destinationAddress
                    : addressSet.getShortAddress();
            destinationForProposal = TextUtils.isEmpty(addressSet.getProposalAddress())
                    ? destinationAddress
                    : addressSet.getProposalAddress();
        }

        getPickupDropoffAddressController().setAddress(destinationAddress);
    }


    private void updateProposalTitle(BookingDetailsEvent bookingDetailsEvent, String ridePaymentPriceFormat) {
        boolean isConfirmedBooking = bookingDetailsEvent.isConfirmed();
        final RideSupplier rideSupplier = bookingDetailsEvent.getRideType();


        // Order matters here: a confirmed shared or flex booking wins over every other title, and
        // a scheduled ride wins over public transport. The ride supplier must be non-null, since
        // equals is called on it.
        if (isConfirmedBooking && (rideSupplier.equals(RideSupplier.VIA) || rideSupplier.equals(RideSupplier.FLEX))) {
            rideController.setInRideHeaderText(getString(RouteModel.VIA_SHARED_PROPOSAL.getStringResId()));
        } else {
            if (rideSupplier.equals(RideSupplier.SHARED_TAXI)) {
                rideController.setInRideHeaderText(getString(RouteModel.SHARED_TAXI_PROPOSAL.getStringResId()));
            } else if (proposalController.getRideSchedule2() != null) {
                rideController.setInRideHeaderText(getString(RouteModel.PREBOOKED_PROPOSAL.getStringResId()));
            } else if (RideSupplier.PUBLIC_TRANSPORT.equals(rideSupplier)) {
                // Public transport shows the given formatted price as its title instead of a fixed
                // string.
                rideController.setInRideHeaderText(ridePaymentPriceFormat);
            } else {
                rideController.setInRideHeaderText(getString(RouteModel.VIA_PROPOSAL.getStringResId()));
            }
        }
    }

    @Override
    public void onServiceBoundsLoaded(ServiceAreaData serviceAreaData) {
        if (getGoogleMapController() != null) {
            getGoogleMapController().setServiceAreaData(serviceAreaData);
        }

        // The GPS-lost event is posted even when there is no map controller to take the data.
        ViaRiderApplication.getInstance().getServiceComponent().post(new GpsLostEvent());
    }

    private void showAnnouncement(Announcement announcementToShow) {
        Dialog dialog = announcementDialog;
        // Only one announcement is shown at a time, and none once the activity is finishing.
        if (dialog != null && dialog.isShowing() || isFinishing()) {
            return;
        }
        announcementDialog = new AnnouncementDialog(this, announcementToShow,
                () -> {
                    if (announcementDialog != null && announcementDialog.isShowing()) {
                        announcementDialog.closeAnnouncement();
                    }
                });
        // The dialog cannot be cancelled, so only its close callback dismisses it.
        announcementDialog.setCancelable(false);
        // show dialog at this point only if the activity is not finishing
        if (!isFinishing()) {
            announcementDialog.show();
        }
    }


    @SuppressLint("MissingPermission")
    private void callDriverWithNumber(@Nullable String phoneNumber, RideType rideType) {
        confirmCallDriver(phoneNumber, rideType == RideType.SHARED_TAXI ? RideSupplier.SHARED_TAXI : RideSupplier.VIA);
    }

    private void onCallDriverClicked(String phoneNumber, RideSupplier rideSupplier) {
        if (!TextUtils.isEmpty(phoneNumber)) {
            HashMap<String, String> properties = new HashMap<>();
            String askForCall;
            if (rideSupplier == RideSupplier.SHARED_TAXI) {
                askForCall = TextUtils.isEmpty(phoneNumber) ? "no" : "yes";
                properties.put("ask_for_call", askForCall);
                properties.put("provider", "sharedtaxi");
            } else {
                askForCall = TextUtils.isEmpty(phoneNumber) ? "no" : "yes";
                properties.put("make_the_call", askForCall);
                properties.put("provider", "via");
            }

            // The ride id is added only when the repository has one.
            if (rideRepository != null && rideRepository.getRideId().isPresent()) {
                properties.put("ride_id", String.valueOf(rideRepository.getRideId().orElse(null)));
            }
            // The timestamp is formatted in the device's default time zone and locale.
            properties.put("masked_number_clicked_ts", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            properties.put("call_driver_clicked_page", "wait for ride");
            // This replaces any "ask_for_call" value put in the branch above, so the logged value
            // is always "True" or "False" by supplier.
            properties.put("ask_for_call", rideSupplier.equals(RideSupplier.SHARED_TAXI) ? "True" : "False");
            properties.put("ride_supplier", rideSupplier.name());
            EventsLogger.logCustomProperty("DriverMaskedNumber", MParticle.EventType.Navigation, properties);

            makeGenericCall(phoneNumber);
        }
    }
    protected boolean proposalInProgress = false;

    @Override
    public void onSearchTextChanged(Editable newText) {
        getPickupDropoffAddressController().onAddressTextChanged(newText);
    }

    @Override
    public void displayAddressSuggestions(ArrayList<Address> addresses) {
        getPickupDropoffAddressController().saveRecentAddresses(addresses);
    }

    @Override
    public void initSuggestions(GoogleApiClient mGoogleApiClient, City city) {
        super.initSuggestions(mGoogleApiClient, city);

        rideController.setMapReady(true);
        onUpdateMapOverlay(new VisibilityFlag(true));
    }

    public void onCameraMoveStarted(int reason) {

    }

    @Override
    public void onBoundsChanged(@NonNull LocationWithZoom initialCameraUpdate, @Nullable LatLng northeast, @Nullable LatLng southwest) {
        if (getMapCameraController() != null) {
            getMapCameraController().onVanLocationChanged(initialCameraUpdate);
        }
    }


    private void handleAddressSelection(ZoomType zoomType, boolean scrollOnly) {
        // The map fragment is set up before the map controller is used for zooming.
        initMapFragment();
        switch (zoomType) {
            case ORIGIN_PICKUP:
                getGoogleMapController().showShuttleAt(originLatLng,
                        mapProvider,
                        getBottomInset(),
                        proposalController);
                break;
            case ORIGIN_DESTINATION:
                getGoogleMapController().showProposal(scrollOnly,
                        this.mapProvider,
                        getBottomInset(),
                        proposalController,
                        getExpenseCodeController());
                break;
            default:
                break;
        }
    }

    private void startBatteryEfficientMode(BatteryEfficiencyMode batteryEfficiencyMode) {
        LOGGER.debug("startBatteryEfficientMode() batteryEfficientModeReason=" + batteryEfficiencyMode);
        RideFlags.getInstance().setBatteryEfficientMode(true);
    }

    @Override
    protected void startActivityForResultWithAnimation(Intent intent, int requestCode, final int enterAnimation, final int exitAnimation) {
        // Every activity started for a result is told whether the drop-off is being padded, under
        // the started-in-ride key.
        intent.putExtra("via.rider.activities.ViaRiderActivity.EXTRA_STARTED_IN_RIDE", isPaddingDropoff);
        super.startActivityForResultWithAnimation(intent, requestCode, enterAnimation, exitAnimation);
    }

    void logPaxChange(final String eventName,
                              final int origPax,
                              final int pax,
                              final Long rideId,
                              final String newProposalPrice,
                              String userSelection,
                              final String origPaxTypes,
                              final String newPaxTypes) {
        final Map<String, String> properties = new HashMap<>();
        properties.put("orig_pax", String.valueOf(origPax));
        properties.put("new_pax", String.valueOf(pax));
        properties.put("ride_id", String.valueOf(rideId));
        // The phase is "wfr" when there is a ride id and "set_pu_do" before a ride exists; a null
        // ride id is still logged as the text "null".
        properties.put("phase", rideId != null ? "wfr" : "set_pu_do");
        // Optional fields are left out when empty or null, not logged as empty strings.
        if (!TextUtils.isEmpty(origPaxTypes)) {
            properties.put("orig_pax_types", origPaxTypes);
        }
        if (!TextUtils.isEmpty(newPaxTypes)) {
            properties.put("new_pax_types", newPaxTypes);
        }
        if (!TextUtils.isEmpty(userSelection)) {
            properties.put("user_selection", userSelection);
        }
        if (newProposalPrice != null) {
            properties.put("new_proposal_price", String.valueOf(newProposalPrice));
        }
        EventsLogger.logCustomProperty(eventName, MParticle.EventType.Transaction, properties);
    }


    private void logPrescheduledRide(final RideSchedule rideSchedule, final String prebookType) {

        EventsLogger.logCustomProperty("set_prescheduled_ride", MParticle.EventType.Other,
                new HashMap<String, String>() {{
            put("prebook_type", prebookType);
            put("origin", "book_ride");
            // The selected time is sent in whole seconds since the epoch.
            put("selected_time", String.valueOf(rideSchedule.getStartTime().getTime() / 1000));
            put("repeat_method", rideSchedule.getRecurringSeriesType().getValue());
            // The window is the end minus the start in whole minutes, for example 10:00 to 10:30
            // gives 1,800,000 ms / 60000 = 30; a ride with no end time logs "0".
            put("selected_pickup_time_window", rideSchedule.getEndTime() != null ? String.valueOf((rideSchedule.getEndTime().getTime() - rideSchedule.getStartTime().getTime()) / 60000) : String.valueOf(0));
        }});
    }


    /**
     * Both points are passed as they stand, so timeslots reflect the current origin and
     * destination.
     */
    private void loadTimeslots(TimeslotLoader.LoadCallback callback) {
        locationHelper.load(this, GeoUtils.toLocationData(originLatLng), GeoUtils.toLocationData(destinationLatLng), callback);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBuyMoreRides(CancelEvent cancelRideById) {
    }

    /**
     * Performs action depending on provided {@link SupportAction}
     *
     * @param supportAction optional action to perform
     */
    private void performSupportAction(@Nullable SupportAction supportAction) {
        if (supportAction != null && supportAction.getActionId() != null) {
            switch (supportAction.getActionId()) {
                case CallDriver:
                    // A missing masked phone anywhere in the chain resolves to an empty string,
                    // which shows the "call impossible" alert instead of dialling.
                    String phoneNumber = ObjectUtils.resolveOrElse(() -> supportAction.getAction().getTripActionParameters().getMaskedPhone(), "");
                    if (!TextUtils.isEmpty(phoneNumber)) {
                        callDriver(phoneNumber);
                    } else {
                        DialogUtils.showAlert(this, getString(R.string.call_driver_impossible));
                    }

                    break;
                case OpenChat:
                    zendeskSupportActions.openChat(supportAction.getItemTitle(), supportAction.getAction().getTripActionParameters());
                    break;
                case OpenFAQ:

                    // The help centre is opened only when the action carries trip parameters;
                    // otherwise the click does nothing.
                    if (supportAction.getAction() != null && supportAction.getAction().getTripActionParameters() != null) {
                        zendeskSupportActions.openHelpCenter(
                                supportAction.getAction().getTripActionParameters().getHelpCenterUrl(),
                                supportAction.getAction().getTripActionParameters().getCategoryId());
                    }
                    break;
                case OpenHelpCenter:
                    openSupportCenter((View) null, "live_support", false);
                    break;
                case NativeWeb:
                    final String url = ObjectUtils.resolveOrNull(() -> supportAction.getAction().getTripActionParameters().getEnrichmentData().getUrl());
                    if (!TextUtils.isEmpty(url)) {
                        // The loading indicator is shown only around the launch of the support
                        // web view, and only when a URL is present.
                        setLoadingVisible(true);
                        startSlideActivity(new Intent(this, SupportCenterWebViewActivity.class) {{
                            putExtra("via.rider.activities.BaseWebViewActivity.EXTRA_URL_TO_LOAD", url);
                            putExtra("via.rider.activities.BaseWebViewActivity.EXTRA_ACTIVITY_TITLE", MapActivity.this.getString(R.string.support_title));
                        }});
                        setLoadingVisible(false);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Only the first OpenChat action sets the chat account key; a missing key is stored as an
     * empty string, not skipped.
     */
    private void updateZopimChatAccountKey(@Nullable SupportActionsData supportActionsData) {
        if (supportActionsData == null || ListUtils.isEmpty(supportActionsData.getSupportActionsList())) {
            return;
        }

        for (SupportAction action : supportActionsData.getSupportActionsList()) {
            if (SupportActionId.OpenChat.equals(action.getActionId())) {
                credentialsRepository.setZopimChatAccountKey(ObjectUtils.resolveOrElse(() ->
                        action.getAction().getTripActionParameters().getZopimChatAccountKey(), ""));
                break;
            }
        }
    }

    private void logSupportEvent(@NonNull final String eventName, @Nullable final HashMap<String, String> additionalData) {
        EventsLogger.logCustomProperty(eventName,
                MParticle.EventType.Other,
                new HashMap<String, String>() {{
                    // A ride with no id is logged as the text "NULL".
                    put("ride_id", rideRepository.getRideId().isPresent() ? String.valueOf(rideRepository.getRideId().get()) : "NULL");
                    put("state", tripSupportButton.getIconStateForMParticle());
                    put("phase", getCurrentScreenName());
                    // Extra data is added last, so its keys override the base ride, state and
                    // phase values.
                    if (additionalData != null && !additionalData.isEmpty()) {
                        putAll(additionalData);
                    }
                }});
    }

    private TextView nextIconText;

    protected boolean itineraryDataUpdated = false;

    private boolean isViewForAirport = false;

    private boolean expectingPandaHeartbeat = false;

    double storedValue;
    private String lastAddressText;
    protected RideInfo rideInfo;
    private final RideRequestTracker requestTracker = new RideRequestTracker();
    private final RideTracker rideTracker = new RideTracker();

    RideRequestTracker getRequestTracker() {
        return requestTracker;
    }

    RideTracker getRideTracker() {
        return rideTracker;
    }

    /**
     * A drop-off is not taken while a proposal is being accepted or a booking is under way.
     */
    private boolean isBookingBlocked() {
        return acceptingProposal || bookingInProgress;
    }

    @Nullable
    private ServicePolygon getCurrentPolygon() {
        return currentPolygon;
    }

    private boolean isManualSelectionWhitelistZone(@Nullable ServicePolygon polygon) {
        return polygon != null && polygon.isManualWhitelistSelection();
    }

    /**
     * A card or charge the server refused: its message, then the payment methods screen to fix it.
     */
    private void handlePaymentError(TException error) {
        showErrorDialog(error, (dialog, which) -> openAddPaymentMethod());
    }

    /**
     * Stops the proposal countdown and drops a proposal request still on its way.
     */
    private void stopFutureProposalRequest() {
        if (proposalController != null) {
            proposalController.cancelTimer();
        }
        if (proposalRequest != null) {
            proposalRequest.cancel();
            proposalRequest = null;
        }
    }

    /**
     * After the ride was cancelled to change its passengers: asks again for the trip last
     * requested, with the new passenger count.
     */
    private void requestRebook(Credentials2 credentials, boolean isRebook, int passengersCount) {
        requestProposal(credentials, isRebook, passengersCount);
    }

    /**
     * Shows the addresses the proposal was asked for in the pickup and drop-off fields.
     */
    private void updateAddresses(@Nullable String origin, @Nullable String destination) {
        if (getPickupDropoffAddressController() != null) {
            getPickupDropoffAddressController().setPickupAddress2(origin);
            getPickupDropoffAddressController().setDropoffAddressText(destination);
        }
    }

    /**
     * Logs the outcome of this screen's ride requests (request, cancel, cancellation fee).
     */
    static class RideRequestTracker {
        void onRequestRideResponse(RideProposalResponse response) {
            record("request ride", response);
        }

        void onRequestRideError(APIError error) {
            record("request ride", error);
        }

        void onCancelRideResponse(CancellationFeedbackResponse response) {
            record("cancel ride", response);
        }

        void onCancelFeeResponse(CancelFeeResponse response) {
            record("cancellation fee", response);
        }

        private void record(String request, @Nullable Object outcome) {
            LOGGER.debug("REQUEST_TRACKER, " + request + ": " + outcome);
        }
    }

    /**
     * The rider's ride as this screen knows it: the stored active ride and whether a ride request
     * is pending.
     */
    class RideTracker {
        @Nullable
        Long getActiveRide() {
            return rideRepository.getRideId().orElse(null);
        }

        void clearPendingRequest() {
            RideFlags.getInstance().setRidePending(false);
        }
    }

    protected class PreScheduleErrorListener implements ErrorListener {

        @Override
        public void onErrorResponse(APIError error) {
            LOGGER.debug("BOOK_FLOW, Enable top view clicks 5");
            enableViewsAfterPickupDropoffSet();
            mapController.resetSuggestions();

            getPickupDropoffAddressController().setLoading(false);
            if (mapFragmentHost != null) {
                mapFragmentHost.setTopViewClickable(true);
            }

            setSuggestionsEnabled(false);
            hideProgressLayout2();

            try {
                // Rethrowing the error lets the catch clauses below dispatch on its concrete
                // subtype. The clauses go from most specific to least, and APIError comes last as
                // the catch-all, so a new error type has to be added above it or it will never be
                // reached.
                throw error;

            } catch (PreScheduleProposalFailed | OriginDestinationInSameAirport | OriginDestinationInDifferentAirports | AuthError e) {

                DialogUtils.showAlert(MapActivity.this, e.getMessage(), (dialog, which) -> hideMapOverlay());

            } catch (AirportServiceInactive e) {
                DialogUtils.showAlert(MapActivity.this, e.getMessage(), (dialog, which) -> stopHeartbeatAndClear());

            } catch (OriginInvalid e) {
                DialogUtils.showAlert(MapActivity.this, e.getMessage(), (dialog, which) -> resetToDefaults());

            } catch (CreditCardInvalid | PaymentError creditCardInvalid) {
                handlePaymentError(creditCardInvalid);

            } catch (APIError e) {

                showErrorDialog(e, (dialog, which) -> hideOverlayUnlessRideActive());
            }
        }
    }

    /**
     * This class handle the response coming from the cancel call.
     */
    protected class CancelRideResponseListener implements ResponseListener<CancellationFeedbackResponse> {

        private boolean isRebook;
        private int rebookRideId;

        CancelRideResponseListener(boolean isRebook, int rideId) {
            this.isRebook = isRebook;
            this.rebookRideId = rideId;
        }

        @Override
        public void onResponse(CancellationFeedbackResponse response) {
            stopFutureProposalRequest();
            getRequestTracker().onCancelRideResponse(response);

            hideProgressLayout2();

            // This flag is set on every cancel response, so it is true only after a cancellation
            // that led to a rebook.
            hasAppliedDeeplink = isRebook;
            if (isRebook) {
                // In the rebook path the order matters. The state is updated to the ride being
                // rebooked, local ride state is cleared, a heartbeat is sent, and only then is the
                // rebook requested with fresh credentials.
                bookingController.updateState(rebookRideId);
                clearRideState();
                sendImportantHeartbeat(false);
                onNoLocationSelected("OnCancelRideResponse + isRebook");
                withAuthCredentials(credentials -> requestRebook(credentials, isRebook, rebookRideId));
            } else {
                // Repositories and overlays are cleared only when a ride is still tracked as
                // active. Passenger types and the state reset below run in either case.
                if (getRideTracker().getActiveRide() != null) {
                    LOGGER.debug("BOOK_FLOW, clearRideRepositories() 2");

                    clearRideRepositories();

                    hideMapOverlay();

                    LOGGER.debug("onCancelRideResponse sending important hearbeat");

                    setProposalType(RideSupplier.VIA);
                }

                passengerCountRepository.cachePassengerTypes(null);
                // State 1 is also used after a failed cancellation in CancelRideErrorListener, so
                // both outcomes leave the booking controller in the same state.
                bookingController.updateState(1);

            }
        }
    }

    /**
     * Handles the cancellation fee response and asks the user to confirm the cancellation.
     */
    protected class CancelFeeResponseListener implements ResponseListener<CancelFeeResponse> {

        @Override
        public void onResponse(CancelFeeResponse response) {
            hideProgressLayout2();
            getRequestTracker().onCancelFeeResponse(response);

            enableProposalClicks(true);
            // Every level of the response may be null. The text falls back to an empty string
            // rather than null.
            String cancelTxt = response != null && response.getCancellation() != null && response.getCancellation().getFeeExplanation() != null
            ?response.getCancellation().getFeeExplanation() : "";

            // A title is shown only when the cancellation exists and its explanation is empty or
            // null. A title is not shown when the response or the cancellation is null, or when an
            // explanation is present.
            String cancelTitle = response != null && response.getCancellation() != null && TextUtils.isEmpty(response.getCancellation().getFeeExplanation())?
            getResources().getString(dc.micro_transit.R.string.cancel_ride_dialog_title) : "";

            //display confirmation dialog
            activeDialog =  DialogUtils.showAlert(MapActivity.this, cancelTitle,
                    cancelTxt, getString(via.rider.infra.R.string.yes), (dialog, which) -> {
                        resetRideFlow();
                    }, getString(via.rider.infra.R.string.no), (dialog, which) -> {
                        getPickupDropoffButtonsController().setCancelEnabled(true);
                    }, false);
        }
    }

    /**
     * This class handle the response coming from the book ride call.
     */
    protected class RequestRideResponseListener implements ResponseListener<RideProposalResponse> {
        @Override
        public void onResponse(RideProposalResponse response) {
            // The booking flag and the dialog are cleared first, so the UI is unlocked before the
            // proposal is handled.
            bookingFlowActive = false;
            LOGGER.debug("BOOK_FLOW, Enable top view clicks 3");

            replaceDialog((PermissionDialog) null);

            Map<String, String> props = locationAnalytics.toMap();
            // The uuid is added only when it is non-empty, so the analytics map never carries a
            // blank uuid.
            if (!TextUtils.isEmpty(response.getUUID())) {
                props.put("uuid", response.getUUID());
            }
            addRideLogProperties(props, dropoffLatLng);
            handleProposalsResponse(response, "");
            getExpenseCodeController().setExpenseCodeType(response.getExpenseCodeType());
            proposalController.onLoaded(response);

            hideProgressLayout2();

            if (mapFragmentHost != null) {
                mapFragmentHost.setTopViewClickable(true);
            }

            updateAddresses(dropoffLabel, destinationForProposal);
            canShowExpiredPopup = false;

            getRequestTracker().onRequestRideResponse(response);
            isPaddingDropoff = true;
            updateProposalView(false);

            // The ride state becomes REQUESTED_RIDE only after the proposal view has been updated,
            // and acceptingProposal is cleared last.
            rideState = RideState.REQUESTED_RIDE;
            acceptingProposal = false;
        }
    }

    /**
     * This class handle the error response coming from the book ride call.
     */
    protected class RequestRideErrorListener implements ErrorListener {
        @Override
        public void onErrorResponse(APIError error) {
            bookingFlowActive = false;
            replaceDialog((PermissionDialog) null);
            addRideLogProperties(locationAnalytics.toMap(), dropoffLatLng);
            getRequestTracker().onRequestRideError(error);
            // A refused request or an inactive service turns into a "try again" offer when
            // pre-scheduling is allowed. In that path none of the UI reset or pending-request
            // cleanup in the else branch runs.
            if (ObjectUtils.isInstanceOfAny(error,RideRequestRefused.class, ServiceInactiveError.class)
                    && featureToggleRepository.allowPreschedulingRides() && proposalController != null) {

                LOGGER.debug("Prescheduling: show try again btn");

                proposalController.showError(error);

            } else {

                LOGGER.debug("BOOK_FLOW, Enable top view clicks 4");
                enableViewsAfterPickupDropoffSet();
                mapController.resetSuggestions();

                getPickupDropoffAddressController().setLoading(false);
                if (mapFragmentHost != null) {
                    mapFragmentHost.setTopViewClickable(true);
                }

                setSuggestionsEnabled(false);
                hideProgressLayout2();

                // The pending request is cleared before the error dialogs are dispatched, so no
                // dialog callback sees a stale pending request.
                getRideTracker().clearPendingRequest();
                bookingInProgress = false;

                try {
                    throw error;
                } catch (OriginDestinationInSameAirport | OriginDestinationInDifferentAirports | AuthError | NoAlternativeCreditCardError e) {
                    DialogUtils.showAlert(MapActivity.this, error.getMessage(), (dialog, which) -> hideMapOverlay());

                } catch (AirportServiceInactive e) {
                    DialogUtils.showAlert(MapActivity.this, error.getMessage(), (dialog, which) -> stopHeartbeatAndClear());

                } catch (OriginInvalid e) {
                    DialogUtils.showAlert(MapActivity.this, error.getMessage(), (dialog, which) -> resetToDefaults());

                } catch (RideRequestRefused rideError) {
                    LOGGER.debug("Got signposting (FTTG) error : " + rideError);
                    showRideRefusedDialog(rideError);
                } catch (EmailVerificationError emailVerificationError) {
                    LOGGER.debug("EmailVerificationError : " + emailVerificationError);

                    // When the error carries no announcement nothing is shown, and the UI has
                    // already been reset above.
                    if (emailVerificationError.getAnnouncement() != null) {

                        // The same params map is shared by both callbacks. Each one writes
                        // action_type before logging, so the value depends on which button was
                        // used.
                        HashMap<String, String> params = new HashMap<>();
                        params.put("origin", "set_dropoff");

                        AnnouncementDialog3 dialog = new AnnouncementDialog3(
                                MapActivity.this,
                                emailVerificationError.getAnnouncement(),
                                null,
                                (view) -> {
                                    params.put("action_type", "close_popup");
                                    EventsLogger.logCustomProperty("email_validation_resend_email", MParticle.EventType.Transaction, params);
                                    hideMapOverlay();
                                },
                                (announcementButtonAction) -> {
                                    if (AnnouncementButtonAction.RESEND_EMAIL.equals(announcementButtonAction)) {
                                        params.put("action_type", "resend_mail");
                                        EventsLogger.logCustomProperty("email_validation_resend_email", MParticle.EventType.Transaction, params);

                                        hideMapOverlay();
                                        requestResendVerificationEmail();
                                    } else if (AnnouncementButtonAction.OPEN_MAIL.equals(announcementButtonAction)) {
                                        hideMapOverlay();
                                        EmailIntentBuilder.openEmailApp(MapActivity.this);
                                    }
                                });
                        dialog.show();
                    }
                } catch (SubscriptionRequiredError subscriptionRequiredError) {
                    new AnnouncementDialog2(MapActivity.this,
                            error.getAnnouncement(), (announcementButtonAction) -> {

                        if (AnnouncementButtonAction.OPEN_SUBSCRIPTION_FORM.equals(announcementButtonAction)) {
                            startViaPassActivity(null);
                        }

                        hideOverlayUnlessRideActive();
                    }).show();

                } catch (CreditCardInvalid | PaymentError paymentError) {
                    handlePaymentError(paymentError);

                } catch (APIError e) {

                    showErrorDialog(error, (dialog, which) -> hideOverlayUnlessRideActive());
                }

            }
        }
    }

    /**
     * This class implements the listener for when the user rate the ride
     */
    protected class ReviewResponseListener implements ResponseListener<AddRideFeedbackResponse> {

        private long rideId;

        public ReviewResponseListener(long rideId) {
            this.rideId = rideId;
        }

        @Override
        public void onResponse(AddRideFeedbackResponse response) {
            // The feedback is marked as sent before anything else, so a later failure in this
            // method does not cause it to be sent again.
            rideFeedbackRepository.setFeedbackSent(rideId);
            feedbackResponseText = null;
            hideProgressLayout2();
            feedbackSubmitted = true;
            Optional<Credentials2> optCredentials = credentialsRepository.getCredentials();

            if (optCredentials.isPresent()) {
                Credentials2 credentials = optCredentials.get();
                long riderId = credentials.getId();
                TimestampedState existingUserHelpInfo = userHelpInfoRepository5.getUserHelpInfoById(riderId);

                // Reset the last shown time of the stored help info
                if (existingUserHelpInfo != null) {
                    // The value -1 resets the last-shown time of the stored help info, so it
                    // counts as never shown.
                    existingUserHelpInfo.setLastShownAt(-1);
                    userHelpInfoRepository5.updateUserHelpInfo(riderId, existingUserHelpInfo);
                }
            }

            if (!TextUtils.isEmpty(response.getFeedbackResponseText())) {
                feedbackResponseText = response.getFeedbackResponseText();
                // etaMinutes is an Integer. If it is null here, unboxing throws a
                // NullPointerException.
                if (etaMinutes > 0 && response.getRiderFeedbackDetailsOptions() != null && response.getRiderFeedbackDetailsOptions().getOptions() != null) {
                    LOGGER.info("Ride feedback message = " + feedbackResponseText);
                    onRideFeedbackResult(rideId, response.getRiderFeedbackDetailsOptions(), false);
                } else {
                    // A rate request is made only when etaMinutes is exactly 5 and no rating has
                    // been selected yet. For example, with etaMinutes 5 and isSelected false, the
                    // thank-you alert is shown.
                    boolean shouldRequestRateRide = etaMinutes == 5 && !rateRepository.isSelected();
                    onRideFeedbackResult(rideId, response.getRiderFeedbackDetailsOptions(), shouldRequestRateRide);

                    if (shouldRequestRateRide) {
                        DialogUtils.showAlert(MapActivity.this, getString(dc.micro_transit.R.string.rate_thank_you), response.getFeedbackResponseText(), getString(dc.micro_transit.R.string.ok));
                    }
                }
            } else {
                onRideFeedbackResult(rideId,response.getRiderFeedbackDetailsOptions(), (etaMinutes == 5) );
            }
        }
    }
}
