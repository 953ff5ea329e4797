/*
 * Starts the app's launcher activity under Robolectric outside a normal test run. main reads the
 * built manifest, stops early if the application or launcher class cannot be loaded, starts a
 * RiderBackend on port 8765 and runs launch() through JUnitCore. launch resolves the launcher
 * intent, builds the activity, prints its view tree and draws the decor view into a PNG. The
 * process exits with 0 only when that JUnit run succeeded.
 */
package via.rider.demo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import backend.RiderBackend;
import org.robolectric.RuntimeEnvironment;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * "Start the app" without a build-tool test run: main() runs this class through JUnitCore, and
 * Robolectric starts the manifest's LAUNCHER activity, prints its views and writes a PNG.
 * Not named *Test, so Surefire does not pick it up.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {

    public static void main(String[] args) throws Exception {
        // Robolectric cannot start the app before the manifest's application and LAUNCHER
        // activity are in the build: say so plainly instead.
        String manifest = new String(Files.readAllBytes(Paths.get("target/android/AndroidManifest.xml")), StandardCharsets.UTF_8);
        // Both patterns read raw XML text. The first takes the application's name, and the second
        // takes the first activity whose block mentions the LAUNCHER category before its closing
        // tag. Names must sit in the opening tag, in double quotes.
        Matcher app = Pattern.compile("<application[^>]*android:name=\"([^\"]+)\"").matcher(manifest);
        Matcher launcher = Pattern.compile("<activity[^>]*android:name=\"([^\"]+)\"[^>]*>(?:(?!</activity>).)*android.intent.category.LAUNCHER", Pattern.DOTALL).matcher(manifest);
        // A pattern that finds nothing does not stop the run; only a class that is found in the
        // manifest but cannot be loaded does.
        for (Matcher m : new Matcher[] {app, launcher}) {
            if (m.find() && !isBuilt(m.group(1))) {
                System.out.println(m.group(1) + " is not built yet (see README, \"Left out of the build\"): nothing started.");
                return;
            }
        }
        // The app talks to its backend at R.string.default_server_base_url (this machine): start
        // the stand-in there for the run.
        RiderBackend backend = new RiderBackend().start(8765);
        // Runs this same class as a JUnit test, so the Robolectric runner sets up the Android
        // environment that launch() needs.
        Result result = JUnitCore.runClasses(AppLauncher.class);
        backend.stop();
        for (Failure f : result.getFailures()) {
            System.err.println(f.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent == null) {
            throw new IllegalStateException("no LAUNCHER activity in " + context.getPackageName());
        }
        // Throws ClassCastException if the launcher component is not an Activity.
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        System.out.println("Started " + cls.getName() + " (package " + context.getPackageName() + ", title \"" + activity.getTitle() + "\")");
        View root = activity.getWindow().getDecorView();
        dump(root, "  ");

        // Uses the decor view's laid-out size, which the configured qualifiers set: 360 by 640 dp
        // at xhdpi, or 720 by 1280 pixels. Native graphics mode makes draw produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The output path can be overridden with the launcher.screenshot system property, and
        // mkdirs creates any missing parent folders.
        File png = new File(System.getProperty("launcher.screenshot", "target/launcher.png"));
        png.getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    private static boolean isBuilt(String className) {
        try {
            // Passing false skips the class's static initialisers; only whether the class loads is
            // checked.
            Class.forName(className, false, AppLauncher.class.getClassLoader());
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    private static void dump(View v, String indent) {
        // Each nesting level adds two spaces of indent, and TextViews and their subclasses also
        // print their text in quotes.
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        System.out.println(indent + v.getClass().getSimpleName() + text);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                dump(g.getChildAt(i), indent + "  ");
            }
        }
    }
}
