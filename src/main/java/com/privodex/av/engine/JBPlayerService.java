package com.privodex.av.engine;

/**
 * Holds integer codes for a codec's state as it is started, stopped, reset, enabled, disabled or
 * released.
 */
public class JBPlayerService {

	// codec start, stop 등으로 인한 codec의 상태.
	public static final int CODEC_STATUS_RELEASED = -1;
	public static final int CODEC_STATUS_STOPPED = 0;
	public static final int CODEC_STATUS_STARTED = 1;
	public static final int CODEC_STATUS_RESET = 2;
	public static final int CODEC_STATUS_ENABLED = 3;
	public static final int CODEC_STATUS_DISABLED = 4;

}
