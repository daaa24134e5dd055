/*
 * Inspects and edits an android.os.MessageQueue through reflection. init resolves the private
 * mMessages head field and the hidden removeSyncBarrier(int) method once, and every public method
 * calls it first. Queue walks start at the head and follow MessageExtension.next until null. The
 * read helpers feed checkBarrierStartToEnd and isWrongBarrier, whose verdicts let a caller decide
 * whether to call removeSyncBarrier with a barrier's token. logMessages dumps the whole queue to
 * the log.
 */
package com.privodex.lang.extension;

import android.os.Message;
import android.os.MessageQueue;
import android.os.SystemClock;

import com.privodex.lang.Log;
import com.privodex.lang.time.Time;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class MessageQueueExtension {


    static Class staticTargetClazz = null;
    static Field staticTargetMessagesField;
    static Method staticTargetRemoveSyncBarrierMethod;
    
    private static void init() {

        // The two lookups are attempted independently, so a missing method still leaves the field
        // usable and the reverse; the class handle is set first, so failures are not retried.
        if (staticTargetClazz == null) {

            staticTargetClazz = android.os.MessageQueue.class;

            try {
                staticTargetMessagesField = android.os.MessageQueue.class.getDeclaredField("mMessages");
                staticTargetMessagesField.setAccessible(true);
            }
            catch (NoSuchFieldException | NullPointerException | SecurityException e) {
                e.printStackTrace();
            }

            try {

                staticTargetRemoveSyncBarrierMethod = staticTargetClazz.getDeclaredMethod("removeSyncBarrier", int.class);
                staticTargetRemoveSyncBarrierMethod.setAccessible(true);

            } catch (NoSuchMethodException | NullPointerException | SecurityException e) {
                e.printStackTrace();
            }

        }

    }

    static public Message getFrontBarrierMessage(MessageQueue messageQueue) {
        
        MessageQueueExtension.init();

        Message first = null;

        // Only the class handle is checked here. If the field lookup failed, get throws a
        // NullPointerException that is caught, and the result stays null.
        if (staticTargetClazz != null) {
            try {

                Object object = staticTargetMessagesField.get(messageQueue);
                if (object != null && object instanceof android.os.Message) {
                    Message message = (Message) object;
                    // Only the head is examined, so a barrier further down the queue is not
                    // returned here.
                    if (MessageExtension.isBarrier(message)) {
                        first = message;
                    }
                }

            } catch (NullPointerException | IllegalAccessException e) {
                e.printStackTrace();
            }
        }

        return first;
    }

    static public Message getLastBarrierMessage(MessageQueue messageQueue) {

        MessageQueueExtension.init();

        Message last = null;

        if (staticTargetClazz != null) {
            try {

                Object object = staticTargetMessagesField.get(messageQueue);
                if (object != null && object instanceof android.os.Message) {

                    Message message = (Message) object;
                    // The whole chain is walked and last is overwritten each time, so the result
                    // is the barrier nearest the tail, which may be the head itself.
                    while (message != null) {

                        if (MessageExtension.isBarrier(message)) {
                            last = message;
                        }

                        message = MessageExtension.next(message);
                    }

                }

            } catch (NullPointerException | IllegalAccessException e) {
                e.printStackTrace();
            }
        }

        return last;
    }

    static public Message getSecondMessage(MessageQueue messageQueue) {

        MessageQueueExtension.init();

        Message second = null;

        if (staticTargetClazz != null) {
            try {

                Object object = staticTargetMessagesField.get(messageQueue);
                if (object != null && object instanceof android.os.Message) {
                    Message front = (Message) object;
                    
                    // A result exists only when the head is a barrier; it is the message queued
                    // directly behind it, whatever its kind.
                    if (MessageExtension.isBarrier(front) && MessageExtension.next(front) != null) {
                        second = MessageExtension.next(front);
                    }
                }

            } catch (NullPointerException | IllegalAccessException e) {
                e.printStackTrace();
            }
        }

        return second;
    }

    static public Time checkBarrierStartToEnd(MessageQueue messageQueue) {
        
        MessageQueueExtension.init();

        Message frontBarrier = getFrontBarrierMessage(messageQueue);
        Message lastBarrier = getLastBarrierMessage(messageQueue);

        // A head barrier is required: without one the span is invalid even if later barriers
        // exist.
        if (frontBarrier == null || lastBarrier == null) {
            return Time.invalid();
        }

        long startAt = frontBarrier.getWhen();
        long endAt = lastBarrier.getWhen();

        if (startAt == 0 || endAt == 0) {
            return Time.invalid();
        }

        // For example, a head barrier at when 1000 and a last barrier at 3500 give 2500 ms. A lone
        // barrier is both front and last, so its equal times give invalid.
        if (endAt > startAt) {
            return Time.valueMillisOf(endAt - startAt);
        }
        
        return Time.invalid();
    }

    static public boolean isWrongBarrier(MessageQueue messageQueue) {
        
        try {

            MessageQueueExtension.init();

            Message front = getFrontBarrierMessage(messageQueue);
            Message second = getSecondMessage(messageQueue);

            // Message when values are on the uptime clock, so they are compared with
            // SystemClock.uptimeMillis().
            long uptimeMillis = SystemClock.uptimeMillis();

            if (front != null && second != null) {

                long frontBarrierMillis = front.getWhen();
                long secondMessageMillis = second.getWhen();

                String secondMessageStringValue = second.toString();

                // The text from Message.toString() is searched for either of two fixed names.
                boolean hasPlayerCallback = secondMessageStringValue.contains("PlayerService") ||
                        secondMessageStringValue.contains("AVPlayer");
                
                // The result is true only when both the barrier and the message behind it are
                // already overdue and the name matched. For example, uptime 5000 with whens 4000
                // and 4500 qualifies.
                if (frontBarrierMillis < uptimeMillis &&
                        secondMessageMillis < uptimeMillis &&
                        hasPlayerCallback) {
                    return true;
                }

            }

        } catch (NullPointerException e) {
        }

        return false;

    }

    static public void removeSyncBarrier(MessageQueue messageQueue, int token) {
        
        MessageQueueExtension.init();

        // Token 0 is skipped. Any other token is logged and passed to the hidden method, and any
        // failure, including one thrown inside that method, is only printed.
        if (staticTargetClazz != null && token != 0) {
            try {

                Log.logInfo("MESSAGES REMOVE SYNC BARRIER: " + token);
                staticTargetRemoveSyncBarrierMethod.invoke(messageQueue, token);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
    
    static public void logMessages(MessageQueue messageQueue) {

        MessageQueueExtension.init();

        // The timing covers only the walk and the string building, and it is reported in seconds
        // in the log header.
        Time startTime = Time.nowUptime();
        
        if (staticTargetClazz != null) {
            try {

                int messagesCount = 0;
                String messagesCategories = "";
                
                Object object = staticTargetMessagesField.get(messageQueue);
                if (object != null && object instanceof android.os.Message) {
                    Message message = (Message) object;
                    while (message != null) {
                        messagesCount++;
                        messagesCategories += message.toString() + "\n";
                        message = MessageExtension.next(message);
                    }
                }

                String startToEndTimeString = Time.nowUptime().subtract(startTime).getSeconds() + "";
                
                Log.logInfo("MESSAGES[" + messagesCount + ", " + startToEndTimeString + "] => " + "\n" + messagesCategories);

            } catch (NullPointerException | IllegalAccessException e) {
                e.printStackTrace();
            }
        }

    }
}
