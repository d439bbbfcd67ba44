// Stand-in for the RxPermissions library (not served here): a small working replacement with only what the app
// calls. requestEach emits one Permission per name once the platform has answered: granted at once when it
// already is (ContextCompat.checkSelfPermission), else asked for through a headless fragment
// (Fragment.requestPermissions), and then granted as the platform's permission state says after its answer.
// Under Robolectric the platform's dialog never answers by itself: a test closes it with
//   shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK, null)
// and the state set by ShadowApplication.grantPermissions / denyPermissions decides (a refused one: granted=false).
package com.tbruyelle.rxpermissions2

import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import io.reactivex.Observable
import io.reactivex.subjects.ReplaySubject

class RxPermissions(private val activity: FragmentActivity) {

    fun requestEach(vararg permissions: String): Observable<Permission> = Observable.defer {
        val missing = permissions.filter { !isGranted(it) }
        val answered = if (missing.isEmpty()) Observable.just(Unit) else fragment().request(missing.toTypedArray())
        answered.take(1).flatMapIterable { permissions.map { Permission(it, isGranted(it)) } }
    }

    private fun isGranted(permission: String) =
        ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED

    private fun fragment(): RxPermissionsFragment {
        val manager = activity.supportFragmentManager
        return manager.findFragmentByTag(TAG) as? RxPermissionsFragment
            ?: RxPermissionsFragment().also { manager.beginTransaction().add(it, TAG).commitNow() }
    }

    private companion object {
        const val TAG = "RxPermissions"
    }
}

data class Permission(val name: String, val granted: Boolean)

/** Headless fragment that asks the platform and passes its answer on. */
class RxPermissionsFragment : Fragment() {
    private var answer: ReplaySubject<Unit>? = null

    internal fun request(permissions: Array<String>): Observable<Unit> =
        ReplaySubject.create<Unit>().also {
            answer = it
            requestPermissions(permissions, REQUEST_CODE)
        }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (requestCode == REQUEST_CODE) answer?.onNext(Unit)
    }

    private companion object {
        const val REQUEST_CODE = 42
    }
}
