// Stand-in for androidx RenderScript support (artifact not served by the registry). The stand-in
// computes on the CPU in plain Java; this context object carries no state.
package androidx.renderscript;

import android.content.Context;

public class RenderScript {

    private RenderScript() {
    }

    public static RenderScript create(Context context) {
        return new RenderScript();
    }

    /**
     * Releases the context; the stand-in holds nothing to release.
     */
    public void destroy() {
    }
}
