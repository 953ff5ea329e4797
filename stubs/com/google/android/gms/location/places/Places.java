// Stand-in for Google Play services' Places API entry point (play-services-places is not served by
// the registry, and Play services itself is a host program this machine does not have). It only
// names the API that BaseMapActivity adds to its GoogleApiClient.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Api;

public final class Places {

    public static final Api<Api.ApiOptions.NoOptions> GEO_DATA_API = new Api<>("Places.GEO_DATA_API",
            new Api.AbstractClientBuilder<Api.Client, Api.ApiOptions.NoOptions>() {
            }, new Api.ClientKey<>());

    private Places() {
    }
}
