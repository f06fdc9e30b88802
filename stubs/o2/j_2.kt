// Replacement for the folder-picker library (not served): a fragment opens the system picker.
package o2

import android.app.Activity
import android.app.Fragment
import android.content.Intent
import androidx.documentfile.provider.a_2

class j_2(private val activity: Activity) {
    private val fragment = ResultFragment()

    fun t(callback: (Int, a_2) -> Unit) {
        fragment.callback = callback
    }

    fun q() {
        if (!fragment.isAdded) activity.fragmentManager.beginTransaction().add(fragment, null).commitNow()
        fragment.startActivityForResult(Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), 1)
    }

    class ResultFragment : Fragment() {
        var callback: ((Int, a_2) -> Unit)? = null

        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
            val folder = data?.data?.let { a_2.f(activity, it) }
            if (resultCode == Activity.RESULT_OK && folder != null) callback?.invoke(requestCode, folder)
        }
    }
}
