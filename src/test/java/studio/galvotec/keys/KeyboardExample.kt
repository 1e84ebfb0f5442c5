/*
 * Run by hand rather than used as a check: it types the titles given in the keys system property,
 * prints the field and renders the board to a PNG. Native graphics mode makes Robolectric draw
 * real pixels into the bitmap.
 */
package studio.galvotec.keys

import android.graphics.Bitmap
import android.graphics.Canvas
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * The start: presses the keys named in -Dkeys (titles split at spaces) on the keyboard in its
 * host, prints the field's text and writes the keyboard as drawn to target/keyboard.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class KeyboardExample {
    @Test
    fun run() {
        val host = Host()
        // Repeated spaces and an unset property leave empty pieces, which are dropped, so giving
        // no keys draws the keyboard untouched.
        for (title in System.getProperty("keys", "").split(' ').filter { it.isNotEmpty() })
            if (!host.press(title)) println("no key titled $title: skipped")
        println("field: ${host.text}")
        val picture = Bitmap.createBitmap(host.board.width, host.board.height, Bitmap.Config.ARGB_8888)
        host.board.draw(Canvas(picture))
        // The path is relative to the working directory, and PNG is lossless, so it ignores the
        // quality of 100.
        File("target/keyboard.png").outputStream().use { picture.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
