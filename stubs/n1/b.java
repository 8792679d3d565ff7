/* Replacement for Kotlin's Pair. */
package n1;

public final class b {
    public final Object a;
    public final Object b;

    public b(Object first, Object second) {
        this.a = first;
        this.b = second;
    }
}
