package via.rider.eventbus.event;

/**
 * Posted when a voucher code was refused; carries no data.
 */
public class VoucherCodeErrorEvent {
}
