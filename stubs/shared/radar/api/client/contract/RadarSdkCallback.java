// Stand-in for the maker's Radar SDK contract module (not served by the registry). The app only
// passes an instance of it to the SDK implementation it loads by reflection.
package shared.radar.api.client.contract;

public interface RadarSdkCallback {
}
