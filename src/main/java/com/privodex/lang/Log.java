/*
 * Static logging front end over android.util.Log, gated by ENABLED: while it is false, every
 * method returns 0 and writes nothing. The a, aa, as, aj and ak families write at ASSERT priority
 * through msg, with tags such as "JB", the registered KEY, or "tag1/tag2". Many of them take the
 * second tag part from the caller's simple class name by reading a fixed position in
 * Thread.getStackTrace, so that position depends on how many frames of this class lie between the
 * caller and getStackTrace. v, d, i, w, e and t forward to the matching android.util.Log calls.
 * Each return value is android's result, summed when one call writes two entries.
 */
package com.privodex.lang;

public final class Log {

    /**
     * Read on every call, so registerEnabled changes all later logging at once.
     */
    private static boolean ENABLED = true;

    private static String KEY       = "K";
    private static String TEST_TAG  = "JBTEST";

    private Log() {};

    public static void registerEnabled(Boolean enabled) {
        // The argument is unboxed here, so null throws NullPointerException.
        ENABLED = enabled;
    }

    public static void registerKey(String key) {
        // The ak methods read KEY at each call, so a new key applies only to later calls.
        KEY = key;
    }

    /**
     * Logs each frame through Log.a, whose caller here is aTrace, so every line is tagged JB/Log.
     * Returns 0 whatever was written.
     */
    public static int aTrace() {
        StackTraceElement[] elements = Thread.currentThread().getStackTrace();
        for (int i=1; i<elements.length; i++) {
            StackTraceElement s = elements[i];
            Log.a("\tat " + s.getClassName() + "." + s.getMethodName() + "(" + s.getFileName() + ":" + s.getLineNumber() + ")");
        }
        return 0;
    }

    /**
     * A null tag2 uses tag1 alone as the tag; otherwise the two parts are joined with a slash,
     * such as JB/Foo.
     */
    private static int msg(String tag1, String tag2, String message) {

        if (Log.ENABLED) {

            if (tag2 != null)
                return android.util.Log.println(android.util.Log.ASSERT, tag1 + "/" + tag2, message);
            else
                return android.util.Log.println(android.util.Log.ASSERT, tag1, message);
        }
        else return 0;
    }
    /**
     * Appends the throwable's stack trace text after a newline, with the same tag rules as the
     * three-argument msg.
     */
    private static int msg(String tag1, String tag2, String message, Throwable tr) {

        if (Log.ENABLED) {

            if (tag2 != null)
                return android.util.Log.println(android.util.Log.ASSERT, tag1 + "/" + tag2, message + '\n' + android.util.Log.getStackTraceString(tr));
            else
                return android.util.Log.println(android.util.Log.ASSERT, tag1, message + '\n' + android.util.Log.getStackTraceString(tr));
        }
        else return 0;
    }

    /**
     * Keeps what follows the last dot: com.example.Foo gives Foo, and a name with no dot is
     * returned whole because lastIndexOf gives -1.
     */
    private static String className(StackTraceElement element) {
        String className = element.getClassName();
        return className.substring(className.lastIndexOf(".") + 1);
    }

    /**
     * Builds one stack-trace-style line, for example "at Foo.bar(Foo.java:12)" and a newline.
     */
    private static String trace(StackTraceElement element) {

        String message = "at " + className(element) + "." + element.getMethodName();
        message += "(" + element.getFileName() + ":" + element.getLineNumber() + ")\n";

        return message;
    }

    private static String trace() {

        // Uses one position more than aat()'s 3, because trace() is itself called by a public
        // method such as ast; position 4 names that method's caller.
        StackTraceElement element = Thread.currentThread().getStackTrace()[4];
        return trace(element);
    }

    /**
     * Info
     */

    // callee -> Log.a -> aam
    public static int a(String message) {
        
        // aam reads position index + 1 and adds its own frame, so 3 here names the code that
        // called a.
        return aam(message, 3);
    }

    
    // callee -> caller -> Log.aa -> aat
    public static int aa(String message) {

        // 4 is one more than a passes, so the tag names the class one frame further out than aa's
        // direct caller.
        return aat(message, 4);
    }

    public static int aInit() {
        // Passes 3 like a, so the tag is the class that called this helper.
        return Log.aam("OBJ/INIT", 3);
    }
    public static int aInit(String message) {
        return Log.aam("OBJ/INIT " + message, 3);
    }

    public static int aDestroy() {
        return Log.aam("OBJ/DESTROY", 3);
    }
    public static int aDestroy(String message) {
        return Log.aam("OBJ/DESTROY " + message, 3);
    }

    public static int aRelease() {
        return Log.aam("OBJ/RELEASE", 3);
    }
    public static int aRelease(String message) {
        return Log.aam("OBJ/RELEASE " + message, 3);
    }

    public static int at(String message) {

        // Passes 3 instead of aa's 4, so the tag names at's own caller, followed by a trace line
        // for that frame.
        return aat(message, 3);
    }

    // callee -> Log.logInfo -> aam
    public static int logInfo(String message) {

        // Passes 3 so the tag names logInfo's caller.
        return aam(message, 3);
    }

    // Same as logInfo, with the calling thread's name in front of the message.
    public static int logThread(String message) {

        return aam("[" + Thread.currentThread().getName() + "] " + message, 3);
    }

    /**
     * Tag "JB"
     */

    // JB tag
    public static int ast()                                   { return msg("JB", null, trace());                                                  }
    /**
     * Writes two entries, the message and then a trace line, and returns the sum of both results.
     */
    public static int ast(String message)                     { return msg("JB", null, message) + msg("JB", null, trace());                       }

    /**
     * object must be non-null because its class is read; only the simple class name is logged.
     */
    public static int aso(Object object)                      { return msg("JB", null, object.getClass().getSimpleName());                        }
    public static int aso(String message, Object object)      { return msg("JB", null, message + "\n" + object.getClass().getSimpleName());       }
    public static int asm(String message)                     { return msg("JB", null, message);                                                  }
    public static int asm(String message, Throwable tr)       { return msg("JB", null, message, tr);                                              }

    public static int aat() {

        // Position 3 is the caller of this method, so the entry is tagged JB with that caller's
        // class and holds only its trace line.
        StackTraceElement element = Thread.currentThread().getStackTrace()[3];
        return msg("JB", className(element), trace(element));
    }
    public static int aat(String message) {

        return aat(message, 3);
    }

    private static int aat(String message, int index) {

        // index + 1 accounts for this private method's own frame, so public callers that pass 3
        // name their own caller.
        StackTraceElement element = Thread.currentThread().getStackTrace()[index + 1];
        String tag = className(element);

        return msg("JB", tag, message) + msg("JB", tag, trace(element));
    }

    /**
     * These one-line methods call getStackTrace themselves with no helper frame in between, so
     * position 3 names their direct caller.
     */
    public static int aao(Object object)                    { return msg("JB", className(Thread.currentThread().getStackTrace()[3]), object.getClass().getSimpleName());                    }
    public static int aao(String message, Object object)    { return msg("JB", className(Thread.currentThread().getStackTrace()[3]), message + "\n" + object.getClass().getSimpleName());   }
    public static int aam(String message)                   { return aam(message, 3);                                                                                                       }
    private static int aam(String message, int index)       { return msg("JB", className(Thread.currentThread().getStackTrace()[index + 1]), message);                                      }
    public static int aam(String message, Throwable tr)     { return msg("JB", className(Thread.currentThread().getStackTrace()[3]), message, tr);                                          }

    // JB/tag
    public static int ajt(String tag)                                    { return msg("JB", tag, trace());                                               }
    /**
     * The second tag part comes from the argument instead of the stack; the trace line still names
     * the caller of ajt.
     */
    public static int ajt(String tag, String message)                    { return msg("JB", tag, message) + msg("JB", tag, trace());                     }
    public static int ajo(String tag, Object object)                     { return msg("JB", tag, object.getClass().getSimpleName());                     }
    public static int ajo(String tag, String message, Object object)     { return msg("JB", tag, message + "\n" + object.getClass().getSimpleName());    }
    public static int ajm(String tag, String message)                    { return msg("JB", tag, message);                                               }
    public static int ajm(String tag, String message, Throwable tr)      { return msg("JB", tag, message, tr);                                           }

    /**
     * Tag KEY (default "K")
     */

    // KEY/tag
    public static int akt(String tag)                                    { return msg(KEY, tag, trace());                                                }
    /**
     * Same shapes as the aj methods, but the first tag part is KEY, which is "K" unless
     * registerKey changed it.
     */
    public static int akt(String tag, String message)                    { return msg(KEY, tag, message) + msg(KEY, tag, trace());                       }
    public static int ako(String tag, Object object)                     { return msg(KEY, tag, object.getClass().getSimpleName());                      }
    public static int ako(String tag, String message, Object object)     { return msg(KEY, tag, message + "\n" + object.getClass().getSimpleName());     }
    public static int akm(String tag, String message)                    { return msg(KEY, tag, message);                                                }
    public static int akm(String tag, String message, Throwable tr)      { return msg(KEY, tag, message, tr);                                            }

    /**
     * Default (tag param version - short, long)
     *      VERBOSE : 2
     *      DEBUG   : 3
     *      INFO    : 4
     *      WARN    : 5
     *      ERROR   : 6
     */
    public static int v(String tag, String msg) {
        return Log.ENABLED ? android.util.Log.v(tag, msg) : 0;}
    public static int v(String tag, String msg, Throwable tr) {
        return Log.ENABLED ? android.util.Log.v(tag, msg, tr) : 0;}

    public static int d(String tag, String msg) {
        return Log.ENABLED ? android.util.Log.d(tag, msg) : 0;}
    public static int d(String tag, String msg, Throwable tr) {
        return Log.ENABLED ? android.util.Log.d(tag, msg, tr) : 0;}

    public static int i(String tag, String msg) {
        return Log.ENABLED ? android.util.Log.i(tag, msg) : 0;}
    public static int i(String tag, String msg, Throwable tr) {
        return Log.ENABLED ? android.util.Log.i(tag, msg, tr) : 0;}

    public static int w(String tag, String msg) {
        return Log.ENABLED ? android.util.Log.w(tag, msg) : 0;}
    public static int w(String tag, String msg, Throwable tr) {
        return Log.ENABLED ? android.util.Log.w(tag, msg, tr) : 0;}
    public static int w(String tag, Throwable tr) {
        return Log.ENABLED ? android.util.Log.w(tag, tr) : 0;}

    public static int e(String tag, String msg) {
        return Log.ENABLED ? android.util.Log.e(tag, msg) : 0;}
    public static int e(String tag, String msg, Throwable tr) {
        return Log.ENABLED ? android.util.Log.e(tag, msg, tr) : 0;}

    public static int t(String msg) {
        // Writes at ERROR priority under the fixed tag JBTEST.
        return Log.ENABLED ? android.util.Log.e(TEST_TAG, msg) : 0;}
}
