/*
 * Bridges a Flutter method channel to native Android work: converting image bytes to WebP, letting
 * the user pick a folder, and copying a file into a picked folder. configureFlutterEngine
 * registers handleMethodCall, which dispatches by method name and answers through the channel
 * result. The folder pick yields a tree URI that the Dart side can pass back as targetUri for
 * saving, and saveImageToFolder uses getFileExtension to build the new file's MIME type.
 */
package com.meltenia.erase.bg

import android.content.ContentResolver
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.util.Log
import android.webkit.MimeTypeMap
import androidx.documentfile.provider.DocumentFile
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MainActivity : FlutterActivity() {
    /**
     * The Dart side must use this exact name, or its calls never reach handleMethodCall.
     */
    private val channelName = "io.meltenia.app/webpconverter"

    private val folderPicker = folderpicker.FolderPicker(this)

    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        super.configureFlutterEngine(flutterEngine)

        MethodChannel(flutterEngine.dartExecutor.binaryMessenger, channelName).setMethodCallHandler { call, result ->
            handleMethodCall(call, result)

        }
    }

    /**
     * Decodes the bytes to a Bitmap and re-encodes it as WebP at quality 100; any exception,
     * including the one thrown when the bytes decode to no bitmap, is logged and becomes null,
     * which the caller reports as an error.
     */
    private fun convertToWebP(imageData: ByteArray?): ByteArray? {
        return try {
            val bitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData?.size ?: 0)
            val outputStream = ByteArrayOutputStream()
            bitmap.compress(Bitmap.CompressFormat.WEBP, 100, outputStream)

            outputStream.toByteArray()
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Content URIs get the resolver's MIME extension with a leading dot, else the text after the
     * last dot of the last segment; other strings get the text after the last dot with no dot, so
     * "/a/b.PNG" gives "png" and a dotless path gives an empty string.
     */
    fun getFileExtension(uri: String): String? {
        val mimeTypeMap = MimeTypeMap.getSingleton()

        return if (uri.startsWith("content://")) {

            val mimeType = contentResolver.getType(Uri.parse(uri))
            val extensionFromMime = mimeTypeMap.getExtensionFromMimeType(mimeType)
            if (extensionFromMime != null) {
                ".$extensionFromMime"
            } else {
                uri.substringAfterLast("/").substringAfterLast(".", "")
            }
        } else {
            uri.substringAfterLast(".", "")
        }.toLowerCase()
    }

    /**
     * A failed folder lookup, a failed file creation or an IOException during the copy returns
     * false; other exception types are not caught here.
     */
    fun saveImageToFolder(
        contentResolver: ContentResolver,
        sourcePath: String,
        targetUri: String
    ): Boolean {
        val sourceFile = File(sourcePath)
        val treeUri = Uri.parse(targetUri)

        try {
            val targetFolder = DocumentFile.fromTreeUri(applicationContext, treeUri)
                ?: throw IOException("Failed to obtain DocumentFile for target directory")

            // Create a new file in the target directory using the source file name
            val newFile = targetFolder.createFile("image/${getFileExtension(sourcePath)}", sourceFile.name)
                ?: throw IOException("Failed to create target file in the specified directory")

            FileInputStream(sourceFile).use { inputStream ->
                val outputStream = contentResolver.openOutputStream(newFile.uri)
                outputStream?.use { output ->
                    val buffer = ByteArray(4096)
                    var bytesRead: Int
                    // The also block stores each read count before the comparison with -1, so only
                    // bytes actually read are written.
                    while (inputStream.read(buffer).also { bytesRead = it } != -1) {
                        output.write(buffer, 0, bytesRead)
                    }
                }
            }
            Log.d("ImageSave", "Image saved successfully to: ${newFile.uri}")
            return true
        } catch (e: IOException) {
            Log.e("ImageSave", "Error saving image", e)
            return false
        }
    }

    private fun handleMethodCall(
        call: MethodCall,
        result: MethodChannel.Result
    ) {

        when (call.method) {
            "convertToWebP" -> {
                // Decoding and encoding run on the IO dispatcher, and the reply is sent back on
                // Main.
                CoroutineScope(Dispatchers.IO).launch {
                    val imageData = call.argument<ByteArray>("imageData")

                    val webpData = convertToWebP(imageData)

                    withContext(Dispatchers.Main) {
                        if (webpData != null) {
                            result.success(webpData)
                        } else {
                            result.error("UNAVAILABLE", "Not able to convert in webp", null)
                        }
                    }
                }

            }

            "pickFolder" -> {
                // The callback is set before the picker opens, so the callback is already in
                // place when a folder comes back.
                folderPicker.onFolderSelected { _, folder ->

                    val name = if (folder.name == null) {
                        // With no name, the last URI path segment is used as the name.
                        folder.uri.toString().split("/").last()
                    } else folder.name
                    val data = folder.uri.toString() + "<==>" + name
                    result.success(data)
                }

                folderPicker.openFolderPicker()
            }

            "saveToFolder" -> {
                Log.e("MainActivity", "lena: save")
                val sourcePath = call.argument<String>("sourcePath")
                val targetUri = call.argument<String>("targetUri")

                Log.e("MainActivity", "sourcePath: $sourcePath")
                Log.e("MainActivity", "targetUri: $targetUri")

                // Null arguments become empty strings.
                if (saveImageToFolder(contentResolver, sourcePath ?: "", targetUri ?: "")) {
                    result.success("success")
                } else {
                    result.error("UNAVAILABLE", "Not able to save image", null)
                }
            }

            else -> {
                // Unlisted method names reach Dart as a missing-plugin error.
                result.notImplemented()
            }
        }
    }
}
