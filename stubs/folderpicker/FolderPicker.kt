// Stand-in for a folder-picker library: a fragment opens the system one.
package folderpicker

import android.app.Activity
import android.app.Fragment
import android.content.Intent
import androidx.documentfile.provider.DocumentFile

class FolderPicker(private val activity: Activity) {
    private val fragment = ResultFragment()

    fun onFolderSelected(callback: (Int, DocumentFile) -> Unit) {
        fragment.callback = callback
    }

    fun openFolderPicker() {
        if (!fragment.isAdded) activity.fragmentManager.beginTransaction().add(fragment, null).commitNow()
        fragment.startActivityForResult(Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), 1)
    }

    class ResultFragment : Fragment() {
        var callback: ((Int, DocumentFile) -> Unit)? = null

        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
            val folder = data?.data?.let { DocumentFile.fromTreeUri(activity, it) }
            if (resultCode == Activity.RESULT_OK && folder != null) callback?.invoke(requestCode, folder)
        }
    }
}
