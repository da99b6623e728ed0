/*
 * Kotlin metadata links the alias LocalAtomicInt to AtomicInteger; the class holds only an empty
 * method.
 */
package app.coroutines;

import kotlin.Metadata;

@Metadata(d1 = "", d2 = {"LocalAtomicInt",
        "Ljava/util/concurrent/atomic/AtomicInteger;", "kotlinx-coroutines-core"}, k = 2, mv = {1, 6, 0}, xi = 48)
public final class LocalAtomicIntKt {
    public static void annotations() {}
}
