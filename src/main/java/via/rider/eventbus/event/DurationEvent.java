/*
 * Carries a boxed Long duration exactly as given, which may be null.
 */
package via.rider.eventbus.event;

public class DurationEvent {

  private Long duration;

  public DurationEvent(Long duration) {
    this.duration = duration;
  }

  public Long getDuration() {
    return duration;
  }
}
