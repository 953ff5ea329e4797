/*
 * Wraps a single text string for delivery as an event.
 */
package via.rider.eventbus.event;

public class TextEvent {

  private String text;

  public TextEvent(String text) {
    this.text = text;
  }

  public String getText() {
    return text;
  }
}
