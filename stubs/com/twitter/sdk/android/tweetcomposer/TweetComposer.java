// Stand-in for Twitter Kit's TweetComposer (library not served by the registry). show() hands the
// text to the Twitter app when it is installed, otherwise to the browser's tweet page.
package com.twitter.sdk.android.tweetcomposer;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public final class TweetComposer {

    private TweetComposer() {
    }

    public static class Builder {
        private static final String TWITTER_PACKAGE = "com.twitter.android";
        private static final String WEB_INTENT_URL = "https://twitter.com/intent/tweet?text=";

        private final Context context;
        private String text;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder text(String text) {
            this.text = text;
            return this;
        }

        public void show() {
            String tweet = text == null ? "" : text;
            Intent appIntent = new Intent(Intent.ACTION_SEND)
                    .setType("text/plain")
                    .putExtra(Intent.EXTRA_TEXT, tweet)
                    .setPackage(TWITTER_PACKAGE);
            try {
                context.startActivity(appIntent);
            } catch (ActivityNotFoundException e) {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(WEB_INTENT_URL + Uri.encode(tweet))));
            }
        }
    }
}
