/*
 * Wraps an APIError so it can be posted to subscribers; the error is stored and returned without
 * checks.
 */
package via.rider.eventbus.event;

import via.rider.infra.frontend.error.APIError;

public class ErrorEvent {

  private APIError error;

  public ErrorEvent(APIError error) {
    this.error = error;
  }

  public APIError getError() {
    return error;
  }
}
