/* Stand-in for the Flutter engine's method-call handler (a host program, not rebuilt). */
package c1;

import E0.f;

import b1.j_2;

public interface k_2 {
    void h(f call, j_2 result);
}
