/*
 * Carries one tag string, stored exactly as given.
 */
package via.rider.eventbus.event;

public class TagEvent {

  private String tag;

  public TagEvent(String tag) {
    this.tag = tag;
  }

  public String getTag() {
    return tag;
  }
}
