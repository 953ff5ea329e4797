/*
 * Names the client's platform; ANDROID is its only constant.
 */
package via.rider.frontend.entity.clientdetails;

public enum ClientPlatform {
    ANDROID
}
