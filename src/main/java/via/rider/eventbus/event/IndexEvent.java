/*
 * Carries one immutable int index, with no range check applied.
 */
package via.rider.eventbus.event;

public class IndexEvent {

  private final int index;

  public IndexEvent(int index) {
    this.index = index;
  }

  public int getIndex() {
    return index;
  }
}
