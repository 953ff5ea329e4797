/*
 * Carries a count and an optional list of PlusOneType items, storing the list reference as passed.
 */
package via.rider.eventbus.event;

import java.util.List;
import via.rider.frontend.account.PlusOneType;

public class ItemListEvent {

  private int count;

  private List<PlusOneType> items;

  /**
   * Leaves items null, so callers of getItems must handle null rather than an empty list.
   */
  public ItemListEvent(int count) {
    this.count = count;
  }

  public int getCount() {
    return count;
  }

  public List<PlusOneType> getItems() {
    return items;
  }

  public ItemListEvent(int count, List<PlusOneType> items) {
    this.count = count;
    this.items = items;
  }
}
