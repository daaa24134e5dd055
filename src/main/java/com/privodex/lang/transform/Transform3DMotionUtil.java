/*
 * Converts a time into an effect progress against a TimeRange. progressFront measures from the
 * range start, while progressBack measures over a window that ends at the range end. Both cap the
 * effect duration at the range's duration, divide the elapsed seconds by it and, by default, clamp
 * the result to 0..1. The clamp=false overloads return raw values that may be below 0 or above 1.
 */
package com.privodex.lang.transform;

import com.privodex.lang.time.Time;
import com.privodex.lang.time.TimeRange;

public class Transform3DMotionUtil {

    public static double progressFront(Time time, TimeRange timeRange, Time duration) {
        return progressFront(time, timeRange, duration, true);
    }

    public static double progressFront(Time time, TimeRange timeRange, Time duration, boolean clamp) {
        double timeRangeStart = Time.secondsFrom(timeRange.getStartValue());
        double timeValue = Time.secondsFrom(time.getValue());
        double timeRangeDuration = Time.secondsFrom(timeRange.getDurationValue());

        double durationSeconds = Time.secondsFrom(duration.getValue());

        // Example: a range starting at 1 s and lasting 10 s, duration 4 s and time 3 s give
        // (3-1)/4 = 0.5; with a duration of Time.max(), the cap makes progress span the whole
        // range.
        durationSeconds = (durationSeconds > timeRangeDuration) ?  timeRangeDuration : durationSeconds;
        double diff = timeValue - timeRangeStart;
        double result = diff / durationSeconds;

        if ((result < 0) && clamp) {
            return 0;
        }
        else if ((result > 1) && clamp){
            return 1;
        }

        return result;
    }

    public static double progressBack(Time time, TimeRange timeRange, Time duration) {
        return progressBack(time, timeRange, duration, true);
    }

    public static double progressBack(Time time, TimeRange timeRange, Time duration, boolean clamp) {
        double timeRangeEnd = Time.secondsFrom(timeRange.getEndValue());
        double timeValue = Time.secondsFrom(time.getValue());
        double timeRangeDuration = Time.secondsFrom(timeRange.getDurationValue());

        double durationSeconds = Time.secondsFrom(duration.getValue());

        double actualDuration = (durationSeconds > timeRangeDuration) ?  timeRangeDuration : durationSeconds;
        // Example: for a range of 0–10 s and duration 4 s, the window starts at 6 s, so time 8 s
        // gives (8-6)/4 = 0.5, and with clamping any time before 6 s gives 0.
        double durationStart = timeRangeEnd - actualDuration;

        double diff = timeValue - durationStart;
        double result = diff / actualDuration;

        if ((result < 0) && clamp) {
            return 0;
        }
        else if ((result > 1) && clamp){
            return 1;
        }

        return result;
    }
}
