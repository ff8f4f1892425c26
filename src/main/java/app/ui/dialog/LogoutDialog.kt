/*
 * A full-screen, half-dimmed dialog with two choice buttons, a close icon and back-key handling,
 * forwarding each action to a LogoutTipsListener. The two buttons only notify the listener and
 * leave the dialog open. The close icon and the back key both go through the overridden dismiss,
 * so each of those paths also produces onDismiss. The IView callbacks are empty, so presenter
 * results have no effect on it.
 */
package app.ui.dialog

import android.content.DialogInterface
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.zaldenia.sdk.R
import com.zaldenia.sdk.common.mvp.fragment.CommonDialogFragment
import com.zaldenia.sdk.common.mvp.view.IView
import com.zaldenia.sdk.model.CommonPresenter

class LogoutDialog : CommonDialogFragment<CommonPresenter>(), IView {
    override fun onCompleted(str: String?) {
    }

    override fun dismissDialog() {
    }

    override fun onSuccueesData(p0: Int, p1: String?, p2: Any?, p3: String?) {
    }

    override fun failData(p0: Int, p1: String?, p2: String?) {
    }

    override fun noNetwork(p0: String?) {
    }
    /**
     * Keeps a single listener; a later call replaces the earlier one.
     */
    fun attachLogoutTips(_iLogOutTips: LogoutTipsListener) {
        iLogOutTips = _iLogOutTips
    }

    override fun createPresenter(): CommonPresenter {
        return CommonPresenter(this, context)
    }

    override fun getContentView(): Int {
        return R.layout.dialog_logout
    }

    override fun init() {
        rootView.findViewById<TextView>(R.id.sp_btn_network_later).setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View) {
                iLogOutTips?.onLater()
            }
        })
        rootView.findViewById<TextView>(R.id.sp_btn_update_now).setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View) {
                iLogOutTips?.onUpdateNow()
            }
        })
        rootView.findViewById<ImageView>(R.id.fl_exit).setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View?) {
                // Calls the overridden dismiss below, so the listener also receives onDismiss.
                this@LogoutDialog.dismiss()
            }
        })
        dialog!!.setOnKeyListener(object: DialogInterface.OnKeyListener{
            override fun onKey(
                dialog: DialogInterface?,
                keyCode: Int,
                event: KeyEvent?
            ): Boolean {
                // Acting only on ACTION_UP dismisses once per back press instead of once for the
                // down event and again for the up. Returning false leaves the event unconsumed for
                // default handling.
                if (keyCode == KeyEvent.KEYCODE_BACK && event?.action == KeyEvent.ACTION_UP)
                    this@LogoutDialog.dismiss()
                return false
            }
        })
    }

    var iLogOutTips: LogoutTipsListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.QGTransparentbackgroundDimEnabled)
    }

    override fun onStart() {
        super.onStart()
        val window = dialog?.window!!
        // The attributes object is changed and then assigned back, because the window applies new
        // attributes only when they are set again. A dimAmount of 0.5 darkens what lies behind the
        // dialog by half.
        window.attributes.apply {
            dimAmount = 0.5f
        }.also {
            window.attributes = it
        }
        val logoutDialog = dialog
        if (logoutDialog != null) {
            val dm: DisplayMetrics = DisplayMetrics()
            activity!!.windowManager.defaultDisplay.getMetrics(dm)
            // MATCH_PARENT in both directions makes the dialog window cover the whole screen, with
            // its content centred.
            logoutDialog.window!!.setLayout(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT
            )
            logoutDialog.window!!.setGravity(Gravity.CENTER)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * The listener is notified after the fragment has been dismissed, on every call of this
     * method.
     */
    override fun dismiss() {
        super.dismiss()
        iLogOutTips?.onDismiss()
    }
}
