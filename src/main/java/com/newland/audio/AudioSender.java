/*
 * Builds 8-bit stereo PCM frames at 48 kHz and plays them through an AudioTrack. Each frame is a
 * run of tone blocks, then the data encoded by up to three encoders with tone gaps between them,
 * then padding to the buffer end, and finally a smoothing pass over sharp edges. sendAudio and
 * encodeByte build frames on the caller's thread and hand them over through pendingBuffer under
 * lock. runPlayback polls that field, recreates the track sized to each new frame and writes it,
 * and on idle passes streams silenceBuffer when tones are on. start and stop drive the running
 * flag that ends that loop.
 */
package com.newland.audio;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.audiofx.BassBoost;

import com.newland.audio.channel.driver.model.CheckMode;
import com.newland.audio.channel.driver.model.FirstWaveMode;
import com.newland.audio.channel.driver.model.UsageMode;
import com.newland.audio.util.Checksum;
import com.newland.audio.util.FileUtils;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public final class AudioSender {
	
	private final static Logger logger = LogFactory.getLogger(AudioSender.class, false);
	
	/**
	 * Thread created by start; stop waits on it for up to one second.
	 */
	private Thread playThread = null;
	
	/**
	 * Set by start and stop on the caller's thread and read by the playback loop; it is volatile
	 * so the loop sees the change.
	 */
	private volatile boolean running = false;
	
	/**
	 * Guards the hand-off of pendingBuffer between the frame builders and the playback loop.
	 */
	private Lock lock = new ReentrantLock();
	
	/**
	 * Stays empty when no Context is given; sendAudio prints its hex dump only when it is
	 * non-empty.
	 */
	private String logDir = "";
	
	private VolumeController volumeController = null;
		
	private AudioTrack audioTrack = null;
	
	private BassBoost bassBoost = null;
	
	/**
	 * Steps below the stream maximum to play at; 0 leaves the current volume as it is.
	 */
	private int volumeLevel = 0;
		
	/**
	 * Volume value restored when the playback loop ends.
	 */
	private int savedVolume = 0;
	
	/**
	 * Frame built once in the constructor and written at playback start when enabled.
	 */
	private byte[] initBuffer = null;
	
	/**
	 * Latest frame waiting to be played; the loop nulls it after writing it.
	 */
	private byte[] pendingBuffer = null;
	
	/**
	 * 1000 tone blocks, 40000 bytes, written on idle passes when useTone is set.
	 */
	private byte[] silenceBuffer = null;
	
	/**
	 * Lower bound in bytes for every frame buffer; shorter frames are padded up to it.
	 */
	private int minBufferSize = 0;
	
	private Encoder firstWave = null;
	
	private Encoder secondWave = null;
	
	private Encoder thirdWave = null;
		
	private FirstWaveMode firstMode = FirstWaveMode.NOT_USED;
	
	private CheckMode secondMode = CheckMode.NOT_USED;
	
	private UsageMode thirdMode = UsageMode.USED;
	
	private boolean enabled = true;
	
	private boolean useTone = false;
		
	/**
	 * True right after a pending frame was written, which makes the next wait poll without
	 * sleeping.
	 */
	private boolean pendingWritten = false;
	
	private boolean bassBoostEnabled = false;
	
	public AudioSender(Context context, boolean enabled, byte[] initBuffer, 
			FirstWaveMode firstMode, CheckMode secondMode, UsageMode thirdMode, 
			boolean useTone, boolean bassBoostEnabled, int volumeLevel) {
		AudioManager audio = null;
		
		// Without a Context, logDir stays empty and volume is never changed.
		if (context != null) {
			logDir = FileUtils.getDirectory(context);
			audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			
			volumeController = new VolumeController(audio, AudioManager.STREAM_MUSIC);
		}
		
		// All three encoders run at the 48000 Hz rate that the AudioTrack is created with.
		firstWave = new PulseWaveGenerator(48000, 4800, (byte) -1,
				(byte) 0, false, true);
		secondWave = new FskEncoder(48000, 4800, (byte) -1, 
				(byte) 0, false);
		thirdWave = new SquareWaveEncoder(48000, 2400, 
				3400, (byte) -1, (byte) 0, false);
		
		this.useTone = useTone;
		
		// silenceBuffer has to exist before minBufferSize is raised from its length below.
		this.silenceBuffer = createPreamble(1000);
		int minBufferByteCount = AudioTrack.getMinBufferSize(48000, 
				AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_8BIT);
		// Twice the platform minimum for 48 kHz stereo 8-bit output.
		minBufferSize = minBufferByteCount * 2;
		// In M10 mode with tones on, every buffer is at least twice the 40000-byte silence buffer,
		// so 80000 bytes.
		if (AudioConfig.mode == AudioMode.M10 && useTone) {
			if (minBufferSize < silenceBuffer.length * 2) {
				minBufferSize = silenceBuffer.length * 2;
			}
		}
		this.enabled = enabled;
		
		this.firstMode = firstMode;
		this.secondMode = secondMode;
		this.thirdMode = thirdMode;
		
		// buildFrame reads the three modes, useTone (through fillPattern) and minBufferSize, so it
		// must run after they are set; the field keeps the built frame, not the data passed in.
		this.initBuffer = buildFrame(initBuffer);
		
		this.bassBoostEnabled = bassBoostEnabled;
		this.volumeLevel = volumeLevel;
	}
	
	
	/**
	 * Writes blockCount square-wave blocks from pos and returns the next free position, stopping
	 * early at the buffer end. Each block is 10 stereo frames with left at 0xFF and right at 0x00,
	 * then 10 frames swapped, so in unsigned 8-bit PCM one block is one 20-frame cycle of 40
	 * bytes, 2400 Hz at 48 kHz.
	 */
	private int writeToneBlock(int blockCount, byte[] buffer, int pos, boolean header) {
		
		for (int i = 0; i < blockCount && pos < buffer.length; i++) {
			
			int j;
			for (j = 0; j < 10 && pos < buffer.length; j++) {
				if (i < 2) {
					// the first two blocks of a header use a lower amplitude
					if (header) {
						// With header set, those blocks swing between 0xC0 and 0x40, 64 either
						// side of the 0x80 midpoint.
						buffer[pos++] = -64;
						buffer[pos++] = 64;
					} else {
						buffer[pos++] = -1;
						buffer[pos++] = 0;
					}
				} else {
					buffer[pos++] = -1;
					buffer[pos++] = 0;
				}
			}
			
			for (j = 0; j < 10 && pos < buffer.length; j++) {
				if (i < 2) {
					if (header) {
						buffer[pos++] = 64;
						buffer[pos++] = -64;
					} else {
						buffer[pos++] = 0;
						buffer[pos++] = -1;
					}
				} else {
					buffer[pos++] = 0;
					buffer[pos++] = -1;
				}
			}
		}
		
		return pos;
	}
	
	/**
	 * Pads from pos to the end of the buffer: with useTone it repeats the full-amplitude tone
	 * cycle, otherwise it writes 0x80, the unsigned 8-bit midpoint, which is silence.
	 */
	private int fillPattern(byte[] buffer, int pos) {
		
		while (pos < buffer.length) {
			if (useTone) {
				int j;
				for (j = 0; j < 10 && pos < buffer.length; j++) {
					buffer[pos++] = -1;
					buffer[pos++] = 0;
				}
				
				for (j = 0; j < 10 && pos < buffer.length; j++) {
					buffer[pos++] = 0;
					buffer[pos++] = -1;
				}
			} else {
				buffer[pos++] = -128;
			}
		}
		
		return pos;
	}
	
	/**
	 * Predicts how many bytes encodeWaves will write for the same data and modes, so the two must
	 * stay in step. A single first or second wave costs its encoder's getSize plus 400 bytes for
	 * the 10 trailing tone blocks, a pair costs twice that, and the third wave costs only its
	 * size. Example: SEND_NP_WAVE with a size of 1000 gives (1000 + 400) * 2 = 2800.
	 */
	private int computeLength(byte[] level0Data, FirstWaveMode firstWaveUsage, CheckMode secondWaveUsage, UsageMode thirdWaveUsage) {
		int memoryLength = 0;
		
		if ((firstWaveUsage == FirstWaveMode.SEND_N_WAVE) || (firstWaveUsage == FirstWaveMode.SEND_P_WAVE)) {
			memoryLength += this.firstWave.getSize(level0Data);
			memoryLength += this.durationToBytes(10);
		} else if ((firstWaveUsage == FirstWaveMode.SEND_NP_WAVE) || (firstWaveUsage == FirstWaveMode.SEND_PN_WAVE)) {
			memoryLength += (this.firstWave.getSize(level0Data) + this.durationToBytes(10))*2;
		}
		
		if ((secondWaveUsage == CheckMode.SEND_N_WAVE) || (secondWaveUsage == CheckMode.SEND_P_WAVE)) {
			memoryLength += this.secondWave.getSize(level0Data);
			memoryLength += this.durationToBytes(10);
		} else if ((secondWaveUsage == CheckMode.SEND_NP_WAVE) || (secondWaveUsage == CheckMode.SEND_PN_WAVE)){
			memoryLength += (this.secondWave.getSize(level0Data) + this.durationToBytes(10))*2;
		}
		
		if (thirdWaveUsage == UsageMode.USED) {
			memoryLength += this.thirdWave.getSize(level0Data);
		}
		
		return memoryLength;
	}
	
	/**
	 * Writes the first, second and third waves in that order from bufIndex and returns the next
	 * free position. N variants pass true as the encoder's last argument and P variants false; NP
	 * and PN write both copies in the order their names give. Each first or second wave is
	 * followed by 10 full-amplitude tone blocks; the third wave has no gap after it.
	 */
	private int encodeWaves(byte[] level0Data, byte[] outBuffer, int bufIndex, FirstWaveMode firstWaveUsage, CheckMode secondWaveUsage, UsageMode thirdWaveUsage) {
		if (firstWaveUsage == FirstWaveMode.SEND_N_WAVE) {
			bufIndex = this.firstWave.encode(level0Data, outBuffer, bufIndex, true);
			bufIndex = this.writeToneBlock(10, outBuffer, bufIndex, false);
		} else if (firstWaveUsage == FirstWaveMode.SEND_P_WAVE) {
			bufIndex = this.firstWave.encode(level0Data, outBuffer, bufIndex, false);
			bufIndex = this.writeToneBlock(10, outBuffer, bufIndex, false);
		} else if (firstWaveUsage == FirstWaveMode.SEND_NP_WAVE) {
			bufIndex = this.firstWave.encode(level0Data, outBuffer, bufIndex, true);
			bufIndex = this.writeToneBlock(10, outBuffer, bufIndex, false);
			
			bufIndex = this.firstWave.encode(level0Data, outBuffer, bufIndex, false);
			bufIndex = this.writeToneBlock(10, outBuffer, bufIndex, false);
		} else if (firstWaveUsage == FirstWaveMode.SEND_PN_WAVE){
			bufIndex = this.firstWave.encode(level0Data, outBuffer, bufIndex, false);
			bufIndex = this.writeToneBlock(10, outBuffer, bufIndex, false);
			
			bufIndex = this.firstWave.encode(level0Data, outBuffer, bufIndex, true);
			bufIndex = this.writeToneBlock(10, outBuffer, bufIndex, false);
		}
		
		if (secondWaveUsage == CheckMode.SEND_N_WAVE) {
			bufIndex = this.secondWave.encode(level0Data, outBuffer, bufIndex, true);
			bufIndex = this.writeToneBlock(10, outBuffer, bufIndex, false);
		} else if (secondWaveUsage == CheckMode.SEND_P_WAVE) {
			bufIndex = this.secondWave.encode(level0Data, outBuffer, bufIndex, false);
			bufIndex = this.writeToneBlock(10, outBuffer, bufIndex, false);
		} else if (secondWaveUsage == CheckMode.SEND_NP_WAVE) {
			bufIndex = this.secondWave.encode(level0Data, outBuffer, bufIndex, true);
			bufIndex = this.writeToneBlock(10, outBuffer, bufIndex, false);
			
			bufIndex = this.secondWave.encode(level0Data, outBuffer, bufIndex, false);
			bufIndex = this.writeToneBlock(10, outBuffer, bufIndex, false);
		} else if (secondWaveUsage == CheckMode.SEND_PN_WAVE) {
			bufIndex = this.secondWave.encode(level0Data, outBuffer, bufIndex, false);
			bufIndex = this.writeToneBlock(10, outBuffer, bufIndex, false);
			
			bufIndex = this.secondWave.encode(level0Data, outBuffer, bufIndex, true);
			bufIndex = this.writeToneBlock(10, outBuffer, bufIndex, false);
		}
		
		if (thirdWaveUsage == UsageMode.USED) {
			bufIndex = this.thirdWave.encode(level0Data, outBuffer, bufIndex, true);
		}
		
		return bufIndex;
	}
	
	/**
	 * Builds length tone blocks, length * 40 bytes, already smoothed.
	 */
	private byte[] createPreamble(int length) {
		int pcmByteLength = this.durationToBytes(length);
		byte[] wave = new byte[pcmByteLength];
		
		this.writeToneBlock(length, wave, 0, false);
		smooth(wave);
		return wave;
	}
	
	// one tone block is 10 high and 10 low stereo frames, 40 bytes
	private int durationToBytes(int duration) {
		return duration * 40;
	}
	
	/**
	 * Lays out 300 header tone blocks (12000 bytes), then the encoded waves, then padding. When
	 * the predicted length is below minBufferSize, the buffer grows to the next multiple of 20
	 * strictly above it: for a minBufferSize of 7056, 7056 / 20 + 1 = 353 chunks, 7060 bytes. Both
	 * branches fill the buffer the same way and differ only in its size.
	 */
	private byte[] buildFrame(byte[] level0Data) {
		int memLength = durationToBytes(300);
		int bufIndex = 0;
		
		memLength += this.computeLength(level0Data, this.firstMode, this.secondMode, this.thirdMode);
		
		if (memLength < minBufferSize) {
			int count = minBufferSize/20 + 1;
			byte[] outBuffer = new byte[count*20];
			bufIndex = this.writeToneBlock(300, outBuffer, 0, true);
			
			bufIndex = this.encodeWaves(level0Data, outBuffer, bufIndex, this.firstMode, this.secondMode, this.thirdMode);
			
			bufIndex = this.fillPattern(outBuffer, bufIndex);
			smooth(outBuffer);
			return outBuffer;
		} else {
			byte[] outBuffer = new byte[memLength];
			bufIndex = this.writeToneBlock(300, outBuffer, 0, true);
			bufIndex = this.encodeWaves(level0Data, outBuffer, bufIndex, this.firstMode, this.secondMode, this.thirdMode);
			bufIndex = this.fillPattern(outBuffer, bufIndex);
			smooth(outBuffer);
			return outBuffer;
		}
	}
	
	/**
	 * Softens edges in place, walking one stereo frame (two bytes) at a time; each touched byte
	 * becomes the average of its unsigned value and 128, halfway to the midpoint. The first frame
	 * is always averaged; after that, when a frame's left sample differs from the previous
	 * frame's, both frames are averaged and the next frame is skipped. Example: (0xFF, 0x00)
	 * followed by (0x00, 0xFF) becomes (0xBF, 0x40) and (0x40, 0xBF).
	 */
	private void smooth(byte[] buffer) {
		int i = 0;
		while (i < buffer.length) {
			if (i < 2) {
				buffer[i++] = (byte) (((buffer[0] & 0xff) + 128)/2);
				buffer[i++] = (byte) (((buffer[1] & 0xff) + 128)/2);
			} else {
				if (buffer[i] != buffer[i-2]) {
					buffer[i-2] = (byte) (((buffer[i-2] & 0xff)+128)/2);
					buffer[i] = (byte) (((buffer[i] & 0xff) + 128)/2);
					buffer[i-1] = (byte) (((buffer[i-1] & 0xff) + 128)/2);
					buffer[i+1] = (byte) (((buffer[i+1] & 0xff) + 128)/2);
					i += 2;
				}
			}
			i += 2;
		}
	}
	
	/**
	 * Plays until running is cleared or a write reports an error. Setup replaces any old track
	 * with a streaming one sized to initBuffer, sets volume, optionally attaches bass boost and
	 * writes initBuffer when enabled; a failure there clears running and returns before the
	 * cleanup in the later finally. Each later pass either plays a pending frame on a fresh track
	 * or streams silence.
	 */
	final void runPlayback() {
		try {
			if (audioTrack != null) {
				audioTrack.stop();
				audioTrack.release();
			}		
			audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 48000, 
					AudioFormat.CHANNEL_OUT_STEREO,  AudioFormat.ENCODING_PCM_8BIT, 
					initBuffer.length, AudioTrack.MODE_STREAM);
			
			if (volumeController != null) {
				if (volumeLevel != 0) {
					// Keeps the value setVolume returns, which the loop's finally restores; with
					// level 0 the current volume is kept instead.
					savedVolume = volumeController.setVolume(volumeController.getMaxVolume() - volumeLevel);
				} else {
					savedVolume = volumeController.getVolume();
				}
			}
			
			if (bassBoostEnabled) {
				try {
					bassBoost = new BassBoost(0, audioTrack.getAudioSessionId());
					// 1000 is the top of BassBoost's strength range; a failure to create or set
					// the effect is ignored and playback goes on without it.
					bassBoost.setStrength((short) 1000);
					bassBoost.setEnabled(true);
				} catch (Exception e) {
					
				}
			}
			
			audioTrack.play();
			if (enabled) {
				audioTrack.write(initBuffer, 0, initBuffer.length);
				audioTrack.flush();
			}
		} catch (Exception e) {
			logger.error("AudioTrack init error!");
			running = false;
			return;
		}
		
		try {
			while (running) {
				try {
					int i = 0;
					// Waits up to five polls for a pending frame, sleeping 40 ms per poll unless
					// the previous pass wrote a frame, so an idle wait lasts about 200 ms.
					// Returning here still runs the outer finally, which releases the track and
					// restores volume.
					while (i++ < 5) {
						if (!running) {
							return;
						}
						
						if (pendingBuffer != null) {
							break;
						}
						
						if (!pendingWritten) {
							Thread.sleep(40L);
						}
					}
					
					// Held through track recreation and the write, so sendAudio and encodeByte
					// block while a frame is written.
					lock.lock();
				} catch (Exception e) {
					e.printStackTrace();
					continue;
				}
				
				int status = -1;
				
				try {
					if (pendingBuffer != null) {
						if (bassBoostEnabled && bassBoost != null) {
							bassBoost.release();
							bassBoost = null;
						}
						
						// The track is rebuilt per frame so its buffer size matches
						// pendingBuffer.length; the bass boost belongs to the old session, so it
						// is released first and recreated on the new one.
						audioTrack.release();
						audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 
								48000, AudioFormat.CHANNEL_OUT_STEREO, 
								AudioFormat.ENCODING_PCM_8BIT, pendingBuffer.length, 
								AudioTrack.MODE_STREAM);
						
						if (bassBoostEnabled) {
							try {
								bassBoost = new BassBoost(0, audioTrack.getAudioSessionId());
								bassBoost.setStrength((short) 1000);
								bassBoost.setEnabled(true);
							} catch (Exception e) {
								
							}
						}
						
						audioTrack.play();
						status = audioTrack.write(pendingBuffer, 0, pendingBuffer.length);
						audioTrack.flush();
						// Cleared while the lock is held, so a frame handed over after this pass
						// is kept for the next one.
						pendingBuffer = null;
						pendingWritten = true;
					} else {
						// Idle pass: silenceBuffer is streamed only with useTone, and
						// pendingWritten goes false so the next wait sleeps.
						if (useTone) {
							status = audioTrack.write(silenceBuffer, 0, silenceBuffer.length);
						}
						audioTrack.flush();
						pendingWritten = false;
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					lock.unlock();
				}
				
				// Only these two write errors end the loop; any other status, including -1 when
				// nothing was written, keeps it running.
				if (status == AudioTrack.ERROR_INVALID_OPERATION || status == AudioTrack.ERROR_BAD_VALUE) {
					logger.error("AudioTrack error!");
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (bassBoostEnabled && bassBoost != null) {
					bassBoost.release();
					bassBoost = null;
				}
				
				// Pauses only a track that is not already stopped before releasing it.
				if (audioTrack.getPlayState() != AudioTrack.PLAYSTATE_STOPPED) {
					audioTrack.pause();
				}
				audioTrack.release();
			} catch (Exception e) {
				logger.error("unexcept audiotrack status!");
				e.printStackTrace();
			}
			
			audioTrack = null;
			if (volumeController != null) {
				volumeController.setVolume(savedVolume);
			}
		}
	}
	
	/**
	 * Builds a frame for data with the configured modes and hands it to the playback loop; unlike
	 * buildFrame it starts with 200 header blocks, 8000 bytes. The whole frame is also written to
	 * sendAudio.log in logDir, and with debug logging on and a non-empty logDir the data is
	 * printed as hex. Returns the position reached after padding.
	 */
	public int sendAudio(byte[] data) {
		int pcmByteLength = 0;
		int bufIndex = 0;
		
		pcmByteLength = this.durationToBytes(200) + this.computeLength(data, this.firstMode, this.secondMode, this.thirdMode);
		
		byte[] outBuffer = null;
		if (pcmByteLength < minBufferSize) {
			int count = minBufferSize/20 + 1;
			outBuffer = new byte[count*20];
		} else {
			outBuffer = new byte[pcmByteLength];
		}
		
		logger.debug("send audio buffer memLen = " + outBuffer.length);
		
		bufIndex = this.writeToneBlock(200, outBuffer, 0, true);
		
		bufIndex = this.encodeWaves(data, outBuffer, bufIndex, this.firstMode, this.secondMode, this.thirdMode);
		
		bufIndex = this.fillPattern(outBuffer, bufIndex);
		smooth(outBuffer);
		
		FileUtils.writeBytes(outBuffer, logDir, "sendAudio.log");
				
		if (logger.isDebugEnabled()) {
			if (!"".equals(logDir)) {
				System.out.println("Sending Cmd:");
				for (int i = 0; i < data.length; i++) {
					System.out.printf("%02X", data[i]);
				}
				System.out.println();
			}
		}
		
		// A frame the loop has not yet taken is replaced here.
		lock.lock();
		pendingBuffer = outBuffer;
		lock.unlock();
		
		return bufIndex;
	}
	
	/**
	 * Edits level0Data in place and queues one frame built from it. Each time the byte at
	 * controlIndex gets new flag bits, Checksum.compute(level0Data, 1, length - 2) is stored at
	 * controlByteOffset. With limitStatus, bit 0x40 is set and only the third wave is sent;
	 * otherwise four single-wave variants follow the header. The caller's array is left holding
	 * the last variant written.
	 */
	public int encodeByte(byte[] level0Data, int controlIndex, int controlByteOffset, boolean limitStatus) {
		byte bitdata = 0;
		int memLength = 0;
		byte[] outBuffer = null;
		int bufIndex = 0;
		
		bitdata = level0Data[controlIndex];
		
		//如果限定状态
		if (limitStatus) {
			//加上P/N波状态
			level0Data[controlIndex] = (byte) (bitdata | 0x40);
			//校验和
			level0Data[controlByteOffset] = Checksum.compute(level0Data, 1, level0Data.length - 2);
			//计算内存占用
			memLength = this.durationToBytes(200) + 0 + this.computeLength(level0Data, FirstWaveMode.NOT_USED, CheckMode.NOT_USED, UsageMode.USED);
			
			if (memLength < minBufferSize) {
				int bufferSize = minBufferSize/20 + 1;
				outBuffer = new byte[bufferSize*20];
			} else {
				outBuffer = new byte[memLength];
			}
			
			bufIndex = this.writeToneBlock(200, outBuffer, 0, true);
			
			bufIndex = this.encodeWaves(level0Data, outBuffer, bufIndex, FirstWaveMode.NOT_USED, CheckMode.NOT_USED, UsageMode.USED);
		} else {
			// Sizes are summed for the same four flag values and checksums that are encoded below,
			// since getSize sees the edited data; both passes must use the same values in the same
			// order.
			memLength = durationToBytes(200) + 0;
			//加上P/N波状态
			level0Data[controlIndex] = (byte) (bitdata | 0x30);
			//校验和
			level0Data[controlByteOffset] = Checksum.compute(level0Data, 1, level0Data.length - 2);
			//计算内存占用
			memLength += this.computeLength(level0Data, FirstWaveMode.NOT_USED, CheckMode.SEND_P_WAVE, UsageMode.NOT_USED);
			
			level0Data[controlIndex] = (byte) (bitdata | 0x20);
			level0Data[controlByteOffset] = Checksum.compute(level0Data, 1, level0Data.length - 2);
			memLength += this.computeLength(level0Data, FirstWaveMode.NOT_USED, CheckMode.SEND_N_WAVE, UsageMode.NOT_USED);
			
			level0Data[controlIndex] = (byte) (bitdata & ~0x30);
			level0Data[controlByteOffset] = Checksum.compute(level0Data, 1, level0Data.length - 2);
			memLength += this.computeLength(level0Data, FirstWaveMode.SEND_N_WAVE, CheckMode.NOT_USED, UsageMode.NOT_USED);
			
			level0Data[controlIndex] = (byte) (bitdata | 0x10);
			level0Data[controlByteOffset] = Checksum.compute(level0Data, 1, level0Data.length - 2);
			memLength += this.computeLength(level0Data, FirstWaveMode.SEND_P_WAVE, CheckMode.NOT_USED, UsageMode.NOT_USED);
			
			if (memLength < minBufferSize) {
				int bufferSize = minBufferSize/20 + 1;
				outBuffer = new byte[bufferSize*20];
			} else {
				outBuffer = new byte[memLength];
			}
			
			bufIndex = this.writeToneBlock(200, outBuffer, 0, true);
			
			// Example with an original control byte of 0x05: the four variants carry 0x35 (second
			// wave P), 0x25 (second wave N), 0x05 (first wave N) and 0x15 (first wave P).
			level0Data[controlIndex] = (byte) (bitdata | 0x30);
			level0Data[controlByteOffset] = Checksum.compute(level0Data, 1, level0Data.length - 2);
			bufIndex = this.encodeWaves(level0Data, outBuffer, bufIndex, FirstWaveMode.NOT_USED, CheckMode.SEND_P_WAVE, UsageMode.NOT_USED);
			
			level0Data[controlIndex] = (byte) (bitdata | 0x20);
			level0Data[controlByteOffset] = Checksum.compute(level0Data, 1, level0Data.length - 2);
			bufIndex = this.encodeWaves(level0Data, outBuffer, bufIndex, FirstWaveMode.NOT_USED, CheckMode.SEND_N_WAVE, UsageMode.NOT_USED);
			
			level0Data[controlIndex] = (byte) (bitdata & ~0x30);
			level0Data[controlByteOffset] = Checksum.compute(level0Data, 1, level0Data.length - 2);
			bufIndex = this.encodeWaves(level0Data, outBuffer, bufIndex, FirstWaveMode.SEND_N_WAVE, CheckMode.NOT_USED, UsageMode.NOT_USED);
			
			level0Data[controlIndex] = (byte) (bitdata | 0x10);
			level0Data[controlByteOffset] = Checksum.compute(level0Data, 1, level0Data.length - 2);
			bufIndex = this.encodeWaves(level0Data, outBuffer, bufIndex, FirstWaveMode.SEND_P_WAVE, CheckMode.NOT_USED, UsageMode.NOT_USED);
		}
		
		bufIndex = this.fillPattern(outBuffer, bufIndex);
		smooth(outBuffer);
		lock.lock();
		pendingBuffer = outBuffer;
		lock.unlock();
		return bufIndex;
	}
	
	/**
	 * Only read when runPlayback starts, where it decides whether initBuffer is written.
	 */
	public synchronized void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isRunning() {
		return this.running;
	}
	
	/**
	 * Does nothing while running; running is set before the thread starts so the loop sees it set.
	 */
	public void start() {
		if (!this.isRunning()) {
			running = true;
			playThread = new Thread(new PlaybackRunnable(this));
			playThread.setPriority(Thread.MAX_PRIORITY); 
			playThread.start();
		}
	}
	
	/**
	 * Releases the volume controller and clears running, then waits at most one second for the
	 * thread to end; exceptions from the wait are ignored.
	 */
	public void stop() {
		synchronized(this) {
			if (this.running) {
				if (this.volumeController != null) {
					this.volumeController.release();
				}
				this.running = false;
			}
			try {
				if (this.playThread.isAlive()) {
					this.playThread.join(1000L);
				}
			} catch (Exception e) {
				
			}
		}
	}
}
