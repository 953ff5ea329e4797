/*
 * Names the kind of client; RIDER is its only constant.
 */
package via.rider.frontend.entity.clientdetails;

public enum ClientType {
    RIDER
}
