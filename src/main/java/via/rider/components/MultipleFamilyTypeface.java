package via.rider.components;

import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

/**
 * Typeface span for one part of a text that mixes font families: the family name is kept for the
 * span, the typeface is what is drawn.
 */
public class MultipleFamilyTypeface extends TypefaceSpan {

    private final Typeface typeface;

    public MultipleFamilyTypeface(String family, Typeface typeface) {
        // The family name goes to TypefaceSpan only for getFamily; drawing uses the typeface field
        // instead.
        super(family);
        this.typeface = typeface;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // Drawing and measuring apply the same typeface, so the measured width matches the drawn
        // text.
        CustomTypefaceSpan.apply(ds, typeface);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        CustomTypefaceSpan.apply(paint, typeface);
    }
}
