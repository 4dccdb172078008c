package am.mediastre.mediastreamplatformsdkandroid.subtitle

import android.graphics.Color
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.util.Log

object AssStyleParser {
    
    // Matches any {\...} block
    private val BRACES_PATTERN = Regex("\\{([^}]*)\\}")

    /**
     * Returns a SpannableString when a color tag is present and a plain String otherwise. Any
     * exception falls back to the tag-stripped text.
     */
    fun parseDialogueText(rawText: String): CharSequence {
        return try {
            if (rawText.contains("\\1c&H")) {
                parseColorSpans(rawText)
            } else {
                stripAllOverrideTags(rawText)
            }
        } catch (e: Exception) {
            Log.e("AssStyleParser", "Parse error: ${e.message}")
            stripAllOverrideTags(rawText)
        }
    }

    private fun parseColorSpans(rawText: String): SpannableString {
        // Color range in the cleaned text
        class ColorSpan(val start: Int, val end: Int, val color: Int)

        // 1. Text with the override tags removed
        val cleanAccumulator = StringBuilder()
        
        // 2. Collector for color actions
        val colorSpans = mutableListOf<ColorSpan>()

        // 3. Track current color state
        var currentColor: Int? = null
        var colorStartIndex: Int? = null

        var i = 0
        while (i < rawText.length) {
            // --- COLOR COMMAND PARSING: \1c&H BBGGRR& ---
            // Look for color starting tags
            if (rawText.startsWith("{\\1c&H", i)) {
                // Skips the six characters of {\1c&H. Only a block that begins with this tag sets
                // a color, and \1c later in a block is removed along with the rest of that block.
                val startTagIdx = i + 6
                // The color value ends at the next & inside the block, and the rest of the block
                // is skipped. For example, {\1c&H0000FF&} and {\1c&H0000FF&\b1} give hexCol "0000FF".
                val endTagIdx = rawText.indexOf("&", startTagIdx)
                val blockEndIdx = rawText.indexOf("}", startTagIdx)
                if (endTagIdx != -1 && endTagIdx < blockEndIdx) {
                    val hexCol = rawText.substring(startTagIdx, endTagIdx)
                    val parsedColor = parseAssColor(hexCol)

                    // Close previous color block if one was active
                    if (currentColor != null && colorStartIndex != null) {
                        // Each color runs until the next color tag or the end of the text. Indices
                        // count cleaned characters, not raw ones.
                        colorSpans.add(ColorSpan(colorStartIndex, cleanAccumulator.length, currentColor))
                    }

                    // Open the newly parsed color
                    currentColor = parsedColor
                    colorStartIndex = cleanAccumulator.length

                    i = blockEndIdx + 1
                    continue
                }
            } 
            // --- IGNORE OTHER OVERRIDE TAGS (Do not print them as text!) ---
            else if (rawText.startsWith("{", i)) {
                val closeTagIdx = rawText.indexOf("}", i)
                if (closeTagIdx != -1) {
                    i = closeTagIdx + 1
                    continue
                }
            } else {
                // --- NEWLINE HANDLING ---
                if (rawText.startsWith("\\N", i) || rawText.startsWith("\\n", i)) {
                    cleanAccumulator.append('\n')
                    i += 2
                    continue
                }

                // --- HARD SPACE HANDLING ---
                if (rawText.startsWith("\\h", i)) {
                    cleanAccumulator.append('\u00A0')
                    i += 2
                    continue
                }

                // --- STANDARD TEXT ---
                cleanAccumulator.append(rawText[i])
            }
            i++
        }

        // 4. Close out any trailing open color spans at the end of text
        if (currentColor != null && colorStartIndex != null) {
            colorSpans.add(ColorSpan(colorStartIndex, cleanAccumulator.length, currentColor))
        }

        // 5. Build the final span text structure using the text extracted without tags
        val spannable = SpannableString(cleanAccumulator.toString())

        // 6. Apply ForegroundColorSpan for all matched color ranges
        for (span in colorSpans) {
            // Empty ranges are skipped. These come from back-to-back color tags or a color tag at
            // the very end.
            if (span.start < span.end && span.start < spannable.length) {
                val validStart = span.start.coerceAtLeast(0)
                val validEnd = span.end.coerceAtMost(spannable.length)
                if (validStart < validEnd) {
                    spannable.setSpan(
                        ForegroundColorSpan(span.color),
                        validStart,
                        validEnd,
                        android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }
            }
        }

        return spannable
    }

    private fun parseAssColor(assColorHex: String): Int {
        return try {
            // Standard ASS format is &HAABBGGRR& (Alpha Blue Green Red)
            val hex = assColorHex.padStart(8, '0')
            val colorValue = hex.toLong(16)
            
            // For example, "800000FF" gives ASS alpha 0x80 = 128, which becomes Android alpha 127,
            // with red 255.
            val alpha = (colorValue shr 24 and 0xFF).toInt()
            val blue = (colorValue shr 16 and 0xFF).toInt()
            val green = (colorValue shr 8 and 0xFF).toInt()
            val red = (colorValue and 0xFF).toInt()
            
            // Convert ASS Alpha (0=fully opaque, 255=fully transparent) to Android Alpha
            val androidAlpha = 255 - alpha
            
            Color.argb(androidAlpha, red, green, blue)
        } catch (e: Exception) {
            Log.w("AssStyleParser", "Color parse error: $assColorHex")
            // Non-hex digits throw NumberFormatException, and the color falls back to white.
            Color.WHITE
        }
    }

    // Fallback to keep non-colored text clean and look good in captions
    private fun stripAllOverrideTags(text: String): String {
        // A { with no closing } stays in the text.
        return text
            .replace(BRACES_PATTERN, "")
            .replace("\\N", "\n")
            .replace("\\n", "\n")
            .replace("\\h", "\u00A0")
    }
}
