import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import org.junit.Test
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import testing.AppTest
import testing.tapIn
import java.io.File

/**
 * The start command (README): starts the app from its launcher activity as a new user, prints the
 * privacy policy that shows first and saves a picture to target/start.png; then agrees, as a user
 * would, and prints the main screen's texts, saved to target/main.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp : AppTest() {

    @Test
    fun start() {
        // agreed = false starts as a new user, so the privacy policy dialog shows first.
        launch(agreed = false)
        // The policy is the latest dialog; its decor view holds the texts to print and tap.
        val policy = ShadowDialog.getLatestDialog().window!!.decorView
        println("Privacy policy: " + texts(policy))
        picture("target/start.png", policy)
        tapIn(policy, "同意并继续")
        println("Screen texts: " + texts())
        picture("target/main.png")
    }

    /** The activity's screen, with the dialog over it dimmed behind as a device shows it. */
    private fun picture(file: String, dialog: View? = null) = onMain {
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        view.draw(canvas)
        dialog?.let {
            // Alpha 0x99 is 153 of 255, about 60% black, which dims the activity behind the
            // dialog.
            canvas.drawColor(0x99000000.toInt())
            // This centers the dialog: a 1080 px wide screen and a 900 px wide dialog shift it 90
            // px.
            canvas.translate((view.width - it.width) / 2f, (view.height - it.height) / 2f)
            it.draw(canvas)
        }
        // The quality of 100 is ignored, since PNG is lossless.
        File(file).outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Picture: $file (${view.width}x${view.height})")
    }
}
