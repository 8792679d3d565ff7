/* Replacement for Kotlin runtime intrinsics, handing on to the JDK. */
package x1;

import java.util.Objects;

public final class h_2 {
    private h_2() {
    }

    /** Throws when a non-null parameter is null. */
    public static void e(Object value, String name) {
        if (value == null) {
            throw new NullPointerException("Parameter specified as non-null is null: " + name);
        }
    }

    public static boolean a(Object first, Object second) {
        return Objects.equals(first, second);
    }

    /** Throws when a value that must not be null is null. */
    public static void b(Object value) {
        Objects.requireNonNull(value);
    }

    /** Throws for a late-initialised property that was read before it was set. */
    public static void g(String name) {
        throw new IllegalStateException("lateinit property " + name + " has not been initialized");
    }
}
