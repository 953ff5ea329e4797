/*
 * Enumerates app screens, each paired with a fixed string label from getLabel; label casing and
 * wording vary, so compare labels only as exact strings.
 */
package via.rider.access;

public enum ScreenName {
    NotAvailable("N/A"),
    SignUp("SignUpPaymentMethods"),
    WaitForRide("Wait_for_ride"),
    ViaPass("ViaPass"),
    ViaPassActive("viapass_active"),
    ViaPassList("viapass_list"),
    ViaPassItem("viapass_item"),
    InRide("In_ride"),
    Proposal("Proposal"),
    Billing("Billing"),
    SetPickup("Set_PU"),
    SetDropoff("Set_DO"),
    Account("Account"),
    RideCredit("Ride_Credit");

    private final String label;

    ScreenName(String l) {
        label = l;
    }

    public String getLabel() {
        return label;
    }
}
