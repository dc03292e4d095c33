/*
 * Puts a crash recorder in front of whichever default uncaught-exception handler existed when
 * install ran. The recorder appends a timestamp, the thread name and the stack trace to a file in
 * filesDir, then hands the crash to that earlier handler. flushPending, on a later start, logs the
 * file's content at error level and deletes it.
 */
package yyb.ai.y1791530510651ca5d160eb9174d75;

import android.app.Application;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Records an uncaught exception in the app's files before the previous handler runs; the next
 * start hands the record on to the log and clears it.
 */
public final class CrashReporter {

    private static final String TAG = "CrashReporter";
    private static final String PENDING_FILE = "crash_pending.txt";

    private CrashReporter() {}

    public static void install(Application application) {
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        final File pending = new File(application.getFilesDir(), PENDING_FILE);
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> {
            try {
                record(pending, thread, error);
            } catch (Throwable t) {
                Log.w(TAG, "Could not record the crash", t);
            }
            if (previous != null) {
                previous.uncaughtException(thread, error);
            }
        });
    }

    public static void flushPending(Application application) {
        File pending = new File(application.getFilesDir(), PENDING_FILE);
        if (!pending.isFile()) {
            return;
        }
        try {
            String record = new String(Files.readAllBytes(pending.toPath()), StandardCharsets.UTF_8);
            Log.e(TAG, "Crash in an earlier run:\n" + record);
        } catch (IOException e) {
            Log.w(TAG, "Could not read the crash record", e);
        }
        // Deletion runs even after a read failure, so an unreadable record is dropped instead of
        // being retried on every start.
        if (!pending.delete()) {
            Log.w(TAG, "Could not clear the crash record");
        }
    }

    private static void record(File pending, Thread thread, Throwable error) throws IOException {
        StringWriter trace = new StringWriter();
        error.printStackTrace(new PrintWriter(trace));
        String record = "time=" + System.currentTimeMillis() + " thread=" + thread.getName() + "\n" + trace;
        // Append mode keeps the records of several crashes until the next flush.
        try (FileOutputStream out = new FileOutputStream(pending, true)) {
            out.write(record.getBytes(StandardCharsets.UTF_8));
        }
    }
}
