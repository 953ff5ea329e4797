package via.rider.frontend.command;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Commands the server sends the app with the account info; the app reads none of them.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AppCommands {
}
