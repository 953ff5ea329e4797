// Stand-in for Crashlytics (Fabric) crash reporting (library not served by the registry). It is a
// plain stand-in: it records nothing and sends nothing.
package com.crashlytics.android;

public class Crashlytics {

    public Crashlytics() {
    }

    public static void logException(Throwable throwable) {
    }

    public static void log(String message) {
    }

    public static void log(int priority, String tag, String message) {
    }

    public static void setLong(String key, long value) {
    }

    public static void setString(String key, String value) {
    }

    public static void setUserName(String name) {
    }

    public static void setUserEmail(String email) {
    }

    public static void setUserIdentifier(String identifier) {
    }
}
