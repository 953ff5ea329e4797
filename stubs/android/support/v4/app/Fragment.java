// Compile-time stand-in for the old support library's Fragment (com.android.support is not served
// by the registry). Glide 3 and the Facebook SDK name it in overloads (Glide.with,
// new ShareDialog), so javac must see the type to pick among them; this app passes none.
package android.support.v4.app;

public class Fragment {
}
