/* Stand-in for the Flutter engine's method call (a host program, not rebuilt): b is the method
 * name, m(key) reads one argument from the call's argument map. */
package E0;

import java.util.Map;

public final class f {
    public final String b;
    private final Object arguments;

    public f(String method, Object arguments) {
        this.b = method;
        this.arguments = arguments;
    }

    public final Object m(String key) {
        return arguments instanceof Map ? ((Map<?, ?>) arguments).get(key) : null;
    }
}
