/*
 * Shows a street-level panorama of a ride's pickup point, turned toward a chosen bearing, while a
 * repeating heartbeat keeps the screen in step with the ride. onCreate reads an
 * OpenStreetViewEvent extra to fill the address, pickup position and heading, sends one heartbeat
 * at once, then requests the panorama asynchronously. onStreetViewPanoramaReady positions the
 * panorama and hides the progress layout. onStart starts a loop that sends a heartbeat every 3000
 * ms until onStop or an auth error stops it; a response that carries a pickup location either
 * refreshes the address or finishes the screen once the ride is no longer ACCEPTED.
 */
package via.rider.activities;

import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.maps.OnStreetViewPanoramaReadyCallback;
import com.google.android.gms.maps.StreetViewPanorama;
import com.google.android.gms.maps.SupportStreetViewPanoramaFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.StreetViewPanoramaCamera;
import com.google.android.gms.maps.model.StreetViewPanoramaLocation;
import com.mparticle.MParticle;

import dc.micro_transit.R;

import via.rider.components.CustomTextView;
import via.rider.eventbus.event.OpenStreetViewEvent;
import via.rider.bus.HeartBeatManager;
import via.rider.frontend.entity.auth.Credentials;
import via.rider.frontend.geo.PlaceSuggestion;
import via.rider.frontend.ride.model.RideStatus;
import via.rider.frontend.ride.model.RideStatusInfo;
import via.rider.frontend.response.HeartBeatResponse;
import via.rider.frontend.error.AuthError;
import via.rider.frontend.error.TException;
import via.rider.frontend.error.UnsupportedAppVersion;
import via.rider.infra.analytics.EventsLogger;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;
import via.rider.infra.interfaces.ActionCallback;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.model.RequestFailureInvestigation;
import via.rider.infra.utils.Optional;
import via.rider.model.BearingCorner;
import via.rider.repository.RideProposalRepository;
import via.rider.util.BackgroundExecutor;
import via.rider.util.GeoUtils;
import via.rider.util.SessionLogoutUtils;

public class StreetViewActivity extends BaseToolbarActivity implements OnStreetViewPanoramaReadyCallback {

    protected static final ViaLogger LOG = ViaLogger.getLogger(StreetViewActivity.class);

    private CustomTextView addressText;
    /**
     * Stays null when the intent has no event or the event's getKind is null, and then the
     * panorama is never positioned.
     */
    private LatLng pickupLatLng;
    /**
     * Bearing in degrees for the panorama camera; it stays 0 when neither getZoom nor a known
     * corner name supplies one.
     */
    private double heading;
    private View progressLayout;
    /**
     * Starts from the event and is overwritten by each heartbeat response that carries ride
     * details; finish reads it for the close event.
     */
    private Long rideId;

    /**
     * Replaced on every tick of the loop, so stopHeartBeat cancels through the handler that holds
     * the pending post.
     */
    private Handler heartBeatHandler;
    /**
     * Guards startHeartBeat3 so that a repeated onStart does not start a second loop next to a
     * running one.
     */
    private boolean heartBeatRunning = false;
    /**
     * Each run sends one heartbeat and reposts itself 3000 ms later on a new Handler for the
     * current thread's looper; once the activity is finishing it neither sends nor reposts, so the
     * loop ends by itself.
     */
    private final Runnable heartBeatRunnable = new Runnable() {
        @Override
        public void run() {
            LOG.debug("mHeartBeat.run()");
            if (!isFinishing()) {
                sendHeartBeat3();
                heartBeatHandler = new Handler();
                heartBeatHandler.postDelayed(this, 3000);
            }
        }
    };

    /**
     * The heartbeat chains three steps: get a device location, then read stored credentials, then
     * send the request; its listeners run after the request completes.
     */
    private void sendHeartBeat3() {
        LOG.debug("sendHeartBeat()");

        BackgroundExecutor.getInstance().requestLocation(new BackgroundExecutor.LocationCallback2() {
            @Override
            public void onLocationReceived(Location location) {
                runWithCredentials(new ActionCallback<Credentials>() {
                    @Override
                    public void call(Credentials credentials) {
                        HeartBeatManager.getInstance().sendHeartBeat(
                                StreetViewActivity.this,
                                credentials,
                                true,
                                getCityId2(),
                                location,
                                null,
                                false,
                                new RequestFailureInvestigation(StreetViewActivity.class, "sendHeartBeat"),
                                new ResponseListener<HeartBeatResponse>() {
                                    @Override
                                    public void onResponse(HeartBeatResponse response) {
                                        LOG.debug("HB Response: " + response);
                                        final RideStatusInfo rideStatusInfo = response.getCurrentRideDetails();
                                        // A response without the full chain down to a pickup
                                        // location is ignored, so the screen stays open and the
                                        // address is unchanged.
                                        if (rideStatusInfo != null && rideStatusInfo.getRideInfo() != null
                                                && rideStatusInfo.getRideInfo().getPickup() != null
                                                && rideStatusInfo.getRideInfo().getPickup().getLocation() != null) {

                                            RideStatus rideStatus = rideStatusInfo != null ? rideStatusInfo.getRideStatus() : null;
                                            LOG.debug("Ride status = " + rideStatus);
                                            rideId = rideStatusInfo.getRideId();
                                            PlaceSuggestion location = rideStatusInfo != null ? rideStatusInfo.getRideInfo().getPickup().getLocation() : null;
                                            // Any status other than ACCEPTED closes the screen,
                                            // including a null status.
                                            if (RideStatus.ACCEPTED.equals(rideStatus)) {
                                                // While the ride is ACCEPTED, every heartbeat
                                                // rewrites the address with the pickup's short
                                                // description, replacing the label taken from the
                                                // intent.
                                                addressText.setText(location.getShortDescription());
                                            } else {
                                                LOG.debug("Finish Street View activity");
                                                finish();
                                            }
                                        }

                                    }
                                },
                                new ErrorListener() {
                                    @Override
                                    public void onErrorResponse(APIError error) {
                                        LOG.debug("HB Error: " + error);
                                        // Rethrowing the error lets the catch clauses sort it by
                                        // type; the final APIError clause takes whatever the
                                        // earlier clauses did not match.
                                        try {
                                            throw error;
                                        } catch (AuthError authError) {
                                            // An auth error drops the stored ride proposal and
                                            // stops the loop before handing off, so no further
                                            // heartbeats are sent with failed credentials.
                                            new RideProposalRepository(StreetViewActivity.this).drop();
                                            stopHeartBeat();
                                            AuthErrorHandler.handleAuthError(StreetViewActivity.this, authError);
                                        } catch (UnsupportedAppVersion upgradeRequired) {
                                            LOG.error("SearchingForDriverActivity.OnHeartBeatError UnsupportedAppVersion: " + upgradeRequired.getMessage());
                                        } catch (TException thriftGeneralError) {
                                            LOG.error("SearchingForDriverActivity.OnHeartBeatError TException: " + thriftGeneralError.getMessage());
                                        } catch (APIError apiError) {
                                            // Only the general error case shows a toast; version
                                            // and thrift errors are logged only.
                                            Toast.makeText(getBaseContext(), getString(R.string.error_server_short), Toast.LENGTH_LONG).show();
                                            LOG.error("SearchingForDriverActivity.OnHeartBeatError APIError: " + apiError.getClass().toString() + ": " + apiError.getMessage());
                                        }
                                    }
                                });
                    }
                });
            }
        });
    }

    private void startHeartBeat3() {
        LOG.debug("startHeartBeat() mHeartbeatsRunning=" + heartBeatRunning);
        if (!heartBeatRunning) {
            // The runnable runs here synchronously, so the first heartbeat of each start goes out
            // immediately, not 3000 ms later.
            heartBeatRunnable.run();
            heartBeatRunning = true;
        }
    }

    private void stopHeartBeat() {
        LOG.debug("stopHeartBeat");
        // Clearing the flag lets the next onStart restart the loop; removing every callback on the
        // handler cancels the pending repost.
        heartBeatRunning = false;
        if (heartBeatHandler != null) {
            heartBeatHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void finish() {
        // The close event carries the ride id when one is known; this runs both for a user exit
        // and for a finish triggered by a heartbeat.
        if (rideId != null) {
            EventsLogger.logCustomProperty("boarding_pass_gsv_close",
                    "ride_id", String.valueOf(rideId), MParticle.EventType.Other);
        } else {
            EventsLogger.logCustomEvent("boarding_pass_gsv_close", MParticle.EventType.Other);
        }
        super.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        progressLayout = findViewById(R.id.progress_layout);
        addressText = (CustomTextView) findViewById(R.id.tvPickupAddress);
        if (getIntent() != null && getIntent().hasExtra("via.rider.activities.StreetViewActivity.EXTRA_STREETVIEW_CONFIG")) {
            OpenStreetViewEvent event = getIntent().getParcelableExtra("via.rider.activities.StreetViewActivity.EXTRA_STREETVIEW_CONFIG");
            // Sent whether or not the extra holds an event, and in addition to the heartbeat that
            // onStart sends shortly after.
            sendHeartBeat3();
            if (event != null) {
                rideId = event.getTimestamp();
                showAddress(event);
                if (event.getKind() != null) {
                    pickupLatLng = GeoUtils.toLatLng(event.getKind());
                }
                // Heading is chosen in order: the event's getZoom when non-null, else the
                // BearingCorner constant named by getUrl, else it stays at 0.
                if (event.getZoom() != null) {
                    heading = event.getZoom();
                    LOG.debug("GSV_DEBUG, heading = " + heading);
                } else if (!TextUtils.isEmpty(event.getUrl())) {
                    final String cornerName = event.getUrl();
                    // Checking contains first keeps valueOf from throwing on a name that is not a
                    // BearingCorner constant; an unknown name leaves heading unchanged.
                    BearingCorner corner = BearingCorner.contains(cornerName) ? BearingCorner.valueOf(cornerName) : null;
                    if (corner != null) {
                        heading = corner.getBearing();
                        LOG.debug("GSV_DEBUG, " + corner.name() + " = " + heading);
                    } else {
                        LOG.debug("GSV_DEBUG, bearing is null, " + heading);
                    }
                } else {
                    LOG.debug("GSV_DEBUG, no corner value");
                }
            }
        } else {
            LOG.debug("Intent is empty");
        }
        SupportStreetViewPanoramaFragment streetViewPanoramaFragment =
                (SupportStreetViewPanoramaFragment) getSupportFragmentManager()
                        .findFragmentById(R.id.streetViewPanorama);
        // The progress layout stays visible until the panorama callback hides it.
        progressLayout.setVisibility(View.VISIBLE);
        streetViewPanoramaFragment.getStreetViewPanoramaAsync(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        startHeartBeat3();
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopHeartBeat();
    }

    @Override
    public void onStreetViewPanoramaReady(final StreetViewPanorama panorama) {
        LOG.debug("GSV_DEBUG, onStreetViewPanoramaReady");
        if (pickupLatLng != null) {
            LOG.debug("GSV_DEBUG, setPosition: " + pickupLatLng);
            panorama.setPosition(pickupLatLng);
            // The camera sets only the bearing, taken from heading; the other camera values keep
            // the builder's defaults.
            final StreetViewPanoramaCamera camera = new StreetViewPanoramaCamera.Builder().bearing((float) heading).build();
            // The bearing is applied only once a position change is reported, and the listener
            // then removes itself so later changes keep the user's own view.
            panorama.setOnStreetViewPanoramaChangeListener(new StreetViewPanorama.OnStreetViewPanoramaChangeListener() {
                @Override
                public void onStreetViewPanoramaChange(StreetViewPanoramaLocation location) {
                    if (location != null) {
                        panorama.setOnStreetViewPanoramaChangeListener(null);
                        LOG.debug("GSV_DEBUG, animate,  bearing = " + heading);
                        // A duration of 0 turns the camera immediately instead of animating.
                        panorama.animateTo(camera, 0);
                    } else {
                        // A null location leaves the listener attached, so a later non-null change
                        // can still apply the bearing; the progress layout is hidden in both
                        // cases.
                        LOG.debug("GSV_DEBUG, panorama is null");
                    }
                    progressLayout.setVisibility(View.GONE);
                }
            });
        } else {
            LOG.debug("GSV_DEBUG, pickupLocation is null");
            progressLayout.setVisibility(View.GONE);
        }
    }

    private void showAddress(OpenStreetViewEvent event) {
        // An empty label keeps whatever text the view already shows.
        if (!TextUtils.isEmpty(event.getLabel())) {
            addressText.setText(event.getLabel());
        }
    }

    /**
     * Runs the callback synchronously when credentials exist; otherwise it stops the heartbeat
     * loop and logs the session out instead.
     */
    private void runWithCredentials(final ActionCallback<Credentials> callback) {
        Optional<Credentials> credentials = credentialsRepository.getCredentials();
        if (credentials.isPresent()) {
            callback.call(credentials.get());
        } else {
            LOG.debug(String.format("auth credentials not found"));
            stopHeartBeat();
            SessionLogoutUtils.logout(this);
        }
    }

    @Override
    protected int getAppsFlyerId() {
        return R.drawable.ic_keyboard_arrow_left_white_24dp;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.streetview_activity;
    }

    @Override
    public int getToolbarRes() {
        return R.id.toolbar;
    }
}
