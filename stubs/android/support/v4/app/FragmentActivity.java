// Compile-time stand-in for the old support library's FragmentActivity (com.android.support is not
// served by the registry). Glide 3 names it in a Glide.with overload, so javac must see the type to
// pick among the overloads; this app passes none.
package android.support.v4.app;

import android.app.Activity;

public class FragmentActivity extends Activity {
}
