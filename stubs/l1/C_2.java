/* Replacement for Kotlin's closeFinally, handing on to java.io.Closeable. */
package l1;

import java.io.Closeable;
import java.io.IOException;

public final class C_2 {
    private C_2() {
    }

    /** Closes the stream; a failure to close is added to the cause, when there is one, as suppressed. */
    public static void b(Closeable closeable, Throwable cause) throws IOException {
        if (cause == null) {
            closeable.close();
            return;
        }
        try {
            closeable.close();
        } catch (Throwable closeFailure) {
            cause.addSuppressed(closeFailure);
        }
    }
}
