/*
 * Finishes a password reset for the email passed in the fragment arguments: it takes a
 * verification code and a new password, submits them, and on success logs in again with the new
 * credentials. A submit click validates the input, shows the loading dialog, queues a delayed
 * message and sends the reset request. A successful reset sends a login request, and its result
 * goes to the handler, which completes the login only after both the delay and the result have
 * arrived. A 60-second countdown controls when the resend button can be used, and dismissDialog is
 * the shared path that re-enables submit after any failure.
 */
package app.login.ui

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
import com.zaldenia.sdk.SPGameEvent
import com.zaldenia.sdk.SPGameSdk
import com.zaldenia.sdk.bean.LoginBean
import com.zaldenia.sdk.common.manager.ConfigManager
import com.zaldenia.sdk.common.mvp.fragment.CommonFragment
import com.zaldenia.sdk.model.CommonPresenter
import kotlinx.android.synthetic.main.resetpassword_reset_activity.*
import java.util.HashMap

class ResetPasswordFragment : CommonFragment<CommonPresenter>() {

    /**
     * Shown by the resend and submit clicks and closed only through dismissDialog, which checks
     * isAdded first.
     */
    var loadingDialog: LoadingDialog = LoadingDialog()
    /**
     * Tracks the eye toggle; false means the password is masked.
     */
    var passwordVisible = false
    /**
     * Holds the login result until the handler completes. It is cleared on each submit so a result
     * from an earlier attempt is not reused.
     */
    var loginBean: LoginBean? = null
    /**
     * Set when the delayed message fires and reset on each submit.
     */
    var timedOut = false
    /**
     * Read from the arguments in baseInit. It is the username for the reset and login requests and
     * the email for the resend request.
     */
    var email = ""

    /**
     * Ticks once a second for 60 seconds and shows the seconds left on the resend button; for
     * example, 45000 ms left shows "45s". Callers disable the button before starting the timer,
     * and only onFinish or a failed resend re-enables it.
     */
    var resendTimer: CountDownTimer = object : CountDownTimer(60 * 1000, 1000) {
        override fun onTick(millisUntilFinished: Long) {
            // The synthetic view may be null if the timer keeps ticking after the view is gone, so
            // each callback checks it first.
            tv_code_resend?.let {
                tv_code_resend.setBackgroundResource(R.drawable.sp_button_send_bg_unclickable)
                tv_code_resend.text = "${millisUntilFinished / 1000}s"
            }
        }

        override fun onFinish() {
            tv_code_resend?.let {
                tv_code_resend.setText(getString(R.string.sp_inputBox_resendCode))
                tv_code_resend.setBackgroundResource(R.drawable.sp_button_send_bg_selector)
                tv_code_resend.isEnabled = true
            }
        }
    }

    // what 0: the submit delay has passed; what 1: the login result arrived.
    // The login is finished once both have happened.
    var handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
            if (msg?.what == 0) {
                timedOut = true
            }
            // Only the first result of an attempt is kept, and obj is cast to LoginBean.
            if (msg?.what == 1 && loginBean == null) {
                loginBean = msg?.obj as LoginBean
            }
            // Whichever event comes second triggers completion. A result that arrives at 0.4 s is
            // stored and waits for the 1 s message. If the result arrives at 1.5 s, timedOut is
            // already set, so completion runs at once.
            if (timedOut) {
                if (loginBean == null)
                    return
                // Completion saves the token, saves the auto-login data, reports the event and
                // notifies the listener. It then loads data, finishes the host activity, and shows
                // the float view and the notice.
                SPGameSdk.GAME_SDK.tokenLogic.saveLoginInfo(
                    getContext(),
                    loginBean?.login_token,
                    loginBean
                )
                SPGameSdk.GAME_SDK.autoLoginLogic.saveAutoLogin(
                    getContext(),
                    email,
                    Md5Util.getMD5Str(et_password.text.toString()),
                    AutoLoginLogic.loginTypes[0],
                    loginBean?.getUsername()
                )
                SPGameEvent.SPEVENT.afLogin("forget")

                SPGameSdk.GAME_SDK.iLoginListener?.let {
                    it.loginSuccess(
                        loginBean?.uuid,
                        loginBean?.login_code
                    )
                }
                SPGameSdk.GAME_SDK.loadData()
                ActivityHelper.getInstance().finishActivity(activity)
                SPGameSdk.GAME_SDK.showFloatView()

                SPGameSdk.GAME_SDK.openNotice(getContext())
                SPGameSdk.GAME_SDK.bindCode()
            }
        }
    }

    override fun createPresenter(): CommonPresenter = CommonPresenter(this, getContext())

    override fun baseInit() {
        // Requires arguments to be set; `!!` throws if there are none.
        email = arguments!!.getString("emailKey").toString()
        setListener(tv_code_resend)
        setListener(tv_submit)
        setListener(fl_exit)
        setListener(iv_code_clear)
        setListener(iv_password_eye)
        setListener(iv_password_clear)
        // Resend starts disabled while the first countdown runs; onFinish re-enables it.
        tv_code_resend.isEnabled = false
        resendTimer.start()
        et_code.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                charSequence: CharSequence?,
                i: Int,
                i1: Int,
                i2: Int
            ) {
            }

            override fun onTextChanged(
                charSequence: CharSequence?,
                i: Int,
                i1: Int,
                i2: Int
            ) {
                // The clear icon is visible only while the code field has text.
                if (charSequence == null || charSequence.isEmpty()) {
                    iv_code_clear.visibility = View.GONE
                } else {
                    iv_code_clear.visibility = View.VISIBLE
                }
            }

            override fun afterTextChanged(editable: Editable?) {}
        })
        et_password.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                charSequence: CharSequence?,
                i: Int,
                i1: Int,
                i2: Int
            ) {
            }

            override fun onTextChanged(
                charSequence: CharSequence?,
                i: Int,
                i1: Int,
                i2: Int
            ) {
                // The eye and clear icons appear together only when the password is not empty.
                if (charSequence == null || charSequence.isEmpty()) {
                    iv_password_eye.visibility = View.GONE
                    iv_password_clear.visibility = View.GONE
                } else {
                    iv_password_eye.visibility = View.VISIBLE
                    iv_password_clear.visibility = View.VISIBLE
                }
            }

            override fun afterTextChanged(editable: Editable?) {}
        })


    }

    override fun getLayoutViewId(): Int = R.layout.resetpassword_reset_activity


    override fun openNetUpdateData()= Unit

    /**
     * Results are routed by tag. Each tag is one step of the resend, reset or login flow, and any
     * other tag is ignored.
     */
    override fun onSuccueesData(repCode: Int, msg: String?, data: Any?, tag: String?) {
        super.onSuccueesData(repCode, msg, data, tag)
        tag?.let {
            when (it) {
                "resetPasswordResult" -> if (repCode == 200) {
                    val loginParameters = HashMap<String, Any>()
                    loginParameters["username"] = email
                    loginParameters["password"] = Md5Util.getMD5Str(et_password.text.toString())
                    loginParameters["login_type"] = AutoLoginLogic.loginTypes[0]
                    // The "ResetLoginResult" tag brings the login response back into this method.
                    presenter.login(loginParameters,"ResetLoginResult")
                } else {
                    dismissDialog()
                    ErrorHelper.logError(CodeType.COMMON_TYPE.getCodeType(repCode))
                    ToastUtil.showToast(
                        getContext(),
                        CodeType.COMMON_TYPE.getStringId(repCode)
                    )
                }
                "findPasswordResult" -> {
                    dismissDialog()
                    if (repCode == 200) {
                        ToastUtil.showToast(context, msg)
                        // After a successful resend the countdown restarts. The button stays
                        // disabled until onFinish.
                        resendTimer.start()
                    } else {
                        // No countdown runs after a failed resend, so the button is re-enabled at
                        // once.
                        tv_code_resend?.let {
                            tv_code_resend.isEnabled = true
                        }
                        ErrorHelper.logError(CodeType.COMMON_TYPE.getCodeType(repCode))
                        ToastUtil.showToast(
                            getContext(),
                            CodeType.COMMON_TYPE.getStringId(repCode)
                        )
                    }
                }
                "ResetLoginResult" -> {
                    if (repCode == 200) {
                        // Wraps the login data in a what-1 message and calls handleMessage
                        // directly instead of queuing it, so completion may run here if the delay
                        // has already passed.
                        val message = Message()
                        message.obj = data
                        message.what = 1
                        handler.handleMessage(message)
                    } else {
                        dismissDialog()
                        ErrorHelper.logError(CodeType.COMMON_TYPE.getCodeType(repCode))
                        ToastUtil.showToast(
                            getContext(),
                            CodeType.COMMON_TYPE.getStringId(repCode)
                        )
                    }
                }
                else -> return
            }
        }
    }

    /**
     * Handles a request failure for any tag: it shows a toast and calls dismissDialog, which
     * re-enables submit. Only the resend flow also re-enables the resend button.
     */
    override fun failData(code: Int, msg: String?, tag: String?) {
        super.failData(code, msg, tag)
        ToastUtil.showToast(getContext(), msg)
        dismissDialog()
        if (tag == "findPasswordResult")
            tv_code_resend?.let {
                tv_code_resend.isEnabled = true
            }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the countdown and removes pending messages, such as the delayed what-0 message, so
        // none reach the handler after destruction.
        resendTimer.cancel()
        handler.removeMessages(0)
        handler.removeMessages(1)
    }

    override fun onPause() {
        super.onPause()
        // Pausing closes the dialog and re-enables submit, even if a request is still pending.
        dismissDialog()
    }

    override fun dismissDialog() {
        super.dismissDialog()
        tv_submit?.let {
            tv_submit.isEnabled = true
        }
        // Only a dialog that is currently added is dismissed.
        if (loadingDialog.isAdded)
            loadingDialog.dismiss()
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        when (v?.id) {
            R.id.iv_password_clear -> et_password.setText(null)
            R.id.iv_code_clear -> {
                et_code.setText(null)
            }
            R.id.iv_password_eye -> {
                if (!passwordVisible) {
                    passwordVisible = true
                    iv_password_eye.setImageBitmap(
                        BitmapFactory.decodeResource(
                            resources,
                            R.drawable.sp_eye_open
                        )
                    )
                    et_password.transformationMethod =
                        HideReturnsTransformationMethod.getInstance()
                } else {
                    passwordVisible = false
                    iv_password_eye.setImageBitmap(
                        BitmapFactory.decodeResource(
                            resources,
                            R.drawable.sp_eye_close
                        )
                    )
                    et_password.transformationMethod =
                        PasswordTransformationMethod.getInstance()
                }
                // Keeps the cursor at the end of the text after the transformation changes.
                et_password.setSelection(et_password.length())
            }
            R.id.fl_exit -> {
                // Closing is left to the SDK fragment listener; nothing happens if no listener is
                // set.
                SPGameSdk.GAME_SDK.iFragmentListener?.closeFragment("closeReset")
            }
            R.id.tv_code_resend -> {
                // If the check fails, the click returns early and the button stays enabled.
                if (!ConfigManager.CONFIG_MANAGER.isNetWorkDialog(getContext())) return
                tv_code_resend.isEnabled = false
                loadingDialog.show(childFragmentManager, "loadDialog")
                val parameters = HashMap<String, Any>()
                parameters["email"] = email
                parameters["type"] = "1"
                parameters["uuid"] = ""
                presenter.findPassword(parameters)
            }
            R.id.tv_submit -> {
                // Checks run in this order: code not empty, password not empty, password at least
                // 6 characters. For example, "abc12" is rejected and "abc123" passes. Each failed
                // check shows a toast and returns before any state changes.
                if (TextUtils.isEmpty(et_code.text.toString())) {
                    ToastUtil.showToast(context, R.string.sp_error_code_empty)
                    return
                }

                if (TextUtils.isEmpty(et_password.text.toString())) {
                    ToastUtil.showToast(context, R.string.sp_error_password_empty)
                    return
                }
                if (et_password.text.toString().length < 6) {
                    ToastUtil.showToast(getContext(), R.string.error_password_l)
                    return
                }

                if (!ConfigManager.CONFIG_MANAGER.isNetWorkDialog(getContext())) return

                loadingDialog.show(childFragmentManager, "loadDialog")

                // The state for this attempt is reset before the delay is scheduled, so the
                // handler waits for this attempt's own result and delay.
                loginBean = null
                timedOut = false
                tv_submit.isEnabled = false
                // Sets a 1000 ms minimum before completion, even when the login responds sooner.
                handler.sendEmptyMessageDelayed(0, 1000)

                val parameters = HashMap<String, Any>()
                parameters["username"] = email
                parameters["verify_code"] = et_code.text.toString()
                // The same MD5 hash is sent here, reused by the follow-up login and saved for
                // auto-login.
                parameters["password"] = Md5Util.getMD5Str(et_password.text.toString())
                presenter.resetPassword(parameters)
            }
            else -> return
        }
    }
}
