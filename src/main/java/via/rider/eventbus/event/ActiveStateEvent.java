/*
 * Carries one boolean, fixed at construction, saying whether something is active.
 */
package via.rider.eventbus.event;

public class ActiveStateEvent {

  private final boolean active;

  public ActiveStateEvent(boolean active) {
    this.active = active;
  }

  public boolean isActive() {
    return active;
  }
}
