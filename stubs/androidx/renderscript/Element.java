// Stand-in for androidx RenderScript's Element (artifact not served by the registry): the pixel
// format of an allocation. Only 4 unsigned bytes per pixel (ARGB) is used here.
package androidx.renderscript;

public class Element {

    private Element() {
    }

    public static Element U8_4(RenderScript rs) {
        return new Element();
    }
}
