/*
 * A title-less, dim-backed dialog that shows account-deletion tips naming the services account and
 * reports a tap on its confirm button through DeleteTipsListener. The IView callbacks are empty,
 * so presenter results change nothing here. attachDeleteTips must be called before the user taps
 * confirm, or the tap is lost.
 */
package app.ui.dialog

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.zaldenia.sdk.R
import com.zaldenia.sdk.SPGameSdk
import com.zaldenia.sdk.common.mvp.fragment.CommonDialogFragment
import com.zaldenia.sdk.common.mvp.view.IView
import com.zaldenia.sdk.model.CommonPresenter

class DeleteUserDialog : CommonDialogFragment<CommonPresenter>(), IView {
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
     * Replaces any listener attached earlier; only the most recent one receives onConfirm.
     */
    fun attachDeleteTips(iDeleteTips: DeleteTipsListener) {
        this.iDeleteTips = iDeleteTips
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.QGTransparentbackgroundDimEnabled)
    }

    override fun createPresenter(): CommonPresenter {
        return CommonPresenter(this, context)
    }

    override fun getContentView(): Int {
        return R.layout.dialog_delete_user
    }

    override fun init() {
        // services_account from the init data is substituted into the localized template, so the
        // tip names the account the user should contact.
        rootView.findViewById<TextView>(R.id.tv_delete_confirm_tips).text = String.format(getString(R.string.sp_cancleSuccess_Alert), SPGameSdk.GAME_SDK.tokenLogic.getInitData(context).services_account)
        rootView.findViewById<TextView>(R.id.tv_delete_confirm).setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View) {
                // Does nothing when no listener is attached. The dialog does not dismiss itself
                // here, so closing it after confirmation is left to the listener.
                iDeleteTips?.onConfirm()
            }
        })
    }

    interface DeleteTipsListener{
        fun onConfirm()
    }

    var iDeleteTips: DeleteTipsListener? = null

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
