package app.funcs;

import kotlin.Function;
import kotlin.SinceKotlin;
import kotlin.jvm.internal.FunctionBase;

import org.jetbrains.annotations.NotNull;

/**
 * A {@code Function} with a variable number of parameters.
 */
@SinceKotlin(version = "1.3")
public interface VarargFunction<R> extends Function<R>, FunctionBase<R> {
    @Override
    int getArity();

    /**
     * Invokes the function with the specified arguments.
     */
    R invoke(@NotNull Object... args);
}
