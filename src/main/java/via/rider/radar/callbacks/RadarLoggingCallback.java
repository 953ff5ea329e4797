/*
 * The RadarSdkCallback that RadarManager passes to the SDK it builds by reflection.
 */
package via.rider.radar.callbacks;

import shared.radar.api.client.contract.RadarSdkCallback;

import via.rider.infra.logging.ViaLogger;

public class RadarLoggingCallback implements RadarSdkCallback {

    public RadarLoggingCallback(ViaLogger logger) {
    }
}
