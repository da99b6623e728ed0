package app.funcs;

import kotlin.Function;

/**
 * A {@code Function} with 4 parameters.
 */
public interface Function4<P1, P2, P3, P4, R> extends Function<R> {
    /**
     * Invokes the function with the specified arguments.
     */
    R invoke(P1 p1, P2 p2, P3 p3, P4 p4);
}
