/*
 * Loads prescheduled timeslot responses for a pickup and dropoff pair. load resolves the dropoff
 * city with CityInfoRequest. If the prescheduling v3 toggle is on, it asks
 * SupportedTimeslotsRequest for the list of timeslot methods; otherwise it uses a single null
 * method. It then sends one PrescheduledTimeslotsRequest per method. Results collect in a map
 * keyed by method, and the callback fires once the map holds as many entries as there are methods.
 * A generation counter drops callbacks from earlier load calls, so only the latest load reports to
 * the listener.
 */
package via.rider.bus;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import via.rider.activities.BaseMapActivity;
import via.rider.frontend.entity.auth.Credentials;
import via.rider.frontend.model.client.ClientDetails;
import via.rider.frontend.entity.geo.Coordinates;
import via.rider.frontend.request.CityInfoRequest;
import via.rider.frontend.request.PrescheduledTimeslotsRequest;
import via.rider.frontend.request.SupportedTimeslotsRequest;
import via.rider.frontend.response.SupportedTimeslotsResponse;
import via.rider.frontend.response.TimeslotsResponse;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.utils.ListUtils;
import via.rider.infra.utils.Optional;
import via.rider.repository.CredentialsRepository;
import via.rider.repository.FeatureToggleRepository;
import via.rider.util.DeviceInfoProvider;
import via.rider.util.SessionLogoutUtils;

public class TimeslotLoader {

    private Optional<Credentials> credentials;
    private ClientDetails requestSender;
    private List<String> timeslotMethods;
    /**
     * Insertion-ordered, in the order responses arrive; the default path stores its single result
     * under a null key, which LinkedHashMap permits.
     */
    private LinkedHashMap<String, TimeslotsResponse> results = new LinkedHashMap<>();
    private LoadCallback listener;
    /**
     * Incremented on each load; every async callback compares the value it captured with this
     * field and returns early when a newer load has started.
     */
    private int loadGeneration;

    public interface LoadCallback {
        void onTimeslotsLoaded();

        void onTimeslotsFailed(APIError exception);
    }

    /**
     * Results are cleared before credentials are checked. With no credentials the user is logged
     * out and the listener is never called.
     */
    public void load(BaseMapActivity baseMapActivity, Coordinates pickup, Coordinates dropoff, LoadCallback listener) {
        this.listener = listener;
        final int generation = ++loadGeneration;

        results.clear();
        initServices(baseMapActivity);

        if (!credentials.isPresent()) {
            SessionLogoutUtils.logout(baseMapActivity);
            return;
        }

        FeatureToggleRepository featureToggleRepository = new FeatureToggleRepository(baseMapActivity);


        // get city id for drop off address
        (new CityInfoRequest(dropoff, baseMapActivity.getCityId2(), requestSender, credentials.get(), response -> {
            // A city response that belongs to an older load is dropped, so it cannot start
            // timeslot requests for stale coordinates.
            if (generation != loadGeneration) {
                return;
            }
            Long cityId = response.getCityInfo().getCityId();
            if(featureToggleRepository.isPreschedulingV3Enabled()){
                // send request to get timeslots ordered list
                new SupportedTimeslotsRequest(credentials.get(), cityId, requestSender, pickup, dropoff, response1 -> {
                    if (generation == loadGeneration) {
                        useSupportedTimeslots(response1, cityId, pickup, dropoff);
                    }
                }, error -> {
                    if (generation == loadGeneration) {
                        onError(error);
                    }
                }).send();
            } else{
                useDefaultTimeslots(cityId, pickup, dropoff);
            }
        }, error -> {
            if (generation == loadGeneration) {
                onError(error);
            }
        })).send();
    }

    public LinkedHashMap<String, TimeslotsResponse> getResults() {
        return results;
    }

    public List<String> getTimeslots() {
        return timeslotMethods;
    }

    private void requestEachTimeslot(Long cityId, Coordinates pickup, Coordinates dropoff) {
        // No methods means no requests, so completion is reported at once.
        if (timeslotMethods == null || timeslotMethods.isEmpty()) {
            listener.onTimeslotsLoaded();
            return;
        }

        for (int i = 0; i < timeslotMethods.size(); i++) {
            requestTimeslot(timeslotMethods.get(i), cityId, pickup, dropoff);
        }
    }

    public TimeslotsResponse getResult(String timeslotMethod) {
        return results.get(timeslotMethod);
    }

    @Nullable
    public List<String> getOrderedTimeslots() {
        List<String> resultList = null;
        if (!ListUtils.isEmpty(timeslotMethods)) {
            resultList = new ArrayList<>();
            for (String method : timeslotMethods) {
                if ("departure".equals(method)) {
                    resultList.add(0, method);
                } else {
                    resultList.add(method);
                }
            }
        }

        return resultList;
    }

    private void onResult(String method, TimeslotsResponse response) {
        results.put(method, response);

        // Example: with methods ["departure", "arrival"], the first result gives size 1 and the
        // second gives size 2, which triggers onTimeslotsLoaded. Repeated method names share one
        // key, so the size never reaches the list size.
        if (results.size() == timeslotMethods.size()) {
            listener.onTimeslotsLoaded();
        }
    }

    /**
     * An error does not stop the other requests of the same load; their results are still stored
     * and can still report completion.
     */
    private void onError(APIError error) {
        listener.onTimeslotsFailed(error);
    }

    private void useDefaultTimeslots(Long cityId, Coordinates pickup, Coordinates dropoff) {
        // A single null entry means one request with no method, and its result is stored under the
        // null key.
        timeslotMethods = new ArrayList<String>() {{
            add(null);
        }};

        requestEachTimeslot(cityId, pickup, dropoff);
    }

    private void useSupportedTimeslots(SupportedTimeslotsResponse response1, Long cityId, Coordinates pickup, Coordinates dropoff) {
        // The method list comes from the server; a null or empty list makes requestEachTimeslot
        // report completion at once.
        timeslotMethods = response1.getSupportedTimeslotsMethods();
        requestEachTimeslot(cityId, pickup, dropoff);
    }

    /**
     * Credentials and client details are read again on every load, so a change between loads is
     * picked up.
     */
    private void initServices(BaseMapActivity baseMapActivity) {
        CredentialsRepository credentialsRepository = new CredentialsRepository(baseMapActivity);
        this.credentials = credentialsRepository.getCredentials();

        DeviceInfoProvider deviceDetails = new DeviceInfoProvider(baseMapActivity);
        this.requestSender = deviceDetails.buildRequest();
    }

    private void requestTimeslot(String method, Long cityId, Coordinates pickup, Coordinates dropoff) {
        // Captures the generation current when the request is sent; a response arriving after a
        // newer load is dropped.
        final int generation = loadGeneration;
        new PrescheduledTimeslotsRequest(
                credentials.get(),
                cityId,
                this.requestSender,
                pickup,
                dropoff,
                method,
                response -> {
                    if (generation == loadGeneration) {
                        onResult(method, response);
                    }
                },
                error -> {
                    if (generation == loadGeneration) {
                        onError(error);
                    }
                }
        ).send();
    }
}
