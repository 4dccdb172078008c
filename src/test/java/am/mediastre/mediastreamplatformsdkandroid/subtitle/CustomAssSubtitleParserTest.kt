/*
 * Checks that CustomSubtitleParserFactory hands SSA formats to CustomAssSubtitleParser and other
 * formats to a different parser. It also checks that, in parsed ASS dialogue, each \1c colour
 * override becomes a ForegroundColorSpan running until the next colour tag. The script is a raw
 * string, so its backslashes reach the parser unescaped. It has three dialogue lines starting at
 * 1, 3 and 5 seconds, and each test finds its cue by that start time in microseconds.
 */
package am.mediastre.mediastreamplatformsdkandroid.subtitle

import android.graphics.Color
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import androidx.media3.common.Format
import androidx.media3.common.MimeTypes
import androidx.media3.extractor.text.CuesWithTiming
import androidx.media3.extractor.text.SubtitleParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CustomAssSubtitleParserTest {

    private val ass = """
        [Script Info]
        ScriptType: v4.00+

        [V4+ Styles]
        Format: Name, Fontname, Fontsize, PrimaryColour, Bold, Italic, Alignment
        Style: Default,Arial,20,&H00FFFFFF,0,0,2

        [Events]
        Format: Layer, Start, End, Style, Name, MarginL, MarginR, MarginV, Effect, Text
        Dialogue: 0,0:00:01.00,0:00:02.00,Default,,0,0,0,,{\1c&H0000FF&}Gol{\1c&H00FF00&} de {\b1}México
        Dialogue: 0,0:00:03.00,0:00:04.00,Default,,0,0,0,,Sin{\i1} color
        Dialogue: 0,0:00:05.00,0:00:06.00,Default,,0,0,0,,{\1c&H0000FF&\b1}Gol{\1c&H00FF00&}azo
    """.trimIndent().toByteArray()

    @Test
    fun factoryPicksTheCustomParserWhichColoursTaggedDialogue() {
        val factory = CustomSubtitleParserFactory()
        val parser = factory.create(Format.Builder().setSampleMimeType(MimeTypes.TEXT_SSA).build())
        assertTrue(parser is CustomAssSubtitleParser)

        val cues = mutableListOf<CuesWithTiming>()
        // allCues() hands every cue to the consumer, which collects them in order.
        parser.parse(ass, SubtitleParser.OutputOptions.allCues()) { cues += it }

        // The line at 0:00:01.00 starts at 1_000_000 µs. single() requires the dialogue to become
        // exactly one cue.
        val coloured = cues.first { it.startTimeUs == 1_000_000L }.cues.single().text as Spanned
        assertEquals("Gol de México", coloured.toString())
        val spans = coloured.getSpans(0, coloured.length, ForegroundColorSpan::class.java)
            .sortedBy { coloured.getSpanStart(it) }
        // &HBBGGRR&: 0000FF is red, 00FF00 is green; each runs until the next colour tag
        assertEquals(listOf(Color.RED, Color.GREEN), spans.map { it.foregroundColor })
        // "Gol" is 3 characters and gets 0..3 in red. " de México" is 10 characters and gets 3..13
        // in green, so the {\b1} inside it doesn't end the green span.
        assertEquals(listOf(0 to 3, 3 to 13), spans.map { coloured.getSpanStart(it) to coloured.getSpanEnd(it) })

        val plain = cues.first { it.startTimeUs == 3_000_000L }.cues.single().text
        // The {\i1} tag is removed from the text and adds no colour.
        assertEquals("Sin color", plain.toString())
        // Left as SsaParser styled it: the style's PrimaryColour (white) only
        assertEquals(listOf(Color.WHITE), (plain as Spanned).getSpans(0, plain.length, ForegroundColorSpan::class.java).map { it.foregroundColor })
    }

    @Test
    fun aColourTagThatSharesItsBlockWithAnotherTagStillColoursItsText() {
        val cues = mutableListOf<CuesWithTiming>()
        CustomSubtitleParserFactory().create(Format.Builder().setSampleMimeType(MimeTypes.TEXT_SSA).build())
            .parse(ass, SubtitleParser.OutputOptions.allCues()) { cues += it }

        // Here the first colour tag shares its block with \b1, as {\1c&H0000FF&\b1}.
        val coloured = cues.first { it.startTimeUs == 5_000_000L }.cues.single().text as Spanned
        assertEquals("Golazo", coloured.toString())
        val spans = coloured.getSpans(0, coloured.length, ForegroundColorSpan::class.java).sortedBy { coloured.getSpanStart(it) }
        // "Gol" gets red over 0..3 and "azo" gets green over 3..6, the same as when the colour tag
        // stands alone.
        assertEquals(listOf(Color.RED to (0 to 3), Color.GREEN to (3 to 6)), spans.map { it.foregroundColor to (coloured.getSpanStart(it) to coloured.getSpanEnd(it)) })
    }

    @Test
    fun otherFormatsGoToTheDefaultParsers() {
        val parser = CustomSubtitleParserFactory().create(Format.Builder().setSampleMimeType(MimeTypes.TEXT_VTT).build())
        // A WebVTT format must not get the custom ASS parser.
        assertFalse(parser is CustomAssSubtitleParser)
    }
}
