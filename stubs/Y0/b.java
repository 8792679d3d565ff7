/* Stand-in for the Flutter engine's plugin type (a host program, not rebuilt). */
package Y0;

public interface b {
    void onAttachedToEngine(a_2 binding);

    void onDetachedFromEngine(a_2 binding);
}
