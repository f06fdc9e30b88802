// Stand-in for the device's storage: documents over a folder, a file's path its id.
package storage

import android.database.MatrixCursor
import android.os.CancellationSignal
import android.os.ParcelFileDescriptor
import android.provider.DocumentsContract.Document
import android.provider.DocumentsContract.Root
import android.provider.DocumentsProvider
import java.io.File

class FolderDocumentsProvider : DocumentsProvider() {
    lateinit var root: File

    override fun onCreate() = true

    override fun queryRoots(projection: Array<out String>?) =
        MatrixCursor(arrayOf(Root.COLUMN_ROOT_ID, Root.COLUMN_DOCUMENT_ID)).apply { addRow(arrayOf(root.path, root.path)) }

    override fun queryDocument(documentId: String, projection: Array<out String>?) =
        documents(projection, File(documentId))

    override fun queryChildDocuments(parentDocumentId: String, projection: Array<out String>?, sortOrder: String?) =
        documents(projection, *File(parentDocumentId).listFiles().orEmpty())

    override fun createDocument(parentDocumentId: String, mimeType: String, displayName: String) =
        File(parentDocumentId, displayName).apply { createNewFile() }.path

    override fun openDocument(documentId: String, mode: String, signal: CancellationSignal?): ParcelFileDescriptor =
        ParcelFileDescriptor.open(File(documentId), ParcelFileDescriptor.parseMode(mode))

    override fun isChildDocument(parentDocumentId: String, documentId: String) =
        documentId.startsWith(parentDocumentId + File.separator)

    private fun documents(projection: Array<out String>?, vararg files: File) =
        MatrixCursor(projection ?: arrayOf(Document.COLUMN_DOCUMENT_ID)).apply {
            // Only the id and display name get values, and MatrixCursor ignores any column the
            // projection lacks. Columns clients usually read, such as mime type and flags, stay
            // null.
            for (file in files) newRow().add(Document.COLUMN_DOCUMENT_ID, file.path).add(Document.COLUMN_DISPLAY_NAME, file.name)
        }
}
