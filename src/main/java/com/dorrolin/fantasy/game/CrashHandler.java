/*
 * Records uncaught exceptions to a file and chains to the previous default handler. init installs
 * the singleton as the process-wide default handler and keeps whatever handler was there before.
 * uncaughtException then writes the thread name and stack trace and passes the same exception on.
 */
package com.dorrolin.fantasy.game;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

/**
 * Writes an uncaught exception to crash/crash_<time>.log under GameApp.getFileOutDir(), then hands
 * it to the handler that was installed before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final CrashHandler s_instance = new CrashHandler();
    private Thread.UncaughtExceptionHandler m_defaultHandler = null;

    public static CrashHandler getInstance() {
        return s_instance;
    }

    public void init() {
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // The check stops a second init from storing the handler as its own predecessor, which
        // would make uncaughtException call itself without end.
        if (current != this) {
            m_defaultHandler = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            File dir = new File(GameApp.getFileOutDir(), "crash");
            dir.mkdirs();
            // The millisecond timestamp in the name gives each crash its own file.
            PrintWriter writer = new PrintWriter(new FileWriter(new File(dir, "crash_" + System.currentTimeMillis() + ".log")));
            writer.println("thread: " + thread.getName());
            ex.printStackTrace(writer);
            writer.close();
        } catch (Exception e) {
            Log.e("CrashHandler", "write crash log failed", e);
        }
        // With no earlier handler, the method returns after writing the log.
        if (m_defaultHandler != null) {
            m_defaultHandler.uncaughtException(thread, ex);
        }
    }
}
