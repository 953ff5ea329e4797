/*
 * Wraps one message string so it can be posted and read by subscribers.
 */
package via.rider.eventbus.event;

public class MessageEvent {

  private String message;

  public MessageEvent(boolean type, String message) {
    this.message = message;
  }

  public String getMessage() {
    return message;
  }
}
