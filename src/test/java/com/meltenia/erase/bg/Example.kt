/*
 * Drives MainActivity's method channel end to end, the way the Dart side would. It converts the
 * image named by the image system property to WebP, writes the WebP beside it, picks the folder
 * named by the folder property through the simulated system picker, then saves the WebP there.
 * DartSide carries each call: it invokes the handler registered for the channel name, records the
 * first reply, and pumps the main looper until that reply arrives. pick plays the picker screen by
 * serving a folder through a documents provider and returning its tree URI.
 */
package com.meltenia.erase.bg

import android.app.Activity
import android.content.Intent
import android.content.pm.ProviderInfo
import android.os.Looper
import android.provider.DocumentsContract
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import storage.FolderDocumentsProvider

/** README's start: plays the Dart side on an image. */
@RunWith(RobolectricTestRunner::class)
class Example {
    @Test
    fun run() {
        // System.getProperty gives null when the property is unset, and File then throws a
        // NullPointerException, so the run needs -Dimage.
        val image = File(System.getProperty("image")).absoluteFile
        val dart = DartSide()
        val (kind, result) = dart.send("convertToWebP", mapOf("imageData" to image.readBytes()))
        println("convertToWebP: $kind " + ((result as? ByteArray)?.size ?: result))
        val webp = File(image.parentFile, image.nameWithoutExtension + ".webp")
        // An error reply carries its code string rather than bytes, so the run stops here without
        // writing anything.
        webp.writeBytes(result as? ByteArray ?: return)
        // The handler starts the picker activity before pick runs, and pick then delivers the
        // picker's result, so the reply can only arrive afterwards.
        val picked = dart.send("pickFolder") { dart.pick(File(System.getProperty("folder")).absoluteFile.apply { mkdirs() }) }
        println("pickFolder: $picked")
        // The reply is the tree URI and the folder name joined by <==>, and only the URI is passed
        // on.
        val targetUri = picked.second.toString().substringBefore("<==>")
        println("saveToFolder: " + dart.send("saveToFolder", mapOf("sourcePath" to webp.path, "targetUri" to targetUri)))
    }
}

class DartSide {
    /**
     * setup runs onCreate, where the stub FlutterActivity calls configureFlutterEngine, so
     * anything registered there is in place before the first send.
     */
    val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /** Sends a call; [answer] plays the screen it opens. */
    fun send(method: String, arguments: Map<String, Any?> = emptyMap(), answer: () -> Unit = {}): Pair<String, Any?> {
        // The reply is set from the Result callback, which may run only after the looper is pumped
        // below.
        var reply: Pair<String, Any?>? = null
        // getValue throws NoSuchElementException when no handler is registered under this channel
        // name.
        activity.flutterEngine.handlers.getValue("io.meltenia.app/webpconverter")(MethodCall(method, arguments), object : MethodChannel.Result {
            override fun success(result: Any?) { reply = "success" to result }
            // Only the error code is kept, and the message and details are dropped.
            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) { reply = "error" to errorCode }
            override fun notImplemented() { reply = "notImplemented" to null }
        })
        answer()
        // This gives up to 500 rounds of about 10 ms each. In each round, work posted to the main
        // looper runs, and the sleep leaves time for work on other threads.
        repeat(500) {
            reply?.let { return it }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        throw AssertionError("no reply to $method")
    }

    fun pick(folder: File) {
        // DocumentsProvider.attachInfo throws a SecurityException unless the provider is exported,
        // grants URI permissions, and requires MANAGE_DOCUMENTS for both reading and writing.
        val provider = ProviderInfo().apply { authority = "storage"; exported = true; grantUriPermissions = true }
        provider.readPermission = android.Manifest.permission.MANAGE_DOCUMENTS
        provider.writePermission = provider.readPermission
        // root is lateinit and must be set before any query reaches the provider.
        Robolectric.buildContentProvider(FolderDocumentsProvider::class.java).create(provider).get().root = folder
        val started = shadowOf(activity).nextStartedActivityForResult
        // The document id is the folder's path, which is the id FolderDocumentsProvider uses for
        // files.
        val tree = DocumentsContract.buildTreeDocumentUri("storage", folder.path)
        // receiveResult matches the started intent to its request code and delivers RESULT_OK with
        // the tree URI as the result's data.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, Intent().setData(tree))
    }
}
