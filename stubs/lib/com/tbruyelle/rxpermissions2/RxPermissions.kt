// Stand-in (stubs/lib): a small working replacement of the RxPermissions library, which no registry here serves.

package com.tbruyelle.rxpermissions2

import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import io.reactivex.Observable

/**
 * Replacement for the RxPermissions library, which no registry here serves; it has only the
 * members the app calls. Checks a runtime permission, and asks for permissions through a headless
 * fragment in the activity, emitting one [Permission] per permission with the user's answer.
 */
class RxPermissions(private val activity: FragmentActivity) {

    fun isGranted(permission: String): Boolean =
        ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED

    /** Asks for the permissions when subscribed; emits each answer, then completes. */
    fun requestEach(vararg permissions: String): Observable<Permission> = Observable.create { emitter ->
        val fragmentManager = activity.supportFragmentManager
        val fragment = fragmentManager.findFragmentByTag(TAG) as PermissionsFragment?
            ?: PermissionsFragment().also { fragmentManager.beginTransaction().add(it, TAG).commitNow() }
        fragment.onResult = { results ->
            results.forEach { emitter.onNext(it) }
            emitter.onComplete()
        }
        // The library answers permissions already granted at once without asking, but this stub
        // asks for every one it is given.
        fragment.requestPermissions(arrayOf(*permissions), REQUEST_CODE)
    }

    /** The headless fragment that asks and receives the answers. */
    class PermissionsFragment : Fragment() {
        var onResult: (List<Permission>) -> Unit = {}

        override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
            if (requestCode != REQUEST_CODE) return
            onResult(permissions.mapIndexed { i, name ->
                Permission(name, grantResults[i] == PackageManager.PERMISSION_GRANTED, shouldShowRequestPermissionRationale(name))
            })
        }
    }

    companion object {
        private const val TAG = "RxPermissions"
        private const val REQUEST_CODE = 42
    }
}

data class Permission(val name: String, val granted: Boolean, val shouldShowRequestPermissionRationale: Boolean)
