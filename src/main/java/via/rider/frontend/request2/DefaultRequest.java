/*
 * Holds only credentials, city id and client details, passed straight to the superclass, with no
 * fields or Jackson creator of its own.
 */
package via.rider.frontend.request2;

import via.rider.frontend.model.auth.Credentials2;
import via.rider.frontend.model.client.ClientDetails;

public class DefaultRequest extends CityRequest2 {

    public DefaultRequest(Credentials2 credentials, Long cityId, ClientDetails clientDetails) {
        super(credentials, cityId, clientDetails);
    }
}
