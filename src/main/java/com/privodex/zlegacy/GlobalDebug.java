/*
 * Debug helpers: a monotonic clock reading in seconds, error logging, and a frame-timing logger
 * that averages recent frame durations reported by a window.
 */
package com.privodex.zlegacy;

import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.FrameMetrics;
import android.view.Window;

import java.util.Deque;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.concurrent.atomic.AtomicReference;

public class GlobalDebug {

	private static final String TAG = GlobalDebug.class.getSimpleName();

	public static double getCurrentSeconds() { 
		return (double) (System.nanoTime() / 1000000000.0);
	}
	
	public static void logError(String message) { 
		Log.e(TAG, message);
	}
	
	/**
	 * Registers a listener only on API 24 (N) and later; earlier versions log the first line and
	 * stop. The Handler is bound to the calling thread's Looper, which is where frame callbacks
	 * are delivered.
	 */
	public static void logFramePerformance(Window window, final int frameCount) { 
		
		Log.e(TAG, "logFramePerformance");
		
		final Deque<Long> sampleSet = new ConcurrentLinkedDeque<Long>();
		final AtomicReference<Long> totalTime = new AtomicReference<Long>(0L);
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			
			Handler handler = new Handler();
			
			Window.OnFrameMetricsAvailableListener listener = new Window.OnFrameMetricsAvailableListener() {
		        @Override
		        public void onFrameMetricsAvailable(Window window, FrameMetrics frameMetrics, int dropCount) {
		        	
		        	// Trimming before adding keeps up to frameCount+1 samples, and each removed
		        	// sample is subtracted so totalTime stays equal to the deque's sum.
		        	while (sampleSet.size() > frameCount) { 
		        		long oldTime = sampleSet.pollFirst();
		        		totalTime.set(totalTime.get() - oldTime);
		        	}
		        	
					// All timings in nanoseconds.
					long totalDuration = frameMetrics.getMetric(FrameMetrics.TOTAL_DURATION);
					sampleSet.push(totalDuration);
					totalTime.set(totalTime.get() + totalDuration);
					
					// The logged value is the mean frame duration in seconds: samples of
					// 16,000,000 and 18,000,000 ns give 0.017.
					Log.e(TAG, "FRAME AVERAGE FPS SEC:" + ((double) totalTime.get() / (double) sampleSet.size()) / 1000000000.0);
		        }
		    };
		    
		    window.addOnFrameMetricsAvailableListener(listener, handler);
		}
	}
}
