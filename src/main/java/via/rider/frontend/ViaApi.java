/*
 * Declares the rider app's backend calls as a Retrofit interface: each method maps to one POST
 * endpoint and returns an unexecuted Call, so nothing is sent until the caller runs execute() or
 * enqueue(). Every method except the single form-encoded one posts a typed request object as the
 * @Body, serialized by whatever converter the Retrofit instance is built with. The reply is
 * decoded into the named response class. Paths that start with "/" replace the base URL's path,
 * while the few without it resolve under that path. Several methods share one path and differ only
 * in the type the reply is decoded into.
 */
package via.rider.frontend;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Url;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Header;
import retrofit2.http.POST;

import via.rider.frontend.request.body.TippingInfoRequestBody;
import via.rider.frontend.request.v1.BasicApiRequest;
import via.rider.frontend.request.v1.ConfirmActionRequest;
import via.rider.frontend.request.v1.StartActionRequest;
import via.rider.frontend.request2.AppConfigRequest;
import via.rider.frontend.request2.AutoRefillRequest;
import via.rider.frontend.request2.AutoRenewRequest;
import via.rider.frontend.request2.BareRequest;
import via.rider.frontend.request2.CityRequest;
import via.rider.frontend.request2.CityRequest2;
import via.rider.frontend.request2.ChangePasswordRequest;
import via.rider.frontend.request2.ContactRequest;
import via.rider.frontend.request2.CountChangeRequest;
import via.rider.frontend.request2.CreditPurchaseRequest;
import via.rider.frontend.request2.DefaultCityRequest;
import via.rider.frontend.request2.DefaultRequest;
import via.rider.frontend.request2.EmailRequest;
import via.rider.frontend.request2.EmptyRequest;
import via.rider.frontend.request2.EstimatedCountRequest;
import via.rider.frontend.request2.EventsRequest;
import via.rider.frontend.request2.FeatureToggleRequest;
import via.rider.frontend.request2.FeedbackRequest;
import via.rider.frontend.request2.IntegrationRequest;
import via.rider.frontend.request2.KeysRequest;
import via.rider.frontend.request2.LocationRequest;
import via.rider.frontend.request2.LocationUpdateRequest;
import via.rider.frontend.request2.LoginRequest;
import via.rider.frontend.request2.MapsApiRequest;
import via.rider.frontend.request2.ManualSelectionRequest;
import via.rider.frontend.request2.ManualSelectionSupportRequest;
import via.rider.frontend.request2.NewPersonaRequest;
import via.rider.frontend.request2.PaymentClientDataRequest;
import via.rider.frontend.request2.PaymentMethodRequest;
import via.rider.frontend.request2.PaymentMethodSelectRequest;
import via.rider.frontend.request2.PaymentRequest;
import via.rider.frontend.request2.PersonaIdRequest;
import via.rider.frontend.request2.PersonaSelectRequest;
import via.rider.frontend.request2.PhoneCommunicationRequest;
import via.rider.frontend.request2.PhoneRequest;
import via.rider.frontend.request2.PoiRequest;
import via.rider.frontend.request2.PoiTypesRequest;
import via.rider.frontend.request2.PrescheduledRideCancelRequest;
import via.rider.frontend.request2.PrescheduledSeriesRequest;
import via.rider.frontend.request2.PromoCodeRequest;
import via.rider.frontend.request2.ProposalDetailsRequest;
import via.rider.frontend.request2.ProposalIdRequest;
import via.rider.frontend.request2.ProposalIdRequest2;
import via.rider.frontend.request2.ProposalRequest;
import via.rider.frontend.request2.RecurringRideEditRequest;
import via.rider.frontend.request2.RideExplanationRequest;
import via.rider.frontend.request2.RideIdRequest;
import via.rider.frontend.request2.RideIdRequest2;
import via.rider.frontend.request2.RideRequest;
import via.rider.frontend.request2.RideRequest2;
import via.rider.frontend.request2.RideStatusRequest;
import via.rider.frontend.request2.RideSupplierRequest;
import via.rider.frontend.request2.RideSupplierRequest2;
import via.rider.frontend.request2.RideSupportRequest;
import via.rider.frontend.request2.RiderInfoRequest;
import via.rider.frontend.request2.RiderRequest;
import via.rider.frontend.request2.RouteDetailsRequest;
import via.rider.frontend.request2.RouteRequest;
import via.rider.frontend.request2.SignupRequest;
import via.rider.frontend.request2.SubscriptionRequest;
import via.rider.frontend.request2.SupportedPaymentsRequest;
import via.rider.frontend.request2.TimeslotEstimateRequest;
import via.rider.frontend.request2.TipSelectionRequest;
import via.rider.frontend.request2.UpdatePersonaRequest;
import via.rider.frontend.request2.UpdateRiderProfileRequest;
import via.rider.frontend.request2.VerificationCodeRequest;
import via.rider.frontend.response.AccountInfoResponse;
import via.rider.frontend.response.AccountResponse;
import via.rider.frontend.response.AcceptProposalResponse;
import via.rider.frontend.response.ActionsResponse;
import via.rider.frontend.response.AddCreditCardResponse;
import via.rider.frontend.response.AddPersonaResponse;
import via.rider.frontend.response.AddRideFeedbackResponse;
import via.rider.frontend.response.AppConfigResponse;
import via.rider.frontend.response.AutoRefillResponse;
import via.rider.frontend.response.AutoRenewResponse;
import via.rider.frontend.response.AvailablePaymentMethodsResponse;
import via.rider.frontend.response.BillingSetupResponse;
import via.rider.frontend.response.CancelFeeResponse;
import via.rider.frontend.response.CancellationFeedbackResponse;
import via.rider.frontend.response.CancellationResponse;
import via.rider.frontend.response.CbBinsResponse;
import via.rider.frontend.response.ChangeDefaultCardResponse;
import via.rider.frontend.response.CityResponse;
import via.rider.frontend.response.ConfigurationResponse;
import via.rider.frontend.response.CreatePaymentSessionResponse;
import via.rider.frontend.response.DefaultPaymentResponse;
import via.rider.frontend.response.DeletePersonaResponse;
import via.rider.frontend.response.DriverCallResponse;
import via.rider.frontend.response.EmailVerificationResponse;
import via.rider.frontend.response.EnjoyTheRideStringsResponse;
import via.rider.frontend.response.ExecuteSupportActionResponse;
import via.rider.frontend.response.ExtendedSubscriptionResponse;
import via.rider.frontend.response.FeatureToggleConfig;
import via.rider.frontend.response.FeedbackParamsResponse;
import via.rider.frontend.response.FeedbackParamsResponse2;
import via.rider.frontend.response.FeedbackResponse;
import via.rider.frontend.response.ForgotPasswordResponse;
import via.rider.frontend.response.GeocodeResponse;
import via.rider.frontend.response.HeartBeatResponse;
import via.rider.frontend.response.IdentityChangeResponse;
import via.rider.frontend.response.LoginResponse;
import via.rider.frontend.response.LogOutResponse;
import via.rider.frontend.response.MakePurchaseResponse;
import via.rider.frontend.response.MaskedPhoneResponse;
import via.rider.frontend.response.ManualSelectionWhitelistsResponse;
import via.rider.frontend.response.MessageResponse;
import via.rider.frontend.response.MultilegProposalResponse;
import via.rider.frontend.response.PassengerCountEstimateResponse;
import via.rider.frontend.response.PassengersConfig;
import via.rider.frontend.response.PaymentEventsResponse;
import via.rider.frontend.response.PaymentUrl;
import via.rider.frontend.response.PersonalMeterInfoResponse;
import via.rider.frontend.response.PersonasResponse;
import via.rider.frontend.response.PhoneValidateResponse;
import via.rider.frontend.response.PlacePredictionsResponse;
import via.rider.frontend.response.PlacesResponse;
import via.rider.frontend.response.PoiListResponse;
import via.rider.frontend.response.PopupResponse;
import via.rider.frontend.response.PreScheduleRideResponse;
import via.rider.frontend.response.PrescheduledConfirmationResponse;
import via.rider.frontend.response.PrescheduledPricingResponse;
import via.rider.frontend.response.PricingBreakdownResponse;
import via.rider.frontend.response.PricingResponse;
import via.rider.frontend.response.PromoCodeResponse;
import via.rider.frontend.response.OnBoardingResponse;
import via.rider.frontend.response.RideHistoryDetailsResponse;
import via.rider.frontend.response.RideProposalResponse;
import via.rider.frontend.response.RideResultResponse;
import via.rider.frontend.response.RideSummaryResponse;
import via.rider.frontend.response.RouteResponse;
import via.rider.frontend.response.RoutesResponse;
import via.rider.frontend.response.ServiceAreaData;
import via.rider.frontend.response.SharingOptionsResponse;
import via.rider.frontend.response.SnapToRoadResponse;
import via.rider.frontend.response.SsoLoginUrlResponse;
import via.rider.frontend.response.SupportActionsData;
import via.rider.frontend.response.SupportedTimeslotsResponse;
import via.rider.frontend.response.TimeslotsResponse;
import via.rider.frontend.response.TimetableResponse;
import via.rider.frontend.response.TippingInfoResponse;
import via.rider.frontend.response.TippingResponse;
import via.rider.frontend.response.TravelReasonsResponse;
import via.rider.frontend.response.UpdatePassengerCountChangeResponse;
import via.rider.frontend.response.UpdateProfileResponse;
import via.rider.frontend.response.ValidateEmailForPersonaResponse;
import via.rider.frontend.response.VerificationResponse;

/**
 * A Retrofit Call can run only once, so a retry needs clone() on the Call or a fresh call to the
 * method.
 */
public interface ViaApi {
    /**
     * CityRequest2 is the body for thirteen calls in this interface, including getAccount, logOut
     * and getPricingInfo, so changing that class changes every one of those requests.
     */
    @POST("/account/rider/enjoy_ride/strings")
    Call<EnjoyTheRideStringsResponse> getEnjoyTheRideScreenStrings(@Body CityRequest2 cityRequest);

    @POST("/account/rider/check_availability")
    Call<BillingSetupResponse> checkNewAccountValid(@Body SignupRequest request);

    @POST("/account/rider/phone/validate")
    Call<PhoneValidateResponse> checkNewPhoneValid(@Body PhoneRequest request);

    /**
     * startVerification and checkVerification both decode into VerificationResponse. The start
     * call takes a PhoneCommunicationRequest, while the check takes a VerificationCodeRequest.
     */
    @POST("/account/rider/phone/verification/start")
    Call<VerificationResponse> startVerification(@Body PhoneCommunicationRequest request);

    @POST("/account/rider/phone/verification/check")
    Call<VerificationResponse> checkVerification(@Body VerificationCodeRequest phoneVerificationRequest);

    @POST("/account/rider/create")
    Call<AccountInfoResponse> createAccount(@Body RiderInfoRequest request);


    @POST("/account/rider/password/forgot")
    Call<ForgotPasswordResponse> forgotPassword(@Body ContactRequest request);

    /**
     * No auth header is declared on login or any other call here apart from heartBeat's timeout
     * header, so anything else the server needs must travel in the body or be added outside this
     * interface.
     */
    @POST("/account/rider/login")
    Call<LoginResponse> login(@Body LoginRequest request);

    /**
     * The password change reply is decoded as IdentityChangeResponse, which no other method here
     * uses.
     */
    @POST("/account/rider/password/change")
    Call<IdentityChangeResponse> changePassword(@Body ChangePasswordRequest request);

    @POST("/account/rider/profile/update")
    Call<UpdateProfileResponse> updateProfile(@Body UpdateRiderProfileRequest request);

    @POST("/account/rider/subscription/get")
    Call<ExtendedSubscriptionResponse> getExtendedSubscriptionDetails(@Body SubscriptionRequest request);

    @POST("/account/rider/email/verification/resend")
    Call<EmailVerificationResponse> resendEmailVerification(@Body CityRequest2 proposalRequest);

    /**
     * Auto refill and auto renew are separate endpoints with their own request and response types.
     */
    @POST("/account/rider/credit/autorefill")
    Call<AutoRefillResponse> setAutoRefill(@Body AutoRefillRequest request);

    @POST("/account/rider/subscription/auto_renew")
    Call<AutoRenewResponse> setAutoRenewSubscription(@Body AutoRenewRequest request);

    @POST("/account/rider/promo_code/apply")
    Call<PromoCodeResponse> usePromoCode(@Body PromoCodeRequest request);

    /**
     * This ride lookup sits under /ops, unlike most account calls, but both resolve from the host
     * root because of the leading slash.
     */
    @POST("/ops/rider/ride/details")
    Call<RideHistoryDetailsResponse> getRideHistoryDetails(@Body RideRequest request);

    /**
     * The three live-support calls take the v1 request classes, BasicApiRequest,
     * ConfirmActionRequest and StartActionRequest, rather than the request2 classes used by almost
     * every other method.
     */
    @POST("/account/rider/live_support/action_list/get")
    Call<ActionsResponse> getSupportActionsList(@Body BasicApiRequest request);

    @POST("/account/rider/live_support/action_view/get")
    Call<RideSummaryResponse> getSupportActionDetails(@Body ConfirmActionRequest request);

    @POST("/account/rider/payment_method/available_methods")
    Call<AvailablePaymentMethodsResponse> getAvailablePaymentMethods(@Body CityRequest2 cityRequest);

    /**
     * Adding and editing a card both decode into AddCreditCardResponse, while removal decodes into
     * DefaultPaymentResponse.
     */
    @POST("/account/rider/credit_card/add")
    Call<AddCreditCardResponse> addCreditCard(@Body PaymentRequest request);

    @POST("/account/rider/credit_card/edit")
    Call<AddCreditCardResponse> editCreditCard(@Body PaymentMethodSelectRequest request);

    @POST("/account/rider/credit_card/remove")
    Call<DefaultPaymentResponse> removeCreditCard(@Body PaymentMethodRequest request);

    @POST("/account/rider/credit_card/commuter_benefits")
    Call<CbBinsResponse> getCommuterBenefits(@Body CityRequest2 cityRequest);


    @POST("/account/rider/get")
    Call<AccountResponse> getAccount(@Body CityRequest2 proposalRequest);

    @POST("/account/rider/purchase/make")
    Call<MakePurchaseResponse> makePurchase(@Body CreditPurchaseRequest purchaseRequest);

    @FormUrlEncoded
    @POST
    Call<String> requestCreditGuardPayment(@Url String url, @Field("sessionId") String sessionId, @Field("int_in") String creditCardDetails);

    /**
     * Executes an action using the StartActionRequest model from the v1 package, which differs
     * from the request types used by getSupportActionDetails.
     */
    @POST("/account/rider/live_support/action/execute")
    Call<ExecuteSupportActionResponse> executeSupportAction(@Body StartActionRequest request);

    /**
     * Choosing a persona decodes into PersonasResponse, while add, update and delete below each
     * decode into their own response types.
     */
    @POST("/account/rider/persona/choose")
    Call<PersonasResponse> choosePersonaRequest(@Body PersonaIdRequest request);

    @POST("/rider/trip/ride/board")
    Call<OnBoardingResponse> boardRide(@Body RideIdRequest2 request);

    /**
     * update and estimate take their own count request types. The confirmed, dismissed and rebook
     * calls below post only a RideIdRequest, and each decodes into RideResultResponse.
     */
    @POST("/rider/trip/passengercountchange/update")
    Call<UpdatePassengerCountChangeResponse> updatePassengerCountChange(@Body CountChangeRequest request);

    @POST("/rider/trip/passengercountchange/estimate")
    Call<PassengerCountEstimateResponse> estimatePassengerCountChange(@Body EstimatedCountRequest request);

    @POST("/rider/trip/passengercountchange/confirmed")
    Call<RideResultResponse> confirmPassengerCountChange(@Body RideIdRequest request);

    @POST("/rider/trip/passengercountchange/dismissed")
    Call<RideResultResponse> dismissPassengerCountChange(@Body RideIdRequest request);

    @POST("/rider/trip/passengercountchange/rebook")
    Call<RideResultResponse> rebookPassengerCountChange(@Body RideIdRequest request);

    /**
     * Six methods, starting here, post the same MapsApiRequest to one relative path and differ
     * only in the response class. The caller must pick the method whose response type matches the
     * map request it built. Their names and response types mirror the direct GoogleApi calls.
     */
    @POST("rider/trip/map/api/get")
    Call<RoutesResponse> getDirections(@Body MapsApiRequest request);

    /**
     * The path has no leading slash, so it is appended to the base URL's path rather than
     * replacing it.
     */
    @POST("rider/trip/map/api/get")
    Call<SnapToRoadResponse> getSnapToRoad(@Body MapsApiRequest request);


    @POST("rider/trip/map/api/get")
    Call<PlacePredictionsResponse> getAutocomplete(@Body MapsApiRequest request);

    @POST("rider/trip/map/api/get")
    Call<PlacesResponse> getPlaces(@Body MapsApiRequest request);

    @POST("rider/trip/map/api/get")
    Call<GeocodeResponse> getGoogleReverseGeocode(@Body MapsApiRequest request);

    @POST("rider/trip/map/api/get")
    Call<GeocodeResponse> getGoogleGeocode(@Body MapsApiRequest request);

    /**
     * Feedback submission takes a FeedbackRequest, while getFeedbackParams and getPostRideData
     * both take RideRequest2 but decode into FeedbackParamsResponse2 and FeedbackParamsResponse
     * respectively.
     */
    @POST("/ops/rider/ride/feedback")
    Call<AddRideFeedbackResponse> addRideFeedback(@Body FeedbackRequest request);

    @POST("/ops/rider/ride/feedbackparams")
    Call<FeedbackParamsResponse2> getFeedbackParams(@Body RideRequest2 request);

    /**
     * cancelRide and the fee lookup under /cancel/fee use different supplier request types,
     * RideSupplierRequest and RideSupplierRequest2, so a body built for one does not fit the
     * other.
     */
    @POST("/ops/rider/ride/cancel")
    Call<CancellationFeedbackResponse> cancelRide(@Body RideSupplierRequest request);

    @POST("/ops/rider/ride/cancel/fee")
    Call<CancelFeeResponse> getCancellationDetails(@Body RideSupplierRequest2 request);

    /**
     * The reply is declared as Object, so the token arrives as whatever untyped structure the
     * converter produces and callers must pick it apart themselves.
     */
    @POST("/ops/rider/payment_method/client_token/get")
    Call<Object> getNoncePaymentToken(@Body BareRequest request);

    @POST("/ops/rider/payment/history")
    Call<PaymentEventsResponse> getPaymentHistory(@Body EventsRequest request);

    /**
     * Posts an EmptyRequest rather than omitting the body, so the converter still writes whatever
     * that class holds. getRecurringPreScheduledRide decodes into the same
     * PrescheduledPricingResponse.
     */
    @POST("/ops/rider/ride/prescheduled/get")
    Call<PrescheduledPricingResponse> getPrescheduledRides(@Body EmptyRequest request);

    /**
     * Timeslots come from an /ops proposal path, while the supported timeslot methods below come
     * from a /rider/trip path with a RouteRequest body.
     */
    @POST("/ops/rider/proposal/prescheduled/timeslots")
    Call<TimeslotsResponse> getPrescheduledTimeslots(@Body TimeslotEstimateRequest timeslotEstimateRequest);

    @POST("/rider/trip/timeslots_methods")
    Call<SupportedTimeslotsResponse> getPrescheduledTimeslotsMethods(@Body RouteRequest routeRequest);

    /**
     * Booking and validation take the same PrescheduledSeriesRequest, so the body that passed
     * validation can be booked unchanged. Edit decodes into the same
     * PrescheduledConfirmationResponse as booking.
     */
    @POST("/ops/rider/proposal/prescheduled/recurring/book")
    Call<PrescheduledConfirmationResponse> bookRecurringPreScheduledRide(@Body PrescheduledSeriesRequest request);

    /**
     * Cancelling a recurring series takes its own PrescheduledRideCancelRequest and decodes into
     * CancellationResponse, not the confirmation type used by book and edit.
     */
    @POST("/ops/rider/proposal/prescheduled/recurring/cancel")
    Call<CancellationResponse> cancelRecurringPreScheduledRide(@Body PrescheduledRideCancelRequest request);

    @POST("/ops/rider/proposal/prescheduled/recurring/edit")
    Call<PrescheduledConfirmationResponse> editRecurringPreScheduledRide(@Body RecurringRideEditRequest request);

    @POST("/ops/rider/ride/prescheduled/recurring/get")
    Call<PrescheduledPricingResponse> getRecurringPreScheduledRide(@Body CityRequest2 proposalRequest);

    @POST("/ops/rider/proposal/prescheduled/recurring/validate")
    Call<PreScheduleRideResponse> validateRecurringPreScheduledRide(@Body PrescheduledSeriesRequest request);

    @POST("/ops/rider/ride/post_ride_data/get")
    Call<FeedbackParamsResponse> getPostRideData(@Body RideRequest2 request);

    @POST("/ops/rider/ride/request_driver_call")
    Call<DriverCallResponse> driverCall(@Body CityRequest2 cityRequest);

    /**
     * The city lookup is one of the few calls keyed by a LocationRequest rather than a city-scoped
     * body.
     */
    @POST("/ops/rider/city/get")
    Call<CityResponse> getCity(@Body LocationRequest cr);

    @POST("/account/rider/pricing_scheme/popup")
    Call<PopupResponse> getPopup(@Body CityRequest2 cityRequest);

    @POST("/ops/rider/maskedphone")
    Call<MaskedPhoneResponse> getMaskedPhone(@Body CityRequest2 driverControlRequest);

    /**
     * Retrofit writes the long as a decimal string in a request header named timeout. This does
     * not change the HTTP client's own timeouts.
     */
    @POST("/ops/rider/heartbeat")
    Call<HeartBeatResponse> heartBeat(@Header("timeout") long timeoutMilliseconds, @Body LocationUpdateRequest req);

    @POST("/account/rider/logout")
    Call<LogOutResponse> logOut(@Body CityRequest2 cityRequest);

    /**
     * General configuration sits under /account/general, not /account/rider, and is selected by a
     * KeysRequest.
     */
    @POST("/account/general/config/get")
    Call<ConfigurationResponse> getConfiguration(@Body KeysRequest keysRequest);

    @POST("/account/rider/configuration")
    Call<AppConfigResponse> getRiderConfigurations(@Body CityRequest2 request);

    /**
     * Share options take CityRequest, not the CityRequest2 used by getRiderConfigurations just
     * above.
     */
    @POST("/account/rider/share/get")
    Call<SharingOptionsResponse> getShareConfigurations(@Body CityRequest request);

    /**
     * The service area and the manual selection whitelists are fetched separately, with different
     * request types, ManualSelectionSupportRequest and ManualSelectionRequest.
     */
    @POST("/ops/rider/city/polygon/get")
    Call<ServiceAreaData> getServiceArea(@Body ManualSelectionSupportRequest  request);

    @POST("/ops/rider/polygon/whitelist")
    Call<ManualSelectionWhitelistsResponse> getManualSelectionWhitelists(@Body ManualSelectionRequest request);

    @POST("/account/rider/pricing/info")
    Call<PricingResponse> getPricingInfo(@Body CityRequest2 request);

    @POST("/account/rider/sso_login_url/get")
    Call<SsoLoginUrlResponse> getSSOLoginUrl(@Body IntegrationRequest request);

    /**
     * getWebVerificationDetails uses this same relative path, body type and response type, so only
     * the AppConfigRequest contents differ between the two calls.
     */
    @POST("account/rider/webview/details")
    Call<PaymentUrl> getWebPaymentDetails(@Body AppConfigRequest request);

    /**
     * Feature toggles are read with a SupportedPaymentsRequest body. featureToggleState below
     * writes to an /ops/scheduler path instead and gets an untyped reply.
     */
    @POST("/ops/rider/feature_toggles/get")
    Call<FeatureToggleConfig> featureToggle(@Body SupportedPaymentsRequest request);

    @POST("/rider/trip/support/action_list")
    Call<SupportActionsData> getTripSupportActionsList(@Body RideStatusRequest proposalRequest);

    @POST("/rider/trip/travelreasons/get")
    Call<TravelReasonsResponse> getTravelReasons(@Body DefaultCityRequest defaultCityRequest);

    @POST("/rider/trip/plusonetypes/get")
    Call<PassengersConfig> getPassengersTypes(@Body DefaultRequest defaultRequest);

    /**
     * This path starts with /public_transit, outside the account, ops and rider/trip prefixes used
     * elsewhere.
     */
    @POST("/public_transit/timetable/get")
    Call<TimetableResponse> getPublicTransportTimetable(@Body PoiRequest poiRequest);

    @POST("/rider/trip/poi/get")
    Call<PoiListResponse> getPoiList(@Body PoiTypesRequest poiRequest);

    @POST("/ops/rider/ride/feedbackdetails")
    Call<FeedbackResponse> getRideFeedbackDetails(@Body RideExplanationRequest deleteRideExplanation);

    @POST("/ops/rider/route/get")
    Call<RouteResponse> getRoute(@Body RouteDetailsRequest routeDetailsRequest);

    /**
     * The change reply is declared as Object, so no response model checks its shape.
     */
    @POST("/ops/scheduler/featuretoggle/state/change")
    Call<Object> featureToggleState(@Body FeatureToggleRequest live);

    /**
     * Proposals are fetched with RideSupportRequest, accepted with ProposalDetailsRequest and
     * cancelled with ProposalRequest. Each is a different body type for the same proposal flow.
     */
    @POST("/ops/rider/proposal/get")
    Call<RideProposalResponse> getProposals(@Body RideSupportRequest proposalRequest);

    /**
     * getTipping posts a TipSelectionRequest and decodes TippingResponse, while getTippingInfo
     * posts TippingInfoRequestBody to this same path and decodes TippingInfoResponse.
     */
    @POST("/ops/rider/ride/tipping")
    Call<TippingResponse> getTipping(@Body TipSelectionRequest tipSelectionRequest);

    /**
     * Same path as getTipping; with no tip chosen, the body names only the ride or proposal.
     */
    @POST("/ops/rider/ride/tipping")
    Call<TippingInfoResponse> getTippingInfo(@Body TippingInfoRequestBody request);

    /**
     * The post-ride variant takes the same TipSelectionRequest and returns the same
     * TippingResponse as getTipping, and differs only in its path.
     */
    @POST("/ops/rider/ride/tipping/post_ride")
    Call<TippingResponse> getPostRideTipping(@Body TipSelectionRequest proposalRequest);

    @POST("/account/rider/persona/add")
    Call<AddPersonaResponse> addPersonaRequest(@Body NewPersonaRequest newPersonaRequest);

    /**
     * Updating a persona decodes into ChangeDefaultCardResponse, the only use of that type here.
     */
    @POST("/account/rider/persona/update")
    Call<ChangeDefaultCardResponse> updatePersonaRequest(@Body UpdatePersonaRequest updatePersonaRequest);

    @POST("/account/rider/persona/delete")
    Call<DeletePersonaResponse> deletePersonaRequest(@Body PersonaSelectRequest select);

    /**
     * Email validation for a persona takes a bare EmailRequest and decodes into its own
     * ValidateEmailForPersonaResponse.
     */
    @POST("/account/rider/persona/validate_email")
    Call<ValidateEmailForPersonaResponse> validateEmailForPersonaRequest(@Body EmailRequest emailRequest);

    @POST("/ops/rider/proposal/accept")
    Call<AcceptProposalResponse> acceptProposal(@Body ProposalDetailsRequest proposalRequest);

    /**
     * The rides summary reply is declared as Object, so callers get an untyped structure from the
     * converter.
     */
    @POST("/ops/rider/ride/summary")
    Call<Object> getRidesSummary(@Body CityRequest2 cityRequest);

    /**
     * Without a leading slash, trip/legs_details resolves under the base URL's path, unlike the
     * neighbouring /ops proposal calls.
     */
    @POST("trip/legs_details")
    Call<MultilegProposalResponse> getMultilegRoute(@Body ProposalIdRequest2 proposalRequest);

    @POST("/ops/rider/proposal/cancel")
    Call<MessageResponse> cancelRideProposal(@Body ProposalRequest proposalRequest);

    /**
     * The session is created from a PaymentClientDataRequest, a body type used by no other call
     * here.
     */
    @POST("/account/rider/payment_method/create_session")
    Call<CreatePaymentSessionResponse> createPaymentSession(@Body PaymentClientDataRequest cityRequest);

    @POST("account/rider/webview/details")
    Call<PaymentUrl> getWebVerificationDetails(@Body AppConfigRequest request);

    /**
     * Price breakdown takes ProposalIdRequest, while getMultilegRoute takes the separate
     * ProposalIdRequest2.
     */
    @POST("/ops/rider/payment/breakdown")
    Call<PricingBreakdownResponse> getPriceBreakdown(@Body ProposalIdRequest proposalRequest);

    /**
     * Personal meter info is fetched with a RiderRequest body, which no other method here uses.
     */
    @POST("/ops/rider/ride/personal_meter/info")
    Call<PersonalMeterInfoResponse> getPersonalMeterInfo(@Body RiderRequest proposalRequest);
}
