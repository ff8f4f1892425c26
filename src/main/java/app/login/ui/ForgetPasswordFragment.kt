/*
 * Runs a forgot-password request for an email address and moves on only after both a one-second
 * minimum delay and the server's answer have arrived. Submitting checks the email and the network,
 * disables the submit control, shows a loading dialog, schedules the delay message and asks the
 * presenter to send the request. The success callback feeds the response code into the same
 * handler as the delay message. The handler uses the shared sending and resultCode fields to act
 * once both have arrived. A 200 code opens the reset screen with the email, and any other code is
 * logged and shown as a toast.
 */
package app.login.ui

import android.os.Handler
import android.os.Message
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import app.sdk.core.common.util.EmailValidator
import app.sdk.core.common.util.ErrorHelper
import app.sdk.core.common.util.ToastUtil
import app.dialog.LoadingDialog

import com.zaldenia.sdk.CodeType
import com.zaldenia.sdk.R
import com.zaldenia.sdk.SPGameSdk
import com.zaldenia.sdk.common.manager.ConfigManager
import com.zaldenia.sdk.common.mvp.fragment.CommonFragment
import com.zaldenia.sdk.common.view.PingFangEditText
import com.zaldenia.sdk.model.CommonPresenter

class ForgetPasswordFragment : CommonFragment<CommonPresenter>() {
    override fun openNetUpdateData() {}
    /**
     * Response code from the server, where 0 means no answer yet, so a reply whose code is 0 is
     * handled the same as no reply.
     */
    var resultCode = 0
    /**
     * Set true by the delayed what-0 message once the one-second minimum has passed, and reset to
     * false on each submit.
     */
    var sending = false
    /**
     * Email captured at submit time, which is passed on to the reset screen when the response is
     * 200.
     */
    var email = ""

    override fun createPresenter(): CommonPresenter = CommonPresenter(this, this.context)

    override fun baseInit() {
        setListener(requireView().findViewById<LinearLayout>(R.id.tv_submit))
        setListener(requireView().findViewById<ImageView>(R.id.fl_exit))
        setListener(requireView().findViewById<ImageView>(R.id.iv_email_clear))

        requireView().findViewById<PingFangEditText>(R.id.et_email)
            .addTextChangedListener(object : TextWatcher {
                // Shows the clear icon only while the field holds text.
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    if (s == null || s.isEmpty()) {
                        requireView().findViewById<ImageView>(R.id.iv_email_clear).visibility =
                            View.GONE
                    } else {
                        requireView().findViewById<ImageView>(R.id.iv_email_clear).visibility =
                            View.VISIBLE
                    }
                }

                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {

                }

                override fun afterTextChanged(s: Editable?) {
                }

            })

    }

    override fun getLayoutViewId(): Int = R.layout.resetpassword_sendcode_activity

    override fun onDestroyView() {
        super.onDestroyView()
    }

    var loadingDialog: LoadingDialog = LoadingDialog()

    override fun onClick(v: View?) {
        super.onClick(v)
        when (v?.id) {
            R.id.iv_email_clear -> requireView().findViewById<PingFangEditText>(R.id.et_email)
                .setText(null)
            R.id.tv_submit -> {
                email = requireView().findViewById<PingFangEditText>(R.id.et_email).text.toString()
                if (TextUtils.isEmpty(email)) {
                    ToastUtil.showToast(this.context, R.string.sp_error_email_empty)
                    return
                }
                if (!EmailValidator.isValid(email)) {
                    ToastUtil.showToast(this.context, R.string.sp_error_email_invalid)
                    return
                }

                //判断网络情况
                if (!ConfigManager.CONFIG_MANAGER.isNetWorkDialog(context)) {
                    return
                }
                // Stays disabled until dismissDialog runs, so a second tap cannot start an
                // overlapping request that would share sending and resultCode.
                requireView().findViewById<LinearLayout>(R.id.tv_submit).isEnabled = false
                loadingDialog.show(childFragmentManager, "loadDialog")
                // Both flags are reset before the delay is scheduled, so state left from an
                // earlier attempt cannot satisfy the handler early.
                sending = false
                resultCode = 0
                // The what-0 message lands after 1000 ms. A reply at 300 ms therefore waits until
                // 1000 ms, while a reply at 2000 ms is acted on at 2000 ms.
                handler.sendEmptyMessageDelayed(0, 1000)
                val hashMap: MutableMap<String, Any> = HashMap()
                hashMap["email"] = email
                hashMap["type"] = "1"
                hashMap["uuid"] = ""
                presenter.findPassword(hashMap)

            }

            R.id.fl_exit -> {
                if (SPGameSdk.GAME_SDK.iFragmentListener != null)
                    SPGameSdk.GAME_SDK.iFragmentListener.closeFragment("closeForget")
            }
        }
    }

    override fun onSuccueesData(code: Int, msg: String?, data: Any?, type: String?) {
        super.onSuccueesData(code, msg, data, type)
        val obtain = Message()
        obtain.obj = code
        obtain.what = 1

        // handleMessage is called directly, so the result is processed at once on the calling
        // thread instead of being queued.
        handler.handleMessage(obtain)
    }

    override fun failData(code: Int, msg: String?, type: String?) {
        super.failData(code, msg, type)
        ToastUtil.showToast(context, msg)
        // Only the dialog is closed here. The pending what-0 message still fires later but returns
        // early, because resultCode stays 0.
        dismissDialog()
    }

    // Proceeds only after both the minimum delay (what 0) and the server result (what 1) have arrived
    var handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == 0)
                sending = true
            if (msg.what == 1) {
                resultCode = msg.obj as Int
            }

            // Returning on whichever message comes first means the second message is the one that
            // triggers the outcome.
            if (!sending) return
            if (resultCode == 0) return
            dismissDialog()
            if (resultCode == 200) {

                SPGameSdk.GAME_SDK.getiFragmentListener().openFragment("openReset", email)
            } else {
                ErrorHelper.logError(CodeType.COMMON_TYPE.getCodeType(resultCode))
                ToastUtil.showToast(context, CodeType.COMMON_TYPE.getStringId(resultCode))
            }
        }
    }


    /**
     * The submit control is re-enabled only while the view still exists, and the loading dialog is
     * dismissed only if it is added, so onPause, failData and the handler can all call this.
     */
    override fun dismissDialog() {
        super.dismissDialog()

        if (view?.findViewById<LinearLayout>(R.id.tv_submit) != null)
            requireView().findViewById<LinearLayout>(R.id.tv_submit).isEnabled = true
        if (loadingDialog.isAdded) loadingDialog.dismiss()
    }


    override fun onStop() {
        super.onStop()
    }

    override fun onPause() {
        super.onPause()
        // Leaving the screen clears the dialog and re-enables submit, even while a request is
        // still in flight.
        dismissDialog()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops any message still queued, so the handler does not run after the fragment is
        // destroyed.
        handler.removeMessages(0)
        handler.removeMessages(1)

    }
}
