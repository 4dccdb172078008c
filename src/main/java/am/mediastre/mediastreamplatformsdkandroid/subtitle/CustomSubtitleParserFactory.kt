/*
 * Chooses a parser for each subtitle format. SSA and the Smooth Streaming manifest MIME type get a
 * new CustomAssSubtitleParser, and every other format goes to DefaultSubtitleParserFactory.
 * supportsFormat is passed through unchanged, so the set of supported formats is exactly the
 * default factory's.
 */
package am.mediastre.mediastreamplatformsdkandroid.subtitle

import androidx.media3.common.Format
import androidx.media3.common.MimeTypes
import androidx.media3.extractor.text.DefaultSubtitleParserFactory
import androidx.media3.extractor.text.SubtitleParser

class CustomSubtitleParserFactory : SubtitleParser.Factory {

    private val defaultFactory = DefaultSubtitleParserFactory()

    override fun supportsFormat(format: Format): Boolean {
        return defaultFactory.supportsFormat(format)
    }

    override fun getCueReplacementBehavior(format: Format): Int {
        val mimeType = format.sampleMimeType
        // Return cue replacement behavior 1 for ASS and SmoothStreaming subtitles
        if (mimeType == MimeTypes.TEXT_SSA || mimeType == "application/vnd.ms-sstr+xml") {
            // For these two MIME types the factory returns the fixed value 1, not the default
            // factory's value.
            return 1
        }
        // Fall back to the original behavior for all other formats
        return defaultFactory.getCueReplacementBehavior(format)
    }

    override fun create(format: Format): SubtitleParser {
        val mimeType = format.sampleMimeType

        return when (mimeType) {
            // Each create call builds a fresh parser, so no two formats share one SsaParser
            // delegate.
            MimeTypes.TEXT_SSA, "application/vnd.ms-sstr+xml" -> {
                CustomAssSubtitleParser()
            }
            else -> defaultFactory.create(format)
        }
    }
}
