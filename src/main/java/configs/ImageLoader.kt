package configs

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.AsyncTask
import android.widget.ImageView
import androidx.annotation.DrawableRes
import java.io.IOException
import java.net.URL

/**
 * Shows the image at url: the placeholder at once, then the picture read off the main thread and
 * scaled to size x size px when size > 0, or the error image when it cannot be read.
 */
fun ImageView.loadImage(url: String?, @DrawableRes placeholder: Int? = null, @DrawableRes error: Int? = null, size: Int = 0) {
    // The placeholder shows even when the url is empty. In that case the error image, if any,
    // replaces it.
    placeholder?.let { setImageResource(it) }
    if (url.isNullOrEmpty()) {
        error?.let { setImageResource(it) }
        return
    }
    // The stream is read off the main thread, and post hands the result back to the view's thread.
    AsyncTask.THREAD_POOL_EXECUTOR.execute {
        // Scaling ignores aspect ratio, so a 200x100 picture with size 64 becomes 64x64.
        val bitmap = try {
            URL(url).openStream().use { BitmapFactory.decodeStream(it) }
                ?.let { if (size > 0) Bitmap.createScaledBitmap(it, size, size, true) else it }
        } catch (e: IOException) {
            null
        }
        post {
            if (bitmap != null) setImageBitmap(bitmap) else error?.let { setImageResource(it) }
        }
    }
}

fun ImageView.loadImageResource(@DrawableRes resId: Int) = setImageResource(resId)
