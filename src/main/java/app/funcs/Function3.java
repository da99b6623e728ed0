package app.funcs;

import kotlin.Function;

/**
 * A {@code Function} with 3 parameters.
 */
public interface Function3<P1, P2, P3, R> extends Function<R> {
    /**
     * Invokes the function with the specified arguments.
     */
    R invoke(P1 p1, P2 p2, P3 p3);
}
