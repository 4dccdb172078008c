/*
 * Wraps Media3's SsaParser so that ASS color tags show in the cues. The delegate produces the cues
 * as usual. Each cue's trimmed text is then looked up in a map built from the same bytes, where
 * the key is a Dialogue line's text with its override tags stripped and the value is that line's
 * raw text. When the raw text holds \1c&H color tags, AssStyleParser rebuilds the cue text with
 * colored spans. Both the async route and the legacy Subtitle route build this map from the byte
 * range they are given, and on an exception they fall back to the delegate's own output.
 */
package am.mediastre.mediastreamplatformsdkandroid.subtitle

import android.util.Log
import androidx.media3.common.text.Cue
import androidx.media3.common.util.Consumer
import androidx.media3.extractor.text.CuesWithTiming
import androidx.media3.extractor.text.SubtitleParser
import androidx.media3.extractor.text.ssa.SsaParser

class CustomAssSubtitleParser : SubtitleParser {

    /**
     * One SsaParser serves every call on this instance, and reset and the cue replacement behavior
     * are passed straight to it.
     */
    private val delegateParser = SsaParser()

    // --- ASYNC PARSE ROUTE ---
    override fun parse(
        data: ByteArray,
        outputOptions: SubtitleParser.OutputOptions,
        output: Consumer<CuesWithTiming>
    ) {
        // The whole-array form is the ranged form with offset 0 and the full array length.
        parse(data, 0, data.size, outputOptions, output)
    }

    override fun parse(
        data: ByteArray,
        offset: Int,
        length: Int,
        outputOptions: SubtitleParser.OutputOptions,
        output: Consumer<CuesWithTiming>
    ) {
        try {
            // safeEnd is the exclusive end, and copyOfRange throws if offset plus length runs past
            // data.size, which sends control to the plain delegate parse in the catch.
            val safeEnd = offset + length
            // Build the dialogue lookup only from the given range of the data
            val dialogueByStripped = buildDialogueByStrippedMap(extractDialogueLines(data.copyOfRange(offset, safeEnd)))
            // The wrapper restyles each CuesWithTiming batch before handing it to the caller's
            // consumer, so the caller receives only processed batches.
            val customOutputWrapper = Consumer<CuesWithTiming> { cuesWithTiming ->
                val styledCues = processAndStyleCues(cuesWithTiming, dialogueByStripped)
                output.accept(styledCues)
            }

            // The map is built before this call because the wrapper reads it while the delegate
            // emits cues.
            delegateParser.parse(data, offset, length, outputOptions, customOutputWrapper)
        } catch (e: Exception) {
            Log.e("CustomAssParser", "Error parsing: ${e.message}")
            // Pass the untouched raw parameters straight to the delegate on error
            delegateParser.parse(data, offset, length, outputOptions, output)
        }
    }

    // --- LEGACY SYNC PARSE ROUTE ---
    override fun parseToLegacySubtitle(data: ByteArray, offset: Int, length: Int): androidx.media3.extractor.text.Subtitle {
        return try {
            val delegateSubtitle = delegateParser.parseToLegacySubtitle(data, offset, length)
            val rawDataSnippet = data.copyOfRange(offset, offset + length)
            // StyledAssSubtitle keeps its own copy of the byte range and builds its lookup map
            // once, when it is constructed.
            StyledAssSubtitle(delegateSubtitle, rawDataSnippet)
        } catch (e: Exception) {
            Log.e("CustomAssParser", "Legacy parse error: ${e.message}")
            delegateParser.parseToLegacySubtitle(data, offset, length)
        }
    }

    // --- ALL REQUIRED INTERFACE HOOK METHODS ---

    override fun getCueReplacementBehavior() = delegateParser.cueReplacementBehavior

    override fun reset() {
        delegateParser.reset()
    }

    /**
     * Replaces the text of cues whose matching dialogue line has color tags with colored text
     */
    private fun processAndStyleCues(cuesWithTiming: CuesWithTiming, dialogueByStripped: Map<String, String>): CuesWithTiming {
        return try {
            val styledCues = cuesWithTiming.cues.map { cue ->
                val cueTextStr = cue.text?.toString()?.trim() ?: ""
                val rawDialogueText = dialogueByStripped[cueTextStr]

                // Only lines with a primary color tag are rebuilt, and buildUpon keeps every other
                // cue property while replacing just the text.
                if (rawDialogueText != null && rawDialogueText.contains("\\1c&H")) {
                    val spannedText = AssStyleParser.parseDialogueText(rawDialogueText)
                    cue.buildUpon().setText(spannedText).build()
                } else {
                    cue
                }
            }

            // Start time and duration are carried over unchanged, so only the cue text differs
            // from the delegate's batch.
            CuesWithTiming(styledCues, cuesWithTiming.startTimeUs, cuesWithTiming.durationUs)
        } catch (e: Exception) {
            Log.w("CustomAssParser", "Style error: ${e.message}")
            cuesWithTiming
        }
    }

    // Legacy subtitle wrapper that applies ASS colors to the delegate's cues
    private inner class StyledAssSubtitle(
        private val delegate: androidx.media3.extractor.text.Subtitle,
        private val rawData: ByteArray
    ) : androidx.media3.extractor.text.Subtitle {

        // Pre-parse lines into a lookup map from stripped text -> raw dialogue text
        private val dialogueByStripped: Map<String, String> =
            buildDialogueByStrippedMap(extractDialogueLines(rawData))

        // Delegate structural timeline operations straight through
        override fun getNextEventTimeIndex(timeUs: Long) = delegate.getNextEventTimeIndex(timeUs)
        override fun getEventTimeCount() = delegate.getEventTimeCount()
        override fun getEventTime(index: Int) = delegate.getEventTime(index)

        /**
         * Applies the same lookup and restyle as processAndStyleCues, but on every getCues call
         * instead of once per batch.
         */
        override fun getCues(timeUs: Long): List<Cue> {
            return delegate.getCues(timeUs).map { cue ->
                val cueText = cue.text?.toString()?.trim() ?: ""
                val rawDialogueText = dialogueByStripped[cueText]

                if (rawDialogueText != null && rawDialogueText.contains("\\1c&H")) {
                    val spannedText = AssStyleParser.parseDialogueText(rawDialogueText)
                    cue.buildUpon().setText(spannedText).build()
                } else {
                    cue
                }
            }
        }
    }

    /**
     * The key is built so that it can equal trimmed cue text; for example, {\1c&H0000FF&}Hi\Nthere
     * becomes Hi, a newline, then there.
     */
    private fun stripDialogueForMatching(dialogueText: String): String {
        return dialogueText
            .replace(Regex("\\{[^}]*\\}"), "")
            .replace("\\N", "\n")
            .replace("\\n", "\n")
            .replace("\\h", "\u00A0")
            .trim()
    }

    private fun extractDialogueLines(rawData: ByteArray): List<String> {
        return try {
            // The bytes are decoded as UTF-8, and lines are kept whose trimmed start is Dialogue:
            // in any letter case.
            rawData
                .toString(Charsets.UTF_8)
                .lines()
                .filter { it.trim().startsWith("Dialogue:", ignoreCase = true) }
        } catch (_: Exception) {
            emptyList()
        }
    }

    private fun buildDialogueByStrippedMap(dialogueLines: List<String>): Map<String, String> {
        val result = mutableMapOf<String, String>()

        for (line in dialogueLines) {
            // Split on the first 9 commas — everything after is the text field
            val parts = line.split(",", limit = 10)
            // Lines with fewer than ten fields are skipped, so their cues keep the delegate's
            // text.
            if (parts.size >= 10) {
                val dialogueText = parts[9]
                val stripped = stripDialogueForMatching(dialogueText)
                // When two lines strip to the same text, the later one overwrites the earlier, so
                // every such cue takes the last line's colors.
                result[stripped] = dialogueText
            }
        }

        return result
    }
}
