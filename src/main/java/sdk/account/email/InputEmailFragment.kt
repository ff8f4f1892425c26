/*
 * First step of binding an email: the user types an address, which is checked for emptiness and
 * format before a findPassword request with type "2" is sent. As in the next step, a handler acts
 * only after a one-second delayed message 0 and a non-zero result code in message 1 have both
 * arrived, so the loading dialog stays up at least a second. On code 200 the listener is asked to
 * open the bind step with the entered address. Other codes become a logged error and a toast.
 */
package sdk.account.email

import android.os.Handler
import android.os.Message
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View

import app.sdk.core.common.util.EmailValidator
import app.sdk.core.common.util.ErrorHelper
import app.sdk.core.common.util.ToastUtil
import app.dialog.LoadingDialog

import com.zaldenia.sdk.CodeType
import com.zaldenia.sdk.R
import com.zaldenia.sdk.SPGameSdk
import com.zaldenia.sdk.common.manager.ConfigManager
import com.zaldenia.sdk.common.mvp.fragment.CommonFragment
import com.zaldenia.sdk.model.CommonPresenter
import com.zaldenia.sdk.model.listener.IUnbindEmailListener

import kotlinx.android.synthetic.main.fragment_bindemail_sendcode.*

/**
 * 弹窗：绑定邮箱
 */
class InputEmailFragment : CommonFragment<CommonPresenter>() {
    var loadingDialog: LoadingDialog? = null
    // Set on each submit and passed to the listener on success, which the handler reaches only
    // after a submit.
    lateinit var emailStr: String
    var waitingForResult = false
    var resultCode = 0

    // Must be assigned before the exit button is clicked or a code-200 result is handled.
    lateinit var iUnbindEmailListener: IUnbindEmailListener

    override fun getLayoutViewId(): Int {
        return R.layout.fragment_bindemail_sendcode
    }

    override fun createPresenter(): CommonPresenter {
        return CommonPresenter(this, context)
    }

    // Wires clicks and shows the clear icon only while the email field has text.
    override fun baseInit() {
        setListener(tv_submit)
        setListener(fl_exit)
        setListener(iv_email_clear)

        // 邮箱输入监听
        et_email.addTextChangedListener(object:TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {

            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
                if (s == null || s.isEmpty()) {
                    iv_email_clear.visibility = View.GONE
                } else {
                    iv_email_clear.visibility = View.VISIBLE
                }
            }

            override fun afterTextChanged(s: Editable?) {

            }

        })
    }

    // Unlocks submit and dismisses the loading dialog only while it is added; loadingDialog stays
    // null until the first submit, which the null check covers.
    override fun dismissDialog() {
        super.dismissDialog()
        // 主动关闭加载框
        if (tv_submit != null) {
            tv_submit.isEnabled = true
        }
        if (loadingDialog != null) {
            if (loadingDialog!!.isAdded) {
                loadingDialog!!.dismiss()
            }
        }
    }

    // 消息0：最短等待结束；消息1：携带请求结果码
    var handler: Handler = object : Handler() {
        // Example: a 200 arriving at 400 ms waits for message 0 at 1000 ms; an error code arriving
        // at 1200 ms is acted on at once because message 0 has already set waitingForResult.
        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
            if (msg != null && msg.what == 0) {
                waitingForResult = true
            }
            if (msg != null && msg.what == 1) {
                resultCode = msg.obj as Int
            }
            if (!waitingForResult) {
                return
            }
            if (resultCode == 0) {
                return
            }
            dismissDialog()

            if (resultCode == 200) {
                // Hands the entered address to the listener under the "openBindEmail" key.
                iUnbindEmailListener.open("openBindEmail",emailStr)
            } else {
                ErrorHelper.logError(CodeType.COMMON_TYPE.getCodeType(resultCode))
                ToastUtil.showToast(context,CodeType.COMMON_TYPE.getStringId(resultCode))
            }
        }
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        if (v != null) {
            when (v.id) {
                R.id.iv_email_clear -> {
                    et_email.setText(null)
                }
                R.id.fl_exit -> {
                    iUnbindEmailListener.close("closeInputEmail")
                }
                R.id.tv_submit -> {
                    // Validation order is empty, then EmailValidator, then network; any failure
                    // stops before the button is locked.
                    emailStr = et_email.text.toString()
                    // 邮箱为空
                    if (TextUtils.isEmpty(emailStr)) {
                        ToastUtil.showToast(context, R.string.sp_error_email_empty)
                        return
                    }
                    // 邮箱未通过校验
                    if (!EmailValidator.isValid(emailStr)) {
                        ToastUtil.showToast(context, R.string.sp_error_email_invalid)
                        return
                    }
                    if (!ConfigManager.CONFIG_MANAGER.isNetWorkDialog(context)) {
                        return
                    }
                    // 资源锁定
                    tv_submit.isEnabled = false
                    // A new dialog is created on every submit, replacing the reference to the
                    // previous one.
                    loadingDialog = LoadingDialog()
                    loadingDialog!!.show(childFragmentManager, "loadDialog")
                    waitingForResult = false
                    resultCode = 0
                    // Schedules message 0 after the reset, so a stale result from an earlier
                    // submit cannot be acted on.
                    handler.sendEmptyMessageDelayed(0, 1000)
                    var parm = HashMap<String, Any>()
                    parm["email"] = emailStr
                    parm["type"] = "2"
                    // uuid查询
                    parm["uuid"] = SPGameSdk.GAME_SDK.tokenLogic.getUserUuid(context)
                    presenter.findPassword(parm)
                }
            }
        }
    }

    override fun openNetUpdateData() {

    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Removes pending messages so a late result cannot open the next step after the view is
        // gone.
        handler.removeMessages(0)
        handler.removeMessages(1)
    }

    override fun onPause() {
        super.onPause()
        // Leaving the screen closes the loading dialog and unlocks submit.
        dismissDialog()
    }

    override fun onSuccueesData(code: Int, msg: String?, obj: Any?, type: String?) {
        super.onSuccueesData(code, msg, obj, type)

        // Every successful reply is posted as message 1 with its code, whatever its type.
        val message = Message()
        message.what = 1
        message.obj = code
        handler.sendMessage(message)
    }

    override fun failData(code: Int, msg: String?, type: String?) {
        super.failData(code, msg, type)
        // A failed request only closes the dialog: resultCode stays 0, so the pending message 0
        // leaves the handler idle.
        ToastUtil.showToast(context, msg)
        dismissDialog()
    }
}
