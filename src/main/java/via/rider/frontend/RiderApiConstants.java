/*
 * Gathers fixed strings and a few shared settings that other classes read by name. These are HTTP
 * method tokens and header names, PARAM_ key strings, and request paths mostly under /ops/rider,
 * /account/rider and /rider/trip. It also holds absolute Google Maps API URLs, short coded values,
 * a list of payment method types and three millisecond timeouts. Nothing here computes anything,
 * and every String constant is a plain literal, so a reference to one compiles to the literal
 * itself. The only state built at run time is the payment method list, filled once while the class
 * initializes, plus three timeout ints that stay reassignable. Many keys share one text, so a text
 * alone does not tell which constant produced it.
 */
package via.rider.frontend;

import java.util.ArrayList;

import via.rider.frontend.model.billing.PaymentMethodType;

/**
 * Holds only static members and declares no constructor, so Java supplies a public no-argument
 * one, and an instance offers nothing the static fields do not already give. Every String field
 * here is a constant variable: the compiler copies its literal into each class that reads it, so
 * an edited value reaches another class only once that class is recompiled too. Equal string
 * literals are interned to one object. Two fields with the same text are therefore the same String
 * instance, and == between them is true.
 */
public class RiderApiConstants {
    /**
     * Its text, email_verification_popup, equals no other value in this class, so an equality test
     * against it cannot be met by any PARAM_ or PATH_ string.
     */
    public static final String EMAIL_VERIFICATION_POPUP = "email_verification_popup";
    /**
     * Header names. HTTP compares header field names without regard to case, so the lowercase
     * content-type below names the same header as Content-Type. Java string equality does respect
     * case, so a plain map lookup by one of these values only succeeds with the exact case used
     * when the entry was stored. The two standard names come first, and the next three are
     * non-standard names held verbatim.
     */
    public static final String HEADER_ACCEPT_LANGUAGE = "Accept-Language";
    public static final String HEADER_CONTENT_TYPE = "content-type";
    public static final String HEADER_REBLAZE_ID = "rbzid";
    /**
     * Mixed-case custom name with an X- prefix; on the wire its case does not matter, but as a
     * Java string it equals only this exact spelling.
     */
    public static final String HEADER_RIDER_ACCOUNT_DATA = "X-rider-account-data";
    /**
     * A header named timeout. It is a name only: the millisecond ints at the end of the class are
     * separate fields, and nothing in this class ties them to it.
     */
    public static final String HEADER_TIMEOUT = "timeout";
    /**
     * Its text repeats its own identifier in upper case with an underscore, so it cannot equal any
     * other value in this class, and a match on it is never confused with a real field key.
     */
    public static final String KEY_REMOVED = "KEY_REMOVED";
    /**
     * HTTP method tokens, eight of them, in name order and with no CONNECT. HTTP method names are
     * case-sensitive, so these stay upper case and a lowercase get will not equal METHOD_GET.
     */
    public static final String METHOD_DELETE = "DELETE";
    public static final String METHOD_GET = "GET";
    public static final String METHOD_HEAD = "HEAD";
    public static final String METHOD_OPTIONS = "OPTIONS";
    public static final String METHOD_PATCH = "PATCH";
    public static final String METHOD_POST = "POST";
    public static final String METHOD_PUT = "PUT";
    public static final String METHOD_TRACE = "TRACE";
    /**
     * A long proposal-type text. It is distinct from PARAM_VALUE_MULTI_LEG further down, whose
     * text is MULTI_LEG, so the two never compare equal even though both identifiers mention
     * multi-leg.
     */
    public static final String MULTI_LEG_PROPOSAL_TYPE = "multi_leg_public_transportation";
    /**
     * Start of the PARAM_ keys. Most are lower snake_case, but some are camelCase, among them
     * paymentMethodType, e164Format, isWebPaymentProcessor, originalIndex, sessionId, placeId,
     * snappedPoints, pageId, paymentData and several CREDIT_GUARD tags. Java equals is
     * case-sensitive, so every key must be copied exactly and not normalised. Several PARAM_
     * identifiers share one text, for example type, url, id, title, state, key, currency, result
     * and redirect_url. Changing one of those fields leaves its twins unchanged, and from then on
     * they no longer match each other.
     */
    public static final String PARAM_ABOVE_CC_TEXT = "above_cc_text";
    public static final String PARAM_AB_TESTS = "ab_tests";
    public static final String PARAM_ACCEPT_PROPOSAL_MESSAGE = "accept_proposal_message";
    public static final String PARAM_ACCOUNT = "account";
    public static final String PARAM_ACCOUNT_BALANCE = "account_balance";
    public static final String PARAM_ACCOUNT_COMMANDS = "account_commands";
    public static final String PARAM_ACCT_TYPE = "acct_type";
    public static final String PARAM_ACTION = "action";
    public static final String PARAM_ACTIONS = "actions";
    public static final String PARAM_ACTIONS_LIST = "actions_list";
    public static final String PARAM_ACTION_BUTTON_TITLE = "action_button_title";
    public static final String PARAM_ACTION_DATA = "action_data";
    public static final String PARAM_ACTION_ICON_ID = "action_icon_id";
    public static final String PARAM_ACTION_ID = "action_id";
    public static final String PARAM_ACTION_LIST = "action_list";
    public static final String PARAM_ACTION_LIST_TYPE = "action_list_type";
    /**
     * The action sub-keys here use short generic texts: method, type and url. The same texts are
     * held by PARAM_TYPE, PARAM_POI_TYPE, PARAM_SOCIAL_TYPE, PARAM_URL and PARAM_SOCIAL_URL. A map
     * keyed by these strings therefore keeps one entry for type and one for url, whichever
     * constant wrote it.
     */
    public static final String PARAM_ACTION_METHOD = "method";
    public static final String PARAM_ACTION_ON_DROPOFF_TAP = "action_on_dropoff_tap";
    public static final String PARAM_ACTION_PARAMETERS = "action_parameters";
    /**
     * camelCase among snake_case neighbours. It differs from PARAM_PAYMENT_METHOD_TYPE
     * (payment_method_type) in spelling only, so the two are never equal and cannot stand in for
     * each other.
     */
    public static final String PARAM_ACTION_PAYMENT_METHOD_TYPE = "paymentMethodType";
    public static final String PARAM_ACTION_TYPE = "type";
    public static final String PARAM_ACTION_URL = "url";
    public static final String PARAM_ACTION_VIEW_TITLE = "action_view_title";
    public static final String PARAM_ACTION_VIEW_TYPE = "action_view_type";
    public static final String PARAM_ACTIVATED = "activated";
    public static final String PARAM_ACTIVATION_CODE = "activation_code";
    public static final String PARAM_ACTIVE_PERSONA_ID = "active_persona_id";
    public static final String PARAM_ACTIVE_SUBSCRIPTION = "active_subscription";
    public static final String PARAM_ADDRESS = "address";
    /**
     * The identifier is singular but the text is plural, address_components, and the text is what
     * any comparison sees.
     */
    public static final String PARAM_ADDRESS_COMPONENT = "address_components";
    public static final String PARAM_ALLOWED_DEST_POLYGON_IDS = "allowed_dest_polygon_ids";
    public static final String PARAM_ALLOW_KIOSK_BOOKING = "allow_kiosk_booking";
    public static final String PARAM_ALLOW_PRESCHEDULING_RIDES = "allow_prescheduling_rides";
    public static final String PARAM_ALLOW_RIDER_TIPPING_OPT_OUT = "allow_rider_tipping_opt_out";
    public static final String PARAM_ALPHA = "alpha";
    /**
     * Amount keys come in several forms side by side: plain (amount), display string (_str) and
     * cents (_in_cents). Each is its own key, and nothing here converts between them. A cents
     * figure and a display string for the same sum are therefore held under different names.
     */
    public static final String PARAM_AMOUNT = "amount";
    public static final String PARAM_AMOUNT_CHARGED_STR = "amount_charged_str";
    public static final String PARAM_AMOUNT_GRANTED_IN_CENTS = "amount_granted_in_cents";
    public static final String PARAM_AMOUNT_STR = "amount_str";
    public static final String PARAM_AMOUNT_TO_PAY_IN_CENTS = "amount_to_pay_in_cents";
    public static final String PARAM_ANNOUNCEMENT = "announcement";
    public static final String PARAM_ANNOUNCEMENT_ID = "announcement_id";
    public static final String PARAM_API_PARAMETERS = "api_parameters";
    public static final String PARAM_API_VERSION = "api_version";
    public static final String PARAM_APP_COMMAND = "app_commands";
    public static final String PARAM_APP_CONFIGURATIONS = "app_configurations";
    public static final String PARAM_APP_ID = "app_id";
    public static final String PARAM_APP_URL = "app_url";
    public static final String PARAM_ASK_TO_CHANGE_PASSWORD = "ask_to_change_password";
    public static final String PARAM_ASK_TO_UPGRADE_CLIENT = "ask_to_upgrade_client";
    public static final String PARAM_AUTH_TOKEN = "auth_token";
    public static final String PARAM_AUTOFILL_DETAILS_SIGNUP_ANDROID = "autofill_details_signup_android";
    public static final String PARAM_AUTOREFILL = "autorefill";
    public static final String PARAM_AUTOREFILL_CONFIRMATION_TEXT = "autorefill_confirmation_text";
    public static final String PARAM_AUTOREFILL_HEADER = "autorefill_header";
    public static final String PARAM_AUTOREFILL_SUB_HEADER = "autorefill_sub_header";
    public static final String PARAM_AUTORENEW = "autorenew";
    public static final String PARAM_AUTORENEW_CONFIRMATION_TEXT = "autorenew_confirmation_text";
    public static final String PARAM_AUTORENEW_HEADER = "autorenew_header";
    public static final String PARAM_AUTORENEW_HEADER_INTERNAL = "autorenew_header_internal";
    public static final String PARAM_AUTORENEW_SUB_HEADER = "autorenew_sub_header";
    public static final String PARAM_AUTO_RENEW = "auto_renew";
    public static final String PARAM_AUTO_RENEW_SUBSCRIPTION = "auto_renew_subscription";
    /**
     * Three similar names are distinct: this key, PARAM_SUPPORTED_PAYMENT_METHODS
     * (supported_payment_methods), and the list SUPPORTED_PAYMENT_METHODS at the end of the class.
     * That list holds PaymentMethodType entries rather than a string.
     */
    public static final String PARAM_AVAILABLE_PAYMENT_METHODS = "available_payment_methods";
    public static final String PARAM_AVAILABLE_PAYMENT_METHODS_DETAILS = "available_payment_methods_details";
    public static final String PARAM_BACKGROUND_COLOR = "background_color";
    public static final String PARAM_BACK_BUTTON_TITLE = "back_button_title";
    public static final String PARAM_BALANCE = "balance";
    public static final String PARAM_BALANCE_RIDE_CREDIT = "balance_ride_credit";
    public static final String PARAM_BALANCE_RIDE_CREDIT_LEFT_STR = "balance_ride_credit_left_str";
    public static final String PARAM_BALANCE_STR = "balance_str";
    /**
     * The identifier abbreviates its text, balance_without_subscription_str, so a search for the
     * identifier will not find the text and a search for the text will not find the identifier.
     */
    public static final String PARAM_BALANCE_STR_WTO_PASS = "balance_without_subscription_str";
    public static final String PARAM_BASE_PRICE = "base_price";
    public static final String PARAM_BASE_PRICE_CENTS = "base_price_cents";
    public static final String PARAM_BASE_PRICE_MESSAGE = "base_price_message";
    /**
     * The text carries a client_ prefix that the identifier omits, like the PARAM_CLIENT_ keys
     * further down.
     */
    public static final String PARAM_BATTERY_LEVEL = "client_battery_level";
    public static final String PARAM_BEARING = "bearing";
    public static final String PARAM_BELOW_CC_TEXT = "below_cc_text";
    public static final String PARAM_BILLING_TYPE = "billing_type";
    public static final String PARAM_BILLING_ZIP = "billing_zip";
    /**
     * The text names prescheduled rides, block_edit_prescheduled_recurring_rides, while the
     * identifier leaves that word out.
     */
    public static final String PARAM_BLOCK_EDIT_RECURRING_RIDES = "block_edit_prescheduled_recurring_rides";
    public static final String PARAM_BLOCK_ON_DEMAND_BOOKING = "block_on_demand_booking";
    public static final String PARAM_BOARDING_CODE = "boarding_code";
    public static final String PARAM_BOARDING_PASS = "boarding_pass";
    public static final String PARAM_BOARDING_PASS_INSTRUCTIONS = "boarding_pass_instructions";
    public static final String PARAM_BOARDING_PASS_TIME_STR = "boarding_pass_time_str";
    public static final String PARAM_BOARD_RIDE_BUTTON_TEXT = "board_ride_button_text";
    public static final String PARAM_BODY = "body";
    public static final String PARAM_BOOKING_COST_HEADER = "booking_cost_header";
    public static final String PARAM_BOOKING_ETA_HEADER = "booking_eta_header";
    public static final String PARAM_BOOKING_FEE = "booking_fee";
    public static final String PARAM_BOOKING_FEE_MESSAGE = "booking_fee_message";
    public static final String PARAM_BOOKING_PICKUP_HEADER = "booking_pickup_header";
    public static final String PARAM_BOTTOM_IMAGE_ID = "bottom_image_id";
    public static final String PARAM_BOUNDING_LATLNGS = "bounding_latlngs";
    public static final String PARAM_BOUNDS = "bounds";
    public static final String PARAM_BREAKDOWN_HEADER = "breakdown_header";
    public static final String PARAM_BT_PUBLIC_KEY = "bt_public_key";
    public static final String PARAM_BUTTONS = "buttons";
    public static final String PARAM_BUTTON_TEXT = "button_text";
    public static final String PARAM_BUY_MORE_CREDIT_STR = "buy_more_credit_str";
    public static final String PARAM_BUY_MORE_RIDE_CREDIT_HEADER = "buy_more_ride_credit_header";
    public static final String PARAM_BUY_RIDES_INFO = "buy_rides_info";
    public static final String PARAM_BUY_SUBSCRIPTION_INFO = "buy_subscription_info";
    public static final String PARAM_CALL_PLUS_ONE_TYPES_ON_LAUNCH = "call_plus_one_types_on_launch";
    public static final String PARAM_CALL_REQ_STATUS = "call_req_status";
    public static final String PARAM_CALL_TO_ACTION = "call_to_action";
    public static final String PARAM_CANCELLATION = "cancellation";
    /**
     * Some keys end in _ts and others spell out _timestamp, as in dropoff_start_timestamp. Both
     * suffixes occur, so one form cannot be derived from the other.
     */
    public static final String PARAM_CANCELLATION_CLIFF_TS = "cancellation_cliff_ts";
    public static final String PARAM_CANCELLATION_FEE = "cancellation_fee";
    public static final String PARAM_CANCELLATION_FEE_STR = "cancellation_fee_str";
    public static final String PARAM_CANCELLATION_SPEC = "cancellation_spec";
    public static final String PARAM_CANCEL_ALL = "cancel_all";
    public static final String PARAM_CANCEL_RIDE_BUTTON_TEXT = "cancel_ride_button_text";
    public static final String PARAM_CAN_ADD_NEW_PERSONA = "can_add_new_persona";
    /**
     * The plural can_override_suspicious_emails here and the singular override_suspicious_email
     * further down are different keys, and one will not match the other.
     */
    public static final String PARAM_CAN_OVERRIDE_SUSPICIOUS_EMAIL = "can_override_suspicious_emails";
    public static final String PARAM_CAN_REMOVE_PAYMENT_METHOD = "can_remove_payment_method";
    public static final String PARAM_CAPACITY = "capacity";
    public static final String PARAM_CARDHOLDER_NAME = "cardholder_name";
    public static final String PARAM_CARD_DETAILS = "card_details";
    public static final String PARAM_CARD_FOUR_DIGITS = "card_four_digits";
    public static final String PARAM_CATEGORY_ID = "category_id";
    public static final String PARAM_CATEGORY_LABEL = "category_label";
    public static final String PARAM_CC_NAME = "cc_name";
    public static final String PARAM_CHOSEN_AMOUNT = "chosen_amount";
    public static final String PARAM_CHOSEN_INDEX = "chosen_index";
    public static final String PARAM_CITY_CENTER = "city_center";
    public static final String PARAM_CITY_ID = "city_id";
    public static final String PARAM_CITY_INFO = "city_info";
    public static final String PARAM_CITY_MAX_PT = "city_max_pt";
    public static final String PARAM_CITY_MIN_PT = "city_min_pt";
    public static final String PARAM_CITY_NAME = "city_name";
    public static final String PARAM_CLIENT_DETAILS = "client_details";
    /**
     * The text is client_enc_key, shorter than the identifier, so the identifier and the text
     * cannot be found by the same search.
     */
    public static final String PARAM_CLIENT_ENCRYPTION_KEY = "client_enc_key";
    public static final String PARAM_CLIENT_ID = "client_id";
    public static final String PARAM_CLIENT_OS = "client_os";
    public static final String PARAM_CLIENT_OS_VERSION = "client_os_version";
    public static final String PARAM_CLIENT_SPEC = "client_spec";
    public static final String PARAM_CLIENT_STATE = "client_state";
    public static final String PARAM_CLIENT_TOKEN = "client_token";
    public static final String PARAM_CLIENT_TS = "client_ts";
    public static final String PARAM_CLIENT_TYPE = "client_type";
    public static final String PARAM_CLIENT_VERSION = "client_version";
    public static final String PARAM_CLOSING_TIMESLOT_TS = "closing_timeslot_ts";
    public static final String PARAM_CODE_HINT = "code_hint";
    public static final String PARAM_COLOR = "color";
    public static final String PARAM_COMMENTS = "comments";
    public static final String PARAM_COMMUTER_BENEFIT_BINS = "commuter_benefits_bins";
    public static final String PARAM_COMPASS_AZIMUTH = "compass_azimuth";
    public static final String PARAM_CONFIG_STRINGS = "config_strings";
    public static final String PARAM_CONFIRMATION_BUTTON_TITLE = "confirmation_button_title";
    public static final String PARAM_CONFIRMATION_TEXT = "confirmation_text";
    public static final String PARAM_CONFIRMATION_TYPE = "confirmation_type";
    /**
     * Short code values named after PARAM_CONFIRMATION_TYPE just above: R and UR. Unlike the keys
     * they are upper case, so a lowercase copy will not match, and each must be compared as a
     * whole string.
     */
    public static final String PARAM_CONFIRMATION_TYPE_RESERVED = "R";
    public static final String PARAM_CONFIRMATION_TYPE_UNRESERVED = "UR";
    /**
     * The text is just contact. Other keys that contain the word, such as contact_us below, are
     * different strings.
     */
    public static final String PARAM_CONTACT_DETAILS = "contact";
    public static final String PARAM_CONTACT_US = "contact_us";
    public static final String PARAM_CORNER = "corner";
    public static final String PARAM_CORNER_SHORT_DESCRIPTION = "corner_short_description";
    public static final String PARAM_COST = "cost";
    public static final String PARAM_COUNTRY_CODE = "country_code";
    public static final String PARAM_COUNTRY_ISO_CODE = "country_iso_code";
    public static final String PARAM_CPO_ID = "cpo_id";
    public static final String PARAM_CREDIT_AMOUNT = "credit_amount";
    public static final String PARAM_CREDIT_AMOUNT_STR = "credit_amount_str";
    public static final String PARAM_CREDIT_BALANCE = "credit_balance";
    public static final String PARAM_CREDIT_CARD = "credit_card";
    public static final String PARAM_CREDIT_CARDS_DETAILS = "credit_cards_details";
    public static final String PARAM_CREDIT_CARD_DETAILS = "credit_card_details";
    public static final String PARAM_CREDIT_CARD_ID = "credit_card_id";
    /**
     * The PARAM_CREDIT_GUARD_ group holds names ending in _TAG plus REQUEST and TOTAL, and their
     * texts are camelCase or single words. Seven of them pair by suffix with a
     * PARAM_VALUE_CREDIT_GUARD_ constant near the end of the class. For example,
     * CARD_CREDIT_TYPE_TAG (creditType) pairs with RegularCredit, and LANGUAGE_TAG (language)
     * pairs with ENG. The pairing is by name only; nothing in this class links a tag to its value.
     */
    public static final String PARAM_CREDIT_GUARD_CARD_CARD_EXPIRATION_TAG = "cardExpiration";
    public static final String PARAM_CREDIT_GUARD_CARD_CREDIT_TYPE_TAG = "creditType";
    /**
     * currency is also the text of PARAM_CURRENCY and PARAM_OPTION_CURRENCY, so all three fields
     * hold one interned String.
     */
    public static final String PARAM_CREDIT_GUARD_CARD_CURRENCY_TAG = "currency";
    public static final String PARAM_CREDIT_GUARD_CARD_CVV_TAG = "cvv";
    public static final String PARAM_CREDIT_GUARD_CARD_LAST_DIGITS_TAG = "last4D";
    public static final String PARAM_CREDIT_GUARD_CARD_NUMBER_TAG = "cardNo";
    public static final String PARAM_CREDIT_GUARD_CARD_TRANSACTION_CODE_TAG = "transactionCode";
    public static final String PARAM_CREDIT_GUARD_CARD_TRANSACTION_TYPE_TAG = "transactionType";
    public static final String PARAM_CREDIT_GUARD_CARD_VALIDATION_TAG = "validation";
    public static final String PARAM_CREDIT_GUARD_COMMAND_TAG = "command";
    public static final String PARAM_CREDIT_GUARD_DO_DEAL_TAG = "doDeal";
    public static final String PARAM_CREDIT_GUARD_LANGUAGE_TAG = "language";
    public static final String PARAM_CREDIT_GUARD_MAY_BE_DUPLICATE_TAG = "mayBeDuplicate";
    /**
     * Two request names with unrelated texts: int_in here and request on the next line. They are
     * not interchangeable.
     */
    public static final String PARAM_CREDIT_GUARD_REQUEST = "int_in";
    public static final String PARAM_CREDIT_GUARD_REQUEST_TAG = "request";
    public static final String PARAM_CREDIT_GUARD_START_TAG = "ashrait";
    public static final String PARAM_CREDIT_GUARD_TERMINAL_NUMBER_TAG = "terminalNumber";
    /**
     * Same text as PARAM_TOTAL. Its partner PARAM_VALUE_CREDIT_GUARD_TOTAL is the String 100, not
     * a number.
     */
    public static final String PARAM_CREDIT_GUARD_TOTAL = "total";
    public static final String PARAM_CREDIT_GUARD_VERSION_TAG = "version";
    public static final String PARAM_CREDIT_PURCHASE_OPTION_NEW = "credit_purchase_options_new";
    public static final String PARAM_CTA_BUTTON_TEXT = "call_to_action_button_text";
    public static final String PARAM_CURRENCY = "currency";
    public static final String PARAM_CURRENCY_CODE = "currency_code";
    public static final String PARAM_CURRENT_LOCALE = "current_locale";
    public static final String PARAM_CURRENT_LOCATION = "current_location";
    public static final String PARAM_CURRENT_PASSENGERS_COUNT = "current_passengers_count";
    public static final String PARAM_CURRENT_PASSWORD = "current_password";
    public static final String PARAM_CURRENT_RIDE_DETAILS = "current_ride_details";
    public static final String PARAM_CUSTOM_CENTS_AMOUNT = "custom_cents_amount";
    /**
     * Three default-id keys with different texts: default_credit_card_id, default_payment_id and
     * default_payment_method_id. None is an alias of another.
     */
    public static final String PARAM_DEFAULT_CREDIT_CARD_ID = "default_credit_card_id";
    public static final String PARAM_DEFAULT_PAYMENT_ID = "default_payment_id";
    public static final String PARAM_DEFAULT_PAYMENT_METHOD_ID = "default_payment_method_id";
    public static final String PARAM_DEPARTMENT = "department";
    public static final String PARAM_DESCRIPTION = "description";
    public static final String PARAM_DESCRIPTION_LABEL = "description_label";
    public static final String PARAM_DESCRIPTION_PREFIX = "description_prefix";
    public static final String PARAM_DESTINATION = "destination";
    public static final String PARAM_DESTINATION_ADDRESS = "destination_address";
    public static final String PARAM_DESTINATION_BLOCKED_ERROR = "destination_blocked_error";
    public static final String PARAM_DESTINATION_GEOPOINT = "destination_geopoint";
    public static final String PARAM_DESTINATION_TITLE = "destination_title";
    public static final String PARAM_DETAILS = "details";
    public static final String PARAM_DEVICE_ID = "device_id";
    public static final String PARAM_DEVICE_MODEL = "device_model";
    public static final String PARAM_DEVICE_NAME = "device_name";
    public static final String PARAM_DIRECT_AMOUNT = "direct_amount";
    public static final String PARAM_DIRECT_AMOUNT_STR = "direct_amount_str";
    public static final String PARAM_DISABLED_ACCOUNT_FIELDS = "disabled_account_fields";
    /**
     * These two sub-keys use generic texts. key is also the text of PARAM_KEY, so an entry written
     * through either field carries the same name.
     */
    public static final String PARAM_DISABLED_ACCOUNT_FIELDS_EXPLANATION_TEXT = "explanation_text";
    public static final String PARAM_DISABLED_ACCOUNT_FIELDS_KEY = "key";
    public static final String PARAM_DISCLAIMER_TEXT = "disclaimer_text";
    public static final String PARAM_DISPLAY_TEXT = "display_text";
    public static final String PARAM_DISPLAY_WAV_TOGGLE = "display_wav_toggle_in_map";
    /**
     * The text, meters_before_stop_notify, names a unit and a trigger that the identifier does
     * not. The key itself states no range for its number.
     */
    public static final String PARAM_DISTANCE_TO_NOTIFY = "meters_before_stop_notify";
    public static final String PARAM_DO_AUTO_REFILL = "do_auto_refill";
    /**
     * Same text, doDeal, as PARAM_CREDIT_GUARD_DO_DEAL_TAG, so the two constants are one interned
     * String.
     */
    public static final String PARAM_DO_DEAL = "doDeal";
    /**
     * The texts of these two keys begin with dropoff_eta_, which the identifiers shorten to
     * DO_ETA.
     */
    public static final String PARAM_DO_ETA_INFO = "dropoff_eta_info";
    public static final String PARAM_DO_ETA_TEXTS = "dropoff_eta_texts";
    public static final String PARAM_DRAWER_HEADER = "drawer_header";
    public static final String PARAM_DRIVER_ID = "driver_id";
    public static final String PARAM_DRIVER_INFO = "driver_info";
    public static final String PARAM_DRIVER_NAME = "driver_name";
    public static final String PARAM_DRIVER_PHONE_NUMBER = "driver_phone_number";
    public static final String PARAM_DRIVER_PHOTO_URL = "driver_photo_url";
    public static final String PARAM_DRIVER_RATING = "driver_rating";
    public static final String PARAM_DRIVER_STATE = "driver_state";
    /**
     * Driver-state sub-keys reuse generic texts: sub_title, title and state. title equals
     * PARAM_TITLE and state equals PARAM_STATE, so inside one map these sub-keys and the general
     * keys cannot be told apart. sub_title is a different string from PARAM_SUBTITLE (subtitle)
     * and PARAM_SUB_HEADER (sub_header).
     */
    public static final String PARAM_DRIVER_STATE_SUBTITLE = "sub_title";
    public static final String PARAM_DRIVER_STATE_TITLE = "title";
    public static final String PARAM_DRIVER_STATE_TYPE = "state";
    public static final String PARAM_DROPOFF = "dropoff";
    public static final String PARAM_DROPOFF_COLOR = "dropoff_color";
    public static final String PARAM_DROPOFF_END_TIMESTAMP = "dropoff_end_timestamp";
    public static final String PARAM_DROPOFF_HEADER = "dropoff_header";
    public static final String PARAM_DROPOFF_START_TIMESTAMP = "dropoff_start_timestamp";
    public static final String PARAM_DROPOFF_STATION_ID = "dropoff_station_id";
    public static final String PARAM_DROPOFF_SUB_HEADER = "dropoff_sub_header";
    public static final String PARAM_DURATION_HEADER = "duration_header";
    public static final String PARAM_DURATION_TEMPLATE = "duration_template";
    public static final String PARAM_E164FORMAT = "e164Format";
    public static final String PARAM_EDIT_ALL = "edit_all";
    public static final String PARAM_ELEVATION = "elevation";
    public static final String PARAM_ELEVATION_ACCURACY = "elevation_accuracy";
    public static final String PARAM_EMAIL = "email";
    public static final String PARAM_EMAIL_VERIFICATION_STATE = "email_verification_state";
    public static final String PARAM_ENABLE_PLUS_ONE_TYPES = "enable_plus_one_types";
    public static final String PARAM_ENCRYPTED_CARD_CVV = "encrypted_card_cvv";
    public static final String PARAM_ENCRYPTED_CARD_EXPIRATION_MONTH = "encrypted_card_expiration_month";
    public static final String PARAM_ENCRYPTED_CARD_EXPIRATION_YEAR = "encrypted_card_expiration_year";
    public static final String PARAM_ENCRYPTED_CARD_NUMBER = "encrypted_card_number";
    public static final String PARAM_END_ADDRESS = "end_address";
    public static final String PARAM_END_DATE_TIMESTAMP = "end_date_timestamp";
    public static final String PARAM_END_LOCATION = "end_location";
    public static final String PARAM_END_RIDE_FEEDBACK_MESSAGE = "end_ride_feedback_message";
    public static final String PARAM_ENRICHMENT_DATA = "enrichment_data";
    public static final String PARAM_ENV = "env";
    public static final String PARAM_ERROR = "error";
    public static final String PARAM_ERROR_MESSAGE = "error_message";
    public static final String PARAM_ESTIMATED_COUNT = "estimated_count";
    public static final String PARAM_ESTIMATED_PRICE = "estimated_price";
    public static final String PARAM_ETA_DESCRIPTION = "eta_description";
    public static final String PARAM_ETA_DESCRIPTION_LIST = "eta_description_list";
    public static final String PARAM_ETA_HEADER = "eta_header";
    public static final String PARAM_ETA_TEMPLATE = "eta_template";
    public static final String PARAM_ETA_TS = "eta_ts";
    public static final String PARAM_EVENT_DESCRIPTION = "event_description";
    public static final String PARAM_EVENT_TS = "event_ts";
    public static final String PARAM_EVENT_TYPE = "event_type";
    public static final String PARAM_EXCLUDED_DEST_POLYGON_IDS = "excluded_dest_polygon_ids";
    public static final String PARAM_EXCLUDED_ORIGIN_POLYGON_IDS = "excluded_origin_polygon_ids";
    public static final String PARAM_EXECUTE_ACTION = "execute_action";
    public static final String PARAM_EXISTING_RIDER = "existing_rider";
    public static final String PARAM_EXPENSE_CODE = "expense_code";
    public static final String PARAM_EXPENSE_CODE_DETAILS = "expense_code_details";
    public static final String PARAM_EXPENSE_CODE_TYPE = "expense_code_type";
    public static final String PARAM_EXPENSE_NOTE = "expense_note";
    public static final String PARAM_EXPIRATION_DATE_RANGE = "expiration_date_range";
    public static final String PARAM_EXPIRATION_TERM = "expiration_term";
    public static final String PARAM_EXPIRY_TS = "expiry_ts";
    public static final String PARAM_EXPLANATION = "explanation";
    public static final String PARAM_EXTENDED_SUB_HEADER = "extended_sub_header";
    public static final String PARAM_EXTERNAL_ACCOUNT_SERVICE_NAME = "external_account_service_name";
    public static final String PARAM_EXTERNAL_ACCOUNT_USER_ID = "external_account_user_id";
    public static final String PARAM_EXTERNAL_LOGIN_DETAILS = "external_login_details";
    public static final String PARAM_EXTRA_PRICE = "extra_price";
    public static final String PARAM_EXTRA_RIDER_MESSAGE = "extra_rider_message";
    public static final String PARAM_EXTRA_RIDER_PRICE = "extra_rider_price";
    public static final String PARAM_FAILED = "failed";
    public static final String PARAM_FAQ_LINK = "faq_link";
    public static final String PARAM_FEATURE_TOGGLES = "feature_toggles";
    public static final String PARAM_FEATURE_TOGGLE_NAME = "feature_name";
    public static final String PARAM_FEATURE_TOGGLE_STATE = "feature_state";
    public static final String PARAM_FEEDBACK = "feedback";
    public static final String PARAM_FEEDBACK_DETAILS = "feedback_details";
    public static final String PARAM_FEEDBACK_INFO = "feedback_info";
    public static final String PARAM_FEEDBACK_PARAMS = "feedback_params";
    public static final String PARAM_FEEDBACK_RESPONSE_TEXT = "feedback_response_text";
    public static final String PARAM_FEEDBACK_RIDE = "feedback_ride";
    public static final String PARAM_FEE_EXPLANATION = "fee_explanation";
    public static final String PARAM_FINAL_DESTINATION = "final_destination";
    /**
     * One of three multiplier keys, with second_ and third_ counterparts further down. Each is a
     * separate key, and this class sets no relation between their values.
     */
    public static final String PARAM_FIRST_EXTRA_PRICE_MULTIPLIER = "first_extra_price_multiplier";
    public static final String PARAM_FIRST_NAME = "first_name";
    public static final String PARAM_FLAT_TIP_AMOUNT_CENTS = "flat_tip_amount_cents";
    public static final String PARAM_FLEX_PROPOSAL = "flex_proposal";
    public static final String PARAM_FORCE_TO_UPDATE_CREDIT_CARD = "force_to_update_credit_card";
    public static final String PARAM_FORMATTED_ADDRESS = "formatted_address";
    public static final String PARAM_FORMATTED_PRICE = "formatted_price";
    public static final String PARAM_FREE_TEXT_PLACEHOLDER = "free_text_placeholder";
    public static final String PARAM_FREE_TEXT_PROMPT = "free_text_prompt";
    public static final String PARAM_FREE_TEXT_TITLE = "free_text_title";
    public static final String PARAM_FULL_ADDRESS_AND_BUSINESS = "full_address_and_business";
    public static final String PARAM_GENERIC_PAYMENT_METHOD = "generic_payment_method";
    public static final String PARAM_GEOCODED_ADDR = "geocoded_addr";
    public static final String PARAM_GEOMETRY = "geometry";
    public static final String PARAM_GET_HELP_TEXT = "get_help_text";
    /**
     * The GOOGLE_ identifiers do not match their texts: location_type, placeid and enable_map_api.
     * placeid, with no underscore, differs from PARAM_PLACE_ID (place_id) and
     * PARAM_SNAPPED_PLACE_ID (placeId). These are three distinct strings, so using the wrong one
     * finds nothing.
     */
    public static final String PARAM_GOOGLE_LOCATION_TYPE = "location_type";
    public static final String PARAM_GOOGLE_PLACE_ID = "placeid";
    public static final String PARAM_GOOGLE_PROXY_MAP_API = "enable_map_api";
    public static final String PARAM_GO_TO_HISTORY_TEXT = "go_to_history_text";
    public static final String PARAM_GREATER_AREA_POLYGON = "greater_area_polygon";
    public static final String PARAM_GSV_HEADING = "gsv_heading";
    public static final String PARAM_GSV_LAT = "gsv_lat";
    public static final String PARAM_GSV_LNG = "gsv_lng";
    public static final String PARAM_HEADER = "header";
    public static final String PARAM_HEADER_FOR_ACTIONS = "header_for_actions";
    public static final String PARAM_HEADER_IMAGE_URL = "header_image_url";
    public static final String PARAM_HEADING = "heading";
    public static final String PARAM_HEADING_AZIMUTH = "heading_azimuth";
    public static final String PARAM_HELP_CENTER_URL = "help_center_url";
    public static final String PARAM_HEX = "hex";
    public static final String PARAM_HIDDEN_ACCOUNT_FIELDS = "hidden_account_fields";
    public static final String PARAM_HTML_INSTRUCTIONS = "html_instructions";
    public static final String PARAM_ICON = "icon";
    public static final String PARAM_ICON_COLOR = "icon_color";
    public static final String PARAM_ICON_ID = "icon_id";
    public static final String PARAM_ICON_URL = "icon_url";
    /**
     * id is shared with PARAM_POI_ID, and PARAM_POI_ID_EXPLICIT holds the separate text poi_id.
     */
    public static final String PARAM_ID = "id";
    public static final String PARAM_ILLEGAL_PHONE = "illegal_phone";
    public static final String PARAM_IMAGE_URL = "image_url";
    public static final String PARAM_INCLUDES_TAX = "includes_tax";
    public static final String PARAM_INFO = "info";
    public static final String PARAM_INNER_RADIUS = "inner_radius";
    public static final String PARAM_INPUT = "input";
    public static final String PARAM_INTEGRATIONS = "integrations";
    public static final String PARAM_INTEGRATION_LOGIN_URL = "login_url";
    public static final String PARAM_INTEGRATION_NAME = "integration_name";
    public static final String PARAM_INTEGRATION_REDIRECT_URL = "redirect_url";
    public static final String PARAM_INTEGRATION_TYPE = "integration_type";
    public static final String PARAM_INTERNAL_ETA_TS = "internal_eta_ts";
    public static final String PARAM_INTERPOLATE = "interpolate";
    public static final String PARAM_INTERSECTION_NAME = "intersection_name";
    public static final String PARAM_ISSUE_TS = "issue_ts";
    public static final String PARAM_IS_AIRPORT = "is_airport";
    public static final String PARAM_IS_AIRPORT_EXPRESS = "is_airport_express";
    public static final String PARAM_IS_APPROACHING_DROPOFF = "is_approaching_dropoff";
    public static final String PARAM_IS_BACKGROUND = "is_background";
    public static final String PARAM_IS_CANCELED = "is_canceled";
    public static final String PARAM_IS_COMMUTER_BENEFITS = "is_commuter_benefits";
    public static final String PARAM_IS_CORPORATE_ONLY = "is_corporate_only";
    public static final String PARAM_IS_CUSTOM = "is_custom";
    public static final String PARAM_IS_DEFAULT = "is_default";
    public static final String PARAM_IS_DO_ETA_PREDICTED_BY_ALGO = "is_do_eta_predicted_by_algo";
    public static final String PARAM_IS_HIGHWAY = "is_highway";
    public static final String PARAM_IS_KIOSK_MODE = "is_kiosk_mode";
    public static final String PARAM_IS_LOW_EMISSION = "is_low_emission";
    public static final String PARAM_IS_MANUALLY_SELECTED = "is_manually_selected";
    public static final String PARAM_IS_NEW = "is_new";
    public static final String PARAM_IS_QR_BADGE_DISAPLYED = "is_qr_badge_displayed";
    public static final String PARAM_IS_RECURRING_PRESCHEDULE_ACTIVE = "is_recurring_preschedule_active";
    /**
     * The text writes the ordinal as a digit, is_2nd_proposal, so a search for second will not
     * find it. PARAM_SECOND_PROPOSAL_SUPPORT (second_proposal_support) spells the word out.
     */
    public static final String PARAM_IS_SECOND_PROPOSAL = "is_2nd_proposal";
    public static final String PARAM_IS_SERVICE_ACTIVE = "is_service_active";
    public static final String PARAM_IS_SHARED_TAXI_BETA = "is_shared_taxi_beta";
    /**
     * The text is is_icon_url_tintable, longer than the identifier, so the identifier is no guide
     * to the exact key.
     */
    public static final String PARAM_IS_TINTABLE = "is_icon_url_tintable";
    public static final String PARAM_IS_WAV_CODE = "is_wav_code";
    public static final String PARAM_IS_WAV_PRIVATE = "is_wav_private";
    public static final String PARAM_IS_WAV_REQUIRED = "is_wav_required";
    public static final String PARAM_IS_WEB_PAYMENT_PROCESSOR = "isWebPaymentProcessor";
    public static final String PARAM_KEY = "key";
    public static final String PARAM_KEYS = "keys";
    public static final String PARAM_LABEL = "label";
    public static final String PARAM_LABELS = "labels";
    public static final String PARAM_LABEL_IDS = "label_ids";
    public static final String PARAM_LAST_COMPLETED_RIDE_TS = "last_completed_ride_ts";
    /**
     * The identifier says EVENTS but the text is singular, last_event_ts.
     */
    public static final String PARAM_LAST_EVENTS_TS = "last_event_ts";
    public static final String PARAM_LAST_FOUR_DIGITS = "last_four_digits";
    public static final String PARAM_LAST_NAME = "last_name";
    /**
     * Two coordinate spellings exist as separate keys: lat and lng here, and latitude and
     * longitude at PARAM_LATITUDE and PARAM_LONGITUDE. Code holding one pair will not find values
     * stored under the other.
     */
    public static final String PARAM_LAT = "lat";
    public static final String PARAM_LATITUDE = "latitude";
    public static final String PARAM_LATLNG = "latlng";
    public static final String PARAM_LATLNG_ACCURACY = "latlng_accuracy";
    public static final String PARAM_LEGS = "legs";
    public static final String PARAM_LEG_DESCRIPTION = "leg_description";
    public static final String PARAM_LEG_INSTRUCTIONS = "leg_instructions";
    public static final String PARAM_LEG_SEC_INSTRUCTIONS = "leg_sec_instructions";
    public static final String PARAM_LICENSE_NUMBER = "license_number";
    public static final String PARAM_LINE_COLOR = "line_color";
    public static final String PARAM_LINE_ICON_URL = "line_icon_url";
    public static final String PARAM_LINE_ID = "line_id";
    public static final String PARAM_LINE_NAME = "line_name";
    public static final String PARAM_LINKS = "links";
    public static final String PARAM_LINK_TITLE = "link_title";
    public static final String PARAM_LINK_URL = "link_url";
    public static final String PARAM_LIST_ITEM_TITLE = "list_item_title";
    public static final String PARAM_LIVE_SUPPORT_COMPONENT = "live_support_component";
    public static final String PARAM_LIVE_SUPPORT_FTS = "live_support_fts";
    public static final String PARAM_LNG = "lng";
    public static final String PARAM_LOCATION = "location";
    public static final String PARAM_LOCATIONS = "locations";
    public static final String PARAM_LOCATION_DATA = "location_data";
    public static final String PARAM_LOCATION_ENABLED = "location_enabled";
    public static final String PARAM_LONGITUDE = "longitude";
    public static final String PARAM_LONG_ETA_DIFF_MSG = "long_eta_diff_msg";
    public static final String PARAM_LONG_NAME = "long_name";
    public static final String PARAM_MAIN_DETAILS = "main_details";
    public static final String PARAM_MAJOR_VERSION = "major_version";
    public static final String PARAM_MANUAL_TIPPING_OBJECT = "manual_tipping_object";
    public static final String PARAM_MANUAL_WHITELIST_SELECTION = "manual_whitelist_selection";
    public static final String PARAM_MARKETING_EMAIL_ENABLED = "marketing_email_enabled";
    public static final String PARAM_MARKETING_TOGGLE_TEXT = "marketing_toggle_text";
    public static final String PARAM_MASKED_PHONE = "masked_phone";
    /**
     * Three upper-bound keys with different texts: maximum_passengers_count,
     * maximum_total_passengers_count and max_allowed_passengers_count. A fourth,
     * minimum_passengers_count, comes further down. They are distinct, and this class sets no
     * order or range among their values.
     */
    public static final String PARAM_MAXIMUM_PASSENGERS_COUNT = "maximum_passengers_count";
    public static final String PARAM_MAXIMUM_TOTAL_PASSENGERS_COUNT = "maximum_total_passengers_count";
    public static final String PARAM_MAX_ALLOWED_PASSENGERS_COUNT = "max_allowed_passengers_count";
    public static final String PARAM_MAX_NUM_OF_CC = "max_number_of_credit_cards_per_rider";
    public static final String PARAM_MENU_ITEMS = "menu_items";
    public static final String PARAM_MENU_METADATA = "menu_metadata";
    public static final String PARAM_MENU_NAME = "menu_name";
    public static final String PARAM_MERGED_POLYGONS = "merged_polygons";
    public static final String PARAM_MESSAGE = "message";
    public static final String PARAM_MESSAGE_FOR_WAV = "message_for_wav";
    public static final String PARAM_MESSAGE_NEW = "message_new";
    public static final String PARAM_METER = "meter";
    public static final String PARAM_MINIMUM_PASSENGERS_COUNT = "minimum_passengers_count";
    public static final String PARAM_MINOR_VERSION = "minor_version";
    public static final String PARAM_MISSING_DETAILS_MESSAGE = "missing_details_message";
    public static final String PARAM_MODE = "mode";
    /**
     * The text ends in _str, multiple_currency_str, while the identifier says MESSAGE.
     */
    public static final String PARAM_MULTIPLE_CURRENCY_MESSAGE = "multiple_currency_str";
    public static final String PARAM_MY_IDENTITY = "my_identity";
    public static final String PARAM_NAME = "name";
    public static final String PARAM_NEAR_END_POINT_TEXT = "near_end_point_text";
    public static final String PARAM_NEAR_START_POINT_TEXT = "near_start_point_text";
    public static final String PARAM_NEW_COUNT = "new_count";
    public static final String PARAM_NEW_CREDIT_CARD = "new_credit_card";
    public static final String PARAM_NEW_IDENTITY = "new_identity";
    public static final String PARAM_NEW_PASSWORD = "new_password";
    public static final String PARAM_NEW_PAYMENT_METHOD = "new_payment_method";
    public static final String PARAM_NEW_PERSONA = "new_persona";
    public static final String PARAM_NEW_PERSONA_ID = "new_persona_id";
    public static final String PARAM_NEW_RIDER_ACCOUNT = "new_rider_account";
    public static final String PARAM_NICKNAME = "nickname";
    public static final String PARAM_NONCE = "nonce";
    public static final String PARAM_NONCE_DETAILS = "nonce_details";
    public static final String PARAM_NORTHEAST = "northeast";
    public static final String PARAM_NOTE_HINT = "note_hint";
    public static final String PARAM_NO_AVAILABLE_DRIVER_MESSAGE = "no_available_driver_message";
    public static final String PARAM_NO_SHOW_MESSAGE = "no_show_message";
    public static final String PARAM_NUMBER = "number";
    public static final String PARAM_NUMBER_OF_EVENTS = "number_of_events";
    public static final String PARAM_NUMBER_OF_PASSENGERS = "number_of_passengers";
    public static final String PARAM_NUM_OF_COMPLETED_RIDES = "num_of_completed_rides";
    /**
     * n_passengers is also the text of PARAM_STOP_NUM_PASSENGERS, while PARAM_NUMBER_OF_PASSENGERS
     * (number_of_passengers) is a different key.
     */
    public static final String PARAM_N_PASSENGERS = "n_passengers";
    /**
     * The text is upper case OK, so an equals test against ok or Ok fails.
     */
    public static final String PARAM_OK = "OK";
    public static final String PARAM_OLD_COUNT = "old_count";
    public static final String PARAM_OPENING_TIMESLOT_TS = "opening_timeslot_ts";
    public static final String PARAM_OPTIONS = "options";
    public static final String PARAM_OPTION_BODY = "option_body";
    public static final String PARAM_OPTION_BODY_NEW = "option_body_new";
    public static final String PARAM_OPTION_CONFIRMATION = "option_confirmation";
    public static final String PARAM_OPTION_CURRENCY = "currency";
    public static final String PARAM_OPTION_EXPLANATION = "option_explanation";
    public static final String PARAM_OPTION_EXPLANATION_NEW = "option_explanation_new";
    public static final String PARAM_ORIGIN = "origin";
    public static final String PARAM_ORIGINAL_INDEX = "originalIndex";
    public static final String PARAM_ORIGINAL_PRICE = "original_price";
    public static final String PARAM_ORIGINAL_PRICE_STR = "original_price_str";
    public static final String PARAM_ORIGIN_ADDRESS = "origin_address";
    public static final String PARAM_ORIGIN_GEOPOINT = "origin_geopoint";
    public static final String PARAM_OUTER_RADIUS = "outer_radius";
    public static final String PARAM_OVERRIDE_BLOCK_SIGNUP = "override_block_signup";
    public static final String PARAM_OVERRIDE_SUSPICIOUS_EMAIL = "override_suspicious_email";
    public static final String PARAM_PACKAGE_NAME = "package_name";
    public static final String PARAM_PAGE_HEADER = "page_header";
    public static final String PARAM_PAGE_SUB_HEADER = "page_sub_header";
    public static final String PARAM_PANO_ID = "pano_id";
    public static final String PARAM_PARTIAL_MATCH = "partial_match";
    public static final String PARAM_PASSENGER_COUNT_CHANGE = "passenger_count_change";
    public static final String PARAM_PASSENGER_COUNT_CHANGE_ENABLED = "passenger_count_change_enabled";
    public static final String PARAM_PASSWORD = "password";
    public static final String PARAM_PATH = "path";
    public static final String PARAM_PAYMENT_ACTION = "payment_action";
    /**
     * Payment sub-keys with short texts: api_id, api_url, client_data and result. result equals
     * PARAM_RESULT, and none of these texts carry the payment_ prefix their identifiers do.
     */
    public static final String PARAM_PAYMENT_API_ID = "api_id";
    public static final String PARAM_PAYMENT_API_URL = "api_url";
    public static final String PARAM_PAYMENT_CLIENT_DATA = "client_data";
    public static final String PARAM_PAYMENT_CLIENT_DATA_RESULT = "result";
    public static final String PARAM_PAYMENT_CURRENCY_NAME = "currency_name";
    public static final String PARAM_PAYMENT_DATA = "paymentData";
    public static final String PARAM_PAYMENT_EVENTS = "payment_events";
    public static final String PARAM_PAYMENT_METHODS_AUTO_REFILL = "payment_methods_auto_refill";
    public static final String PARAM_PAYMENT_METHODS_AUTO_RENEW = "payment_methods_auto_renew";
    public static final String PARAM_PAYMENT_METHODS_DETAILS = "payment_methods_details";
    public static final String PARAM_PAYMENT_METHODS_FT_MAP = "payment_methods_ft_map";
    public static final String PARAM_PAYMENT_METHOD_DETAILS = "payment_method_details";
    public static final String PARAM_PAYMENT_METHOD_EMAIL = "payment_method_email";
    public static final String PARAM_PAYMENT_METHOD_ID = "payment_method_id";
    public static final String PARAM_PAYMENT_METHOD_NAME = "payment_method_name";
    public static final String PARAM_PAYMENT_METHOD_TYPE = "payment_method_type";
    /**
     * Identifiers and texts diverge here: PAYMENT_PROVIDER_LOCALE is provider_locale, and
     * PAYMENT_PROVIDER_TYPE is payment_provider, with no _type suffix.
     */
    public static final String PARAM_PAYMENT_PROVIDER_LOCALE = "provider_locale";
    public static final String PARAM_PAYMENT_PROVIDER_TYPE = "payment_provider";
    public static final String PARAM_PAYMENT_SESSION = "payment_session";
    /**
     * terminal_number is snake_case, while the CREDIT_GUARD terminal tag is terminalNumber, so the
     * two never match.
     */
    public static final String PARAM_PAYMENT_TERMINAL_NUMBER = "terminal_number";
    public static final String PARAM_PAYMENT_TYPE = "payment_type";
    /**
     * A surcharge trio held under three keys: the plain value, a _cents form and a _message form.
     * Each is looked up on its own.
     */
    public static final String PARAM_PAYMENT_TYPE_SURCHARGE = "payment_type_surcharge";
    public static final String PARAM_PAYMENT_TYPE_SURCHARGE_CENTS = "payment_type_surcharge_cents";
    public static final String PARAM_PAYMENT_TYPE_SURCHARGE_MESSAGE = "payment_type_surcharge_message";
    public static final String PARAM_PENDING_RIDE_STATUS = "pending_ride_status";
    public static final String PARAM_PERSONAL_METER = "personal_meter";
    public static final String PARAM_PERSONAL_METER_INFO = "personal_meter_info";
    public static final String PARAM_PERSONAS = "personas";
    public static final String PARAM_PERSONA_ID = "persona_id";
    public static final String PARAM_PERSONA_TYPE = "persona_type";
    public static final String PARAM_PERSON_NAME = "person_name";
    public static final String PARAM_PHONE = "phone";
    public static final String PARAM_PHONE_DETAILS = "phone_details";
    public static final String PARAM_PHONE_NUMBER = "phone_number";
    public static final String PARAM_PHOTO_BLOB = "photo_blob";
    public static final String PARAM_PHOTO_URL = "photo_url";
    public static final String PARAM_PICKUP = "pickup";
    public static final String PARAM_PICKUP_DESCRIPTION = "pickup_description";
    public static final String PARAM_PICKUP_END_TIMESTAMP = "pickup_end_timestamp";
    public static final String PARAM_PICKUP_START_TIMESTAMP = "pickup_start_timestamp";
    public static final String PARAM_PICKUP_STATION_ID = "pickup_station_id";
    public static final String PARAM_PICKUP_TIME = "pickup_time";
    public static final String PARAM_PICKUP_TS = "pickup_ts";
    public static final String PARAM_PLACE_ID = "place_id";
    public static final String PARAM_PLACE_OF_BUSINESS = "place_of_business";
    public static final String PARAM_PLATE_NUMBER = "plate_number";
    public static final String PARAM_PLATE_NUMBER_STR = "plate_number_str";
    public static final String PARAM_PLUS_ONE_TYPES = "plus_one_types";
    public static final String PARAM_POINTS = "points";
    /**
     * The POI_ keys mostly reuse generic texts. description, id, type and types equal
     * PARAM_DESCRIPTION, PARAM_ID, PARAM_TYPE and PARAM_TYPES, and short_description equals
     * PARAM_SHORT_DESCRIPTION. The POI title key is type_title, not title.
     */
    public static final String PARAM_POI_DESCRIPTION = "description";
    public static final String PARAM_POI_DETAILED_IDENTIFIER = "detailed_point_identifier";
    public static final String PARAM_POI_DISPLAY_CONFIGURATIONS = "display_configuration";
    public static final String PARAM_POI_ID = "id";
    public static final String PARAM_POI_ID_EXPLICIT = "poi_id";
    public static final String PARAM_POI_IS_FAVORITE = "is_favorite";
    public static final String PARAM_POI_IS_ON_MAP = "is_on_map";
    public static final String PARAM_POI_POINTS_OF_INTEREST = "points_of_interest";
    public static final String PARAM_POI_SHORT_DESCRIPTION = "short_description";
    public static final String PARAM_POI_SHOULD_DISPLAY_TEXT_ON_MAP = "should_display_text_on_map";
    public static final String PARAM_POI_TITLE = "type_title";
    public static final String PARAM_POI_TYPE = "type";
    public static final String PARAM_POI_TYPES = "types";
    public static final String PARAM_POI_WALKING_TIME_TO_WLP = "walking_time_to_wlp";
    public static final String PARAM_POLYGONS = "polygons";
    public static final String PARAM_POLYGONS_LIST = "polygons_list";
    public static final String PARAM_POLYGON_GLOBAL_SETTINGS = "polygon_global_settings";
    public static final String PARAM_POLYGON_ID = "polygon_id";
    public static final String PARAM_POLYGON_SETTINGS = "polygon_settings";
    public static final String PARAM_POLYLINE = "polyline";
    public static final String PARAM_POPUP_HEADER = "popup_header";
    public static final String PARAM_POPUP_MESSAGE = "popup_message";
    public static final String PARAM_POP_UP_DISPLAY = "pop_up_display";
    public static final String PARAM_POP_UP_TEXT = "pop_up_text";
    public static final String PARAM_POSSIBLE = "possible";
    public static final String PARAM_POST_BOOK_THIS_RIDE = "post_book_this_ride";
    public static final String PARAM_POST_RIDE = "post_ride";
    public static final String PARAM_POST_SET_PICKUP = "post_set_pickup";
    public static final String PARAM_PREDICTIONS = "predictions";
    /**
     * pricing_message is also the text of PARAM_PRICING_MESSAGE. The recurring-series scope in
     * this identifier does not appear in the text.
     */
    public static final String PARAM_PRESCHEDULED_RECURRING_PRICING_MESSAGE = "pricing_message";
    public static final String PARAM_PRESCHEDULED_RECURRING_SERIES = "prescheduled_recurring_series";
    public static final String PARAM_PRESCHEDULED_RECURRING_SERIES_DETAILS = "prescheduled_recurring_series_details";
    public static final String PARAM_PRESCHEDULED_RECURRING_SERIES_ID = "prescheduled_recurring_series_id";
    public static final String PARAM_PRESCHEDULED_RECURRING_SERIES_RIDE = "prescheduled_recurring_series_ride";
    public static final String PARAM_PRESCHEDULED_RECURRING_SERIES_RIDES = "prescheduled_recurring_series_rides";
    public static final String PARAM_PRESCHEDULED_RECURRING_SERIES_RIDE_DETAILS = "prescheduled_recurring_series_ride_details";
    public static final String PARAM_PRESCHEDULED_RECURRING_SERIES_TYPES = "prescheduled_recurring_series_types";
    public static final String PARAM_PRESCHEDULED_RIDE = "prescheduled_ride";
    public static final String PARAM_PRESCHEDULED_RIDES = "prescheduled_rides";
    public static final String PARAM_PRESCHEDULED_RIDES_COUNT = "prescheduled_rides_count";
    public static final String PARAM_PRESCHEDULED_RIDE_DETAILS = "prescheduled_ride_details";
    public static final String PARAM_PRESCHEDULED_RIDE_ID = "prescheduled_ride_id";
    public static final String PARAM_PRESCHEDULED_SELECTION_BUTTON_TEXT = "prescheduled_selection_button_text";
    public static final String PARAM_PRESCHEDULED_SELECTOR_ACTION = "prescheduled_selector_action";
    public static final String PARAM_PRESCHEDULED_SELECTOR_CALL_TO_ACTION = "prescheduled_selector_call_to_action";
    public static final String PARAM_PRESCHEDULED_SELECTOR_HEADER = "prescheduled_selector_header";
    public static final String PARAM_PRESCHEDULED_SELECTOR_SUB_HEADER = "prescheduled_selector_sub_header";
    public static final String PARAM_PRESCHEDULED_SELECTOR_TITLE = "prescheduled_selector_title";
    /**
     * Two keys that differ only in their final digit, prescheduling_rides_v2 and
     * prescheduling_rides_v3, so a one-character slip swaps them.
     */
    public static final String PARAM_PRESCHEDULING_RIDES_V2 = "prescheduling_rides_v2";
    public static final String PARAM_PRESCHEDULING_RIDES_V3 = "prescheduling_rides_v3";
    public static final String PARAM_PREVENT_RIDERS_FROM_CANCELLING_A_LIVE_RIDE = "prevent_riders_from_cancelling_a_live_ride";
    public static final String PARAM_PRE_SELECTED = "pre_selected";
    public static final String PARAM_PRICE_CHANGE = "price_change";
    public static final String PARAM_PRICE_CHANGE_CENTS = "price_change_cents";
    public static final String PARAM_PRICE_CHANGE_MESSAGE = "price_change_message";
    public static final String PARAM_PRICE_CHANGE_TYPE = "price_change_type";
    public static final String PARAM_PRICING_BREAKDOWN = "pricing_breakdown";
    public static final String PARAM_PRICING_MESSAGE = "pricing_message";
    public static final String PARAM_PRICING_POPUP = "pricing_popup";
    public static final String PARAM_PRICING_SCHEME = "pricing_scheme";
    public static final String PARAM_PRICING_SCHEME_ID = "pricing_scheme_id";
    public static final String PARAM_PRICING_TYPE = "pricing_type";
    public static final String PARAM_PRIMARY_COLOR = "primary_color";
    public static final String PARAM_PRIVACY_POLICY_LINK = "privacy_policy_link";
    public static final String PARAM_PROMO_CODE = "promo_code";
    public static final String PARAM_PROMO_CODE_FIELD_PLACEHOLDER = "promo_code_field_placeholder";
    public static final String PARAM_PROMO_CODE_INFO = "promo_codes_info";
    public static final String PARAM_PROPOSAL = "proposal";
    public static final String PARAM_PROPOSALS = "proposals";
    public static final String PARAM_PROPOSAL_ID = "proposal_id";
    public static final String PARAM_PROPOSAL_INFO_TEXT = "proposal_info_text";
    public static final String PARAM_PROPOSAL_LIST = "proposal_list";
    public static final String PARAM_PROPOSAL_TYPE = "proposal_type";
    public static final String PARAM_PROPOSAL_UUID = "proposal_uuid";
    public static final String PARAM_PUBLIC_TRANSPORT_INFO = "public_transport_info";
    public static final String PARAM_PUBLIC_TRANSPORT_RIDE_END_TIMESTAMP = "public_transport_ride_end_timestamp";
    public static final String PARAM_PUBLIC_TRANSPORT_RIDE_TIMESTAMP = "public_transport_ride_timestamp";
    public static final String PARAM_PURCHASE_ID = "purchase_id";
    public static final String PARAM_PURCHASE_LINK = "purchase_link";
    public static final String PARAM_PURCHASE_LINK_TEXT = "purchase_link_text";
    public static final String PARAM_PURCHASE_OPTION_ID = "purchase_option_id";
    public static final String PARAM_QR_CODE = "qr_code";
    public static final String PARAM_RADIUS = "radius";
    public static final String PARAM_RECURRING_SERIES_TYPE = "recurring_series_type";
    /**
     * redirect_url is shared with PARAM_INTEGRATION_REDIRECT_URL, while PARAM_SUCCESS_REDIRECT_URL
     * holds the separate text success_redirect_url.
     */
    public static final String PARAM_REDIRECT_URL = "redirect_url";
    public static final String PARAM_REFEREE_FIRST_NAME = "referee_first_name";
    public static final String PARAM_REFERRAL_CODE = "referral_code";
    public static final String PARAM_REFERRAL_DETAILS = "referral_details";
    public static final String PARAM_REFERRER_FIRST_NAME = "referrer_first_name";
    public static final String PARAM_REQUESTED_DROPOFF_TITLE = "requested_dropoff_title";
    public static final String PARAM_REQUESTED_PICKUP_TITLE = "requested_pickup_title";
    public static final String PARAM_REQUESTED_RIDE_DETAILS = "requested_ride_details";
    public static final String PARAM_REQUEST_ID = "request_id";
    public static final String PARAM_RESEND_TITLE = "resend_title";
    public static final String PARAM_RESOURCE = "resource";
    public static final String PARAM_RESPONSE_BUTTON_TEXT = "response_button_text";
    public static final String PARAM_RESPONSE_MESSAGE = "response_message";
    public static final String PARAM_RESPONSE_TITLE = "response_title";
    public static final String PARAM_RESPONSE_TYPE = "response_type";
    /**
     * result equals PARAM_PAYMENT_CLIENT_DATA_RESULT, and results, with an s, is the next key.
     */
    public static final String PARAM_RESULT = "result";
    public static final String PARAM_RESULTS = "results";
    public static final String PARAM_RIDER_ACCOUNT = "rider_account";
    public static final String PARAM_RIDER_EMAIL = "rider_email";
    public static final String PARAM_RIDER_ID = "rider_id";
    public static final String PARAM_RIDER_INFO = "rider_info";
    public static final String PARAM_RIDER_PHONE = "rider_phone";
    public static final String PARAM_RIDER_PROFILE = "rider_profile";
    public static final String PARAM_RIDER_SERVICE_FLAG = "rider_service_flag";
    public static final String PARAM_RIDES_NUMBER = "rides_number";
    public static final String PARAM_RIDE_CATEGORY_LABEL = "ride_category_label";
    public static final String PARAM_RIDE_COST = "ride_cost";
    public static final String PARAM_RIDE_COST_STR = "ride_cost_str";
    public static final String PARAM_RIDE_DETAILS = "ride_details";
    public static final String PARAM_RIDE_ID = "ride_id";
    public static final String PARAM_RIDE_INFO = "ride_info";
    public static final String PARAM_RIDE_OCCURENCE_DESCRIPTOR = "ride_occurrence_descriptor";
    public static final String PARAM_RIDE_RATING = "ride_rating";
    public static final String PARAM_RIDE_REQUEST = "ride_request";
    public static final String PARAM_RIDE_STATUS = "ride_status";
    public static final String PARAM_RIDE_SUMMARY = "ride_summary";
    public static final String PARAM_RIDE_SUPPLIER = "ride_supplier";
    public static final String PARAM_ROUTES = "routes";
    public static final String PARAM_ROUTE_IDENTIFIER = "route_identifier";
    /**
     * The text is route, not route_points. PARAM_ROUTES (routes) and PARAM_ROUTE_IDENTIFIER
     * (route_identifier) are other keys.
     */
    public static final String PARAM_ROUTE_POINTS = "route";
    public static final String PARAM_SANDBOX = "sandbox";
    public static final String PARAM_SCHEDULED_HEADER = "scheduled_header";
    public static final String PARAM_SEARCH_TERM = "search_term";
    public static final String PARAM_SECONDARY_COLOR = "secondary_color";
    public static final String PARAM_SECONDARY_DETAILS = "secondary_details";
    public static final String PARAM_SECONDS_TO_NO_SHOW = "seconds_to_no_show";
    public static final String PARAM_SECOND_EXTRA_PRICE_MULTIPLIER = "second_extra_price_multiplier";
    public static final String PARAM_SECOND_PROPOSAL_SUPPORT = "second_proposal_support";
    public static final String PARAM_SELECT_BUTTON_HIDE_TEXT = "select_button_hide_text";
    public static final String PARAM_SELECT_BUTTON_TEXT = "select_button_text";
    public static final String PARAM_SENSITIVE_DATA = "sensitive_data";
    public static final String PARAM_SENSOR = "sensor";
    public static final String PARAM_SENSOR_LOCATION = "sensor_location";
    public static final String PARAM_SERVER_PROVIDER = "server_provider";
    public static final String PARAM_SERVICE_INACTIVE_ERROR_BODY = "service_inactive_error_body";
    public static final String PARAM_SERVICE_INACTIVE_ERROR_HEADER = "service_inactive_error_header";
    /**
     * Two session keys with unrelated spellings: sessionId in camelCase, and sessiontoken in lower
     * case with no underscore. PARAM_PAYMENT_SESSION (payment_session) is a third.
     */
    public static final String PARAM_SESSION_ID = "sessionId";
    public static final String PARAM_SESSION_TOKEN = "sessiontoken";
    public static final String PARAM_SHARE_MASSAGE = "share_message";
    public static final String PARAM_SHARING_FOLLOW_US = "follow_us_options";
    public static final String PARAM_SHARING_INRIDE = "sharing_in_ride_options";
    public static final String PARAM_SHARING_REFERRALS = "sharing_referrals_options";
    public static final String PARAM_SHORT_DESCRIPTION = "short_description";
    public static final String PARAM_SHORT_EXPIRATION_TERM = "short_expiration_term";
    public static final String PARAM_SHORT_NAME = "short_name";
    public static final String PARAM_SHOULD_ENABLE_FORTER_SDK = "should_enable_forter_sdk";
    public static final String PARAM_SHOULD_PERFORM_3DS = "should_perform_3ds";
    public static final String PARAM_SHOULD_SHOW_BOOKING_CONFIRMATION = "should_show_booking_confirmation";
    public static final String PARAM_SHOULD_SHOW_WEBVIEW = "should_show_webview";
    public static final String PARAM_SHOULD_SNAP = "should_snap";
    public static final String PARAM_SHOULD_VERIFY_PHONE = "should_verify_phone";
    public static final String PARAM_SHOULD_VERIFY_PHONE_ON_EDIT = "should_verify_phone_on_edit";
    public static final String PARAM_SHOW_ADDITIONAL_ACTIONS_IN_LIVE_SUPPORT = "show_additional_actions_in_live_support";
    public static final String PARAM_SHOW_CHAT_SUPPORT_ICON = "show_chat_support_icon";
    public static final String PARAM_SHOW_DRIVER_INFO_IN_WAIT_FOR_RIDE = "show_driver_info_in_wait_for_ride";
    public static final String PARAM_SHOW_GSV_IN_BOARDING_PASS = "show_gsv_in_boarding_pass";
    public static final String PARAM_SHOW_HELP_CENTER = "show_help_center";
    public static final String PARAM_SHOW_MANUAL_SELECTION_AT_DROPOFF = "show_manual_selection_at_dropoff";
    public static final String PARAM_SHOW_MASKED_NUMBER = "show_masked_number";
    public static final String PARAM_SHOW_METHOD = "show_method";
    public static final String PARAM_SHOW_NOTIFICATIONS_CENTER = "show_notification_center";
    public static final String PARAM_SHOW_ONCE = "show_once";
    public static final String PARAM_SHOW_POI_IN_RIDE = "show_map_points_of_interest_in_ride";
    public static final String PARAM_SHOW_POI_OVERLAY_ON_RIDER_MAP = "show_internal_poi_overlay_on_rider_map";
    public static final String PARAM_SHOW_PUBLIC_TRANSPORT_WFR = "show_public_transport_wfr";
    public static final String PARAM_SHOW_SELECT_BUTTON = "should_show_select_button";
    public static final String PARAM_SHOW_SHORTCUT_TO_LIVE_SUPPORT_IN_RIDE_SCREEN = "show_shortcut_to_live_support_in_ride_screen";
    public static final String PARAM_SHOW_SHORTCUT_TO_LIVE_SUPPORT_IN_WAIT_FOR_RIDE_SCREEN = "show_shortcut_to_live_support_in_wait_for_ride_screen";
    public static final String PARAM_SHOW_TABOOLA_NEWSFEED = "show_taboola_newsfeed";
    public static final String PARAM_SHOW_TIPPING = "show_tipping";
    public static final String PARAM_SHOW_WALKING_MAP = "show_walking_map";
    public static final String PARAM_SHOW_WALK_TO_DESTINATION = "show_walk_to_destination";
    public static final String PARAM_SKIP_SET_PICKUP = "skip_set_pickup";
    /**
     * placeId and snappedPoints are camelCase. placeId differs from placeid
     * (PARAM_GOOGLE_PLACE_ID) by a single capital letter.
     */
    public static final String PARAM_SNAPPED_PLACE_ID = "placeId";
    public static final String PARAM_SNAPPED_POINTS = "snappedPoints";
    public static final String PARAM_SOCIAL_EMAIL_BODY = "share_via_email_body";
    public static final String PARAM_SOCIAL_EMAIL_SUBJECT = "share_via_email_subject";
    public static final String PARAM_SOCIAL_FACEBOOK_PROMO_CODE = "share_on_facebook_with_promo_code";
    public static final String PARAM_SOCIAL_PAGE_ID = "pageId";
    public static final String PARAM_SOCIAL_SHARE_MSG = "share_msg";
    /**
     * The social type and url keys reuse the general texts type and url, so they equal PARAM_TYPE
     * and PARAM_URL.
     */
    public static final String PARAM_SOCIAL_TYPE = "type";
    public static final String PARAM_SOCIAL_URL = "url";
    public static final String PARAM_SOURCE_API = "source_api";
    public static final String PARAM_SOUTHWEST = "southwest";
    public static final String PARAM_SPEED = "speed";
    /**
     * Splash keys: default, splash_metadata and temporary_override. default is a Java keyword only
     * as an identifier; as a String value it is ordinary text.
     */
    public static final String PARAM_SPLASH_DEFAULT = "default";
    public static final String PARAM_SPLASH_METADATA = "splash_metadata";
    public static final String PARAM_SPLASH_TEMP_OVERRIDE = "temporary_override";
    public static final String PARAM_SPREAD_THE_LOVE_HEADER = "spread_the_love_header";
    public static final String PARAM_SPREAD_THE_LOVE_SUB_HEADER = "spread_the_love_sub_header";
    public static final String PARAM_SSO_SAML_LOGIN_URL = "sso_saml_login_url";
    public static final String PARAM_STAGE = "stage";
    public static final String PARAM_STARS_DETAILS = "stars_details";
    public static final String PARAM_START_ADDRESS = "start_address";
    public static final String PARAM_START_LOCATION = "start_location";
    public static final String PARAM_START_TS = "start_ts";
    public static final String PARAM_STATE = "state";
    public static final String PARAM_STATUS = "status";
    public static final String PARAM_STEPS = "steps";
    /**
     * Stop keys: dropoffs, pickups and stops are plural and carry no stop_ prefix, and
     * n_passengers equals PARAM_N_PASSENGERS. The STOP_TASK_ID identifier holds plain task_id.
     */
    public static final String PARAM_STOP_DROPOFFS = "dropoffs";
    public static final String PARAM_STOP_LOCATION = "stop_location";
    public static final String PARAM_STOP_NUM_PASSENGERS = "n_passengers";
    public static final String PARAM_STOP_PICKUPS = "pickups";
    public static final String PARAM_STOP_POINTS = "stops";
    public static final String PARAM_STOP_POINT_ID = "stop_point_id";
    public static final String PARAM_STOP_TASK_ID = "task_id";
    public static final String PARAM_STREET = "street";
    public static final String PARAM_SUBJECT = "subject";
    public static final String PARAM_SUBSCRIBE_MAILING_LIST = "subscribe_to_mailing_list";
    public static final String PARAM_SUBSCRIPTION_PURCHASE_OPTIONS = "subscription_purchase_options";
    public static final String PARAM_SUBSCRIPTION_TERMS_OF_USE_LINK = "subscription_terms_of_use_link";
    public static final String PARAM_SUBTEXT = "subtext";
    public static final String PARAM_SUBTITLE = "subtitle";
    public static final String PARAM_SUB_HEADER = "sub_header";
    public static final String PARAM_SUCCESS = "success";
    public static final String PARAM_SUCCESS_REDIRECT_URL = "success_redirect_url";
    public static final String PARAM_SUMMARY = "summary";
    public static final String PARAM_SUPPORTED_FEATURES = "supported_features";
    public static final String PARAM_SUPPORTED_PAYMENT_METHODS = "supported_payment_methods";
    public static final String PARAM_SUPPORTED_TIMESLOTS_METHODS = "supported_timeslots_methods";
    public static final String PARAM_SUPPORTS_REDEEM = "supports_redeem";
    public static final String PARAM_SUPPORT_ANNOUNCEMENT = "support_announcement";
    public static final String PARAM_SUPPORT_EMAIL = "support_email";
    public static final String PARAM_SUPPORT_FLEX = "support_flex";
    public static final String PARAM_SUPPORT_MANDATORY_EXPENSE = "support_mandatory_expense";
    public static final String PARAM_SUPPORT_MANUAL_SELECTION = "support_manual_selection";
    public static final String PARAM_SUPPORT_MULTIPLE_PROPOSALS = "support_multiple_proposals";
    public static final String PARAM_SUPPORT_PUBLIC_TRANSPORT = "support_public_transport";
    public static final String PARAM_SUPPORT_SHARED_TAXI = "support_shared_taxi";
    public static final String PARAM_SUPPORT_SUBSCRIPTION_EVENTS = "support_subscription_events";
    public static final String PARAM_SUPPORT_TRAVEL_REASONS = "support_travel_reasons";
    public static final String PARAM_SUPPORT_VIA_EXPRESS = "support_via_express";
    public static final String PARAM_SUPPORT_VIA_PRIVATE = "support_via_private";
    public static final String PARAM_SWAP_FIRST_LAST_NAMES = "swap_first_last_names";
    public static final String PARAM_TABOOLA_NEWSFEED = "taboola_newsfeed";
    public static final String PARAM_TABOOLA_PUBLISHER_ID = "taboola_publisher_id";
    public static final String PARAM_TAX = "tax";
    public static final String PARAM_TAX_MESSAGE = "tax_message";
    public static final String PARAM_TERMS_OF_USE_LINK = "terms_of_use_link";
    public static final String PARAM_TERMS_STR = "terms_string";
    public static final String PARAM_TERMS_URL = "terms_url";
    public static final String PARAM_TERM_DAYS = "term_days";
    public static final String PARAM_TEXT = "text";
    public static final String PARAM_TEXT_FOR_EXTRA_PASSENGERS = "text_for_extra_passengers";
    public static final String PARAM_TEXT_FOR_PRICING_CHANGE = "text_for_pricing_change";
    public static final String PARAM_THIRD_EXTRA_PRICE_MULTIPLIER = "third_extra_price_multiplier";
    public static final String PARAM_TIME = "time";
    /**
     * The _sec suffix in this text marks seconds, whereas the three timeout ints at the end of the
     * class count milliseconds, where thirty seconds is written 30 * 1000.
     */
    public static final String PARAM_TIMESLOT_DURATION_SEC = "timeslot_duration_sec";
    public static final String PARAM_TIMESLOT_FORMAT_TYPE = "timeslot_format_type";
    public static final String PARAM_TIMESLOT_METHOD = "timeslot_method";
    public static final String PARAM_TIMESLOT_OPENING_TS = "timeslot_opening_ts";
    public static final String PARAM_TIMESTAMP = "timestamp";
    /**
     * Timetable sub-keys with generic texts: departure_message, footer, from_ts, icon_type,
     * selection_instructions, timezone and to_ts. timezone equals PARAM_TIMEZONE. from_ts differs
     * from PARAM_TIMETABLE_FROM_TIMESTAMP (timetable_from_timestamp).
     */
    public static final String PARAM_TIMETABLE_DEPARTURE_MSG = "departure_message";
    public static final String PARAM_TIMETABLE_ENTRIES = "timetable_entries";
    public static final String PARAM_TIMETABLE_FOOTER = "footer";
    public static final String PARAM_TIMETABLE_FROM_TIMESTAMP = "timetable_from_timestamp";
    public static final String PARAM_TIMETABLE_FROM_TS = "from_ts";
    public static final String PARAM_TIMETABLE_ICON_TYPE = "icon_type";
    public static final String PARAM_TIMETABLE_SELECTION_INSTRUCTIONS = "selection_instructions";
    public static final String PARAM_TIMETABLE_TIMEZONE = "timezone";
    public static final String PARAM_TIMETABLE_TO_TS = "to_ts";
    public static final String PARAM_TIMEZONE = "timezone";
    public static final String PARAM_TIME_FORMAT_MESSAGE = "time_format_message";
    public static final String PARAM_TIME_TO_CLIFF = "time_to_cliff";
    public static final String PARAM_TIME_TO_COMPLETION = "time_to_completion";
    public static final String PARAM_TIME_TO_EXPIRY = "time_to_expiry";
    public static final String PARAM_TIPPING_OBJECTS = "tipping_objects";
    public static final String PARAM_TIPPING_OPTIONS = "tipping_options";
    public static final String PARAM_TIPPING_PARAMS = "tipping_params";
    public static final String PARAM_TITLE = "title";
    public static final String PARAM_TITLE_COLOR = "title_color";
    public static final String PARAM_TO = "to";
    public static final String PARAM_TOLL_HEADER = "toll_header";
    public static final String PARAM_TOLL_MESSAGE = "toll_message";
    public static final String PARAM_TOLL_ROAD_TEXT = "toll_road_text";
    public static final String PARAM_TOTAL = "total";
    public static final String PARAM_TOTAL_PRICE = "total_price";
    public static final String PARAM_TRAVEL_REASON = "travel_reason";
    public static final String PARAM_TRAVEL_REASONS = "travel_reasons";
    /**
     * Single-letter codes B, L and O, named after PARAM_TRAVEL_REASON. O is a capital letter, so
     * the digit zero does not match it.
     */
    public static final String PARAM_TRAVEL_REASON_BUSINESS = "B";
    public static final String PARAM_TRAVEL_REASON_DIALOG_TITLE = "travel_reasons_dialog_title";
    public static final String PARAM_TRAVEL_REASON_LEISURE = "L";
    public static final String PARAM_TRAVEL_REASON_OTHER = "O";
    public static final String PARAM_TRAVEL_REASON_TEXT = "travel_reason_text";
    public static final String PARAM_TRIP_FEATURE_TOGGLES = "trip_feature_toggles";
    public static final String PARAM_TRIP_SUPPORT = "trip_support";
    /**
     * type and types are each held by several identifiers in this class, including
     * PARAM_ACTION_TYPE, PARAM_POI_TYPE, PARAM_SOCIAL_TYPE and PARAM_POI_TYPES. Every field with
     * the same text refers to one String.
     */
    public static final String PARAM_TYPE = "type";
    public static final String PARAM_TYPES = "types";
    public static final String PARAM_UPDATED_PERSONA = "updated_persona";
    public static final String PARAM_UPDATED_RIDER_PROFILE = "updated_rider_profile";
    public static final String PARAM_URL = "url";
    public static final String PARAM_UUID = "uuid";
    /**
     * Capitalised provider names held as values, not keys. Because equals is case-sensitive, only
     * this exact capitalisation matches.
     */
    public static final String PARAM_VALUE_ADYEN = "Adyen";
    public static final String PARAM_VALUE_BRAINTREE = "Braintree";
    /**
     * Despite the VALUE_ prefix the text is lowercase code, written in the same style as the keys,
     * and no other constant here has that text.
     */
    public static final String PARAM_VALUE_CODE = "code";
    /**
     * Values for the CREDIT_GUARD tags above, in mixed case: RegularCredit, Phone, Debit,
     * AutoCommHold and ENG. Each must be used exactly as spelled.
     */
    public static final String PARAM_VALUE_CREDIT_GUARD_CARD_CREDIT_TYPE_TAG = "RegularCredit";
    public static final String PARAM_VALUE_CREDIT_GUARD_CARD_TRANSACTION_CODE_TAG = "Phone";
    public static final String PARAM_VALUE_CREDIT_GUARD_CARD_TRANSACTION_TYPE_TAG = "Debit";
    public static final String PARAM_VALUE_CREDIT_GUARD_CARD_VALIDATION_TAG = "AutoCommHold";
    public static final String PARAM_VALUE_CREDIT_GUARD_LANGUAGE_TAG = "ENG";
    /**
     * Digits held as Strings, 100 and 2000. Code that needs an int must parse them, which gives
     * 100 and 2000 respectively.
     */
    public static final String PARAM_VALUE_CREDIT_GUARD_TOTAL = "100";
    public static final String PARAM_VALUE_CREDIT_GUARD_VERSION = "2000";
    /**
     * driving pairs by name with PARAM_MODE (mode). PATH_GOOGLE_WALKING_DIRECTIONS already fixes
     * mode=walking inside its own query, so this value and that URL describe different modes.
     */
    public static final String PARAM_VALUE_MODE_DRIVING = "driving";
    public static final String PARAM_VALUE_MULTI_LEG = "MULTI_LEG";
    public static final String PARAM_VAN_DESCRIPTION_FIRTS_STR = "van_description_first_str";
    public static final String PARAM_VAN_DESCRIPTION_SECOND_STR = "van_description_second_str";
    public static final String PARAM_VAN_ID = "van_id";
    public static final String PARAM_VAN_IDENTIFIER = "van_identifier";
    public static final String PARAM_VAN_INFO = "van_info";
    public static final String PARAM_VAN_IS_HERE_NOTIFICATION_TS = "van_is_here_notification_ts";
    public static final String PARAM_VAN_LICENSE_PLATE = "van_license_plate";
    public static final String PARAM_VAN_MODEL = "van_model";
    public static final String PARAM_VAN_NAME = "van_name";
    public static final String PARAM_VAN_TYPE = "van_type";
    public static final String PARAM_VAN_VISUAL_ID = "van_visual_id";
    public static final String PARAM_VERIFICATION_CODE = "verification_code";
    /**
     * The identifiers shorten these texts: perform_sms_verification_on_edit_phone_number and
     * perform_sms_verification_on_signup. They are separate from PARAM_SHOULD_VERIFY_PHONE and
     * PARAM_SHOULD_VERIFY_PHONE_ON_EDIT, which hold should_ keys.
     */
    public static final String PARAM_VERIFY_PHONE_ON_EDIT = "perform_sms_verification_on_edit_phone_number";
    public static final String PARAM_VERIFY_PHONE_ON_SIGNUP = "perform_sms_verification_on_signup";
    public static final String PARAM_VIEWABLE_DATA = "viewable_data";
    public static final String PARAM_VIEWPORT = "viewport";
    public static final String PARAM_VISIBLE_DATA = "visible_data";
    public static final String PARAM_VOUCHER_CODE = "voucher_code";
    public static final String PARAM_WAIVED = "waived";
    public static final String PARAM_WAIVE_SURCHARGE_THRESHOLD = "waive_surcharge_threshold";
    public static final String PARAM_WALKING_DISTANCE_DESCRIPTION = "walking_distance_description";
    public static final String PARAM_WALKING_DISTANCE_IN_METERS = "walking_distance_in_meters";
    public static final String PARAM_WARNING_TITLE = "warning_title";
    public static final String PARAM_WAV_APP_LINK = "wav_app_link";
    public static final String PARAM_WAV_INFO = "wav_info";
    public static final String PARAM_WAV_MESSAGE = "wav_message";
    public static final String PARAM_WAV_MULTI_CITY_SUPPORT = "wav_multi_city_support";
    public static final String PARAM_WAV_TITLE = "wav_title";
    public static final String PARAM_WAV_WEB_LINK = "wav_web_link";
    public static final String PARAM_WAY_OF_COMMUNICATION = "way_of_communication";
    public static final String PARAM_WEBVIEW_STATE = "webview_state";
    public static final String PARAM_WEBVIEW_TYPE = "webview_type";
    public static final String PARAM_WHITELIST_TYPE = "whitelist_type";
    public static final String PARAM_WHOS_ASKING = "whos_asking";
    public static final String PARAM_ZD_ACCOUNT_KEY = "zd_account_key";
    public static final String PARAM_ZOOM_TIME_IN_SECONDS = "zoom_time_in_seconds";
    /**
     * Request paths. Most begin with a slash and sit under /ops/rider, /account/rider or
     * /rider/trip, while a few use /ops/scheduler, /account/general or /public_transit. They carry
     * no host, so each is joined to a base address, unlike the PATH_GOOGLE_ entries, which are
     * complete https URLs.
     */
    public static final String PATH_ACCEPT_PROPOSAL_REQUEST = "/ops/rider/proposal/accept";
    public static final String PATH_ADD_CREDIT_CARD_REQUEST = "/account/rider/credit_card/add";
    public static final String PATH_ADD_RIDE_FEEDBACK_REQUEST = "/ops/rider/ride/feedback";
    public static final String PATH_BOARD_RIDE = "/rider/trip/ride/board";
    /**
     * Prescheduled paths come in single-ride and recurring forms. The recurring ones insert
     * /recurring before the verb for book, cancel, edit and validate. Both get forms live under
     * /ops/rider/ride/prescheduled rather than /ops/rider/proposal/prescheduled.
     */
    public static final String PATH_BOOK_PRESCHEDULED_RIDE_REQUEST = "/ops/rider/proposal/prescheduled/book";
    public static final String PATH_BOOK_RECURRING_PRESCHEDULED_RIDE = "/ops/rider/proposal/prescheduled/recurring/book";
    public static final String PATH_CANCEL_PRESCHEDULED_RIDE_REQUEST = "/ops/rider/proposal/prescheduled/cancel";
    public static final String PATH_CANCEL_RECURRING_PRESCHEDULED_RIDE = "/ops/rider/proposal/prescheduled/recurring/cancel";
    public static final String PATH_CANCEL_RIDE_PROPOSAL_REQUEST = "/ops/rider/proposal/cancel";
    public static final String PATH_CANCEL_RIDE_REQUEST = "/ops/rider/ride/cancel";
    public static final String PATH_CHANGE_PASSWORD_REQUEST = "/account/rider/password/change";
    public static final String PATH_CHECK_NEW_ACCOUNT_VALID_REQUEST = "/account/rider/check_availability";
    public static final String PATH_CHECK_VERIFICATION = "/account/rider/phone/verification/check";
    /**
     * Passenger-count-change paths share the /rider/trip/passengercountchange/ prefix and differ
     * only in the last segment: confirmed, dismissed, estimate, rebook and update.
     */
    public static final String PATH_CONFIRM_PASSENGER_COUNT_CHANGE = "/rider/trip/passengercountchange/confirmed";
    public static final String PATH_CREATE_ACCOUNT_REQUEST = "/account/rider/create";
    public static final String PATH_DISMISS_PASSENGER_COUNT_CHANGE = "/rider/trip/passengercountchange/dismissed";
    public static final String PATH_EDIT_CREDIT_CARD_REQUEST = "/account/rider/credit_card/edit";
    public static final String PATH_EDIT_PRESCHEDULED_RIDE_REQUEST = "/ops/rider/proposal/prescheduled/edit";
    public static final String PATH_EDIT_RECURRING_PRESCHEDULED_RIDE = "/ops/rider/proposal/prescheduled/recurring/edit";
    public static final String PATH_ESTIMATE_PASSENGER_COUNT_CHANGE = "/rider/trip/passengercountchange/estimate";
    public static final String PATH_EXTENDED_SUBSCRIPTION = "/account/rider/subscription/get";
    /**
     * The only path under /ops/scheduler. The feature-toggle read path,
     * PATH_GET_FEATURE_TOGGLES_REQUEST, sits under /ops/rider instead.
     */
    public static final String PATH_FEATURE_TOGGLE_STATE_REQUEST = "/ops/scheduler/featuretoggle/state/change";
    public static final String PATH_FEEDBACK_PARAMS_REQUEST = "/ops/rider/ride/feedbackparams";
    public static final String PATH_FORGOT_PASSWORD_REQUEST = "/account/rider/password/forgot";
    public static final String PATH_GET_ACCOUNT_REQUEST = "/account/rider/get";
    public static final String PATH_GET_AVAILABLE_PAYMENT_METHODS = "/account/rider/payment_method/available_methods";
    public static final String PATH_GET_CANCELLATION_DETAILS_REQUEST = "/ops/rider/ride/cancel/fee";
    public static final String PATH_GET_CITY_REQUEST = "/ops/rider/city/get";
    public static final String PATH_GET_COMMUTER_BENEFITS_REQUEST = "/account/rider/credit_card/commuter_benefits";
    /**
     * The only path under /account/general. PATH_GET_RIDER_CONFIGURATION is a different,
     * rider-scoped configuration path.
     */
    public static final String PATH_GET_CONFIGURATION_REQUEST = "/account/general/config/get";
    public static final String PATH_GET_CREATE_PAYMENT_SESSION = "/account/rider/payment_method/create_session";
    public static final String PATH_GET_ENJOY_THE_RIDE_SCREEN_STRINGS_REQUEST = "/account/rider/enjoy_ride/strings";
    public static final String PATH_GET_FEATURE_TOGGLES_REQUEST = "/ops/rider/feature_toggles/get";
    public static final String PATH_GET_INIT_PAYMENT_PROVIDER = "/account/rider/payment_method/init_payment_provider";
    public static final String PATH_GET_PASSENGERS_TYPES = "/rider/trip/plusonetypes/get";
    /**
     * The other payment_method paths sit under /account/rider, but this one sits under /ops/rider.
     */
    public static final String PATH_GET_PAYMENT_TOKEN_REQUEST = "/ops/rider/payment_method/client_token/get";
    public static final String PATH_GET_POI = "/rider/trip/poi/get";
    public static final String PATH_GET_POPUP_REQUEST = "/account/rider/pricing_scheme/popup";
    public static final String PATH_GET_PRICE_BREAKDOWN_REQUEST = "/ops/rider/payment/breakdown";
    public static final String PATH_GET_RECURRING_PRESCHEDULED_RIDE = "/ops/rider/ride/prescheduled/recurring/get";
    public static final String PATH_GET_RIDER_CONFIGURATION = "/account/rider/configuration";
    public static final String PATH_GET_RIDES_SUMMARY_REQUEST = "/ops/rider/ride/summary";
    public static final String PATH_GET_ROUTE = "/ops/rider/route/get";
    public static final String PATH_GET_SHARE_CONFIGURATIONS_REQUEST = "/account/rider/share/get";
    public static final String PATH_GET_SSO_LOGIN_URL = "/account/rider/sso_login_url/get";
    /**
     * Complete Google Maps API URLs rather than relative paths. PATH_GOOGLE_PLACES and
     * PATH_GOOGLE_WALKING_DIRECTIONS already contain a query string, so further parameters are
     * appended with &. The other four have none and need ? before their first parameter.
     */
    public static final String PATH_GOOGLE_AUTOCOMPLETE_WEB = "https://maps.googleapis.com/maps/api/place/autocomplete/json";
    public static final String PATH_GOOGLE_GEOCODER = "https://maps.googleapis.com/maps/api/geocode/json";
    /**
     * The fields parameter restricts the place-details request to geometry and name, so any other
     * field means editing this comma-separated list.
     */
    public static final String PATH_GOOGLE_PLACES = "https://maps.googleapis.com/maps/api/place/details/json?fields=geometry,name";
    /**
     * Uses a different host from the others, roads.googleapis.com, with a v1 segment in the path.
     */
    public static final String PATH_GOOGLE_SNAP_TO_ROAD = "https://roads.googleapis.com/v1/snapToRoads";
    public static final String PATH_GOOGLE_STREETVIEW_METADATA = "https://maps.googleapis.com/maps/api/streetview/metadata";
    /**
     * mode=walking and alternatives=false are part of the constant, so callers add only the rest
     * of the query after an &.
     */
    public static final String PATH_GOOGLE_WALKING_DIRECTIONS = "https://maps.googleapis.com/maps/api/directions/json?mode=walking&alternatives=false";
    /**
     * Named to pair with the HEART_BEAT_ timeouts at the end of the class, though nothing here
     * links the path to those ints.
     */
    public static final String PATH_HEARTBEAT_REQUEST = "/ops/rider/heartbeat";
    public static final String PATH_LOGIN_REQUEST = "/account/rider/login";
    public static final String PATH_LOGOUT = "/account/rider/logout";
    public static final String PATH_MANUAL_SELECTION_WHITELISTS_REQUEST = "/ops/rider/polygon/whitelist";
    public static final String PATH_MASKED_PHONE_REQUEST = "/ops/rider/maskedphone";
    public static final String PATH_PAYMENT_HISTORY_REQUEST = "/ops/rider/payment/history";
    public static final String PATH_PERSONAL_METER_INFO_REQUEST = "/ops/rider/ride/personal_meter/info";
    public static final String PATH_PERSONA_ADD = "/account/rider/persona/add";
    public static final String PATH_PERSONA_CHOOSE = "/account/rider/persona/choose";
    public static final String PATH_PERSONA_DELETE = "/account/rider/persona/delete";
    public static final String PATH_PERSONA_UPDATE = "/account/rider/persona/update";
    public static final String PATH_POST_RIDE_REQUEST = "/ops/rider/ride/post_ride_data/get";
    public static final String PATH_POST_RIDE_TIPPING_REQUEST = "/ops/rider/ride/tipping/post_ride";
    public static final String PATH_POST_TRIP_GOOGLE_API = "rider/trip/map/api/get";
    public static final String PATH_PRESCHEDULED_RIDES = "/ops/rider/ride/prescheduled/get";
    public static final String PATH_PRESCHEDULED_TIMESLOTS = "/ops/rider/proposal/prescheduled/timeslots";
    public static final String PATH_PRESCHEDULED_TIMESLOTS_METHODS = "/rider/trip/timeslots_methods";
    public static final String PATH_PRICING_INFO_REQUEST = "/account/rider/pricing/info";
    public static final String PATH_PROPOSAL_REQUEST = "/ops/rider/proposal/get";
    /**
     * The only path under /public_transit, with no rider segment.
     */
    public static final String PATH_PUBLIC_TRANSPORT_TIMETABLE = "/public_transit/timetable/get";
    public static final String PATH_PURCHASE_MAKE = "/account/rider/purchase/make";
    public static final String PATH_REBOOK_PASSENGER_COUNT_CHANGE = "/rider/trip/passengercountchange/rebook";
    public static final String PATH_REMOVE_CREDIT_CARD_REQUEST = "/account/rider/credit_card/remove";
    public static final String PATH_RESEND_EMAIL_VERIFICATION = "/account/rider/email/verification/resend";
    public static final String PATH_RIDER_MULTILEG = "trip/legs_details";
    public static final String PATH_RIDE_FEEDBACK_DETAILS_REQUEST = "/ops/rider/ride/feedbackdetails";
    public static final String PATH_RIDE_HISTORY_DETAILS_REQUEST = "/ops/rider/ride/details";
    public static final String PATH_RIDE_REQUEST_DRIVER_CALL = "/ops/rider/ride/request_driver_call";
    public static final String PATH_RIDE_TIPPING_REQUEST = "/ops/rider/ride/tipping";
    public static final String PATH_SERVICE_AREA_REQUEST = "/ops/rider/city/polygon/get";
    public static final String PATH_SET_AUTO_REFILL_REQUEST = "/account/rider/credit/autorefill";
    public static final String PATH_SET_AUTO_RENEW_REQUEST = "/account/rider/subscription/auto_renew";
    public static final String PATH_START_VERIFICATION = "/account/rider/phone/verification/start";
    /**
     * Support action lists have two paths: this one under /rider/trip/support, and
     * PATH_SUPPORT_GET_ACTIONS under /account/rider/live_support. They are distinct strings. The
     * live_support group also has action_view/get and action/execute.
     */
    public static final String PATH_SUPPORT_ACTIONS_LIST = "/rider/trip/support/action_list";
    public static final String PATH_SUPPORT_EXECUTE_ACTION = "/account/rider/live_support/action/execute";
    public static final String PATH_SUPPORT_GET_ACTIONS = "/account/rider/live_support/action_list/get";
    public static final String PATH_SUPPORT_GET_ACTION_INFO = "/account/rider/live_support/action_view/get";
    public static final String PATH_TRAVEL_REASONS = "/rider/trip/travelreasons/get";
    public static final String PATH_UPDATE_PASSENGER_COUNT_CHANGE = "/rider/trip/passengercountchange/update";
    public static final String PATH_UPDATE_PROFILE_REQUEST = "/account/rider/profile/update";
    public static final String PATH_USE_PROMO_CODE_REQUEST = "/account/rider/promo_code/apply";
    public static final String PATH_VALIDATE_EMAIL_FOR_PERSONA = "/account/rider/persona/validate_email";
    public static final String PATH_VALIDATE_NEW_PHONE = "/account/rider/phone/validate";
    public static final String PATH_VALIDATE_PRESCHEDULED_RIDE_REQUEST = "/ops/rider/proposal/prescheduled/validate";
    public static final String PATH_VALIDATE_RECURRING_PRESCHEDULED_RIDE = "/ops/rider/proposal/prescheduled/recurring/validate";
    public static final String PATH_WEB_VERIFICATION_DETAILS = "account/rider/webview/details";
    /**
     * token is a bare word, separate from PARAM_CLIENT_TOKEN (client_token) and PARAM_AUTH_TOKEN
     * (auth_token).
     */
    public static final String PAYMENT_TOKEN = "token";
    /**
     * A version held as the String 1, not an int, so comparing it with a number needs a parse.
     * PARAM_API_VERSION (api_version) is a key, not this value.
     */
    public static final String SUPPORT_API_VERSION = "1";
    /**
     * The TAG_NAME_ texts city_id, city_name, driver_id, rider_email, rider_id, rider_phone and
     * ride_id equal the PARAM_ constants of the same suffix, so each pair is one interned String.
     */
    public static final String TAG_NAME_CITY_ID = "city_id";
    public static final String TAG_NAME_CITY_NAME = "city_name";
    public static final String TAG_NAME_DRIVER_ID = "driver_id";
    /**
     * Unlike the other TAG_NAME_ values, issue_type and pu_eta have no PARAM_ constant with the
     * same text.
     */
    public static final String TAG_NAME_ISSUE_TYPE = "issue_type";
    public static final String TAG_NAME_PU_ETA = "pu_eta";
    public static final String TAG_NAME_RIDER_EMAIL = "rider_email";
    public static final String TAG_NAME_RIDER_ID = "rider_id";
    public static final String TAG_NAME_RIDER_PHONE = "rider_phone";
    public static final String TAG_NAME_RIDE_ID = "ride_id";
    /**
     * An unprefixed key, unavailable_providers, whose text no PARAM_ constant shares.
     */
    public static final String UNAVAILABLE_PROVIDERS = "unavailable_providers";
    /**
     * Two transport values, bus and train, lowercase like the keys.
     */
    public static final String VALUE_PUBTRANS_BUS = "bus";
    public static final String VALUE_PUBTRANS_TRAIN = "train";
    /**
     * arrival and departure are named after a timeslot method. By name, the matching keys are
     * PARAM_TIMESLOT_METHOD (timeslot_method) and PARAM_SUPPORTED_TIMESLOTS_METHODS.
     * PARAM_TIMETABLE_DEPARTURE_MSG is departure_message, not departure.
     */
    public static final String VALUE_TIMESLOT_METHOD_ARRIVAL = "arrival";
    public static final String VALUE_TIMESLOT_METHOD_DEPARTURE = "departure";
    /**
     * An unprefixed key, verification_type, that stands apart from the PARAM_ block, so a search
     * among PARAM_ names will not find it.
     */
    public static final String VERIIFICATION_TYPE = "verification_type";
    /**
     * Built by an anonymous ArrayList subclass whose instance initializer calls add six times when
     * the class initializes, so the list starts with six entries in the order shown. final fixes
     * only the reference: add, remove or clear from any class changes the single shared list that
     * every reader sees. Because the object is an anonymous subclass, getClass() returns that
     * subclass rather than ArrayList.class, so an exact class comparison fails. contains and
     * indexOf compare entries with equals.
     */
    public static final ArrayList<PaymentMethodType> SUPPORTED_PAYMENT_METHODS = new ArrayList<PaymentMethodType>() {
        {
            // Insertion order is list order, so indexOf gives 0 for CREDIT_CARD, 3 for CASH and 5
            // for VOUCHER. A type not among these six makes contains return false.
            add(PaymentMethodType.CREDIT_CARD);
            add(PaymentMethodType.GOOGLE_PAY);
            add(PaymentMethodType.OPAL_PAY);
            add(PaymentMethodType.CASH);
            add(PaymentMethodType.PAYPAL);
            add(PaymentMethodType.VOUCHER);
        }
    };
    /**
     * Unlike the String constants, these three ints are not final, so they are not constant
     * variables. Each read fetches the current field value, and an assignment anywhere changes it
     * for all later readers. The compiler folds 30 * 1000 to 30000 milliseconds, thirty seconds.
     */
    public static int HEART_BEAT_TIMEOUT_IN_MILLIS = 30 * 1000;
    /**
     * The same 30000 ms as the heartbeat timeout but a separate field, so changing one leaves the
     * other at its own value.
     */
    public static int DEFAULT_TIMEOUT_IN_MILLIS = 30 * 1000;
    /**
     * 5000 ms, five seconds, a sixth of the 30000 ms heartbeat timeout above. The class keeps no
     * relation between the two, and each can be set on its own.
     */
    public static int HEART_BEAT_SOCKET_TIMEOUT_IN_MILLIS = 5000;
}
