/*
 * Paired show and hide notifications, neither taking arguments.
 */
package via.rider.callbacks;

public interface VisibilityCallback {
    void onShow();

    void onHide();
}
