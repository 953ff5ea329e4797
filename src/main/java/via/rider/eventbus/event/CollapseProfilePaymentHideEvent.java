package via.rider.eventbus.event;

/**
 * Posted when the profile/payment panel collapses; carries no data.
 */
public class CollapseProfilePaymentHideEvent {
}
