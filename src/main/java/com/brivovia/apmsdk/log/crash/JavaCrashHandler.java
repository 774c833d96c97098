/*
 * Installs a process-wide handler for uncaught Java exceptions that writes the stack trace as a
 * failure log entry and then passes the exception on. init must run first: it saves the previous
 * default handler, which uncaughtException later forwards to, or the process is killed when there
 * is none.
 */
package com.brivovia.apmsdk.log.crash;

import android.content.Context;

import com.brivovia.apmsdk.common.CommonVars;
import com.brivovia.apmsdk.common.utils.StringUtils;
import com.brivovia.apmsdk.log.Logger;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 *
 * Java UncaughtExceptionHandler.Java异常拦截处理
 *
 */
public class JavaCrashHandler implements Thread.UncaughtExceptionHandler {

    private static JavaCrashHandler instance = new JavaCrashHandler();
    private Thread.UncaughtExceptionHandler previousHandler;

    private JavaCrashHandler() {

    }

    public static JavaCrashHandler getInstance() {
        return instance;
    }

    public void init(Context context) {
        previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(instance);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // 打印异常堆栈
        ex.printStackTrace();
        try {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            ex.printStackTrace(pw);
            Logger.logFailure(Logger.JAVA_TAG, "", StringUtils.formatStackInfo(sw.toString()), false, CommonVars.GAME_ID);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        // Comparing against instance stops a second init call, which would save this handler as
        // the previous one, from forwarding to itself forever.
        if (previousHandler != null && previousHandler != instance) {
            previousHandler.uncaughtException(thread, ex);
        } else {
            // 杀死进程
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }
}
