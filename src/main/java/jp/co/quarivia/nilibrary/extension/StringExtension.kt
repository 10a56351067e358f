/*
 * Parses the string with each date pattern in turn, returning the first result or null.
 */
package jp.co.quarivia.nilibrary.extension

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

fun String.toDateTryOrNull(
    requiredFormat: Array<String>? = null
): Date? {
    // A supplied array replaces the defaults; an empty one yields null.
    val formatter =
        requiredFormat ?: arrayOf("y/M/d", "y-M-d", "y年M月d日", "y.M.d", "y M d", "yyyyMMdd")

    var date: Date? = null
    for (format in formatter) {
        try {
            date = SimpleDateFormat(
                format,
                Locale.ENGLISH
            ).parse(this)
        } catch (e: ParseException) {
        }
        // Stops at the first pattern that parses, so pattern order decides which one wins.
        if (date != null) break
    }
    return date
}
