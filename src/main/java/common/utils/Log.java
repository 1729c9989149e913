/*
 * Wraps android.util.Log behind a compile-time DEBUG switch. The d, i and w overloads and e(Class,
 * String) write only when DEBUG is true. e(String, String) writes every time, and the overloads
 * that take an exception route through it, adding a suffix and printing the stack trace, so those
 * always produce output.
 */
package common.utils;

/**
 * Log 的工具类
 * 方便设置日志的关闭和打开
 */
public class Log {
    /**
     * Being a static final constant, false here turns every gated call into a no-op.
     */
    private final static boolean DEBUG = false;

    public static void w(String tag, String msg, Throwable tr) {
        if (DEBUG) {
            android.util.Log.w(tag, msg, tr);
        }
    }

    public static void d(String tag, String msg) {
        if (DEBUG) {
            android.util.Log.d(tag, msg);
        }
    }

    public static void e(Class className, String msg) {
        if (DEBUG) {
            android.util.Log.e(className.getSimpleName(), msg);
        }
    }

    /**
     * Not gated by DEBUG, unlike the Class-based e(Class, String).
     */
    public static void e(String name, String msg) {
        android.util.Log.e(name, msg);
    }

    public static void e(Class className, String msg, Exception e) {
        Log.e(className.getSimpleName(), msg + "!!!!!!!!!!!!!");
        e.printStackTrace();
    }

    public static void e(String tag, String msg, Exception e) {
        Log.e(tag, msg + "!!!!!!!!!!!!!!!!");
        e.printStackTrace();
    }

    public static void e(String Tag, Exception e) {
        Log.e(Tag, "ERROR! " + e.getMessage());
        e.printStackTrace();
    }

    public static void e(Class className, Exception e) {
    }

    public static void i(String tag, String msg) {
        if (DEBUG) {
            android.util.Log.i(tag, msg);
        }
    }

    public static void i(Class className, String msg) {
        if (DEBUG) {
            android.util.Log.i(className.getSimpleName(), msg);
        }
    }

    public static void w(String tag, String msg) {
        if (DEBUG) {
            android.util.Log.w(tag, msg);
        }
    }
}
