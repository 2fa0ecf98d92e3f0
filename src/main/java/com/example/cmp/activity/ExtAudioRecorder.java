/*
 * Records microphone audio as 16-bit mono PCM into a WAV file, using a background thread that
 * appends raw samples after a header whose size fields are patched at the end. Calls go
 * setOutputFile, prepare, start, stop, and then release. prepare opens an AudioRecord at the first
 * sample rate the device accepts, opens the file and writes the header. start launches
 * recordThread, which loops over AudioRecord.read while the volatile recording flag is true. stop
 * clears the flag, joins the thread, writes the final sizes into the header and closes the file.
 */
package com.example.cmp.activity;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * 录音: records 16-bit mono PCM from AudioRecord into a WAV file. One instance can record
 * again after release().
 */
public class ExtAudioRecorder {

	private static final String TAG = "ExtAudioRecorder";
	// 44100 first; the others where the device refuses it
	private static final int[] SAMPLE_RATES = {44100, 22050, 16000, 11025, 8000};

	private String filePath;
	private boolean prepared;
	/**
	 * Written by stop() on the caller's thread and read by the loop on recordThread, so it must be
	 * volatile for the loop to see the change and exit.
	 */
	private volatile boolean recording;

	private AudioRecord audioRecord;
	private int sampleRate;
	/**
	 * The number of bytes asked for in each read, which is 100 ms of audio at the chosen rate.
	 */
	private int readSize;
	private RandomAccessFile randomAccessFile;
	private Thread recordThread;
	/**
	 * Written only by recordThread while recording; stop() reads it after join(), and join() makes
	 * the thread's last value visible.
	 */
	private long payloadSize;

	// The only caller asks for uncompressed (false), which is what this records.
	public static ExtAudioRecorder getInstanse(boolean compressed) {
		return new ExtAudioRecorder();
	}

	/**
	 * Calling release() first also frees the AudioRecord from an earlier prepare, so the next
	 * prepare() starts from nothing.
	 */
	public void setOutputFile(String path) {
		// A recording still running (never stopped) is finished and freed first.
		release();
		filePath = path;
	}

	/**
	 * openAudioRecord must run before writeHeader, because the header takes sampleRate from the
	 * rate that the device accepted.
	 */
	public void prepare() {
		try {
			audioRecord = openAudioRecord();
			if (audioRecord == null) {
				throw new IOException("no sample rate accepted");
			}
			randomAccessFile = new RandomAccessFile(filePath, "rw");
			writeHeader();
			payloadSize = 0;
			prepared = true;
		} catch (Exception e) {
			Log.e(TAG, "prepare failed: " + filePath, e);
			// On any failure the partly opened recorder and file are freed and prepared stays
			// false, so a later start() does nothing.
			release();
		}
	}

	/**
	 * Tries the rates in order and returns the first AudioRecord that reaches STATE_INITIALIZED,
	 * setting sampleRate and readSize as a side effect; returns null when every rate is refused.
	 */
	private AudioRecord openAudioRecord() {
		for (int rate : SAMPLE_RATES) {
			int minSize = AudioRecord.getMinBufferSize(rate, AudioFormat.CHANNEL_IN_MONO,
					AudioFormat.ENCODING_PCM_16BIT);
			// getMinBufferSize returns a negative error code for a rate or format the device does
			// not support, so that rate is skipped.
			if (minSize <= 0) {
				continue;
			}
			// reads of 100 ms; the buffer holds at least two of them
			int chunk = rate / 10 * 2;
			try {
				// At 44100 Hz, chunk is 4410 samples times 2 bytes, or 8820 bytes, so the buffer
				// is at least 17640 bytes.
				AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, rate,
						AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT,
						Math.max(minSize, chunk * 2));
				if (record.getState() == AudioRecord.STATE_INITIALIZED) {
					sampleRate = rate;
					readSize = chunk;
					return record;
				}
				// A record that did not initialize still holds native resources, so it is released
				// before the next rate is tried.
				record.release();
			} catch (IllegalArgumentException e) {
				Log.w(TAG, "rate " + rate + " refused", e);
			}
		}
		return null;
	}

	// The 44-byte header of a PCM WAV file; the two sizes are filled in by stop().
	private void writeHeader() throws IOException {
		randomAccessFile.writeBytes("RIFF");
		// A zero placeholder for the RIFF size. RandomAccessFile writes big-endian, so every
		// number in the header goes through reverseBytes to come out little-endian, as WAV
		// requires.
		randomAccessFile.writeInt(0);
		randomAccessFile.writeBytes("WAVE");
		randomAccessFile.writeBytes("fmt ");
		randomAccessFile.writeInt(Integer.reverseBytes(16));
		randomAccessFile.writeShort(Short.reverseBytes((short) 1)); // PCM
		randomAccessFile.writeShort(Short.reverseBytes((short) 1)); // mono
		randomAccessFile.writeInt(Integer.reverseBytes(sampleRate));
		randomAccessFile.writeInt(Integer.reverseBytes(sampleRate * 2)); // bytes a second
		randomAccessFile.writeShort(Short.reverseBytes((short) 2)); // bytes a frame
		randomAccessFile.writeShort(Short.reverseBytes((short) 16)); // bits a sample
		randomAccessFile.writeBytes("data");
		randomAccessFile.writeInt(0);
	}

	public void start() {
		if (!prepared) {
			return;
		}
		// recording is set to true before the thread starts, because the loop checks the flag
		// first and would exit at once if it were still false.
		audioRecord.startRecording();
		recording = true;
		recordThread = new Thread(new Runnable() {
			@Override
			public void run() {
				writeAudio();
			}
		}, TAG);
		recordThread.setDaemon(true);
		recordThread.start();
	}

	// Runs on recordThread until stop(): appends what AudioRecord gives after the header.
	private void writeAudio() {
		byte[] buffer = new byte[readSize];
		long bytesPerSecond = sampleRate * 2L;
		long startNanos = System.nanoTime();
		try {
			while (recording) {
				int read = audioRecord.read(buffer, 0, buffer.length);
				if (read < 0) {
					Log.e(TAG, "read error " + read);
					break;
				}
				randomAccessFile.write(buffer, 0, read);
				payloadSize += read;
				// read() waits for the microphone on a device; a source that answers at once is
				// held to real time, so the file never runs ahead of the clock.
				long aheadMs = payloadSize * 1000 / bytesPerSecond - (System.nanoTime() - startNanos) / 1000000;
				// A read of zero bytes would spin the loop without a pause, so it always sleeps at
				// least 10 ms. For example, 88200 bytes at 44100 Hz is 1000 ms of audio; after 600
				// ms of wall time, aheadMs is 400, so the loop sleeps 400 ms.
				if (read == 0 && aheadMs < 10) {
					aheadMs = 10;
				}
				if (aheadMs > 0) {
					Thread.sleep(aheadMs);
				}
			}
		} catch (IOException e) {
			Log.e(TAG, "write failed: " + filePath, e);
		} catch (InterruptedException e) {
			Log.w(TAG, "recording interrupted");
		}
	}

	public void stop() {
		if (!recording) {
			return;
		}
		recording = false;
		// a new recording needs prepare() again
		prepared = false;
		try {
			// The thread is joined before the header seeks, so none of its writes can land at the
			// moved file pointer or after the header is closed.
			recordThread.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		recordThread = null;
		audioRecord.stop();
		try {
			// RIFF size at 4 and data size at 40, little-endian
			randomAccessFile.seek(4);
			// For 88200 payload bytes, the RIFF size is 88236, which counts the 36 header bytes
			// that follow this field, and the data size is 88200.
			randomAccessFile.writeInt(Integer.reverseBytes((int) (36 + payloadSize)));
			randomAccessFile.seek(40);
			randomAccessFile.writeInt(Integer.reverseBytes((int) payloadSize));
		} catch (IOException e) {
			Log.e(TAG, "header update failed: " + filePath, e);
		}
		closeFile();
	}

	/**
	 * Safe to call in any state: stop() returns at once when nothing is recording, and each
	 * resource is freed only when it is present.
	 */
	public void release() {
		stop();
		if (audioRecord != null) {
			audioRecord.release();
			audioRecord = null;
		}
		closeFile();
		prepared = false;
	}

	private void closeFile() {
		if (randomAccessFile != null) {
			try {
				randomAccessFile.close();
			} catch (IOException e) {
				Log.e(TAG, "close failed: " + filePath, e);
			}
			randomAccessFile = null;
		}
	}
}
