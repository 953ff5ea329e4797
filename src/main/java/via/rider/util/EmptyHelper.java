/*
 * A static method with an empty body, for places where a statement must do nothing.
 */
package via.rider.util;

public class EmptyHelper {

    public static void doNothing() {

    }
}
