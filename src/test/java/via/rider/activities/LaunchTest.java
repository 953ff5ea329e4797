/*
 * Robolectric tests of what HomeActivity does at launch: with no credentials stored it shows the
 * welcome pages, and with a rider stored it starts MapActivity. The first test drags the pager
 * three times and checks each page's texts and indicator; the second saves credentials before
 * building the activity and follows the intent it starts. Both wait for asynchronous screen
 * changes through BackendRule.waitFor instead of asserting straight after setup.
 */
package via.rider.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.Checkable;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import dc.micro_transit.R;
import via.rider.repository.CredentialsRepository;
import via.rider.testing.BackendRule;

/** The LAUNCHER activity shows the welcome pages, which the rider swipes, or opens the map for a stored rider. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Rule
    public final BackendRule backend = new BackendRule();

    @Test
    public void withoutCredentialsTheWelcomePagesSwipeAndOfferLogInAndSignUp() {
        // setup() runs create, start and resume, so by now the activity has chosen its screen from
        // empty credentials.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();

        // isShown is true only when the button and all its ancestors are visible, so the wait ends
        // once the welcome pages are actually on screen, not merely inflated.
        BackendRule.waitFor("welcome pages", () -> {
            View login = home.findViewById(R.id.btnLogin);
            return login != null && login.isShown();
        });
        assertNotNull(home.findViewById(R.id.btnSignUp));

        // The rider swipes through pages two to four: each shows its texts and its indicator.
        ViewPager pager = home.findViewById(R.id.pager);
        // Each row holds a page's title string, description string and indicator view id, in swipe
        // order, so row i is checked after the (i+1)th swipe.
        int[][] pages = {{R.string.home_second_page_title, R.string.home_second_page_description, R.id.indicatorTwo},
                {R.string.home_third_page_title, R.string.home_third_page_description, R.id.indicatorThree},
                {R.string.home_fourth_page_title, R.string.home_fourth_page_description, R.id.indicatorFour}};
        // Frames come as the clock moves on, not at every request: page three's icons blink for as long as it shows.
        ShadowChoreographer.setPaused(true);
        // An offscreen bitmap the window's size gives the draw calls below a real canvas, so each
        // frame runs the views' drawing as on a device.
        View window = home.getWindow().getDecorView();
        Canvas screen = new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888));
        for (int[] page : pages) {
            pager.beginFakeDrag();
            // A short 100 ms idle after beginning the drag gives the pager a time gap, so the drag
            // below has a velocity to settle with.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Dragging left by half the pager's width moves it toward the next page, which
            // endFakeDrag then settles on.
            pager.fakeDragBy(-0.5f * pager.getWidth());
            pager.endFakeDrag();
            // The screen's frames, drawn until the page has settled.
            for (int frame = 0; frame < 3; frame++) {
                // With the choreographer paused, only advancing the clock delivers frames; three
                // 500 ms steps give 1.5 s for the scroll to finish.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
                window.draw(screen);
            }
            assertEquals(home.getString(page[0]), ((TextView) home.findViewById(R.id.tvHeader)).getText().toString());
            assertEquals(home.getString(page[1]), ((TextView) home.findViewById(R.id.tvSubheader)).getText().toString());
            assertTrue(((Checkable) home.findViewById(page[2])).isChecked());
            // Page one's indicator must be off on every later page, not just the current one
            // switched on.
            assertFalse(((Checkable) home.findViewById(R.id.indicatorOne)).isChecked());
        }
    }

    @Test
    public void withStoredCredentialsTheMapOpens() {
        // Credentials are saved before the activity is built, so HomeActivity finds rider 7 on its
        // first launch.
        new CredentialsRepository(RuntimeEnvironment.getApplication()).saveCredentials(7L, "token-7");
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();

        // peekNextStartedActivity leaves the intent in place, so getNextStartedActivity below
        // still returns it.
        BackendRule.waitFor("the map to be started",
                () -> shadowOf(controller.get()).peekNextStartedActivity() != null);
        Intent next = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(MapActivity.class.getName(), next.getComponent().getClassName());
        // The map itself starts for the stored rider.
        MapActivity map = Robolectric.buildActivity(MapActivity.class, next).setup().get();
        // A content root shows the map's setup ran to the end without throwing.
        assertNotNull(map.findViewById(android.R.id.content));
    }
}
