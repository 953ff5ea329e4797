/*
 * Static string helpers: reading streams and raw resources into text, styling spans in
 * CharSequences, and formatting decimals, cents, Base64 and title case. formatDecimal and
 * formatCents share the single decimalFormat instance.
 */
package via.rider.util;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.CharacterStyle;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.List;

import via.rider.ViaRiderApplication;
import via.rider.components.CustomTypefaceSpan;

public class StringUtils {

    /**
     * Always gives two decimals with the default locale's symbols, e.g. 3.456 becomes "3.46", or
     * "3,46" in a locale that uses comma decimals.
     */
    private static final DecimalFormat decimalFormat = new DecimalFormat("0.00");

    /**
     * Decodes the full contents read by readBytes as UTF-8.
     */
    public static String readToString(@NonNull InputStream inputStream) throws IOException {
        return new String(readBytes(inputStream), "UTF-8");
    }

    /**
     * Copies the stream in 8 KiB chunks until read returns -1. The output buffer starts at
     * available() bytes, at least 32, and grows as needed.
     */
    public static byte[] readBytes(InputStream inputStream) throws IOException {
        // this dynamically extends to take the bytes you read
        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream(
                Math.max(32, inputStream.available()));
        // this is storage space relative to the stream and re-used
        byte[] buffer = new byte[1024 * 8];
        // read how much data was stored in the buffer
        int amount;
        while ((amount = inputStream.read(buffer)) != -1) {
            // write the amount read to my dynamic buffer
            byteBuffer.write(buffer, 0, amount);
        }
        return byteBuffer.toByteArray();
    }

    /**
     * Styles the text between the first two occurrences of marker and removes both markers. E.g.
     * "Pay **now**" with marker "**" spans indices 6 to 9, then deletes the closing marker before
     * the opening one so the earlier indices stay valid, giving "Pay now" with "now" styled.
     * Without two markers the input is returned unchanged.
     */
    public static CharSequence applyMarkedStyles(CharSequence charSequence, String marker, CharacterStyle... styles) {
        int markerLength = marker.length();
        int start = charSequence.toString().indexOf(marker) + markerLength;
        int end = charSequence.toString().indexOf(marker, start);

        // When marker is absent, start becomes markerLength - 1 rather than -1, so the search for
        // end is what rejects that case.
        if (start > -1 && end > -1) {
            SpannableStringBuilder sb = new SpannableStringBuilder(charSequence);
            for (CharacterStyle style : styles) {
                sb.setSpan(style, start, end, 0);
            }
            sb.delete(end, end + markerLength);
            sb.delete(start - markerLength, start);
            return sb;
        }

        return charSequence;
    }

    @Nullable
    public static String readRawResource(@RawRes int id) {
        InputStream inputStream = ViaRiderApplication.getInstance().getResources().openRawResource(id);
        String result = null;
        try {
            result = readToString(inputStream);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String formatDecimal(double value) {
        return decimalFormat.format(value);
    }

    /**
     * Encodes the UTF-8 bytes of object.toString() on one line (NO_WRAP); any exception, including
     * one from a null object, yields null.
     */
    public static String base64Encode(Object object) {
        try {
            return Base64.encodeToString(object.toString().getBytes("UTF-8"), Base64.NO_WRAP);
        } catch (Exception exception) {
            return null;
        }
    }

    /**
     * Sets the given font on the whole text and the highlight font on each of the given highlights.
     */
    public static SpannableStringBuilder applyTypefaces(@NonNull Context context, String inputText, List<String> textHighlights,
                                                        int inputFontIndex, int highlightFontIndex) {
        SpannableStringBuilder sb = new SpannableStringBuilder(inputText);

        // Use the given font index to replace the default typeface
        Typeface typeFace = TypefaceUtils.getTypeface(context, inputFontIndex);
        sb.setSpan(new CustomTypefaceSpan(typeFace), 0, inputText.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        // Highlight the text with the given font index
        if (textHighlights != null && !textHighlights.isEmpty()) {
            for (String textToHighlight : textHighlights) {
                if (!TextUtils.isEmpty(textToHighlight)) {
                    // Only the first occurrence of each highlight gets the highlight font, layered
                    // over the base span.
                    int startIndex = inputText.indexOf(textToHighlight);
                    int endIndex = startIndex + textToHighlight.length();
                    sb.setSpan(new CustomTypefaceSpan(TypefaceUtils.getTypeface(context, highlightFontIndex)),
                            startIndex, endIndex, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                }
            }
        }

        return sb;
    }

    public static boolean containsIgnoreCase(@Nullable String object, @NonNull String fragment) {
        // False for a null or empty object; both sides are lowercased with the default locale
        // before the contains check.
        return !TextUtils.isEmpty(object) && object.toLowerCase().contains(fragment.toLowerCase());
    }

    /**
     * Drops the decimals for whole amounts: 300 gives "3", 250 gives "2.50" and 5 gives "0.05".
     * Zero and negative amounts give "0".
     */
    public static String formatCents(int inCents) {
        String result;
        if (inCents > 0) {
            if (inCents % 100 == 0) {
                result = String.valueOf(inCents / 100);
            } else {
                result = decimalFormat.format(((double) inCents) / 100);
            }
        } else {
            result = String.valueOf(0);
        }

        return result;
    }

    /**
     * Lowercases, turns underscores into spaces and capitalises each whitespace-separated word,
     * e.g. "HELLO_big  world" gives "Hello Big World". Empty or blank input splits into one empty
     * part and returns "".
     */
    public static String toTitleCase(String input) {
        String[] parts = input.trim().replace("_", " ").toLowerCase().split("\\s+");
        final StringBuilder result = new StringBuilder();

        for (String word : parts) {
            if (word.equals("")) {
                return result.toString();
            }
            result.append(word.substring(0, 1).toUpperCase());
            result.append(word.substring(1));
            result.append(" ");
        }
        return result.toString().trim();
    }
}
