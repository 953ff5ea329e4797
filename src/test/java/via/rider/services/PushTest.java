/*
 * Sends a push whose data has a message and an _lpx payload with no URL to
 * ViaFirebaseMessagingService. It then reads the URL the service wrote into that same payload and
 * checks that the URL carries the app-launch flag. Finally it checks that the package manager
 * resolves the URL to DeeplinkingActivity.
 */
package via.rider.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import via.rider.activities.DeeplinkingActivity;

/** A Leanplum push without an action is given an app link that opens the app's deep-link entry. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Test
    public void pushWithoutActionOpensTheAppThroughItsDeepLinkEntry() throws Exception {
        Bundle data = new Bundle();
        data.putString("lp_message", "Your ride is waiting");
        // The _lpx JSON holds an id but no URL, which is the case under test.
        data.putString("_lpx", "{\"lp_id\":\"42\"}");
        RemoteMessage message = new RemoteMessage(data);

        Robolectric.buildService(ViaFirebaseMessagingService.class).create().get().onMessageReceived(message);

        // Reads from the same message object, so the service must update its data in place; if
        // "URL" is missing, getString throws JSONException and the test fails.
        Uri url = Uri.parse(new JSONObject(message.getData().get("_lpx")).getString("URL"));
        assertEquals("true", url.getQueryParameter("app_launch_from_push_notification"));
        // Resolves against the manifest Robolectric loaded, with no flags.
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(new Intent(Intent.ACTION_VIEW, url), 0);
        assertNotNull(url + " opens nothing", target);
        assertEquals(DeeplinkingActivity.class.getName(), target.activityInfo.name);
    }
}
