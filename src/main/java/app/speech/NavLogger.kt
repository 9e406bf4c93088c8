/*
 * Appends timestamped navigation log lines to a file in the app's external files directory and
 * mirrors them to Logcat. Before each write the file is rotated once it passes 5 MB, which keeps a
 * single previous copy.
 */
package app.speech

import android.content.Context
import android.util.Log
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class NavLogger(val context: Context) {

    /**
     * Lazy, so the directory is resolved on the first log call rather than at construction.
     */
    private val logFile: File by lazy {
        File(context.getExternalFilesDir(null), "raltadex_nav.log")
    }

    fun log(tag: String, message: String) {
        val ts = logTimestampFormat.format(Date())
        val line = "$ts [$tag] $message\n"
        // A failed rotation or write is only reported to Logcat, and the Log.d call below still
        // runs.
        try {
            rotateLogIfNeeded()
            logFile.appendText(line)
        } catch (e: Exception) {
            Log.e("NavLogger", "Write failed: ${e.message}")
        }
        Log.d(tag, message)
    }

    fun rotateLogIfNeeded() {
        // 5 * 1024 * 1024 = 5,242,880 bytes.
        if (logFile.exists() && logFile.length() > 5 * 1024 * 1024) {
            val backup = File(context.getExternalFilesDir(null), "raltadex_nav_prev.log")
            // The old backup is deleted first so only one previous log remains.
            backup.delete()
            logFile.renameTo(backup)
            Log.i("NavLogger", "Log rotated — previous saved as raltadex_nav_prev.log")
        }
    }

    companion object {
        /**
         * Locale.US keeps the timestamp digits fixed regardless of the device locale.
         */
        private val logTimestampFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US)
    }
}
