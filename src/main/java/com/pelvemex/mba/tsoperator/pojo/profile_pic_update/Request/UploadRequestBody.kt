package com.pelvemex.mba.tsoperator.pojo.profile_pic_update.Request

import android.os.Handler
import android.os.Looper
import okhttp3.MediaType
import okhttp3.RequestBody
import okio.BufferedSink
import java.io.File
import java.io.FileInputStream

/**
 * The picked picture as an upload body of the given media kind ("image"). While it is written, the
 * callback gets the percentage sent so far, on the main thread.
 */
class UploadRequestBody(
    private val file: File,
    private val contentType: String,
    private val callback: UploadCallback
) : RequestBody() {

    interface UploadCallback {
        fun onProgressUpdate(percentage: Int)
    }

    override fun contentType(): MediaType? = MediaType.parse("$contentType/*")

    override fun contentLength(): Long = file.length()

    override fun writeTo(sink: BufferedSink) {
        val length = file.length()
        val buffer = ByteArray(2048)
        val handler = Handler(Looper.getMainLooper())
        var uploaded = 0L
        FileInputStream(file).use { input ->
            var read = input.read(buffer)
            while (read != -1) {
                sink.write(buffer, 0, read)
                uploaded += read
                val percentage = if (length > 0) (100 * uploaded / length).toInt() else 100
                handler.post { callback.onProgressUpdate(percentage) }
                read = input.read(buffer)
            }
        }
    }
}
