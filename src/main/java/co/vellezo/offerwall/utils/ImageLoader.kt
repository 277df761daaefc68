/*
 * Loads URL images into ImageViews from the shared BitmapCache, or else downloads them with
 * OkHttp. loadImage tags the view with the URL, clears it and enqueues an asynchronous request.
 * The callback reads the body into bytes, decodes them and caches the bitmap. It posts the bitmap
 * to the main thread only if the view's tag still equals the URL. That check keeps a reused view
 * from showing an image for a URL it no longer displays.
 */
package co.vellezo.offerwall.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper
import android.widget.ImageView
import java.io.BufferedInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import kotlin.jvm.internal.Ref
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

object ImageLoader {
    private var cache: BitmapCache = BitmapCache()

    private class ImageDownloadCallback(private val holder: Ref.ObjectRef<Bitmap?>,
                                        private val url: String?,
                                        private val view: ImageView): Callback {

        override fun onFailure(call: Call, e: IOException) {

        }

        override fun onResponse(call: Call, response: Response) {
            // Unsuccessful responses are closed before throwing, so nothing is decoded or cached.
            if (!response.isSuccessful()) {
                response.close()
                throw IOException("Failed to download file: $response")
            }

            val inputStream = BufferedInputStream(response.body()?.byteStream())
            val outputStream = ByteArrayOutputStream()
            val buffer = ByteArray(4 * 1024)
            var bytesRead: Int

            inputStream.use {
                // Copies the body in 4 KB chunks until read returns -1 at end of stream.
                do {
                    bytesRead = inputStream.read(buffer)
                    if (bytesRead == -1) break
                    outputStream.write(buffer, 0, bytesRead)
                } while (true)
            }

            val fileBytes = outputStream.toByteArray()

            // decodeByteArray gives null for undecodable bytes; in that case the image is neither
            // cached nor shown.
            holder.element = BitmapFactory.decodeByteArray(fileBytes, 0, fileBytes.size)

            if (holder.element != null) {
                cache.put(url, holder.element)

                if (view.tag == url) {
                    Handler(Looper.getMainLooper()).post {
                        view.setImageBitmap(holder.element)
                    }
                }
            }
        }
    }

    fun loadImage(context: Context, url: String?, view: ImageView){
        // The holder is shared with the download callback, so the cache hit and the download use
        // the same bitmap slot.
        val bitmap: Ref.ObjectRef<Bitmap?> = Ref.ObjectRef<Bitmap?>()
        bitmap.element = cache.get(url)

        if (bitmap.element != null) {
            // The tag is set even on a cache hit, so a pending download for an earlier URL no
            // longer matches the view and cannot overwrite this image.
            view.tag = url
            Handler(Looper.getMainLooper()).post {
                view.setImageBitmap(bitmap.element)
            }
            return
        }

        // Clearing first keeps the previous image off screen while the download runs.
        view.setImageDrawable(null)
        view.tag = url
        val client = OkHttpClient()
        client.newCall(Request.Builder().url(url).build()).enqueue(ImageDownloadCallback(bitmap, url, view))
    }
}
