/*
 * Adds three high-bit modifier flags to the reflection modifier set, with one test per flag that
 * masks an int for its bit.
 */
package oracle.j2ee.ws.db.sqlrefl;

public class Modifier extends java.lang.reflect.Modifier {

    /**
     * MAP is the sign bit, so sets holding it are negative; the tests therefore compare against
     * zero with != rather than >.
     */
    public static final int MAP = 0x80000000;
    public static final int ORDER = 0x40000000;
    public static final int INCOMPLETE = 0x20000000;

    public static boolean isMap(int mod) {
        return (mod & MAP) != 0;
    }

    public static boolean isOrder(int mod) {
        return (mod & ORDER) != 0;
    }

    public static boolean isIncomplete(int mod) {
        return (mod & INCOMPLETE) != 0;
    }
}
