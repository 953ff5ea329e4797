package via.rider.testing;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The rider's part on a web page the app shows: Robolectric's WebView loads no pages and runs no forms. */
public final class WebPages {

    private WebPages() {
    }

    /**
     * Reads the page the WebView was told to load, posts its form with these fields (name, value, ...)
     * and hands the redirect the answer asks for to the app's WebViewClient, as the WebView would.
     */
    public static void submitForm(WebView view, String... fields) throws IOException {
        String next = submitForm(shadowOf(view).getLastLoadedUrl(), fields);
        // When the app's client takes the redirect (returns true), it is not loaded; otherwise the
        // WebView loads it as it would on its own.
        if (!shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, next)) {
            view.loadUrl(next);
        }
    }

    /** Reads the page at this address (as the browser the app opened would), posts its form and returns the redirect it answers with. */
    public static String submitForm(String url, String... fields) throws IOException {
        HttpURLConnection post = post(url, fields);
        // Only a 302 counts as the form being taken; redirects are not followed, so its Location
        // can be handed on.
        assertEquals("the page took the form", HttpURLConnection.HTTP_MOVED_TEMP, post.getResponseCode());
        return post.getHeaderField("Location");
    }

    /** Reads the page at this address, posts its form and returns the page it answers with. */
    public static String answer(String url, String... fields) throws IOException {
        return read(post(url, fields).getInputStream());
    }

    private static HttpURLConnection post(String url, String... fields) throws IOException {
        URL page = new URL(url);
        // The page is first fetched with GET. Only the first form's action attribute counts, and
        // it must be in double quotes.
        Matcher action = Pattern.compile("<form[^>]*action=\"([^\"]*)\"").matcher(read(page.openStream()));
        assertTrue("a form on " + page, action.find());
        StringBuilder form = new StringBuilder();
        // Fields come in name/value pairs; an odd trailing name without a value is dropped.
        for (int i = 0; i + 1 < fields.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(URLEncoder.encode(fields[i], UTF_8)).append('=')
                    .append(URLEncoder.encode(fields[i + 1], UTF_8));
        }
        // The action is resolved against the page URL, so relative actions work.
        HttpURLConnection post = (HttpURLConnection) new URL(page, action.group(1)).openConnection();
        // Kept unfollowed so the caller sees the redirect itself.
        post.setInstanceFollowRedirects(false);
        post.setDoOutput(true);
        post.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        post.getOutputStream().write(form.toString().getBytes(UTF_8));
        return post;
    }

    private static String read(InputStream in) throws IOException {
        try (InputStream stream = in) {
            return new String(stream.readAllBytes(), UTF_8);
        }
    }
}
