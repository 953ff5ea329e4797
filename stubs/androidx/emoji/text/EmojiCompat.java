// Stand-in for androidx EmojiCompat (the bundled emoji artifact is not served by the registry).
// It keeps the configuration; text is drawn with the platform's own emoji font.
package androidx.emoji.text;

public class EmojiCompat {

    private static volatile EmojiCompat instance;

    private final Config config;

    private EmojiCompat(Config config) {
        this.config = config;
    }

    public static EmojiCompat init(Config config) {
        // Each call replaces the instance in this stub; EmojiCompat keeps the first one.
        instance = new EmojiCompat(config);
        return instance;
    }

    /**
     * Settings passed to {@link #init(Config)}.
     */
    public abstract static class Config {
        private boolean replaceAll;
        private boolean emojiSpanIndicatorEnabled;

        public Config setReplaceAll(boolean replaceAll) {
            this.replaceAll = replaceAll;
            return this;
        }

        public Config setEmojiSpanIndicatorEnabled(boolean emojiSpanIndicatorEnabled) {
            this.emojiSpanIndicatorEnabled = emojiSpanIndicatorEnabled;
            return this;
        }
    }
}
