/*
 * Second step of binding an email: the user enters a verification code and a password, and the
 * fragment submits them along with the email passed in its arguments. On submit, the input is
 * checked, the button is locked, a loading dialog is shown and the presenter is asked to bind. The
 * presenter's reply is posted to a handler, which also waits for a one-second delayed message
 * before acting, so the dialog stays up for at least a second. On code 200 the email and
 * auto-login data are stored and either the login or the bind-only callback runs. A 60-second
 * timer gates the resend button, and the resend reply bypasses the handler.
 */
package sdk.account.email

import android.graphics.BitmapFactory
import android.os.CountDownTimer
import android.os.Handler
import android.os.Message
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View

import app.sdk.core.common.util.ActivityHelper
import app.sdk.core.common.util.ErrorHelper
import app.sdk.core.common.util.Md5Util
import app.sdk.core.common.util.ToastUtil
import app.sdk.core.module.logic.AutoLoginLogic
import app.dialog.LoadingDialog

import com.zaldenia.sdk.CodeType
import com.zaldenia.sdk.R
import com.zaldenia.sdk.SPGameSdk
import com.zaldenia.sdk.common.manager.ConfigManager
import com.zaldenia.sdk.common.mvp.fragment.CommonFragment
import com.zaldenia.sdk.model.CommonPresenter
import com.zaldenia.sdk.model.listener.IUnbindEmailListener

import kotlinx.android.synthetic.main.fragment_bindemail_bind.*

class BindEmailFragment : CommonFragment<CommonPresenter>() {
    // Created once in baseInit and shared by the submit and resend requests; dismissDialog only
    // dismisses it while it is added.
    var loadingDialog: LoadingDialog? = null
    lateinit var emailString: String
    // Set on each submit from the code field, just before validation.
    lateinit var et_codeStr: String
    // Read by the handler on code 200 to store its MD5 for auto-login; it is set on submit, and
    // the bind result that reaches the handler only follows a submit.
    lateinit var passwordStr: String
    // Tracks whether the password field currently shows plain text; flipped by the eye icon.
    var passwordVisible = false

    // Becomes true only when the one-second delayed message 0 arrives; reset to false on each
    // submit.
    var waitingForResult = false
    // Zero means no bind result has arrived yet; message 1 overwrites it with the presenter's
    // code, and each submit resets it.
    var resultCode = 0
    // Chooses the success path: true runs the login callbacks, false the bind-result callback.
    // Nothing in this class sets it to false.
    var loginFlow = true

    // Must be assigned before the exit button is clicked, or the close call throws
    // UninitializedPropertyAccessException.
    lateinit var iUnbindEmailListener: IUnbindEmailListener


    override fun getLayoutViewId(): Int {
        return R.layout.fragment_bindemail_bind
    }

    override fun createPresenter(): CommonPresenter {
        return CommonPresenter(this, context)
    }

    // Wires clicks, starts the resend countdown with the button disabled, reads the email argument
    // and adds watchers that show the clear and eye icons only while their field has text.
    override fun baseInit() {
        setListener(fl_exit)
        setListener(tv_code_resend)
        setListener(tv_submit)
        setListener(iv_code_clear)

        setListener(iv_password_eye)
        setListener(iv_password_clear_del)
        // The resend button stays locked until the timer's onFinish re-enables it, 60 seconds from
        // here.
        tv_code_resend.isEnabled = false
        resendTimer.start()

        val bundle = arguments
        // arguments must be present or !! throws; a missing "email" key gives null, and appending
        // "" turns it into the text "null".
        emailString = bundle!!.getString("email") + ""
        bind_email_tips.text = getString(R.string.sp_inputBox_email_hint) + " : " + emailString

        loadingDialog = LoadingDialog()

        // 验证码输入监听
        et_code.addTextChangedListener(object:TextWatcher {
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
                    iv_code_clear.visibility = View.GONE
                } else {
                    iv_code_clear.visibility = View.VISIBLE
                }
            }

            override fun afterTextChanged(s: Editable?) {

            }

        })

        // 密码输入监听
        et_password.addTextChangedListener(object:TextWatcher {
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
                    iv_password_eye.visibility = View.GONE
                    iv_password_clear_del.visibility = View.GONE
                } else {
                    iv_password_eye.visibility = View.VISIBLE
                    iv_password_clear_del.visibility = View.VISIBLE
                }
            }

            override fun afterTextChanged(s: Editable?) {

            }

        })
    }

    // Called after results, on pause and from the handler; it unlocks submit and closes the
    // loading dialog only if it is currently added, so it also works when no request is in flight.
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

    // Counts down 60 s in 1 s ticks. Integer division truncates, so 42,700 ms left shows "42s".
    // onFinish restores the label and background and re-enables the button.
    var resendTimer: CountDownTimer = object : CountDownTimer(60000, 1000) {
        override fun onTick(millisUntilFinished: Long) {
            // The timer outlives the view until onDestroy, so the button may already be gone when
            // a tick arrives.
            if (tv_code_resend != null) {
                tv_code_resend.setBackgroundResource(R.drawable.sp_button_send_bg_unclickable)
                val second = (millisUntilFinished / 1000).toString()
                tv_code_resend.text = "${second}s"
            }

        }
        override fun onFinish() {
            if (tv_code_resend != null) {
                tv_code_resend.text = getString(R.string.sp_inputBox_resendCode)
                tv_code_resend.setBackgroundResource(R.drawable.sp_button_send_bg_selector)
                tv_code_resend.isEnabled = true
            }
        }
    }

    // 消息0：最短等待结束；消息1：携带请求结果码
    var handler: Handler = object : Handler() {
        // Acts only once message 0 has set waitingForResult and message 1 has set a non-zero
        // resultCode, in either order. Example: a 200 arriving at 300 ms is stored and the method
        // returns; at 1000 ms message 0 finds 200 and proceeds. If the result comes at 1500 ms,
        // message 0 returns on resultCode 0 and message 1 then proceeds.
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
            // Unlocks submit and closes the loading dialog for success and error codes alike.
            dismissDialog()

            // token中保存email账号
            if (resultCode == 200) {
                // Stores the email, then auto-login data with the MD5 of the entered password and
                // the first entry of loginTypes.
                SPGameSdk.GAME_SDK.tokenLogic.saveEmail(context,emailString)
                SPGameSdk.GAME_SDK.autoLoginLogic.saveAutoLogin(context,emailString, Md5Util.getMD5Str(passwordStr),AutoLoginLogic.loginTypes[0],emailString)

                SPGameSdk.GAME_SDK.bindCode()
                SPGameSdk.GAME_SDK.loadData()
                // The host activity is finished before the login or bind callbacks run.
                ActivityHelper.getInstance().finishActivity(activity)

                if (loginFlow) {
                    // 走登录流程
                    SPGameSdk.GAME_SDK.openNotice(context)
                    SPGameSdk.GAME_SDK.iLoginListener.loginSuccess(SPGameSdk.GAME_SDK.tokenLogic.getUserUuid(context),SPGameSdk.GAME_SDK.tokenLogic.getLoginCode(context))
                } else {
                    // 走绑定流程
                    if (SPGameSdk.GAME_SDK.iEmailBindResult != null) {
                        SPGameSdk.GAME_SDK.iEmailBindResult.resultBindEmailSuccess()
                    }
                }
            } else {
                // Any code other than 0 and 200 is mapped through COMMON_TYPE to a logged error
                // and a toast message.
                ErrorHelper.logError(CodeType.COMMON_TYPE.getCodeType(resultCode))
                ToastUtil.showToast(context,CodeType.COMMON_TYPE.getStringId(resultCode))
            }
        }
    }

    // Dispatches clicks by view id; only the resend and submit branches send requests.
    override fun onClick(v: View?) {
        super.onClick(v)
        if (v != null) {
            when (v.id) {
                R.id.iv_password_clear_del -> {
                    et_password.setText(null)
                }
                R.id.iv_password_eye -> {
                    if (!passwordVisible) {
                        passwordVisible = true
                        iv_password_eye.setImageBitmap(BitmapFactory.decodeResource(resources,R.drawable.sp_eye_open))
                        et_password.transformationMethod = HideReturnsTransformationMethod.getInstance()
                    } else {
                        passwordVisible = false
                        iv_password_eye.setImageBitmap(BitmapFactory.decodeResource(resources,R.drawable.sp_eye_close))
                        et_password.transformationMethod = PasswordTransformationMethod.getInstance()
                    }
                    // Changing the transformation method moves the cursor, so it is put back at
                    // the end of the text.
                    et_password.setSelection(et_password.length())
                }
                R.id.iv_code_clear -> {
                    et_code.setText(null)
                }
                R.id.tv_code_resend -> {
                    // The button has not been disabled yet, so returning here leaves it usable.
                    if (!ConfigManager.CONFIG_MANAGER.isNetWorkDialog(context)) {
                        return
                    }
                    // 资源锁定
                    tv_code_resend.isEnabled = false
                    if (loadingDialog != null) {
                        loadingDialog!!.show(childFragmentManager, "loadDialg")
                    }
                    // Type "2" goes to findPassword; its reply arrives as findPasswordResult and
                    // is handled directly in onSuccueesData or failData, not through the handler.
                    var parm = HashMap<String, Any>()
                    parm["email"] = emailString
                    parm["type"] = "2"
                    parm["uuid"] = SPGameSdk.GAME_SDK.tokenLogic.getUserUuid(context)
                    presenter.findPassword(parm)
                }
                R.id.fl_exit -> {
                    iUnbindEmailListener.close("closeBindEmail")
                }
                // Checks run in order: empty code, empty password, password shorter than 6
                // characters (so "abc12" fails), then network; the first failing check stops
                // before the button is locked.
                R.id.tv_submit -> {
                    et_codeStr = et_code.text.toString()
                    passwordStr = et_password.text.toString()
                    // 验证码为空
                    if (TextUtils.isEmpty(et_codeStr)) {
                        ToastUtil.showToast(context, R.string.sp_error_code_empty)
                        return
                    }
                    // 密码为空
                    if (TextUtils.isEmpty(passwordStr)) {
                        ToastUtil.showToast(context, R.string.sp_error_password_empty)
                        return
                    }
                    // 密码长度不足6位
                    if (passwordStr.length < 6 ) {
                        ToastUtil.showToast(context, R.string.error_password_l)
                        return
                    }
                    if (!ConfigManager.CONFIG_MANAGER.isNetWorkDialog(context)) {
                        return
                    }
                    // 资源锁定
                    tv_submit.isEnabled = false
                    if (loadingDialog != null) {
                        loadingDialog!!.show(childFragmentManager, "loadDialg")
                    }
                    // Clears the previous result and schedules message 0 one second later, which
                    // sets the minimum time the loading dialog stays up.
                    waitingForResult = false
                    resultCode = 0
                    handler.sendEmptyMessageDelayed(0, 1000)
                    var parm = HashMap<String, Any>()
                    parm["email"] = emailString
                    parm["code"] = et_codeStr
                    // 密码MD5化
                    parm["password"] = Md5Util.getMD5Str(passwordStr)
                    parm["uuid"] = SPGameSdk.GAME_SDK.tokenLogic.getUserUuid(context)
                    // Only the MD5 of the password is sent; the reply arrives as bindEmailResult
                    // and is posted to the handler as message 1.
                    presenter.bindEmail(parm)
                }
            }
        }
    }

    override fun openNetUpdateData() {

    }

    /**
     * 退出时取消倒计时
     */
    override fun onDestroy() {
        super.onDestroy()
        // The timer is not tied to the view, so it is stopped only here; until then its callbacks
        // check the button for null.
        resendTimer.cancel()
    }


    override fun onDestroyView() {
        super.onDestroyView()
        // Drops a pending delayed message 0 or queued message 1 so the handler cannot touch views
        // or finish the activity after the view is gone.
        handler.removeMessages(0)
        handler.removeMessages(1)
    }

    override fun onPause() {
        super.onPause()
        // Leaving the screen closes the loading dialog and unlocks submit, even if a request is
        // still pending.
        dismissDialog()
    }

    override fun onSuccueesData(code: Int, msg: String?, obj: Any?, type: String?) {
        super.onSuccueesData(code, msg, obj, type)
        // Only the bind reply goes through the handler; the resend reply is handled right here.
        if (TextUtils.equals(type, "bindEmailResult")) {
            val message = Message()
            message.obj = code
            message.what = 1
            handler.sendMessage(message)
        } else if (TextUtils.equals(type, "findPasswordResult")) {
            dismissDialog()
            if (code == 200) {
                // On success the countdown restarts and keeps the resend button disabled until it
                // finishes; on failure the button is unlocked at once.
                resendTimer.start()
            } else {
                if (tv_code_resend == null) {
                    return
                }
                tv_code_resend.isEnabled = true
                ToastUtil.showToast(context, msg)
            }
        }
    }

    // For a failed bind only the dialog and toast are handled: resultCode stays 0, so the pending
    // message 0 sets waitingForResult and the handler then does nothing.
    override fun failData(code: Int, msg: String?, type: String?) {
        super.failData(code, msg, type)
        dismissDialog()
        ToastUtil.showToast(context, msg)
        if (TextUtils.equals(type, "findPasswordResult")) {
            if (tv_code_resend == null) {
                return
            }
            tv_code_resend.isEnabled = true
        }
    }

}
