/*
 * Provides reflection helpers for android.os.Message. next reads the private link that chains a
 * queue's pending messages, so callers can walk a queue from its head. isBarrier decides whether a
 * message counts as a sync barrier. The link Field is resolved once and cached.
 */
package com.privodex.lang.extension;

import android.os.Message;

import java.lang.reflect.Field;

public class MessageExtension {

    static Class staticTargetClazz = null;
    static Field staticTargetNextField;
    
    private static void init() {
        
        // The class handle is set before the lookup, so a failed lookup is not retried and the
        // Field stays null.
        if (staticTargetClazz == null) {

            staticTargetClazz = android.os.Message.class;

            try {
                staticTargetNextField = android.os.Message.class.getDeclaredField("next");
                staticTargetNextField.setAccessible(true);
            }
            catch (NoSuchFieldException | NullPointerException | SecurityException e) {
                e.printStackTrace();
            }

        }

    }

    static public Message next(Message message) {
        
        MessageExtension.init();

        // A null result marks the end of the chain, but it is also returned when the field cannot
        // be read.
        Message next = null;

        if (staticTargetClazz != null && staticTargetNextField != null) {
            try {

                Object object = staticTargetNextField.get(message);
                if (object != null && object instanceof android.os.Message) {
                    next = (Message) object;
                }

            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }

        return next;
        
    }

    static public boolean isBarrier(Message message) {
        
        // A barrier is taken to be a message with no target, a nonzero when and a nonzero arg1
        // token. For example, target null, when 1200 and arg1 7 is a barrier, while the same
        // message with arg1 0 is not.
        if (message == null 
                || message.getTarget() != null
                || message.getWhen() == 0
                || message.arg1 == 0) {
            return false;
        }

        return true;
    }

}
