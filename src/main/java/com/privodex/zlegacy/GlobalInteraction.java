/*
 * Keeps two global nesting counters that callers raise and lower in matched begin/end pairs to
 * suppress touch and other events. It also maps touch events to a pressed or released state, which
 * InteractionManager shows by darkening backgrounds, images and text colors. The counters are
 * plain static ints updated without locking.
 */
package com.privodex.zlegacy;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class GlobalInteraction {

	private final static String TAG = GlobalInteraction.class.getSimpleName();

	public static int ignoringTouchEventCount = 0; 
	public static int ignoringOtherEventCount = 0; 

	/**
	 * Counting nests: two begin calls need two end calls before this turns false.
	 */
	public static boolean isIgnoringTouchEvents() {
		return ignoringTouchEventCount > 0;
	}

	public static void beginIgnoringTouchEvents() {
		ignoringTouchEventCount++;
	}

	/**
	 * An unmatched end is logged with a stack trace and clamped to 0, so a surplus end cannot
	 * leave the count negative and cancel out a later begin.
	 */
	public static void endIgnoringTouchEvents() {
		ignoringTouchEventCount--;
		if (ignoringTouchEventCount < 0) {
			Log.i(TAG, Log.getStackTraceString(new Exception()));
			Log.e(TAG, "END IGNORING TOUCH EVENT ERROR ignoringTouchEventCount < 0");
			ignoringTouchEventCount = 0;
		}
	}

	public static boolean isIgnoringOtherEvents() {
		return ignoringOtherEventCount > 0;
	}

	public static void beginIgnoringOtherEvents() {
		ignoringOtherEventCount++;
	}

	public static void endIgnoringOtherEvents() {
		ignoringOtherEventCount--;
		if (ignoringOtherEventCount < 0) {
			Log.i(TAG, Log.getStackTraceString(new Exception()));
			Log.e(TAG, "END IGNORING OTHER EVENT ERROR ignoringTouchEventCount < 0");
			ignoringOtherEventCount = 0;
		}
	}

	public static void beginIgnoringAllEvents() {
		beginIgnoringTouchEvents();
		beginIgnoringOtherEvents();
	}

	public static void endIgnoringAllEvents() {
		endIgnoringTouchEvents();
		endIgnoringOtherEvents();
	}

	/**
	 * Wrapping begin and end in Runnables lets them be scheduled as tasks; they still need to run
	 * in pairs.
	 */
	public static Runnable getBeginIgnoringAllEventsRunnable() { 
		return new Runnable() {
			@Override
			public void run() {
				GlobalInteraction.beginIgnoringAllEvents();
			}
		};
	}

	public static Runnable getEndIgnoringAllEventsRunnable() { 
		return new Runnable() {
			@Override
			public void run() {
				GlobalInteraction.endIgnoringAllEvents();
			}
		};
	}

	public static enum Action { 
		UP, DOWN, NONE;

		/**
		 * DOWN on press; UP on release or cancel, so a cancelled gesture also clears the
		 * highlight; NONE for moves and other actions. A null event gives UP.
		 */
		public static Action fromEvent(MotionEvent event) { 
			if (event != null) { 
				int action = event.getActionMasked();

				switch (action) { 
				case MotionEvent.ACTION_DOWN: 
					return DOWN;
				case MotionEvent.ACTION_UP: 
					return UP;
				case MotionEvent.ACTION_CANCEL: 
					return UP;
				}

				return NONE;
			}
			return UP;
		}
	}

	public static interface TouchEventRefreshable { 

		public void refreshTouchEvent(MotionEvent event);

		public void refreshTouchEvent(Action action);
	}

	public static interface Manageable { 

		public boolean isInteractionEnabled();

		public void setInteractionEnabled(boolean enabled);
	}

	public static interface TouchEventRefreshableAndManageable extends Manageable, TouchEventRefreshable { 
	}

	public static class InteractionManager implements Manageable { 

		private boolean interactionEnabled = true;

		// Color Filter 
		private final float filterAlpha = 1.0f;
		private final float filterRed = 0.4f;
		private final float filterGreen = 0.4f;
		private final float filterBlue = 0.4f;
		/**
		 * 255*0.4 truncates to 102, so this is opaque grey rgb(102,102,102); multiplied over
		 * content it scales each channel to 40%.
		 */
		private final int filterColor = Color.argb(255, (int) (255.0f*filterRed), (int) (255.0f*filterGreen), (int) (255.0f*filterBlue));

		// Original Color
		private boolean hasOriginalColor = false; 
		private int originalColor = 0;
		private int effectedColor = 0;

		@Override
		public void setInteractionEnabled(boolean interactionEnabled) {
			this.interactionEnabled = interactionEnabled;
		}

		@Override
		public boolean isInteractionEnabled() {
			return interactionEnabled;
		}

		/**
		 * DOWN applies the darkening filter to the background and UP removes it; NONE leaves it
		 * unchanged, as does a view without a background.
		 */
		public void refreshTouchEventView(View view, Action action) { 
			if (view.getBackground() != null) { 
				if (action == Action.DOWN) {
					view.getBackground().setColorFilter(filterColor, PorterDuff.Mode.MULTIPLY);
				} else if (action == Action.UP) {
					view.getBackground().setColorFilter(null);
				}
			}
		}

		public void refreshTouchEventImageView(ImageView imageView, Action action) { 
			this.refreshTouchEventView(imageView, action);
			if (action == Action.DOWN) {
				imageView.setColorFilter(filterColor, PorterDuff.Mode.MULTIPLY);
			} else if (action == Action.UP) {
				imageView.setColorFilter(null);
			}
		}

		public void refreshTouchEventTextView(TextView textView, Action action) { 
			this.refreshTouchEventView(textView, action);
			if (action == Action.DOWN) {
				int textColor = textView.getTextColors().getDefaultColor();
				// The original is recaptured when the current color is neither the saved original
				// nor the darkened one, meaning it changed since the last press. White
				// (255,255,255) becomes (102,102,102) with alpha kept, since filterAlpha is 1.
				if (hasOriginalColor == false || (textColor != originalColor && textColor != effectedColor)) {
					hasOriginalColor = true; 
					originalColor = textColor;
					effectedColor = Color.argb((int) (filterAlpha*(float)Color.alpha(originalColor)),
							(int) ((float)Color.red(originalColor)*filterRed),
							(int) ((float)Color.green(originalColor)*filterGreen),
							(int) ((float)Color.blue(originalColor)*filterBlue));
				}
				textView.setTextColor(effectedColor);

			} else if (action == Action.UP && hasOriginalColor) {
				// Restoring needs a captured original; an UP before any DOWN leaves the text color
				// alone.
				textView.setTextColor(originalColor);
			}
		}
	}
}
