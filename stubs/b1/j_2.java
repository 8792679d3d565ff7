/* Stand-in for the Flutter engine's method-call result (a host program, not rebuilt). */
package b1;

public interface j_2 {
    /** Success with a value. */
    void d(Object value);

    /** Error with a code, a message and details. */
    void a(String code, String message, Object details);

    /** Not implemented. */
    void b();
}
