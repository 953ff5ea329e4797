/*
 * Bundles nine client attributes, including a nested AppVersion, for snake_case JSON. The creator
 * maps each named property to its field, and the matching annotated getter writes it back under
 * the same name. The object is built once and only read through its getters.
 */
package via.rider.frontend.entity.clientdetails;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Describes the app and device sending a request.
 */
public class ClientInfo {
    private ClientType clientType;
    /**
     * Serialized as a nested object with its own version_name and version_code inside app_version.
     */
    private AppVersion appVersion;
    private ClientPlatform clientPlatform;
    private String appId;
    private String deviceManufacturer;
    private String deviceModel;
    private String osVersion;
    private String deviceId;
    /**
     * A primitive boolean, so by default a JSON without is_kiosk_mode gives false rather than
     * null.
     */
    private boolean kioskMode;

    /**
     * Every property is optional here: absent object or string fields become null by default, and
     * this constructor validates nothing.
     */
    @JsonCreator
    public ClientInfo(@JsonProperty("client_type") ClientType clientType,
                      @JsonProperty("app_version") AppVersion appVersion,
                      @JsonProperty("client_platform") ClientPlatform clientPlatform,
                      @JsonProperty("app_id") String appId,
                      @JsonProperty("device_manufacturer") String deviceManufacturer,
                      @JsonProperty("device_model") String deviceModel,
                      @JsonProperty("os_version") String osVersion,
                      @JsonProperty("device_id") String deviceId,
                      @JsonProperty("is_kiosk_mode") boolean kioskMode) {
        this.clientType = clientType;
        this.appVersion = appVersion;
        this.clientPlatform = clientPlatform;
        this.appId = appId;
        this.deviceManufacturer = deviceManufacturer;
        this.deviceModel = deviceModel;
        this.osVersion = osVersion;
        this.deviceId = deviceId;
        this.kioskMode = kioskMode;
    }

    @JsonProperty("client_type")
    public ClientType getClientType() {
        return clientType;
    }

    @JsonProperty("app_version")
    public AppVersion getAppVersion() {
        return appVersion;
    }

    @JsonProperty("client_platform")
    public ClientPlatform getClientPlatform() {
        return clientPlatform;
    }

    @JsonProperty("app_id")
    public String getAppId() {
        return appId;
    }

    @JsonProperty("device_manufacturer")
    public String getDeviceManufacturer() {
        return deviceManufacturer;
    }

    @JsonProperty("device_model")
    public String getDeviceModel() {
        return deviceModel;
    }

    @JsonProperty("os_version")
    public String getOsVersion() {
        return osVersion;
    }

    @JsonProperty("device_id")
    public String getDeviceId() {
        return deviceId;
    }

    /**
     * On the wire the name is is_kiosk_mode. The explicit annotation keeps Jackson from deriving
     * kioskMode from the getter name.
     */
    @JsonProperty("is_kiosk_mode")
    public boolean isKioskMode() {
        return kioskMode;
    }
}
