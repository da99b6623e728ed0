/*
 * Kotlin metadata links the alias IgnoreJreRequirement to animal-sniffer's annotation; the class
 * holds only an empty method.
 */
package app.coroutines;

import kotlin.Metadata;

@Metadata(d1 = "", d2 = {"IgnoreJreRequirement",
        "Lorg/codehaus/mojo/animal_sniffer/IgnoreJRERequirement;", "kotlinx-coroutines-core"}, k = 2, mv = {1, 6, 0}, xi = 48)
public final class IgnoreJreRequirementKt {
    public static void annotations() {}
}
