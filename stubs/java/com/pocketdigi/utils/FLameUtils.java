/*
 * Replacement for com.pocketdigi.utils.FLameUtils, a JNI wrapper of the LAME MP3 encoder that no
 * registry serves. It encodes with LAME's Java port (de.sciss:jump3r) instead.
 */
package com.pocketdigi.utils;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.sound.sampled.AudioFormat;

import de.sciss.jump3r.lowlevel.LameEncoder;

public class FLameUtils {
	private final int numChannels;
	private final int sampleRate;
	private final int bitRate;

	public FLameUtils(int numChannels, int sampleRate, int bitRate) {
		this.numChannels = numChannels;
		this.sampleRate = sampleRate;
		this.bitRate = bitRate;
	}

	/**
	 * Encodes a raw file of 16-bit signed big-endian PCM to mp3Path. Returns false when the raw file
	 * holds no sound or the encoding fails.
	 */
	public boolean raw2mp3(String rawPath, String mp3Path) {
		AudioFormat source = new AudioFormat(sampleRate, 16, numChannels, true, true);
		LameEncoder encoder = new LameEncoder(source, bitRate, LameEncoder.CHANNEL_MODE_AUTO,
				LameEncoder.QUALITY_MIDDLE, false);
		byte[] pcm = new byte[encoder.getPCMBufferSize()];
		byte[] mp3 = new byte[encoder.getMP3BufferSize()];
		long total = 0;
		try (InputStream in = new FileInputStream(rawPath); OutputStream out = new FileOutputStream(mp3Path)) {
			int n;
			while ((n = in.readNBytes(pcm, 0, pcm.length)) > 0) {
				total += n;
				out.write(mp3, 0, encoder.encodeBuffer(pcm, 0, n, mp3));
			}
			out.write(mp3, 0, encoder.encodeFinish(mp3));
		} catch (IOException | RuntimeException e) {
			e.printStackTrace();
			return false;
		} finally {
			encoder.close();
		}
		return total > 0;
	}
}
