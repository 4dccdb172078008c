/*
 * Builds a small MPEG transport stream in memory and checks what TSExtractor derives from it. The
 * stream holds a PAT and a PMT, a video PES with the first access unit, an audio PES with one ADTS
 * frame, and a second video PES. Every table and PES fits in one 188-byte packet, so no payload
 * spans packets. The tests check that the extractor finds two tracks and builds the AVC and AAC
 * formats with their codec-specific data. They also check that it returns each track's first
 * sample byte for byte.
 */
package com.akamai.amp.media.decoder

import android.media.MediaFormat
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.nio.ByteBuffer

@RunWith(RobolectricTestRunner::class)
class TSExtractorTest {

    /**
     * Each Int is cut to its low byte, so 0xFF becomes the byte -1.
     */
    private fun bytes(vararg values: Int) = ByteArray(values.size) { values[it].toByte() }

    /** One 188-byte packet; a short payload is padded with an adaptation field. */
    private fun packet(pid: Int, start: Boolean, payload: ByteArray): ByteArray {
        // Filled with 0xFF, so adaptation-field bytes not written below are stuffing.
        val p = ByteArray(188) { 0xFF.toByte() }
        p[0] = 0x47
        // 0x40 sets payload_unit_start. The PID's high bits share this byte and its low 8 bits go
        // in the next one; for 0x1000 that gives 0x10 and 0x00.
        p[1] = ((if (start) 0x40 else 0) or (pid shr 8)).toByte()
        p[2] = pid.toByte()
        // PAT example: 17 bytes of payload leave 167 to pad. The adaptation field length p[4] is
        // 166, p[5] is its zero flags byte, and the payload is copied to 171..187. With exactly 1
        // to pad, only the length byte 0 is written.
        val stuffing = 184 - payload.size
        if (stuffing == 0) p[3] = 0x10 else {
            p[3] = 0x30
            p[4] = (stuffing - 1).toByte()
            if (stuffing > 1) p[5] = 0
        }
        payload.copyInto(p, 4 + stuffing)
        return p
    }

    /**
     * Builds the start code, the stream id and a zero packet length, then flags for a PTS only
     * with a 5-byte header. The 33-bit PTS is spread over five bytes with marker bits. For 900_000
     * this yields 0x21, 0x00, 0x37, 0x77, 0x41: the top bits are zero, 900_000 shr 14 is 54 (0x36,
     * plus the marker), shr 7 ends in 0x77, and shl 1 ends in 0x40 (plus the marker).
     */
    private fun pes(streamId: Int, pts: Long, es: ByteArray) = bytes(
        0, 0, 1, streamId, 0, 0, 0x80, 0x80, 5,
        (0x21 or ((pts shr 29).toInt() and 0x0E)),
        ((pts shr 22).toInt() and 0xFF), (((pts shr 14).toInt() and 0xFE) or 1),
        ((pts shr 7).toInt() and 0xFF), (((pts shl 1).toInt() and 0xFE) or 1)
    ) + es

    private val pat = bytes(0, 0x00, 0xB0, 13, 0, 1, 0xC1, 0, 0, 0, 1, 0xF0, 0x00, 0, 0, 0, 0)
    private val pmt = bytes(
        0, 0x02, 0xB0, 23, 0, 1, 0xC1, 0, 0, 0xE1, 0x00, 0xF0, 0x00,
        0x1B, 0xE1, 0x00, 0xF0, 0x00, 0x0F, 0xE1, 0x01, 0xF0, 0x00, 0, 0, 0, 0
    )
    // Access unit delimiter, SPS of 1920x1088 cropped to 1080, PPS, IDR slice.
    private val sps = bytes(0, 0, 0, 1, 0x67, 0x42, 0xC0, 0x28, 0xDA, 0x01, 0xE0, 0x08, 0x9F, 0x95)
    /**
     * The first sample is this whole concatenation: delimiter, SPS, PPS and IDR slice. The test
     * expects it back unchanged.
     */
    private val firstAccessUnit = bytes(0, 0, 0, 1, 0x09, 0xF0) + sps +
        bytes(0, 0, 0, 1, 0x68, 0xCE, 0x3C, 0x80, 0, 0, 0, 1, 0x65, 0x88, 0x84, 0x10, 0x20)
    private val secondAccessUnit = bytes(0, 0, 0, 1, 0x09, 0xF0, 0, 0, 0, 1, 0x41, 0x9A, 0x20, 0x40)
    // One ADTS AAC-LC frame: 44.1 kHz, channel configuration 6 (5.1), 10 bytes of payload.
    private val adtsFrame = bytes(0xFF, 0xF1, 0x51, 0x80, 0x02, 0x3F, 0xFC) + ByteArray(10) { 0x11 }

    /**
     * The tables come first, on PIDs 0 and 0x1000. The audio PES sits between the two video PES
     * packets, so a new unit start on video PID 0x100 follows the first access unit.
     */
    private fun segment() = packet(0, true, pat) + packet(0x1000, true, pmt) +
        packet(0x100, true, pes(0xE0, 900_000, firstAccessUnit)) +
        packet(0x101, true, pes(0xC0, 900_000, adtsFrame)) +
        packet(0x100, true, pes(0xE0, 903_600, secondAccessUnit))

    @Test
    fun videoTrackGivesTheAvcFormatAndTheFirstAccessUnit() {
        val extractor = TSExtractor()
        extractor.setDataSource(segment())
        // One video and one audio track; the PAT and PMT are not counted.
        assertEquals(2, extractor.trackCount)

        val format = extractor.selectTrack(TSExtractor.TRACK_VIDEO.toInt())
        assertEquals("video/avc", format.getString(MediaFormat.KEY_MIME))
        assertEquals(1920, format.getInteger(MediaFormat.KEY_WIDTH))
        assertEquals(1080, format.getInteger(MediaFormat.KEY_HEIGHT))
        // csd-0 is exactly the SPS bytes, start code included.
        assertEquals(ByteBuffer.wrap(sps), format.getByteBuffer("csd-0"))
        assertTrue(extractor.hasKeyframe())

        val buffer = ByteBuffer.allocate(4096)
        // readSampleData returns the number of bytes written into the buffer.
        assertEquals(firstAccessUnit.size, extractor.readSampleData(buffer, 0))
        assertArrayEquals(firstAccessUnit, buffer.array().copyOf(firstAccessUnit.size))
    }

    @Test
    fun audioTrackGivesTheAdtsFormatWithAllSixChannels() {
        val extractor = TSExtractor()
        extractor.setDataSource(segment())

        val format = extractor.selectTrack(TSExtractor.TRACK_AUDIO)
        assertEquals("audio/mp4a-latm", format.getString(MediaFormat.KEY_MIME))
        assertEquals(44100, format.getInteger(MediaFormat.KEY_SAMPLE_RATE))
        assertEquals(6, format.getInteger(MediaFormat.KEY_CHANNEL_COUNT))
        assertEquals(1, format.getInteger("is-adts"))
        // A 2-byte AudioSpecificConfig packs object type, frequency index and channel
        // configuration. Traced for AAC-LC, 44.1 kHz and 6 channels: (2 shl 11) or (4 shl 7) or (6
        // shl 3) = 0x1230.
        assertEquals(ByteBuffer.wrap(bytes(0x12, 0x30)), format.getByteBuffer("csd-0"))

        val buffer = ByteBuffer.allocate(4096)
        // The sample is the full 17-byte frame, its 7-byte ADTS header included, as "is-adts" 1
        // above implies.
        assertEquals(adtsFrame.size, extractor.readSampleData(buffer, 0))
        assertArrayEquals(adtsFrame, buffer.array().copyOf(adtsFrame.size))
    }
}
