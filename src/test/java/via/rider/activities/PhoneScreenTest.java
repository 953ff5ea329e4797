/*
 * Drives the app under Robolectric with touch events sent through each window, checking layout on
 * every screen reached from the welcome screen. touch finds the target's centre, asks topmost what
 * a finger there would land on, and fails unless that is the target or inside it; only then does
 * it send a down and an up and run the main looper. assertFits walks the view tree and fails on
 * any shown control of zero size, or on any control outside the window when it is not inside a
 * scrolling container. open and Drawer.open build each started intent into a live activity. settle
 * advances the looper in small steps while drawing, so sliding menus finish moving before anything
 * is checked.
 */
package via.rider.activities;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;
import static via.rider.testing.Screens.type;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.core.widget.NestedScrollView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import dc.micro_transit.R;
import via.rider.components.dynamicmenu.MenuItemView;
import via.rider.testing.BackendRule;
import via.rider.testing.Drawer;
import via.rider.testing.Riders;
import via.rider.testing.Screens;

/**
 * The way in from the welcome screen on a phone of 360 by 740 dp, by touch: sign-up (form, SMS code, card), log in (a
 * refused password's dialog first), the map, its side menu and each screen the menu opens. Every
 * control and text shown has a size and lies on the screen, and each touch reaches its control.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
public class PhoneScreenTest {

    /**
     * Supplies the backend through which the existing rider is created and the issued SMS code is
     * read.
     */
    @Rule
    public final BackendRule backend = new BackendRule();

    @Test
    public void theWayInFromTheWelcomeScreenFitsAndAnswersTouches() throws Exception {
        // The log-in step later types this address and password; sign-up uses a different address.
        Riders.create(backend.get(), "noa@example.com", "secret1");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Layout is checked only once the log-in button is shown, so the welcome pages are on
        // screen.
        BackendRule.waitFor("welcome pages", () -> home.findViewById(R.id.btnLogin).isShown());
        assertFits(home.getWindow().getDecorView());

        // Sign-up: the form, the SMS code's screen and the card's.
        touch(home.findViewById(R.id.btnSignUp));
        // open waits until home has started an activity, then builds that activity from its
        // intent.
        Activity signUp = open(home);
        assertFits(signUp.getWindow().getDecorView());
        type(signUp, R.id.first_name, "Dana");
        type(signUp, R.id.last_name, "Levi");
        type(signUp, R.id.etEmail, "dana@example.com");
        type(signUp, R.id.cell_phone, "2125550123");
        type(signUp, R.id.etPassword, "secret1");
        touch(signUp.findViewById(R.id.tvNext));
        Activity verify = open(signUp);
        assertFits(verify.getWindow().getDecorView());
        // The code is read from the backend under the typed number in its formatted form. typeCode
        // fills the boxes without tapping, so Next can be reached through touch.
        Screens.typeCode(verify, backend.get().getIssuedVerificationCode("+1 212 555 0123"));
        touch(verify.findViewById(R.id.btnNext));
        // The card screen is only checked for fit; nothing is entered on it.
        assertFits(open(verify).getWindow().getDecorView());

        // Log-in starts again from the same welcome screen, which is still the activity home
        // refers to.
        touch(home.findViewById(R.id.btnLogin));
        LoginActivity login = (LoginActivity) open(home);
        assertFits(login.getWindow().getDecorView());
        type(login, R.id.etEmail, "noa@example.com");
        // A wrong password comes first, so the refusal dialog's own layout is checked and
        // dismissed by touch.
        type(login, R.id.etPassword, "wrong-one");
        touch(login.findViewById(R.id.tvNext));
        View refused = Screens.dialog().getWindow().getDecorView();
        assertFits(refused);
        // button1 is the id Android gives a dialog's positive button.
        touch(refused.findViewById(android.R.id.button1));
        // The latest dialog is the refusal just touched, so it must have closed.
        assertTrue("the dialog closes", !ShadowDialog.getLatestDialog().isShowing());
        type(login, R.id.etPassword, "secret1");
        touch(login.findViewById(R.id.tvNext));
        // The screen the successful log-in opens; it in turn starts the map.
        Activity start = open(login);
        BackendRule.waitFor("the map to be started", () -> shadowOf(start).peekNextStartedActivity() != null);
        MapActivity map = (MapActivity) open(start);
        // Settling before the check lets the map run its pending work and draw.
        settle(map);
        assertFits(map.getWindow().getDecorView());

        // Each item of the side menu, opened by touch, and the screen it starts.
        List<View> items = new ArrayList<>();
        // The loop has no bound of its own: it ends when i reaches the number of items collected
        // on the first pass.
        for (int i = 0; ; i++) {
            DrawerLayout menu = map.findViewById(R.id.drawerLayout);
            // The drawer is reopened whenever it is closed, since touching an item may close it.
            if (!menu.isDrawerOpen(GravityCompat.START)) {
                touch(map.findViewById(R.id.rlDrawerMenuButton));
                settle(map);
            }
            // Items are collected only once, after the drawer is open and settled. Later passes
            // touch the same view objects. Requiring more than three items stops an empty or
            // unloaded menu from passing with nothing touched.
            if (i == 0) {
                assertFits(map.findViewById(R.id.left_drawer));
                collect(map.findViewById(R.id.left_drawer), items);
                assertTrue("menu items", items.size() > 3);
            }
            if (i == items.size()) {
                break;
            }
            touch(items.get(i));
            settle(map);
            // getNextStartedActivity consumes the intent, so each item's check sees only the
            // activity its own touch started.
            Intent next = shadowOf(map).getNextStartedActivity();
            assertNotNull(name(items.get(i)) + " starts nothing", next);
            // Only intents that name a component in this app are built and checked. Implicit
            // intents and other apps' screens must exist, but are not opened.
            if (next.getComponent() != null && next.getComponent().getPackageName().equals(map.getPackageName())) {
                // The opened screen is never finished; the loop keeps touching the map, whose
                // drawer state is checked again on the next pass.
                Activity screen = Drawer.open(next);
                settle(screen);
                assertFits(screen.getWindow().getDecorView());
            }
        }
    }

    /** The side menu's items, each as the view a finger taps (the help centre item's inner container). */
    private static void collect(View view, List<View> items) {
        // The search does not descend into a MenuItemView, so each item is added exactly once, as
        // the view Drawer.clickable picks.
        if (view instanceof MenuItemView) {
            items.add(Drawer.clickable(view));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), items);
            }
        }
    }

    /** The activity the screen started by the last touch, built as Android would. */
    private static Activity open(Activity from) throws ClassNotFoundException {
        // Waits on peek so the intent is not consumed, then takes it and builds the activity.
        BackendRule.waitFor("a screen to start", () -> shadowOf(from).peekNextStartedActivity() != null);
        return Drawer.open(shadowOf(from).getNextStartedActivity());
    }

    /** Lets the screen run for two seconds, drawing its frames (a sliding side menu moves as it is drawn). */
    private static void settle(Activity activity) {
        View window = activity.getWindow().getDecorView();
        // The bitmap has the window's size, so the window must already be laid out with a non-zero
        // size.
        Canvas screen = new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888));
        // 20 steps of 100 ms give two seconds of looper time. Drawing after each step lets
        // animations that advance on draw move on.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            window.draw(screen);
        }
    }

    /** A tap at the middle of the view, through the window as a finger's: fails when the view is not what it reaches. */
    private static void touch(View view) {
        // A zero-size or off-screen target fails here, before any tap is attempted.
        assertFits(view);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Centre in window coordinates: a view at (40, 600) that is 200 by 48 px is tapped at
        // (140, 624).
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        View window = view.getRootView();
        View reached = topmost(window, (int) x, (int) y);
        // Walks up from the view that was reached. Reaching the target ends the loop; running out
        // of parents first means the target is not the reached view or one of its ancestors.
        for (View v = reached; v != view; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v == null) {
                fail(name(view) + " is covered by " + name(reached));
            }
        }
        long now = SystemClock.uptimeMillis();
        // Down and up share one time and point, sent to the root so the window's own hit-testing
        // and touch handling run.
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
            window.dispatchTouchEvent(event);
            event.recycle();
        }
        // Running the looper lets the click that the view posts on ACTION_UP, and anything it
        // starts, take place.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The deepest shown view at the point that a touch falls on (last drawn first); a bare layout lets it through. */
    private static View topmost(View view, int x, int y) {
        // Boxes are in window coordinates, the same frame as the x and y computed in touch.
        Rect box = box(view);
        if (view.getVisibility() != View.VISIBLE || !box.contains(x, y)) {
            return null;
        }
        if (view instanceof ViewGroup) {
            // Children are tried from last to first, as a later child is drawn on top of earlier
            // ones; the first one that takes the point wins.
            for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) {
                View child = topmost(((ViewGroup) view).getChildAt(i), x, y);
                if (child != null) {
                    return child;
                }
            }
            // A group with no background that is not clickable lets the touch fall through to the
            // views beneath it. A leaf view is returned even when it is not clickable.
            if (view.getBackground() == null && !view.isClickable()) {
                return null;
            }
        }
        return view;
    }

    /** Every shown control or text under the view has a size, and (outside lists and scrolling views) lies on the screen. */
    private static void assertFits(View view) {
        View window = view.getRootView();
        // The whole root view in window coordinates: 720 by 1480 px for 360 by 740 dp at xhdpi.
        Rect screen = new Rect(0, 0, window.getWidth(), window.getHeight());
        // A view already inside a scrolling container starts with no screen bound, since its
        // contents may be scrolled away.
        check(view, inScroller(view) ? null : screen);
    }

    private static void check(View view, Rect screen) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // A view counts as a control when it is clickable, shows non-empty text, or shows an
        // image.
        boolean control = view.isClickable() || (view instanceof TextView && ((TextView) view).getText().length() > 0)
                || (view instanceof ImageView && ((ImageView) view).getDrawable() != null);
        if (control && (view.getWidth() == 0 || view.getHeight() == 0)) {
            fail(name(view) + " is 0 px (" + view.getWidth() + " x " + view.getHeight() + ")");
        }
        // The box must lie wholly inside the screen: a right edge at 721 in a 720 px window fails.
        if (control && screen != null && !screen.contains(box(view))) {
            fail(name(view) + " at " + box(view).toShortString() + " is off the screen " + screen.toShortString());
        }
        if (view instanceof ViewGroup) {
            // Below a scrolling view the bound is dropped for the whole subtree; the zero-size
            // check still applies there.
            Rect inside = scrolls(view) ? null : screen;
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                check(((ViewGroup) view).getChildAt(i), inside);
            }
        }
    }

    private static boolean scrolls(View view) {
        return view instanceof ScrollView || view instanceof NestedScrollView || view instanceof RecyclerView
                || view instanceof AbsListView || view instanceof ViewPager || view instanceof android.widget.HorizontalScrollView;
    }

    private static boolean inScroller(View view) {
        // Walks every ancestor; the loop stops at the root, whose parent is not a View.
        for (Object p = view.getParent(); p instanceof View; p = ((View) p).getParent()) {
            if (scrolls((View) p)) {
                return true;
            }
        }
        return false;
    }

    private static Rect box(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
    }

    private static String name(View view) {
        // Views without an id show no id name.
        String id = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId());
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        // For example "TextView tvNext "Next" of LoginActivity", used in every failure message.
        return view.getClass().getSimpleName() + " " + id + text + " of " + view.getContext().getClass().getSimpleName();
    }
}
