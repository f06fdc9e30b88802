// Replacement for androidx's DocumentFile (not served), over DocumentsContract.
package androidx.documentfile.provider

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.provider.DocumentsContract

/**
 * Only createFile and name exist here. androidx's DocumentFile also offers listing, deleting,
 * existence checks and more.
 */
class DocumentFile private constructor(private val context: Context, val uri: Uri) {
    fun createFile(mimeType: String, displayName: String) =
        DocumentsContract.createDocument(context.contentResolver, uri, mimeType, displayName)?.let { DocumentFile(context, it) }

    val name get() = context.contentResolver.query(uri, arrayOf(DocumentsContract.Document.COLUMN_DISPLAY_NAME), null as Bundle?, null)
        ?.use { if (it.moveToFirst()) it.getString(0) else null }

    companion object {
        fun fromTreeUri(context: Context, treeUri: Uri) = if (!DocumentsContract.isTreeUri(treeUri)) null else
            DocumentFile(context, DocumentsContract.buildDocumentUriUsingTree(treeUri, DocumentsContract.getTreeDocumentId(treeUri)))
    }
}
