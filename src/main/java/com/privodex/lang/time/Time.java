/*
 * Represents a point or span of time as a signed count of microseconds, held in one public mutable
 * Long, with INVALID (Long.MIN_VALUE) marking an unset value. Factories and constructors take
 * nanoseconds, microseconds, milliseconds, seconds, frame numbers or a "numerator|denominator"
 * string and convert them all to microseconds. Arithmetic methods return new instances and leave
 * the receiver unchanged, while set, setValue, setZero and setInvalid overwrite it in place.
 * Formatting methods turn the value back into clock strings, frame labels, frame indexes or the
 * same "numerator|denominator" text that the string constructor reads.
 */
package com.privodex.lang.time;

import android.os.SystemClock;

import com.privodex.lang.Log;

import java.util.Formatter;
import java.util.concurrent.TimeUnit;

public class Time implements Comparable<Time>, Cloneable  {

    // region Initial Values

    public static final long INVALID = Long.MIN_VALUE;
    public static final long ZERO = 0l;
    public static final long MAX = Long.MAX_VALUE;

    public static final double MIN_TRIM_DOUBLE = 0.14333333333333334;

    public static final double SINGLE_FRAME_DOUBLE = 0.03333333333333333;

    public static final int NO_VALUE = -1;
    public static final int FIRST_FRAME_OF_VIDEO = -2;

    // endregion



    // region Time Value

    public static final int TIME_SCALE = 1000000;

    /** Day by microseconds**/
    public static final long U_DAY_LONG = 1000000L * 60 * 60 * 24;

    /** Month by microseconds**/
    public static final long U_MONTH_LONG = U_DAY_LONG * 30;

    /** Week by microseconds**/
    public static final long U_WEEK_LONG = U_DAY_LONG * 7;

    /** Year by microseconds**/
    public static final long U_YEAR_LONG = U_DAY_LONG * 365;

    /** Hour by microseconds**/
    public static final long U_HOUR_LONG = 1000000L * 60 * 60;

    /** Minute by microseconds**/
    public static final long U_MINUTE_LONG = 1000000 * 60;

    /** Second by microseconds**/
    public static final long U_SECOND_LONG = 1000000;

    /** Second by microseconds**/
    public static final double U_SECOND_DOUBLE = 1000000.0;

    /** Second by milliseconds **/
    public static final long M_SECOND_LONG = 1000;

    /** Second by milliseconds **/
    public static final double M_SECOND_DOUBLE = 1000.0;

    /** Second by nanoseconds **/
    public static final long N_SECOND_LONG = 1000000000;

    /** Second by nanoseconds **/
    public static final double N_SECOND_DOUBLE = 1000000000.0;

    // endregion



    // region Time Value Type Enum

    public enum Type {

        N_NANO,
        U_MICRO,
        M_MILLI,
        SEC;

        /**
         * Decimal exponent of the unit count per second; getDoubleFromTo scales by ten to the
         * difference of two exponents, with SEC at 0.
         */
        public int getPower() {
            if (this == Type.U_MICRO) {
                return 6;

            } else if (this == Type.M_MILLI) {
                return 3;

            } else if (this == Type.N_NANO) {
                return 9;

            } else {
                return 0;
            }
        }

        /**
         * Units per second as a long; SEC falls through to 0 here, as it does in getDouble.
         */
        public long getLong() {
            if (this == Type.U_MICRO) {
                return U_SECOND_LONG;

            } else if (this == Type.M_MILLI) {
                return M_SECOND_LONG;

            } else if (this == Type.N_NANO) {
                return N_SECOND_LONG;

            } else {
                return 0l;
            }
        }

        public double getDouble() {
            if (this == Type.U_MICRO) {
                return U_SECOND_DOUBLE;

            } else if (this == Type.M_MILLI) {
                return M_SECOND_DOUBLE;

            } else if (this == Type.N_NANO) {
                return N_SECOND_DOUBLE;

            } else {
                return 0.0d;
            }
        }

        public long getValueTo(long value, Type to) {
            return getLongFromTo(value, this, to);
        }

        /**
         * The cast truncates toward zero, e.g. 1,234,567 ns to microseconds gives 1234.567 and
         * then 1234.
         */
        public static long getLongFromTo(long value, Type from, Type to) {
            return (long) getDoubleFromTo(value, from, to);
        }

        /**
         * Multiplies by 10^(to - from), e.g. 2 in SEC to U_MICRO is 2 * 10^6 = 2,000,000; equal
         * types return the value unchanged without a pow call.
         */
        public static double getDoubleFromTo(long value, Type from, Type to) {
            if (from == to) {
                return value;
            }
            else {
                return value * Math.pow(10, to.getPower() - from.getPower());
            }
        }

    }

    // endregion



    // region Time String Type Enum

    public enum TimeStringType {

        /**
         * NORMAL prints milliseconds, TIME_FORMAT drops the fraction and VALUE_FORMAT keeps only
         * tenths of a second, as picked inside toTimeString(TimeStringType).
         */
        NORMAL,
        TIME_FORMAT,
        VALUE_FORMAT

    }

    // endregion



    // region Valiables

    public Long value;

    // endregion



    // region Create Instance

    /** now current value by microsecond scale **/
    public static Time now() {
        return nowCurrent();
    }

    /** now current value by microsecond scale **/
    public static Time nowCurrent() {
        // Reads the wall clock in milliseconds and scales it to microseconds, so the resolution is
        // one millisecond despite the microsecond scale.
        return new Time(System.currentTimeMillis(), Type.M_MILLI);
    }

    /**
     * The offset is in microseconds, since valueOf(long) treats a long as microseconds.
     */
    public static Time nowAfter(long after) {
        return nowCurrent().add(Time.valueOf(after));
    }

    /**
     * The offset is in seconds and is floored to whole microseconds.
     */
    public static Time nowAfter(double after) {
        return nowCurrent().add(Time.valueOf(after));
    }

    public static Time nowUptime() {
        // Milliseconds since boot from Android's uptime clock, so results are comparable only with
        // other nowUptime values, not with nowCurrent.
        return new Time(SystemClock.uptimeMillis(), Type.M_MILLI);
    }

    public static Time zero() {
        return new Time(ZERO);
    }

    public static Time max() {
        return new Time(MAX);
    }

    public static Time minTrimTime() {
        return new Time(MIN_TRIM_DOUBLE);
    }

    public static Time invalid() {
        return new Time();
    }

    public static Time valueOf(long value) {
        return Time.valueMicroOf(value);
    }

    public static Time valueFrameOf(long frame, long frameRatePerSecond) {
        // Converts a frame number to microseconds with integer division, e.g. frame 45 at 30 fps
        // is 45,000,000 / 30 = 1,500,000; any remainder is dropped and a zero rate throws
        // ArithmeticException.
        return Time.valueMicroOf(frame * 1000000 / frameRatePerSecond);
    }

    public static Time valueMicroOf(long value) {
        return Time.valueMicroOf(value, 1.0d);
    }

    public static Time valueMicroOf(double value, double factor) {
        // Divides by factor and rounds to the nearest microsecond, unlike the seconds constructor
        // which floors, e.g. 2.6 with factor 1.0 becomes 3.
        return new Time(Math.round(value / factor), Type.U_MICRO);
    }

    public static Time valueMillisOf(long value) {
        return new Time(value, Type.M_MILLI);
    }

    public static Time valueNanoOf(long value) {
        return new Time(value, Type.N_NANO);
    }

    public static Time valueSecondsOf(double value) {
        return new Time(value);
    }

    public static Time valueOf(long value, Type valueType) {
        return new Time(value, valueType);
    }

    public static Time valueOf(double seconds) {
        return new Time(seconds);
    }

    public static double secondsFrom(long value) {
        return secondsFrom(value, Type.U_MICRO);
    }

    public static double secondsFrom(long value, Type valueType) {
        return value / valueType.getDouble();
    }

    public static long valueFrom(double seconds) {
        // due to rounding issue
        // if each 0.1, value should be 100,000
        // therefore should be calculated 99,999.99999999999
        return (long) Math.floor(seconds * U_SECOND_DOUBLE);
    }

    public static long valueMillisFrom(double seconds) {
        // due to rounding issue
        // if each 0.1, value should be 100,000
        // therefore should be calculated 99,999.99999999999
        return (long) Math.floor(seconds * M_SECOND_DOUBLE);
    }

    public static String toTimeFrameStringOf(long value, int frameRatePerSecond) {
        return Time.valueMicroOf(value).toTimeFrame(frameRatePerSecond);
    }

    public static void log(Time time) {
        Time.log(time, null);
    }

    public static void log(Time time, String tag) {
        Time now = Time.now();
        // Elapsed time from the given time to the current wall clock, so the argument must come
        // from the same clock, as now() gives, for the difference to mean anything.
        String timeAfterString = now.subtract(time).toTimeString(TimeStringType.NORMAL);

        if (tag != null && tag.length() > 0) {
            Log.a(timeAfterString + "\t[" + tag + "] | " + time + " > " + now);

        } else {
            Log.a(timeAfterString + "\t | " + time + " > " + now);
        }
    }

    public Time() {
        // A new instance starts as INVALID, which isValid and isInvalid test by exact equality.
        this.value = INVALID;
    }

    public Time(long value) {
        this(value, Type.U_MICRO);
    }

    public Time(long value, Type valueType) {
        // Converts the given unit to microseconds, truncating any fraction, e.g. 1500 in M_MILLI
        // becomes 1,500,000 and 1999 in N_NANO becomes 1.
        this.value = Type.getLongFromTo(value, valueType, Type.U_MICRO);
    }

    public Time(double secondsValue) {
        this.value = valueFrom(secondsValue);
    }

    public Time(Time time) {
        this.value = time.value;
    }

    public Time(String string) {
        // Parses the "numerator|denominator" form that toXmlString writes, e.g. "2500000|1000000"
        // gives 2.5 s, floored to 2,500,000 microseconds.
        String[] parsed = string.split("\\|");
        // With fewer than two parts the value field is left null; each part must fit an int or
        // parseInt throws NumberFormatException.
        if (parsed.length >= 2) {
            int time = Integer.parseInt(parsed[0]);
            int duration = Integer.parseInt(parsed[1]);
            this.value = valueFrom((double) (time) / (double) (duration));
        }
    }

    // endregion



    // region Operator

    @Override
    public Time clone() {
        return new Time(this.value);
    }

    public Time add(Time time) {
        // Returns a new Time and leaves both operands unchanged; the same holds for subtract,
        // multiply and divide.
        return new Time(addBy(time.value));
    }

    public long addBy(long value) {
        return this.value + value;
    }

    public Time subtract(Time time) {
        return new Time(subtractBy(time.value));
    }

    /**
     * The result is never below minimumTime, e.g. 3 s - 5 s with a zero minimum gives 0.
     */
    public Time subtract(Time time, Time minimumTime) {
        long calculatedValue = subtractBy(time.value);

        calculatedValue = (calculatedValue < minimumTime.getValue()) ? minimumTime.getValue() : calculatedValue;

        return new Time(calculatedValue);
    }

    public long subtractBy(long value) {
        return this.value - value;
    }

    public Time multiply(double value) {
        // The product is cast to long, truncating toward zero, e.g. 1,000,001 * 0.5 = 500,000.5
        // gives 500,000.
        return new Time((long) multiplyBy(value));
    }

    public double multiplyBy(double value) {
        return this.value * value;
    }

    public Time divide(double value) {
        // Truncates the quotient toward zero, e.g. 1,000,000 / 3 = 333,333.33 gives 333,333.
        return new Time((long) divideBy(value));
    }

    public double divideBy(double value) {
        return this.value / value;
    }

    public Time modulo(Time time) {
        // A zero divisor returns zero here instead of letting floorMod throw ArithmeticException,
        // which modulo(long) and both moduloBy overloads still do.
        if (!time.isZero()) {
            return Time.valueOf(moduloBy(time.value));

        } else {
            return Time.zero();
        }
    }

    public long modulo(long value) {
        return moduloBy(value);
    }

    public Time moduloBy(Time time) {
        return Time.valueOf(moduloBy(time.value));
    }

    public long moduloBy(long value) {
        // floorMod takes the sign of the divisor, e.g. -1 mod 1,000,000 gives 999,999 rather than
        // -1.
        return Math.floorMod(this.value, value);
    }

    public void set(Time time) {
        // Copies the value rather than the object, so the two instances stay independent after
        // this call.
        this.value = time.value;
    }

    public void setValue(Long value) {
        setValue(value, Type.U_MICRO);
    }

    public void setValue(Long value, Type valueType) {
        // Mutates this instance in place, converting from the given unit with the same truncation
        // as the constructor.
        this.value = Type.getLongFromTo(value, valueType, Type.U_MICRO);
    }

    public void setZero() {
        this.value = ZERO;
    }

    public void setInvalid() {
        this.value = INVALID;
    }

    // endregion



    // region Getter

    public long getValue() {
        return value;
    }

    public double getSeconds() {
        return (double) value / (double) U_SECOND_LONG;
    }

    public long getMillis() {
        // Truncates toward zero, e.g. 1,500,999 microseconds gives 1500 ms.
        return (long)(((double) value / (double) U_SECOND_LONG) * (double) M_SECOND_LONG);
    }

    // endregion



    // region Compare

    public long betweenAnd(Time time) {
        return betweenAnd(time.value);
    }

    public long betweenAnd(long value) {
        long result = this.value - value;
        return (result < 0) ? -result : result;
    }

    public boolean isInvalid() {
        return value == INVALID;
    }

    public boolean isValid() {
        return value != INVALID;
    }

    public boolean isZero() {
        return value == ZERO;
    }

    public boolean isNegative() {
        return value < 0;
    }

    public boolean isPositive() {
        return value > 0;
    }

    public boolean isMax() {
        return value == MAX;
    }

    // endregion



    // region String Printer

    @Override
    public String toString() {
        // Wraps the formatted time in braces and prints invalid instances as "{ invalid }" instead
        // of formatting Long.MIN_VALUE.
        String resultString = "";

        if (isValid()) {
            if (value < U_MINUTE_LONG) {
                resultString = toTimeString(TimeStringType.NORMAL);
            } else {
                resultString = toTimeString();
            }

            resultString = "{" + resultString + "}";

        } else {
            resultString = "{ invalid }";
        }

        return resultString;
    }

    public String toXmlString() {
        // Writes whole microseconds over the fixed scale 1,000,000, e.g. 2.5 s gives
        // "2500000|1000000", the form the string constructor reads back.
        return (int) (getSeconds() * TIME_SCALE) + "|" + TIME_SCALE;
    }

    public String toTimeString() {
        return toTimeString(TimeStringType.NORMAL);
    }

    public String toTimeString(TimeStringType timeStringType) {
        // Hours wrap at 24, so any whole days are dropped, e.g. 25 hours prints as 1:00:00.000 in
        // NORMAL.
        long hours = TimeUnit.MICROSECONDS.toHours(this.value) % 24;
        long minutes = TimeUnit.MICROSECONDS.toMinutes(this.value) % 60;
        long seconds = TimeUnit.MICROSECONDS.toSeconds(this.value) % 60;
        long milliseconds = TimeUnit.MICROSECONDS.toMillis(this.value) % 1000;

        String toTimeString = "";
        // The layout depends on the largest non-zero unit, e.g. 83,456,000 microseconds (1 min
        // 23.456 s) gives "1:23.456" in NORMAL, "01:23" in TIME_FORMAT and "1:23.4" in
        // VALUE_FORMAT.
        if (hours > 0) {
            if (timeStringType == TimeStringType.TIME_FORMAT) {
                toTimeString = String.format("%d:%02d:%02d", hours, minutes, seconds);

            } else if (timeStringType == TimeStringType.VALUE_FORMAT) {
                toTimeString = String.format("%d:%02d:%02d.%01d", hours, minutes, seconds, milliseconds / 100);

            } else {
                toTimeString = String.format("%d:%02d:%02d.%03d", hours, minutes, seconds, milliseconds);
            }

        } else if (minutes > 0) {
            if (timeStringType == TimeStringType.TIME_FORMAT) {
                toTimeString = String.format("%02d:%02d", minutes, seconds);

            } else if (timeStringType == TimeStringType.VALUE_FORMAT) {
                toTimeString = String.format("%d:%02d.%01d", minutes, seconds, milliseconds / 100);

            } else {
                toTimeString = String.format("%d:%02d.%03d", minutes, seconds, milliseconds);
            }

        } else {
            if (timeStringType == TimeStringType.TIME_FORMAT) {
                toTimeString = String.format("00:%02d", seconds);

            } else if (timeStringType == TimeStringType.VALUE_FORMAT) {
                // Under one second VALUE_FORMAT keeps a leading 0, e.g. 750 ms gives "0.7" while
                // 5.25 s gives "5.2", tenths being truncated.
                if (seconds > 0) {
                    toTimeString = String.format("%d.%01d", seconds, milliseconds / 100);

                } else {
                    toTimeString = String.format("0.%01d", milliseconds / 100);
                }

            } else {
                // NORMAL pads seconds to two digits behind "00:", e.g. 5.25 s gives "00:05.250"
                // and 750 ms gives "00:00.750".
                if (seconds > 0) {
                    toTimeString = String.format("00:%02d.%03d", seconds, milliseconds);

                } else {
                    toTimeString = String.format("00:00.%03d", milliseconds);
                }
            }
        }

        return toTimeString;
        }

    public String toTimeString(String hourFormat, String minuteFormat) {
        // hourFormat receives hours, minutes and seconds and minuteFormat receives minutes and
        // seconds, so a custom pattern may use at most that many arguments; neither may be null
        // since isEmpty is called on both.
        Formatter formatter = new Formatter();

        if (hourFormat.isEmpty()) {
            hourFormat = "%d:%02d:%02d";
        }

        if (minuteFormat.isEmpty()) {
            minuteFormat = "%02d:%02d";
        }

        long hours = TimeUnit.MICROSECONDS.toHours(this.value) % 24;
        long minutes = TimeUnit.MICROSECONDS.toMinutes(this.value) % 60;
        long seconds = TimeUnit.MICROSECONDS.toSeconds(this.value) % 60;

        // Unlike toTimeString(TimeStringType) there is no seconds-only layout: anything under an
        // hour uses minuteFormat, e.g. 5 s gives "00:05" by default.
        if (hours > 0) {
            return formatter.format(hourFormat, hours, minutes, seconds).toString();
        } else {
            return formatter.format(minuteFormat, minutes, seconds).toString();
        }
    }

    public String toTimeFrame(int frameRatePerSecond) {
        // Splits the magnitude into whole seconds and a frame index within the fraction, then
        // prefixes the sign, e.g. -1,500,000 microseconds at 30 fps gives 1.5 s, frame 15,
        // "-1:15"; positive values get a leading space instead so both have the same width.
        double seconds = value / (double) U_SECOND_LONG;

        if (value < 0) {
            seconds *= -1;
        }

        long wholeSeconds = (long) Math.floor(seconds);
        long frame = (long) ((seconds - (double) wholeSeconds) * frameRatePerSecond);

        if (value < 0) {
            return String.format("-%d:%02d", wholeSeconds, frame);
        } else {
            return String.format(" %d:%02d", wholeSeconds, frame);
        }
    }

    public int toIndex(int frameRatePerSecond) {
        double seconds = value / (double) U_SECOND_LONG;
        // Floors the frame position, e.g. 1.5 s at 30 fps gives index 45, and a small negative
        // time such as -0.01 s gives -1 rather than 0.
        return (int) Math.floor(seconds * frameRatePerSecond);
    }

    // endregion



    // region Utils

    @Override
    public int compareTo(Time time) {
        // Orders by raw microseconds, so INVALID (Long.MIN_VALUE) sorts before every other value.
        return this.value.compareTo(time.value);
    }

    // endregion

    
    
    // region Extraction

    public Time round() {
        // Rounds to the nearest whole second through the millisecond value, half up, e.g.
        // 1,500,000 microseconds gives 1.5 then 2,000,000, and 1,499,999 gives 1499 ms, 1.499,
        // then 1,000,000.
        float time = (float) this.getMillis() / (float) M_SECOND_DOUBLE;
        return new Time((long) (Math.round(time) * (float) M_SECOND_DOUBLE), Type.M_MILLI);
    }

    // endregion



}
