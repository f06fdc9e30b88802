/*
 * Checks MainActivity's channel replies through DartSide. An unknown method gets notImplemented. A
 * PNG converts to bytes with a WebP container header, and undecodable bytes give the UNAVAILABLE
 * error. A folder picked through the simulated picker receives a byte-for-byte copy on
 * saveToFolder, and a missing source gives UNAVAILABLE.
 */
package com.meltenia.erase.bg

import android.graphics.Bitmap
import java.io.ByteArrayOutputStream
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * JUnit makes a new instance for each test, so each test gets its own activity and engine.
     */
    private val dart = DartSide()

    @Test
    fun channelRepliesWebPUnavailableOrNotImplemented() {
        assertEquals("notImplemented" to null, dart.send("noSuchMethod"))
        val png = ByteArrayOutputStream()
        Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png)
        val webp = dart.send("convertToWebP", mapOf("imageData" to png.toByteArray())).second as ByteArray
        // A WebP file is a RIFF container: bytes 0–3 read RIFF, 4–7 hold the size, and 8–11 read
        // WEBP.
        assertEquals("RIFF WEBP", String(webp, 0, 4) + " " + String(webp, 8, 4))
        // A single byte is not a decodable image.
        assertEquals("error" to "UNAVAILABLE", dart.send("convertToWebP", mapOf("imageData" to byteArrayOf(1))))
    }

    @Test
    fun pickFolderAndSaveToFolderCopyIntoTheChosenFolder() {
        val folder = dart.activity.filesDir.resolve("out").apply { mkdir() }
        // The reply has the form uri<==>name, so the split gives exactly these two parts.
        val (targetUri, name) = dart.send("pickFolder") { dart.pick(folder) }.second.toString().split("<==>")
        assertEquals("out", name)

        val source = dart.activity.filesDir.resolve("a.webp").apply { writeBytes(byteArrayOf(1, 2)) }
        assertEquals("success" to "success", dart.send("saveToFolder", mapOf("sourcePath" to source.path, "targetUri" to targetUri)))
        assertEquals(listOf<Byte>(1, 2), folder.resolve("a.webp").readBytes().toList())

        // A source path that does not exist fails the copy.
        assertEquals("error" to "UNAVAILABLE", dart.send("saveToFolder", mapOf("sourcePath" to "gone", "targetUri" to targetUri)))
    }
}
