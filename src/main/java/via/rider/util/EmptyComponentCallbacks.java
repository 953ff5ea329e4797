/*
 * No-op bodies for two ComponentCallbacks2 methods; subclasses must still implement onTrimMemory.
 */
package via.rider.util;

import android.content.ComponentCallbacks2;
import android.content.res.Configuration;

public abstract class EmptyComponentCallbacks implements ComponentCallbacks2 {

    @Override
    public void onConfigurationChanged(Configuration configuration) {

    }

    @Override
    public void onLowMemory() {

    }
}
