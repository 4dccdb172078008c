/*
 * Demuxes an in-memory MPEG transport stream, or a raw ADTS AAC stream, into one track's frames
 * for a decoder. setDataSource detects the container. For TS it then parses packets in discovery
 * mode to read the PAT, the PMT and the first audio and video PTS, and rewinds to just after the
 * PMT when one was found. selectTrack picks audio or video and calls advance until a codec format
 * can be built, either from an ADTS header or from SPS and PPS units; after that the caller
 * alternates advance, readSampleData and getSampleTime. advance collects the selected PID's
 * payload into a buffer and emits the previous PES content as _lastFrame when the next PES starts,
 * with every step sharing _dataOffset, _packet and _lastFrame.
 */
package com.akamai.amp.media.decoder;

import android.util.Log;
import android.util.Pair;

import com.akamai.amp.media.elements.AMPLibraryInfo;
import com.akamai.amp.media.elements.MediaFormat;
import com.akamai.amp.utils.LogManager;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TSExtractor {

		public static final int TRACK_NONE = 		0;
		public static final byte TRACK_VIDEO = 		1;
		public static final int TRACK_AUDIO = 		2;
		/**
		 * ADTS sampling-frequency index table: entry i is the rate for index i, so indices 13 to
		 * 15 fall outside it and parseAACFrame handles them separately.
		 */
		private static final int[] SAMPLE_RATES = 	new int[] {
			96000,
			88200,
			64000,
			48000,
			44100,
			32000,
			24000,
			22050,
			16000,
			12000,
			11025,
			8000,
			7350  };

		/**
		 * Per-frame time step paired by index with SAMPLE_RATES and added to _lastPTS for each raw
		 * AAC frame, in the same millisecond units as _lastSampleTime; index 4 gives 44100 Hz and
		 * a step of 23, close to 1024 samples at that rate (23.2 ms).
		 */
		private static final int[] INCREMENT_TIME = new int[] {
			11, 12, 16, 21, 23, 32, 43, 46, 64, 85, 93, 128, 139
		};

		private String 				TAG = "TSExtractor";
		
		/**
		 * Initial capacity, 51200 bytes, of each PES accumulation stream; ByteArrayOutputStream
		 * grows past it as needed.
		 */
		private final int			FRAMES_BUFFERS_SIZE	 		= 25 * 2 * 1024;
		private final byte			MPEGTS_SYNC					= (byte)0x47;
		/**
		 * A 188-byte TS packet minus its sync byte; only the 187 bytes after 0x47 are copied into
		 * _packet.
		 */
		private final int			MPEGTS_PACKET_SIZE			= 187;
		// Known audio type
		private final int 			AUDIO_TYPE_ADTS_AAC			= 1;
		private final int 			AUDIO_TYPE_MP3				= 2;
		private final int			AUDIO_TYPE_ADTS_UNKNOWN		= 3;
		// Container Type
		private final int 			CONTAINER_UNKNOWN			= 0;
		private final int 			CONTAINER_MPEG_TS			= 1;
		private final int 			CONTAINER_RAW_AAC			= 2;
		
		/**
		 * Holds the current packet body; the parsers move its position field directly to skip
		 * header fields.
		 */
		private ExtractorByteBuffer _packet 					= new ExtractorByteBuffer(MPEGTS_PACKET_SIZE);
		/**
		 * The frame waiting to be copied out by readSampleData; null means none is ready, which
		 * advance uses as its stop condition.
		 */
		private byte[]				_lastFrame					= null;
		/**
		 * Tail of an audio frame that readSampleData found incomplete; onAudioExistingBuffer puts
		 * it in front of the next audio PES.
		 */
		private byte[]				_pendingAACData				= null;
		/**
		 * Split point into _lastFrame, or -1; set when readSampleData could copy only part of a
		 * frame, so that advance keeps the rest instead of reading on.
		 */
		private int					_lastFrameBufferOffset		= -1;
		/**
		 * _lastSampleTime is in milliseconds (PTS divided by 90, or the sum of raw AAC steps); -1
		 * in the two origins means not yet set.
		 */
		private long				_lastSampleTime				= 0L;
		private long				_baseSampleTime				= -1L;
		private long				_initialSampleTime			= -1L;
		
		/**
		 * _dataOffset is the read cursor into _dataBuffer; _dataOffsetAfterParsingPMT is where
		 * playback and seeking restart, just past the last PMT packet seen.
		 */
		private byte[]				_dataBuffer					= null;
		private int					_dataOffset					= 0;
		private int					_dataOffsetAfterParsingPMT	= 0;
		
		/**
		 * Both PIDs come from the PMT; -1 means that stream type was not found.
		 */
		private int					_videoPID					= -1;
		private int					_audioPID					= -1;
		private int					_audioFormat				= AUDIO_TYPE_ADTS_UNKNOWN;
		private int					_containerType				= CONTAINER_UNKNOWN;
		
		/**
		 * Accumulate the payload of the current audio and video PES until the next PES starts;
		 * created lazily on the first packet of the selected track.
		 */
		ByteArrayOutputStream 		_audioBuffer 				= null;
		ByteArrayOutputStream 		_videoBuffer 				= null;
		
		/**
		 * First PTS of each stream in milliseconds, taken in discovery mode; _lastPTS holds the
		 * PTS of the PES being collected, in 90 kHz ticks for TS.
		 */
		private long			 	_initialVideoPTS		 	= -1L;
		private long			 	_initialAudioPTS		 	= -1L;
		private long			 	_lastPTS		 			= 0L;
		
		private boolean				_programTableParsed		 	= false;
		private int 				_selectedTrack 				= TRACK_NONE;
		
		private NALSPSParser 		_nalSPSParser				= new NALSPSParser();
		
		/**
		 * _pmtId is the PID read from a single-program PAT; _sampleRate and _numChannels are
		 * compared with each ADTS header so the audio format is rebuilt when either changes.
		 */
		private int 				_pmtId;
		private int 				_sampleRate;
		private int 				_numChannels;
		private int 				_audioIncrementTime			= 0;

		MediaFormat 				_audioMediaFormat 			= null;
		MediaFormat 				_videoMediaFormat 			= null;
		
		/**
		 * Stores and returns the smaller of the base and the current origin; if _initialSampleTime
		 * is still -1 the result becomes -1.
		 */
		public long getBaseSampleTime () {
			if (_baseSampleTime > _initialSampleTime)
				_baseSampleTime = _initialSampleTime;
			return _baseSampleTime;
			
		}

		public long getSampleTime () {
			// The first call latches the origin, so the first sample reads 0; e.g. origin 10000 ms
			// and last 10023 ms give 23000 microseconds.
			if (_initialSampleTime == -1L)
				_initialSampleTime = _lastSampleTime;
			// Convert to microseconds
			return (_lastSampleTime - _initialSampleTime) * 1000L;
		}

		/**
		 * Resets only per-buffer state; the PIDs, time origins, selected track, video buffer and
		 * _lastFrame carry over into the next buffer.
		 */
		public void setDataSource (byte[] sampledata) {

			_dataBuffer = sampledata;
			_dataOffset = 0;
			_programTableParsed = false;
			_audioMediaFormat = null;
			_containerType = CONTAINER_UNKNOWN;
			_lastFrameBufferOffset = -1;
			_pendingAACData = null;
			if (_audioBuffer != null) {
				_audioBuffer.reset();
			}
			initializeTracks();
		}

		public boolean isRawAAC () {
			return (_containerType == CONTAINER_RAW_AAC);
		}
		/**
		 * Raw AAC has no PID, so the container type is checked instead.
		 */
		public boolean hasAudioTrack () {
			return (_audioPID != -1 || _containerType == CONTAINER_RAW_AAC);
		}

		public boolean hasVideoTrack () {
			return (_videoPID != -1);
		}

		/**
		 * resetTime zeroes both clocks but keeps the origin; resetBaseTime clears only the origin,
		 * which getSampleTime or seekTo latches again.
		 */
		public void resetTime () {
			_lastPTS = 0;
			_lastSampleTime = 0;
		}

		public void resetBaseTime () {
			_initialSampleTime = -1;
		}

		/**
		 * At each byte a TS sync byte is tested before an ID3 or ADTS header, so the first match
		 * decides the container.
		 */
		private void initializeTracks () {

			if (_dataBuffer == null){return;};

			for (;_dataOffset < _dataBuffer.length - 1; _dataOffset ++){
				// Detect if the data is TS
				if ((byte)(_dataBuffer[_dataOffset] & 0xFF) == 0x47) {
					_containerType = CONTAINER_MPEG_TS; 
					break;
				}
				
				// Detect if the data is RAW ADTS AAC 
				if ((_dataBuffer.length - _dataOffset) >= 4 ){
					int tmp = 0;
					tmp = (int)(_dataBuffer[_dataOffset] & 0xFF) << 8;
					tmp |= (int) (_dataBuffer[_dataOffset+1] & 0xFF);
					// 0xFFF6 keeps the 12 sync bits and the two layer bits, which must be zero;
					// the version and protection bits are ignored.
					if (tmp == 0x4944 || (tmp & 0xfff6) == 0xFFF0) {
						_containerType = CONTAINER_RAW_AAC;
						_dataOffsetAfterParsingPMT = 0;
						break;
					}
				}
			}
			
			// Data matching neither pattern leaves the extractor with no tracks and the cursor at
			// the end.
			if (_containerType == CONTAINER_UNKNOWN) return;
			
			// Discovery pass: bytes other than 0x47 are stepped over one by one, and each full
			// packet is parsed without a selected track until the PMT and both first PTS values
			// are known.
			while (_dataOffset < _dataBuffer.length && _containerType == CONTAINER_MPEG_TS) {

				byte syncByte = (byte)(_dataBuffer[_dataOffset++] & 0xFF);
				if (syncByte == MPEGTS_SYNC && _dataBuffer.length - _dataOffset >= MPEGTS_PACKET_SIZE) {

					_packet.clear();
					_packet.put(_dataBuffer, _dataOffset, MPEGTS_PACKET_SIZE);
					_dataOffset += MPEGTS_PACKET_SIZE;
					processTSPacket(true);

					// With only one stream present this never holds, so the loop reads the whole
					// buffer.
					if (_programTableParsed 
							&& _initialAudioPTS != -1 
							&& _initialVideoPTS != -1) {
						if (_baseSampleTime == -1) {
							// Set only once, so later buffers keep the earliest base.
							_baseSampleTime = Math.min(_initialAudioPTS, _initialVideoPTS);
						}
						break;
					}
				}
			}
			// Rewinding to just after the PMT makes the normal pass reread every media packet the
			// discovery pass looked at; a TS without a PMT leaves the cursor at the end.
			if ( 	_containerType == CONTAINER_MPEG_TS 
					&& _programTableParsed) {
				_dataOffset = _dataOffsetAfterParsingPMT;
				return;
			}else {
				// Raw AAC restarts at byte 0 and its clock starts from zero.
				if ( _containerType ==  CONTAINER_RAW_AAC) {
					_dataOffset = 0;
					if (_lastPTS < 0) _lastPTS = 0;
					if ( _initialAudioPTS < 0 ) _initialAudioPTS = 0;
				}
			}
		}

		/**
		 * Walks ADTS frames from the start and returns where the trailing incomplete frame begins,
		 * or the buffer length when all frames are whole; e.g. 300-byte frames at 0, 300 and 600
		 * in an 800-byte buffer give 900 > 800, so it returns 600 and 200 bytes become pending. It
		 * parses _lastFrame, the same array its caller passes.
		 */
		private int getPositionOfLastAACFrame (byte[] data) {
			int[]info = new int[2];
			int offset = 0;
			int outputRightPos = data.length;

			while (true) {
				parseAACFrame(_lastFrame, offset, info,false);

				// 0 means no further header before the last 8 bytes; -1 means 7 or fewer bytes
				// follow offset.
				if (info[0] == 0) return outputRightPos;
				else if (info[0] == -1) return offset;

				int nextOffset = info[1] + info[0];
				// The value returned is the offset the search for this frame started from, not the
				// header position.
				if (nextOffset > data.length) return offset;
				offset = nextOffset;
			}
		}
		// Copies the current frame into the buffer. A frame that does not fit is split and its remainder kept.
		public int readSampleData(ByteBuffer buf, int offset) {
			// offset both sizes the space left in buf and is the start index read from _lastFrame;
			// -1 is returned when no frame is ready.
			int readOffset = -1;
			if (_lastFrame != null) {
				readOffset = _lastFrame.length;
				if (_lastFrame.length > 0) { 
					int lastOffset = buf.capacity() - offset;
					// A frame that fills or exceeds the space gets capacity - offset - 1 bytes
					// copied and _lastFrameBufferOffset set so the next advance keeps the rest;
					// e.g. capacity 1000, offset 0 and a 1500-byte frame copy 999 bytes and leave
					// 501.
					if (_lastFrame.length >= lastOffset) {
						buf.put(_lastFrame, offset,  lastOffset - 1);
						readOffset = lastOffset -1;
						_lastFrameBufferOffset = readOffset;
						return readOffset;
					}else {
						lastOffset = _lastFrame.length;
						// For audio, an incomplete trailing ADTS frame is moved to _pendingAACData
						// and only whole frames are copied.
						if (_selectedTrack == TRACK_AUDIO) {
							int dataPosition = getPositionOfLastAACFrame(_lastFrame);							
							if (dataPosition < _lastFrame.length) {
								Log.d(TAG, "TSExtractor - ReadSampleData Split. Partial AAC frame detected. Returning last full one and storing the rest as pending AAC frame");
								int leftOverDataSize = _lastFrame.length - dataPosition;
								_pendingAACData = new byte[leftOverDataSize];								
								Log.d(TAG, "TSExtractor - ReadSampleData Split. Last complete AAC pos=" + dataPosition + ",Pending=" + leftOverDataSize);
								System.arraycopy(_lastFrame, dataPosition, _pendingAACData, 0, leftOverDataSize);								
								lastOffset = dataPosition;								
							}
						}
						if (lastOffset == 0) {
							Log.d(TAG, "TSExtractor - ReadSampleDate Split - Data is 0???");
						}else {
							// Copies _lastFrameBufferOffset bytes, which onVideoPayloadUnitStart
							// sets to the frame's own length.
							if ( (_selectedTrack == TRACK_VIDEO) 
									&& (_lastFrameBufferOffset > 0) ) {
								buf.put(_lastFrame, offset, _lastFrameBufferOffset);
								_lastFrameBufferOffset = -1;
							} else {
								buf.put(_lastFrame, offset, lastOffset);								
							}
						}
						readOffset = lastOffset;
					}
				}
				
				// Clearing both marks the frame consumed, so the next advance reads new data.
				_lastFrameBufferOffset = -1;
				_lastFrame = null;
			}
			
			return readOffset;
		}

		/**
		 * Runs once the buffer is exhausted: audio still held in _audioBuffer becomes the final
		 * frame, since no later PES start will emit it; video left in _videoBuffer is not emitted
		 * here.
		 */
		private void flush () {
			if (_selectedTrack == TRACK_AUDIO && _audioBuffer != null && _audioBuffer.size() > 0) {			
				_lastFrame = _audioBuffer.toByteArray();
				_audioBuffer.reset();

				if (_audioFormat == AUDIO_TYPE_ADTS_AAC && _audioMediaFormat == null) {
					parseAACFrame(_lastFrame, 0, null, true);
				}
			}
		}
		/**
		 * Prepares the next frame in _lastFrame: a partly copied frame is trimmed to its unread
		 * part first; otherwise the cursor moves on until a packet completes a frame.
		 */
		public void advance() {
            if (_lastFrame != null && _lastFrameBufferOffset > 0) {
                // e.g. a 1500-byte frame split at 999 leaves a 501-byte frame.
                int remainingBytes = _lastFrame.length - _lastFrameBufferOffset;
                byte tempFrame[] = new byte[remainingBytes];

                System.arraycopy(_lastFrame, _lastFrameBufferOffset, tempFrame, 0, remainingBytes);
                _lastFrame = tempFrame;
                _lastFrameBufferOffset = -1;

            } else {
                _lastFrame = null;
                _lastFrameBufferOffset = -1;


                if (this._containerType == CONTAINER_MPEG_TS) {
                    // Non-sync bytes are skipped one at a time, and so is a sync byte with fewer
                    // than 187 bytes after it.
                    while (_dataOffset < _dataBuffer.length) {
                        if (((byte) (_dataBuffer[_dataOffset++] & 0xFF)) == MPEGTS_SYNC
                                && (_dataBuffer.length - _dataOffset) >= MPEGTS_PACKET_SIZE) {
                            _packet.clear();
                            _packet.put(_dataBuffer, _dataOffset, MPEGTS_PACKET_SIZE);
                            _dataOffset += MPEGTS_PACKET_SIZE;
                            processTSPacket(false);
                            // A frame appears only when a PES start arrives on the selected PID,
                            // so one call usually consumes several packets.
                            if (_lastFrame != null) {
                                break;
                            }
                        }
                    }

                    if ((_lastFrame == null) && (_dataOffset >= _dataBuffer.length)) {
                        // Flush last pes data
                        flush();
                    }
                } else if (this._containerType == CONTAINER_RAW_AAC) {
                    int[] lenOffset = new int[2];

                    while (_dataOffset < _dataBuffer.length) {
                        // full is true, so each header found also builds or refreshes the audio
                        // format.
                        parseAACFrame(_dataBuffer, _dataOffset, lenOffset, true);

                        if (lenOffset[0] > 0) {
                            // The header's frame length includes the header, so the frame runs
                            // lenOffset[0] bytes from lenOffset[1].
                            if (lenOffset[0] > _dataBuffer.length - lenOffset[1]) {
                                // Incomplete frame at the end of the data
                                _dataOffset = _dataBuffer.length;
                                break;
                            }
                            // e.g. a 371-byte frame found at 100 yields bytes 100 to 470 and moves
                            // the cursor to 471.
                            _lastFrame = new byte[lenOffset[0]];
                            System.arraycopy(_dataBuffer, lenOffset[1], _lastFrame, 0, lenOffset[0]);

                            _dataOffset = lenOffset[1] + lenOffset[0];
                            // Raw AAC carries no PTS, so time moves by the step for the header's
                            // sample rate, 23 per frame at 44100 Hz.
                            _lastSampleTime = _lastPTS += _audioIncrementTime;
                            break;
                        }

                        // Reached when no header was found; the scan retries one byte later.
                        _dataOffset++;
                    }
                }
            }
		}

		/**
		 * Reads the three header bytes after the sync byte (payload_unit_start bit, 13-bit PID,
		 * 2-bit adaptation_field_control), then skips any adaptation field. Control values 0 and 2
		 * mean no payload and the packet is dropped; PAT and PMT packets go to parse, the rest to
		 * the stream handlers.
		 */
		private void processTSPacket (boolean onlyDiscoverHeader) {
			boolean payloadUnitStart =  false;
			int packetID 			 = 0;
			int adaptation_field 	 = 0;
			
			int tmp1 = _packet.readUnsignedByte();
			payloadUnitStart = (tmp1 & 0x40) >> 6 != 0;
			packetID = ((tmp1 & 0x1F) << 8) | _packet.readUnsignedByte();
			tmp1 = _packet.readUnsignedByte();
			adaptation_field = (tmp1 & 0x30) >> 4;
			
			onAdaptationFieldMoreThanOne(adaptation_field);
			if (adaptation_field == 3 && _packet.position == MPEGTS_PACKET_SIZE){				
				LogManager.log(TAG,"MPEG-TS standard ambiguity, payload length == 0, adaptation_field == 3 && _packet.position == 187");
				return;
			}
			// A length byte pointing past the packet leaves nothing to parse.
			if (_packet.position > MPEGTS_PACKET_SIZE) {
				return;
			}

			if ( adaptation_field != 1 && adaptation_field != 3 ) {
				return;
			}
			if (!parse(payloadUnitStart, packetID)) {
				processAudioOrVideo(onlyDiscoverHeader, payloadUnitStart, packetID);
			}
		}
		/**
		 * Set after a PAT when AMPLibraryInfo.isUplynk is true, so the next non-PAT packet is
		 * parsed as the PMT whatever its PID.
		 */
		boolean pmtIdSet = false;
		/**
		 * onlyDiscoverHeader lets both streams through for PTS discovery; otherwise only the
		 * selected track's PID is processed.
		 */
		private boolean processAudioOrVideo(boolean onlyDiscoverHeader, boolean payloadUnitStart, int packetID) {
			if (packetID == _videoPID 
					&& (_selectedTrack == TRACK_VIDEO || onlyDiscoverHeader)) {
				if (processVideo(onlyDiscoverHeader, payloadUnitStart))
					return true;
			}else if (packetID == _audioPID 
					&& (_selectedTrack == TRACK_AUDIO || onlyDiscoverHeader)) {
				if (processAudio(onlyDiscoverHeader, payloadUnitStart))
					return true;
			}
			return false;
		}

		/**
		 * Returns false except for a PAT with more than one program, which also skips media
		 * handling for that packet.
		 */
		private boolean parse (boolean payloadUnitStart, int packetID) {
			if (packetID == 0) {
				if (parseProgramId(payloadUnitStart))
					return true;
				else if(AMPLibraryInfo.isUplynk)
					pmtIdSet = true;
			}else if (packetID == _pmtId || pmtIdSet == true) {
				parseProgramTable(payloadUnitStart);
				pmtIdSet = false;
			}
			return false;
		}

		/**
		 * At a PES start the audio gathered so far is emitted before _lastPTS is replaced, so each
		 * frame is timed by its own PES's PTS; the payload is then appended.
		 */
		private boolean processAudio (boolean onlyDiscoverHeader, boolean payloadUnitStart) {

			if ( onlyDiscoverHeader ) {
				if (payloadUnitStart && _initialAudioPTS == -1) {
					// PTS ticks at 90 kHz, so dividing by 90 gives milliseconds; e.g. 900000 gives
					// 10000.
					_initialAudioPTS = Math.round(parsePES() / 90L);
				}
				return true;
			}
			if ( payloadUnitStart ) {
				if ( _audioBuffer == null ) {
					_audioBuffer = new ByteArrayOutputStream(FRAMES_BUFFERS_SIZE);
				}
				else {
					onAudioExistingBuffer();
				}
				_lastPTS = parsePES();
			}

			// parsePES has already moved position past the PES header, so only elementary data is
			// appended.
			if ( _audioBuffer != null && _packet.position >= 0 && _packet.position < _packet.length()) {
				_audioBuffer.write(_packet.getData(), _packet.position, _packet.length() - _packet.position);
			}
			return false;
		}

		private boolean processVideo (boolean onlyDiscoverHeader, boolean payloadUnitStart) {

			if (onlyDiscoverHeader ) {
				if (payloadUnitStart && _initialVideoPTS == -1) {	
					_initialVideoPTS = Math.round(parsePES() / 90L);
				}

				return true;
			} 
			if ( _videoBuffer == null ) {
				_videoBuffer = new ByteArrayOutputStream(FRAMES_BUFFERS_SIZE);
			}
			onTempPes(payloadUnitStart);
			return false;
		}

		/**
		 * _lastSampleTime takes the finishing PES's PTS; the AAC tail kept by readSampleData goes
		 * first so its frame becomes whole again.
		 */
		private void onAudioExistingBuffer () {

			_lastSampleTime = Math.round(_lastPTS / 90L);
			byte[] audioBufferData = _audioBuffer.toByteArray();
			if (_pendingAACData != null) {
				// Arrange data
				byte[] tempArray = new byte[_pendingAACData.length + audioBufferData.length];
				System.arraycopy(_pendingAACData, 0, tempArray, 0, _pendingAACData.length);
				System.arraycopy(audioBufferData, 0, tempArray, _pendingAACData.length, audioBufferData.length);
				_lastFrame = tempArray;
				// Cleanup pending data
				_pendingAACData = null;
			} else {
                _lastFrame = audioBufferData;
            }

			_audioBuffer.reset();

			// The audio format is built from the first emitted buffer, and only for ADTS AAC; MP3
			// streams never get one.
			if (_audioFormat == AUDIO_TYPE_ADTS_AAC && _audioMediaFormat == null) {
				parseAACFrame(_lastFrame, 0, null, true);
			}
		}

		/**
		 * The new PES payload is appended before the split, so the split offset falls inside the
		 * combined buffer and the new data stays buffered.
		 */
		private void onTempPes (boolean payloadUnitStart) {
			long pts = 0L;
			if (payloadUnitStart) {
				pts = parsePES();
			}
			if (_packet.position >= 0 && _packet.position < _packet.length()) {
				_videoBuffer.write(_packet.getData(), _packet.position, _packet.length() - _packet.position);
			}

			if (payloadUnitStart) {
				onVideoPayloadUnitStart(pts);
			}
		}

		/**
		 * Emits the bytes before the offset returned by
		 * CodecSpecificUtil.findLastNalUnit(videoFrame, 9, 0) and keeps the rest buffered; an
		 * offset of 0 or less emits nothing and the buffer keeps growing. The emitted frame is
		 * stamped with the previous PTS; _lastPTS takes the new one only afterwards.
		 */
		private void onVideoPayloadUnitStart (long pts) {
			_lastSampleTime = Math.round(_lastPTS / 90L);
			byte[] videoFrame = _videoBuffer.toByteArray();
			int offset = CodecSpecificUtil.findLastNalUnit(videoFrame, 9, 0);
			if (offset > 0) {
				_videoBuffer.reset();
				if (offset == videoFrame.length) {
					_lastFrame = videoFrame;
                    
				} else {
					_lastFrame = new byte[offset];
					System.arraycopy(videoFrame, 0, _lastFrame, 0, _lastFrame.length);
					_videoBuffer.write(videoFrame,  offset, videoFrame.length - offset);
					_lastFrameBufferOffset = offset;
				}
				// SPS and PPS are looked for in each emitted frame until a format is built.
				if (_videoMediaFormat == null) {
					parseAVCFrame();
				}
			}

			_lastPTS = pts;
		}

		/**
		 * With control values 2 and 3 the adaptation field's first byte is its length, and that
		 * many bytes are skipped.
		 */
		private void onAdaptationFieldMoreThanOne (int adaptationField) {
			if (adaptationField > 1) {
				int length = _packet.readUnsignedByte();
				if (length > 0)
					_packet.position += length;
			}
		}
		
		/**
		 * Walks the PMT stream entries to find the audio and video PIDs; each PMT packet,
		 * including repeats met during advance, sets _dataOffsetAfterParsingPMT to the offset just
		 * past it.
		 */
		private void parseProgramTable (boolean payloadUnitStart) {
			int section_length = 0;
			int program_info_length = 0;
			int offset = 0;
			int pointerField = 0;
			if (payloadUnitStart) {
				pointerField = (int)(_packet.readUnsignedByte() & 0xFF);
				_packet.position += pointerField;
			}

			_packet.position += 1; 	// table_id
			section_length = _packet.readUnsignedShort() & 0x3FF;
			_packet.position += 7;		// skip to program_info_length
			program_info_length = _packet.readUnsignedShort() & 0x3FF;
			_packet.position += program_info_length;
			
			// section_length counts from after its own field and includes the 4-byte CRC; 9 fixed
			// bytes plus the CRC make 13. e.g. section_length 23 with no program info leaves room
			// for two 5-byte entries.
			offset = 13 /* bytes peeked so far */ + program_info_length;
			// The second test keeps entries inside this one packet.
			while (offset < section_length && _packet.position + 5 <= _packet.length()) {
				offset = getBytesRead(offset);
			} 
			
			// Used to re-seek to the point after the PMT. Is also used to determine if the PMT has been parsed.
			_programTableParsed = true;
			_dataOffsetAfterParsingPMT = _dataOffset;			
			
		}
		/**
		 * Parses one PMT entry and returns the running byte count; a later entry of the same kind
		 * replaces the earlier PID, so the last one wins.
		 */
		private int getBytesRead(int offset) {
			int tempByte = _packet.readUnsignedByte() & 0xFF;
			int elementaryPid = _packet.readUnsignedShort() & 0x1FFF;
			
			// Only H.264 video and mp3 or aac audio
			if (tempByte == 0x0F) {
				// ISO/IEC 13818-7 ADTS AAC (MPEG-2 lower bit-rate audio)
				_audioPID = elementaryPid;
				_audioFormat = AUDIO_TYPE_ADTS_AAC;
			} else if (tempByte == 0x1B) {
				// H.264/AVC
				_videoPID = elementaryPid;
			} else if (tempByte == 0x03 || tempByte == 0x04) {
				// ISO/IEC 11172-3 and ISO/IEC 13818-3 MP3 audio
				_audioPID = elementaryPid;
				_audioFormat = AUDIO_TYPE_MP3;
			}	
			
			int esInfoLength = _packet.readUnsignedShort() & 0xFFF;
			_packet.position += esInfoLength;
			
			// stream_type, elementary_PID and ES_info_length fields plus the descriptors
			offset += 5 + esInfoLength;
			return offset;
		}
		/**
		 * section_length 13 fits 5 header bytes, one 4-byte program entry and the 4-byte CRC;
		 * longer tables are left unread and _pmtId keeps its value.
		 */
		private boolean parseProgramId (boolean payloadUnitStart) {

			if (payloadUnitStart) {
				int pointerField = (int)(_packet.readUnsignedByte());
				_packet.position += pointerField;
			}

			_packet.position += 1;

			int section_length = _packet.readUnsignedShort() & 0x3FF;

			if (section_length > 13) {
				return true;
			}
			_packet.position += 7;		// skip to the PMT PID
			_pmtId = (short)(_packet.readUnsignedShort() & 0x1FFF);
			
			return false;
		}

		/**
		 * Needs both SPS and PPS in the same frame; width and height come from the SPS, and the
		 * two units become the codec parameters in that order.
		 */
		private void parseAVCFrame () {
			Pair<byte[], byte[]> spsAndPPS = CodecSpecificUtil.getSPSAndPPSNALUnits(_lastFrame);
			if (spsAndPPS.first != null)
				Log.d(TAG, "TSExtractor - SPS Found!");
			if (spsAndPPS.second != null)
				Log.d(TAG, "TSExtractor - PPS Found!");
			if (spsAndPPS.first != null
					&& spsAndPPS.second != null ){
				_nalSPSParser.parse(spsAndPPS.first, spsAndPPS.first.length);
				List<byte[]> videoParameters = new ArrayList<byte[]>();
				videoParameters.add(spsAndPPS.first);
				videoParameters.add(spsAndPPS.second);
				_videoMediaFormat = MediaFormat.createVideoFormat("", "video/avc", -1, -1, -1L, _nalSPSParser.getWidth(), _nalSPSParser.getHeight(), videoParameters);
			}			
		}

		/**
		 * Searches from offset for an ADTS header, skipping ID3 tags, and reports the frame length
		 * in len[0] and the header position in len[1]. len[0] is 0 with len[1] 0 when 7 or fewer
		 * bytes remain before a header, and -1 when full is false and 7 or fewer bytes follow
		 * offset; with full set it also builds the audio format.
		 */
		private void parseAACFrame (byte[] data, int offset, int[] len, boolean full) {
			if (len != null) {
				// reset length;
				len[0] = 0;
				len[1] = 0;
			}
			
			if (full || (data.length - offset) > 7) {
				int AACFrameSize = 0;
				while (true) {
					if ((data.length - offset) <= 7) {
						// No complete header left
						AACFrameSize = 0;
						offset = 0;
						break;
					}

					int tempInt = (int)(data[offset] &  0xFF) << 8;
					tempInt |= (int) (data[offset+1] & 0xFF);

					if (tempInt == 0X4944) { // 'ID' (73,68)
						
						Log.d(TAG, "TSExtractor - Possible ID3 tag found");
						
						if ((data[offset + 2] & 0xFF) != 0x33) { //'3' (51)
							Log.d(TAG, "TSExtractor - Not an id3 tag");
						} else {
							Log.d(TAG, "TSExtractor - ID3 tag found!");
		
							// The tag size is four bytes 7 bits apart, plus the 10-byte header;
							// e.g. size bytes 00 00 02 01 give 257, so 267 bytes are skipped. A
							// tag not wholly inside data is passed one byte at a time.
							if ((data.length - offset) > 10) {
								int id3Size = (int)((data[offset + 6] & 0xFF) << 21 | 
										(data[offset + 7] & 0xFF) << 14 | 
										(data[offset + 8] & 0xFF) << 7 | 
										data[offset + 9] & 0xFF);
								Log.d(TAG, "TSExtractor - ID3 - Skipping: " + id3Size + " bytes");
								if ((data.length - offset) > id3Size + 10) {
									//skip whole tag
									offset += 10 + id3Size;
									continue;
								}
							}
						}
						offset++;
						continue;
					}
	
					if ((tempInt & 0XFFF6) == 0xFFF0) {
						if (full) {
							// e.g. a third byte of 0x50 gives index 4, so 44100 Hz, and a fourth
							// byte of 0x80 gives channel config 2.
							int profileObjectAndSampleRate = (int) (data[offset + 2] & 0xFF);
							int sampleRateIndex = (profileObjectAndSampleRate & 0X3C) >> 2;
							int channelConfig = (profileObjectAndSampleRate & 0X1) << 2 | (int)(data[offset + 3] & 0XC0) >> 6;

							if (_audioMediaFormat == null ||						
									_sampleRate != (sampleRateIndex < SAMPLE_RATES.length ? SAMPLE_RATES[sampleRateIndex] : sampleRateIndex) ||
									channelConfig != _numChannels) {
								
								// Indices 13 to 15 are kept as the rate value itself and use the
								// largest step, 139.
								if (sampleRateIndex < SAMPLE_RATES.length) {
									_sampleRate = SAMPLE_RATES[sampleRateIndex];
									_audioIncrementTime = INCREMENT_TIME[sampleRateIndex];
								}else {
									_sampleRate = sampleRateIndex;
									_audioIncrementTime = INCREMENT_TIME[INCREMENT_TIME.length -1];
								}
								
								_numChannels = channelConfig;
								
								Log.d(TAG, "TSExtractor - Sample Rate: " + _sampleRate);
								Log.d(TAG, "TSExtractor - channelConfig: " + _numChannels);
								List<byte[]> audioParameters = Collections.singletonList(
										CodecSpecificUtil.buildAudioSpecificConfig(_sampleRate, _numChannels));
								_audioMediaFormat = MediaFormat.createAudioFormat("", "audio/mp4a-latm", -1, -1, -1L, _numChannels, _sampleRate,  audioParameters,  "");
							}
						}

						// 13-bit frame length across bytes 3 to 5, header included; e.g. low bits
						// 0, then 0x2E and 0x60, give 371.
						AACFrameSize = ((data[offset + 3] & 0x3) << 11
								| (int) (data[offset + 4] & 0xFF) << 3
								| (int) (data[offset + 5] & 0XE0) >> 5) & 0xffff;

						break;
					}

					Log.d(TAG, "TSExtractor - ADTS Header not found");
					offset++;
				}

				if (len != null) {
					len[0] = AACFrameSize;
					len[1] = offset;
				}
				return;
			}

			if (len != null) {
				len[0] = -1;
				len[1] = offset;
			}
		}

		/**
		 * Skips the PES header and returns its PTS in 90 kHz ticks, or 0 when PTS_DTS_flags is 0
		 * or 1.
		 */
		private long parsePES () {
			long pts = 0;
			
			// packet_start_code_prefix, stream_id, PES_packet_length and the first flags byte
			_packet.position += 7;		
			// PTS_DTS_flags
			int ptsDtsFlags = (_packet.readUnsignedByte() & 0xC0) >> 6;

			int PES_header_data_length =  _packet.readUnsignedByte(); 		

			if ( (ptsDtsFlags ==  3) || (ptsDtsFlags ==  2)) {
				// The 33-bit PTS is spread over 5 bytes with marker bits: 3 bits from the first
				// byte, then 15 from each 16-bit word.
				pts = ((long) (_packet.readUnsignedByte() & (long)0x0E)) << 29 |
						((long) (_packet.readUnsignedShort() & (long)0xFFFE)) << 14 |
						((long) (_packet.readUnsignedShort() & (long)0xFFFE)) >> 1;

				// Values of 2^32 and above are shifted down by 2^33, so they come out negative.
				if (pts > 0xFFFFFFFFL) pts -= 0x200000000L;

				if (ptsDtsFlags == 3) {
					// DTS is read and ignored
					_packet.readUnsignedByte();
					_packet.readUnsignedShort();
					_packet.readUnsignedShort();
					// The header length counts the PTS and DTS bytes already read, so only the
					// remainder is skipped.
					PES_header_data_length -= 10;
				} else {
					PES_header_data_length -= 5;
				}
			}
			// Skip the rest of the PES header
			_packet.position += PES_header_data_length;
			return pts;
		}

		/**
		 * Drops both PES buffers and rewinds to the start of the data with the time origin
		 * cleared; _lastFrame and the PIDs are left as they are.
		 */
		public void reset() {			
			if (_audioBuffer != null) {
				_audioBuffer.reset();
				_audioBuffer = null;
			}
			if (_videoBuffer != null) {
				_videoBuffer.reset();
				_videoBuffer = null;
			}

			_dataOffset = 0;
			_initialSampleTime = -1;
		}

		/**
		 * After this, setDataSource must supply new data before advance, selectTrack or seekTo
		 * read _dataBuffer again.
		 */
		public void release() {
			if (_dataBuffer != null) {
				_dataBuffer = null;
			}

			_packet.clear();
		}

		/**
		 * Counts PIDs above 0, since PID 0 carries the PAT; a raw AAC source has no PIDs, so it
		 * counts 0.
		 */
		public int getTrackCount () {
			int output = _videoPID>0? 1: 0;
			return (_audioPID>0? ++output: output);
		}

		/**
		 * Clears both formats and calls advance until either is built, so frames before that point
		 * are consumed and the frame that produced the format stays in _lastFrame; returns null if
		 * the data ends first. Choosing video also resets the time origin and drops partly
		 * gathered video.
		 */
		public android.media.MediaFormat selectTrack (int track) {

			_selectedTrack = track;
			_audioMediaFormat = null;
			_videoMediaFormat = null;

			if (track ==  TRACK_VIDEO) {
				_initialSampleTime = -1;
				if (_videoBuffer != null) {
					_lastFrame = null;
					_lastFrameBufferOffset = -1;
					_videoBuffer.reset();
				}
			} 

			while (_dataOffset < _dataBuffer.length) {
				advance();

				if (_audioMediaFormat != null
						|| _videoMediaFormat != null) {
					break;
				}

			}

			return getTrackFormat(track);			
		}

		public android.media.MediaFormat getTrackFormat (int track) {
			android.media.MediaFormat mediaFormat = null;

			// is-adts tells the decoder that each frame still carries its ADTS header.
			if (track == TRACK_AUDIO && _audioMediaFormat !=  null) {
				mediaFormat = _audioMediaFormat.getFrameworkMediaFormatV16();
				mediaFormat.setInteger("is-adts", 1);

			}
			if (track == TRACK_VIDEO && _videoMediaFormat !=  null) {
				mediaFormat = _videoMediaFormat.getFrameworkMediaFormatV16();
			}

			return mediaFormat;
		}

		/**
		 * timeStamp is compared with differences of _lastSampleTime, so it is in milliseconds, not
		 * the microseconds getSampleTime returns. Decodes frames from the PMT restart point and
		 * remembers where the advance of the last key frame before timeStamp began; seekMode 0
		 * returns there, 1 stays on the first key frame at or past timeStamp, 2 picks the nearer
		 * of the two.
		 */
		public void seekTo(long timeStamp, int seekMode) {

			long keySampleTime = -1;
			int offset 	= _dataOffsetAfterParsingPMT;	

			_dataOffset 	= offset;
			
			Log.d(TAG, "TSExtractor - Seek to: " + timeStamp);
			
			while (_dataOffset < _dataBuffer.length - 1) {

				int sampleOffset = _dataOffset;
				advance();
				// Lowers the origin to the smallest time seen.
				if (_initialSampleTime == -1 || _initialSampleTime > _lastSampleTime) _initialSampleTime = _lastSampleTime ;
				
				long sampleTime = _lastSampleTime - _initialSampleTime;

				if (hasKeyframe()) {
					if (sampleTime < timeStamp){
						keySampleTime = sampleTime;
						offset = sampleOffset;
						continue;
					}
					else {
						switch (seekMode) {
						case 0:  // previous sync
							if (keySampleTime != -1) {
                                _dataOffset = offset;
								advance();
								Log.d(TAG, "Seek - Seeking to sample time: " + keySampleTime);
							}
							return;
						case 1: // next sync
							return;
						// e.g. target 1000 with the previous key frame at 900 and the current one
						// at 1050: 50 >= 100 is false, so it stays; with the current one at 1150
						// it rewinds to 900.
						case 2: // closest sync
							long closestCurrent = -1;
							if (keySampleTime >= 0) {
								closestCurrent = timeStamp - keySampleTime;
							}
							if (closestCurrent != -1 && sampleTime - timeStamp >= closestCurrent) {
								_dataOffset = offset;
								advance();
								return;
							}
							return;
						// Other modes keep scanning to the end.
						default:
							continue;
						}
					}

				}
			}

			// When the data runs out, the cursor goes back to the last key frame before the
			// target, or to the PMT restart point if there was none.
			if(keySampleTime == -1) {	
				_dataOffset = _dataOffsetAfterParsingPMT;
			}else {
				_dataOffset = offset;
			}
		}

		/**
		 * Every audio frame counts as a key frame; a video frame counts when
		 * CodecSpecificUtil.getIDRNALUnitPosition returns a position of 0 or more.
		 */
		public boolean hasKeyframe () {
			boolean output = false;

			if (_selectedTrack == TRACK_VIDEO
					&& _lastFrame != null
					&& CodecSpecificUtil.getIDRNALUnitPosition(_lastFrame, 0) >= 0) {
				output = true;
			} else if (_selectedTrack == TRACK_AUDIO
					&& _lastFrame != null) {
				output = true;
			}

			return output;
		}
		/**
		 * One track is exposed at a time, so the index is always 0.
		 */
		public int getSampleTrackIndex () {
			return 0;
		}
	}
