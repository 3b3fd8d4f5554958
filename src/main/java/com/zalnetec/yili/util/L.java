/*
 * Wraps android.util.Log so every message is tagged with the calling class's simple name and line
 * number, and is prefixed with the calling method's name. Each public overload for the five levels
 * forwards to the private log method. It passes a level constant, an optional Throwable and an
 * optional format with arguments. log finds the caller's stack frame, builds the tag and text, and
 * then picks the matching Log call for the level.
 */
package com.zalnetec.yili.util;

import android.util.Log;

/**
 * 封装Log类方便查看
 * 1.log日志会打印出所在类的类名和行号
 * 2.会将参数进行格式化
 */
public class L {

    // VERBOSE
    public static void v(Throwable e) {
        log(Log.VERBOSE, e, null);
    }

    public static void v(Object format, Object... args) {
        log(Log.VERBOSE, null, format, args);
    }

    public static void v(Throwable e, Object format, Object... args) {
        log(Log.VERBOSE, e, format, args);
    }

    // DEBUG
    public static void d() {
        log(Log.DEBUG, null, null);
    }

    public static void d(Throwable e) {
        log(Log.DEBUG, e, null);
    }

    public static void d(Object format, Object... args) {
        log(Log.DEBUG, null, format, args);
    }

    public static void d(Throwable e, Object format, Object... args) {
        log(Log.DEBUG, e, format, args);
    }

    // INFO
    public static void i(Throwable e) {
        log(Log.INFO, e, null);
    }

    public static void i(Object format, Object... args) {
        log(Log.INFO, null, format, args);
    }

    public static void i(Throwable e, Object format, Object... args) {
        log(Log.INFO, e, format, args);
    }

    // WARN
    public static void w(Throwable e) {
        log(Log.WARN, e, null);
    }

    public static void w(Object format, Object... args) {
        log(Log.WARN, null, format, args);
    }

    public static void w(Throwable e, Object format, Object... args) {
        log(Log.WARN, e, format, args);
    }

    // ERROR
    public static void e(Throwable e) {
        log(Log.ERROR, e, null);
    }

    public static void e(Object format, Object... args) {
        log(Log.ERROR, null, format, args);
    }

    public static void e(Throwable e, Object format, Object... args) {
        log(Log.ERROR, e, format, args);
    }

    /**
     * The fixed frame index 4 skips the frames for getStackTrace, this method and exactly one
     * public overload, which lands on the code that called L. Reaching log through any extra layer
     * would tag the wrong frame.
     */
    private static void log(int type, Throwable throwable, Object format, Object... args) {

        // 调用者所在的栈帧
        StackTraceElement caller = Thread.currentThread().getStackTrace()[4];

        String className = caller.getClassName();
        // Keeps the part after the last dot, so a nested class named a.b.Outer$Inner is tagged as
        // Outer$Inner.
        className = className.substring(className.lastIndexOf(".") + 1);
        int lineNumber = caller.getLineNumber();
        String methodName = caller.getMethodName();

        String tag = className + ":" + lineNumber;

        StringBuilder msg = new StringBuilder();
        msg.append(methodName);
        msg.append("(): ");

        // With a null format, as from d() or the Throwable-only overloads, the message is only the
        // method name followed by "(): ".
        if (format != null) {
            // Varargs pass an empty array, not null, when no args are given; the format is then
            // logged as its text. With args it goes through String.format, so it must be a String
            // and a literal '%' must be written as "%%".
            if (args == null || args.length == 0) {
                msg.append(format.toString());
            } else {
                msg.append(String.format((String) format, args));
            }
        }

        // Only the five level constants passed by the public overloads are handled; any other type
        // value logs nothing. The three-argument Log calls add the throwable's stack trace to the
        // message.
        switch (type) {
            case Log.VERBOSE:
                if (throwable != null) {
                    Log.v(tag, msg.toString(), throwable);
                } else {
                    Log.v(tag, msg.toString());
                }
                break;
            case Log.DEBUG:
                if (throwable != null) {
                    Log.d(tag, msg.toString(), throwable);
                } else {
                    Log.d(tag, msg.toString());
                }
                break;
            case Log.INFO:
                if (throwable != null) {
                    Log.i(tag, msg.toString(), throwable);
                } else {
                    Log.i(tag, msg.toString());
                }
                break;
            case Log.WARN:
                if (throwable != null) {
                    Log.w(tag, msg.toString(), throwable);
                } else {
                    Log.w(tag, msg.toString());
                }
                break;
            case Log.ERROR:
                if (throwable != null) {
                    Log.e(tag, msg.toString(), throwable);
                } else {
                    Log.e(tag, msg.toString());
                }
                break;
        }
    }
}
