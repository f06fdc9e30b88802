// Replacement for androidx's DocumentFile (not served), over DocumentsContract.
package androidx.documentfile.provider

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.provider.DocumentsContract

class a_2 private constructor(private val context: Context, private val uri: Uri) {
    /** A new child document, or null. */
    fun c(mimeType: String, displayName: String) =
        DocumentsContract.createDocument(context.contentResolver, uri, mimeType, displayName)?.let { a_2(context, it) }

    fun i() = uri

    /** The display name, or null. */
    fun g() = context.contentResolver.query(uri, arrayOf(DocumentsContract.Document.COLUMN_DISPLAY_NAME), null as Bundle?, null)
        ?.use { if (it.moveToFirst()) it.getString(0) else null }

    companion object {
        /** A tree's top document, or null. */
        fun f(context: Context, treeUri: Uri) = if (!DocumentsContract.isTreeUri(treeUri)) null else
            a_2(context, DocumentsContract.buildDocumentUriUsingTree(treeUri, DocumentsContract.getTreeDocumentId(treeUri)))
    }
}
