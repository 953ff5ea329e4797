// Stand-in for androidx's bundled-font EmojiCompat config (artifact not served by the registry).
// No font is bundled here.
package androidx.emoji.bundled;

import android.content.Context;

import androidx.emoji.text.EmojiCompat;

public class BundledEmojiCompatConfig extends EmojiCompat.Config {

    /**
     * Ignores the context and sets no font loader, unlike androidx, whose bundled config loads its
     * font.
     */
    public BundledEmojiCompatConfig(Context context) {
    }
}
