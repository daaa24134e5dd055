package com.privodex.av.engine.process;

import com.privodex.av.engine.legacy.data.AudioBuffer;
import com.privodex.lang.NativeObject;

import java.nio.ByteBuffer;

public class AVAudioResampler extends NativeObject {

	// MARK: - Load library

	private static final String LIBRARY_NAME = "JBAudioResampler";

	static {
		// Runs once when the class is initialized. If the library cannot be found, loadLibrary
		// throws and none of the native methods below can be used.
		System.loadLibrary(LIBRARY_NAME);
	}

	private static native long nativeCreate(int sourceChannelCount, int sourceChannelLayout, int sourceSampleRate, int destinationChannelCount, int destinationSampleRate);
	private static native void nativeDestroy(long initializedAddress);

	public static native void nativePassThroughByteBuffer(long initializedAddress, ByteBuffer byteBuffer, int byteLength, ByteBuffer newByteBuffer, int newByteLength);
	public static native boolean nativeAppendByteBuffer(long initializedAddress, ByteBuffer byteBuffer, int byteLength);
	public static native boolean nativeResampleEnabled(long initializedAddress, int byteLength);
	public static native int nativeResampleByteBuffer(long initializedAddress, ByteBuffer newByteBuffer, int newByteLength, boolean limitByteSize);

	private static native int nativeGetSourceChannelCount(long initializedAddress);
	private static native int nativeGetSourceSampleRate(long initializedAddress);

	// MARK: - Constructor

	/**
	 * Creates an instance that outputs stereo at 48000 Hz.
	 *
	 * @param sourceChannelCount The channel count of source audio.
	 * @param sourceSampleRate The sample rate of source audio.
	 */
	public AVAudioResampler(int sourceChannelCount, int sourceSampleRate) {

		super();
		// Without a layout argument, a fixed layout value of 8192 is passed to the native side.
		init(nativeCreate(sourceChannelCount, 8192, sourceSampleRate, 2, 48000));
	}

	/**
	 * Creates an instance.
	 *
	 * @param sourceChannelCount The channel count of source audio.
	 * @param sourceSampleRate The sample rate of source audio.
	 * @param destinationChannelCount The channel count of destination audio.
	 * @param destinationSampleRate The sample rate of destination audio.
	 */
	public AVAudioResampler(int sourceChannelCount, int sourceSampleRate, int destinationChannelCount, int destinationSampleRate) {

		super();
		// Without a layout argument, a fixed layout value of 8192 is passed to the native side.
		init(nativeCreate(sourceChannelCount, 8192, sourceSampleRate, destinationChannelCount, destinationSampleRate));
	}

	/**
	 * Creates an instance that outputs stereo at 48000 Hz.
	 *
	 * @param sourceChannelCount The channel count of source audio.
	 * @param sourceChannelLayout The channel layout of source audio.
	 * @param sourceSampleRate The sample rate of source audio.
	 */
	public AVAudioResampler(int sourceChannelCount, int sourceChannelLayout, int sourceSampleRate) {

		super();
		init(nativeCreate(sourceChannelCount, sourceChannelLayout, sourceSampleRate, 2, 48000));
	}

	/**
	 * Creates an instance.
	 *
	 * @param sourceChannelCount The channel count of source audio.
	 * @param sourceChannelLayout The channel layout of source audio.
	 * @param sourceSampleRate The sample rate of source audio.
	 * @param destinationChannelCount The channel count of destination audio.
	 * @param destinationSampleRate The sample rate of destination audio.
	 */
	public AVAudioResampler(int sourceChannelCount, int sourceChannelLayout, int sourceSampleRate, int destinationChannelCount, int destinationSampleRate) {

		super();
		init(nativeCreate(sourceChannelCount, sourceChannelLayout, sourceSampleRate, destinationChannelCount, destinationSampleRate));
	}

	// MARK: - Destructor

	@Override
	public void destroy() {

		// Kill native creature.
		nativeDestroy(initializedAddress);

		// The native instance is freed first, while initializedAddress still holds its handle, and
		// only then is the base object torn down.
		super.destroy();
	}

	// MARK: - Method

	/**
	 * Adds byte buffer without resample.
	 *
	 * @param byteBuffer The ref data.
	 * @param byteLength The length.
	 * @param newByteBuffer The dest data.
	 * @param newByteLength The dest buffer length.
	 */
	public void passThroughByteBuffer(ByteBuffer byteBuffer, int byteLength, ByteBuffer newByteBuffer, int newByteLength) {

		nativePassThroughByteBuffer(initializedAddress, byteBuffer, byteLength, newByteBuffer, newByteLength);
	}

	/**
	 * Adds byte buffer.
	 *
	 * @param byteBuffer The ref data.
	 * @param byteLength The length.
	 */
	public boolean appendByteBuffer(ByteBuffer byteBuffer, int byteLength) {

		return nativeAppendByteBuffer(initializedAddress, byteBuffer, byteLength);
	}

	/**
	 * Checks if the resample is enable.
	 *
	 * @param newByteLength The dest buffer length.
	 * @return the result value.
	 */
	public boolean resampleEnabled(int newByteLength) {

		return nativeResampleEnabled(initializedAddress, newByteLength);
	}

	/**
	 * Resample.
	 *
	 * @param newByteBuffer The dest data.
	 * @param newByteLength The dest buffer length.
	 * @return the sample count resampled.
	 */
	public int resampleByteBuffer(ByteBuffer newByteBuffer, int newByteLength) {

		// This overload always limits the output by byte size.
		return nativeResampleByteBuffer(initializedAddress, newByteBuffer, newByteLength, true);
	}

	/**
	 * Resample.
	 *
	 * @param newByteBuffer The dest data.
	 * @param newByteLength The dest buffer length.
	 * @param limitByteSize Limit by byte size.
	 * @return the sample count resampled.
	 */
	public int resampleByteBuffer(ByteBuffer newByteBuffer, int newByteLength, boolean limitByteSize) {

		return nativeResampleByteBuffer(initializedAddress, newByteBuffer, newByteLength, limitByteSize);
	}

	public int resampleAudioBuffer(AudioBuffer audioBuffer, ByteBuffer newByteBuffer, int newByteLength) {
		// Forwards the buffer's own bytes and length to the append-then-resample path.
		return resampleAudioByteBuffer(audioBuffer.byteBuffer, audioBuffer.byteLength, newByteBuffer, newByteLength);
	}

	/**
	 * Add, resample.
	 *
	 * @param byteBuffer The ref data.
	 * @param byteLength The length.
	 * @param newByteBuffer The dest data.
	 * @param newByteLength The dest buffer length.
	 * @return the sample count resampled.
	 */
	public int resampleAudioByteBuffer(ByteBuffer byteBuffer, int byteLength, ByteBuffer newByteBuffer, int newByteLength) {

		// Short-circuits, so the readiness check only runs after a successful append. Zero is
		// returned when either step reports false, meaning no samples were produced this call.
		if (appendByteBuffer(byteBuffer, byteLength) && resampleEnabled(newByteLength)) {

			return resampleByteBuffer(newByteBuffer, newByteLength);
		}

		return 0;
	}

	// MARK: - Accessor

	public int getSourceChannelCount() {
		return nativeGetSourceChannelCount(initializedAddress);
	}

	public int getSourceSampleRate() {
		return nativeGetSourceSampleRate(initializedAddress);
	}

}
