/*
 * Loads a Typeface from a styled attribute in a TypedArray, usable only on API 26 and above.
 */
package app.font

import android.content.res.TypedArray
import android.graphics.Typeface
import androidx.annotation.DoNotInline
import androidx.annotation.RequiresApi
import androidx.annotation.StyleableRes

/**
 * A helper for loading fonts from [TypedArray] resources.
 */
@RequiresApi(26)
object TypedArrayFonts {

    @JvmStatic
    @DoNotInline
    fun loadFont(typedArray: TypedArray, @StyleableRes index: Int): Typeface {
        // Throws NullPointerException if the attribute holds no font.
        return typedArray.getFont(index)!!
    }

}
