/*
 * Runs the email sign-up screen by checking the typed email and password, enforcing a registration
 * count and interval kept by the SDK token logic, then sending a register request through the
 * presenter. A register result with code 200 starts a login with the same email and MD5-hashed
 * password, and the login data is handed to the Handler. The Handler finishes only after both the
 * login data and a one-second timer started at sign-up have arrived, then saves the login and
 * closes the activity. dismissDialog ends the busy state on failure, on pause or on an error code.
 */
package app.login.ui

import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Message
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import app.dialog.LoadingDialog
import app.sdk.core.module.logic.AutoLoginLogic
import app.sdk.core.common.util.ActivityHelper
import app.sdk.core.common.util.EmailValidator
import app.sdk.core.common.util.ErrorHelper
import app.sdk.core.common.util.Md5Util
import app.sdk.core.common.util.RegisterKeys
import app.sdk.core.common.util.ToastUtil
import com.zaldenia.sdk.CodeType
import com.zaldenia.sdk.R
import com.zaldenia.sdk.SPGameEvent
import com.zaldenia.sdk.SPGameSdk
import com.zaldenia.sdk.bean.LoginBean
import com.zaldenia.sdk.common.manager.ConfigManager
import com.zaldenia.sdk.common.mvp.fragment.CommonFragment
import com.zaldenia.sdk.model.CommonPresenter
import kotlinx.android.synthetic.main.register_activity.*

class RegisterFragment : CommonFragment<CommonPresenter>() {

    var agreeChecked = false
    var passwordVisible = false
    // Holds the stored registration count read at sign-up; it is incremented and saved only when a
    // register call returns code 200.
    var registerCount = 0
    // Login data from the login response; reset to null at sign-up and filled by the Handler's
    // what 1 message.
    var loginBean: LoginBean? = null
    // Set by the Handler's delayed what 0 message; reset to false at sign-up before the one-second
    // timer starts.
    var loginPending = false
    lateinit var autoLoginLogic: AutoLoginLogic

    // Set only in the sign-up branch of onClick, before register is called; the register and login
    // callbacks and the Handler read them, so those must not run before a sign-up click.
    lateinit var emailStr: String
    lateinit var passwordStr: String
    var loadingDialog: LoadingDialog? = null

    // Creates the auto-login helper, sends clicks from the sign-up, agreement, exit, clear,
    // checkbox and eye views to onClick, and ties icon visibility to the field contents.
    override fun baseInit() {
        autoLoginLogic = AutoLoginLogic()
        setListener(tv_signUp)
        setListener(tv_user_agreement)
        setListener(fl_exit)
        setListener(iv_email_clear)
        setListener(iv_password_clear)
        setListener(cb_agree)
        setListener(iv_password_eye)
        cb_agree.isSelected = agreeChecked
        et_email.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // The clear icon shows only while the email field has text, so emptying the field
                // hides it again.
                if (s == null || s.isEmpty()) {
                    iv_email_clear.visibility = View.GONE
                } else {
                    iv_email_clear.visibility = View.VISIBLE
                }
            }

            override fun afterTextChanged(s: Editable?) {}
        })
        et_password.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Both password icons hide together when the field is empty and return when text
                // is typed.
                if (s == null || s.isEmpty()) {
                    iv_password_clear.visibility = View.GONE
                    iv_password_eye.visibility = View.GONE
                } else {
                    iv_password_clear.visibility = View.VISIBLE
                    iv_password_eye.visibility = View.VISIBLE
                }
            }
            override fun afterTextChanged(s: Editable?) {}
        })
    }

    // Restores the idle state by re-enabling the sign-up button that onClick disabled; the loading
    // dialog is dismissed only if it is attached, because it may never have been shown.
    override fun dismissDialog() {
        super.dismissDialog()
        if (tv_signUp != null) {
            tv_signUp.isEnabled = true
        }
        if (loadingDialog != null && loadingDialog!!.isAdded) {
            loadingDialog?.dismiss()
        }
    }

    // A request failure shows the server message and ends the busy state.
    override fun failData(code: Int, msg: String?, type: String?) {
        super.failData(code, msg, type)
        ToastUtil.showToast(context, msg)
        dismissDialog()
    }

    override fun getLayoutViewId(): Int {
        return R.layout.register_activity
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        v?.let { view ->
            if (view.id == R.id.iv_password_eye) {
                // Switches between plain and masked text; setSelection moves the cursor back to
                // the end after the transformation changes.
                if (!passwordVisible) {
                    iv_password_eye.setImageBitmap(BitmapFactory.decodeResource(resources, R.drawable.sp_eye_open))
                    et_password.transformationMethod = HideReturnsTransformationMethod.getInstance()
                } else {
                    iv_password_eye.setImageBitmap(BitmapFactory.decodeResource(resources, R.drawable.sp_eye_close))
                    et_password.transformationMethod = PasswordTransformationMethod.getInstance()
                }
                et_password.setSelection(et_password.length())
                passwordVisible = !passwordVisible
            } else if (view.id == R.id.cb_agree) {
                if (agreeChecked) {
                    agreeChecked = false
                    cb_agree.setBackgroundResource(R.drawable.sp_checked)
                } else {
                    agreeChecked = true
                    cb_agree.setBackgroundResource(R.drawable.sp_checkbox)
                }
            } else if (view.id == R.id.iv_password_clear) {
                // Clearing the text also fires the password watcher, which hides the clear and eye
                // icons.
                et_password.setText(null)
            } else if (view.id == R.id.iv_email_clear) {
                et_email.setText(null)
            } else if (view.id == R.id.tv_signUp) {
                // emailStr keeps the raw text, while passwordStr keeps only the MD5 hash that is
                // sent to the server.
                emailStr = et_email.text.toString()
                passwordStr = Md5Util.getMD5Str(et_password.text.toString())

                if (TextUtils.isEmpty(emailStr)) {
                    ToastUtil.showToast(context, R.string.sp_error_email_empty)
                    return
                }

                if (!EmailValidator.isValid(emailStr)) {
                    ToastUtil.showToast(context, R.string.sp_error_email_invalid)
                    return
                }

                if (TextUtils.isEmpty(passwordStr)) {
                    ToastUtil.showToast(context, R.string.sp_error_password_empty)
                    return
                }

                // Length is checked on the raw field text rather than the hash, so for example a
                // 5-character password is rejected.
                if (et_password.text.toString().length < 6) {
                    ToastUtil.showToast(context, R.string.error_password_l)
                    return
                }

                if (agreeChecked) {
                    ToastUtil.showToast(context, R.string.sp_register_agree_error)
                    return
                }

                if (!ConfigManager.CONFIG_MANAGER.isNetWorkDialog(context)) {
                    return
                }

                // With a stored count of 3 and a limit of 3, the request is refused; it is also
                // refused until the stored last-registration time is past the configured interval.
                registerCount = SPGameSdk.GAME_SDK.tokenLogic.getRegisterDay(context)

                if (registerCount >= SPGameSdk.GAME_SDK.tokenLogic.getRegisterNumber(context)) {
                    ToastUtil.showToast(context, R.string.register_error)
                    return
                }
                if (!RegisterKeys.isIntervalPassed(SPGameSdk.GAME_SDK.tokenLogic.getRegisterLastTime(context), SPGameSdk.GAME_SDK.tokenLogic.getRegisterInterval(context))) {
                    ToastUtil.showToast(context, R.string.register_error)
                    return
                }

                if (!ConfigManager.CONFIG_MANAGER.isNetWorkDialog(context)) {
                    return
                }
                // Enters the busy state: sign-up is disabled, the previous login state is cleared,
                // and a one-second what 0 timer starts alongside the register request.
                tv_signUp.isEnabled = false
                loadingDialog = LoadingDialog()
                loadingDialog!!.show(childFragmentManager, "loadDialog")
                loginBean = null
                loginPending = false
                handler.sendEmptyMessageDelayed(0, 1000)
                val params: MutableMap<String, Any?> = HashMap()
                params["username"] = emailStr
                params["password"] = passwordStr
                // The response returns to onSuccueesData with the tag registerResult.
                presenter.register(params)
            } else if (view.id == R.id.tv_user_agreement) {
                SPGameSdk.GAME_SDK.getiFragmentListener().openFragment("openAgreement", null)
            } else if (view.id == R.id.fl_exit) {
                SPGameSdk.GAME_SDK.getiFragmentListener().closeFragment("closeRegister")
            }
        }
    }

    override fun createPresenter(): CommonPresenter {
        return CommonPresenter(this, context)
    }

    // Handles the two chained responses by tag: registerResult leads to a login request, and
    // LoginResult leads to the Handler.
    override fun onSuccueesData(code: Int, msg: String?, data: Any?, tag: String?) {
        super.onSuccueesData(code, msg, data, tag)
        if (tag == "registerResult") {
            if (code == 200) {
                // Counts this registration and records its time for the limit and interval checks
                // in onClick.
                registerCount++
                SPGameSdk.GAME_SDK.tokenLogic.saveRegisterDay(context, registerCount)
                SPGameSdk.GAME_SDK.tokenLogic.saveRegisterLastTime(context, System.currentTimeMillis())

                val params: MutableMap<String, Any?> = HashMap()
                params["username"] = emailStr
                params["password"] = passwordStr
                params["login_type"] = AutoLoginLogic.loginTypes[0]
                // Logs in with the same email and hash; the response comes back tagged
                // LoginResult.
                presenter.login(params, "LoginResult")
            } else {
                // A non-200 code ends the busy state and shows the message mapped from that code.
                dismissDialog()
                ErrorHelper.logError(CodeType.COMMON_TYPE.getCodeType(code))
                ToastUtil.showToast(context, CodeType.COMMON_TYPE.getStringId(code))
            }
        } else if (tag == "LoginResult") {
            if (code == 200) {
                // Sends the login data to the Handler as what 1 instead of finishing here, so
                // completion also waits for the one-second timer.
                val message = Message()
                message.obj = data
                message.what = 1
                handler.sendMessage(message)
            } else {
                dismissDialog()
                ErrorHelper.logError(CodeType.COMMON_TYPE.getCodeType(code))
                ToastUtil.showToast(context, CodeType.COMMON_TYPE.getStringId(code))
            }
        }
    }

    // what 0: the delay after sign-up has passed; what 1: the login result has arrived.
    // The login completes only once both have happened.
    var handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
            val isLoginResponse = msg != null && msg.what == 1
            try {
                if (msg != null && msg.what == 0) {
                    loginPending = true
                }

                // Only the first login response is kept, while loginBean is still null.
                if (isLoginResponse && loginBean == null) {
                    loginBean = msg?.obj as LoginBean
                }

                // Returns until both the timer and the login data have arrived, so whichever of
                // the two messages comes second goes on to complete the login.
                if (!loginPending || loginBean == null) {
                    return
                }

                // Saves the token and login data, notifies the login listener, stores the
                // auto-login details, then closes the activity and opens the SDK's float view and
                // notice.
                SPGameSdk.GAME_SDK.tokenLogic.saveLoginInfo(context, loginBean?.login_token, loginBean)
                SPGameSdk.GAME_SDK.getiLoginListener()?.loginSuccess(loginBean?.uuid, loginBean?.login_code)

                autoLoginLogic.saveAutoLogin(context, emailStr, Md5Util.getMD5Str(et_password.text.toString()), AutoLoginLogic.loginTypes[0], loginBean?.username)
                SPGameEvent.SPEVENT.afLogin("register")
                SPGameSdk.GAME_SDK.loadData()
                SPGameSdk.GAME_SDK.bindCode()
                ActivityHelper.getInstance().finishActivity(activity)
                SPGameSdk.GAME_SDK.showFloatView()
                SPGameSdk.GAME_SDK.openNotice(context)
            } catch (ignored: Exception) {
            }
        }
    }

    // Removes pending timer and login messages so the Handler cannot complete a login after the
    // fragment is destroyed.
    override fun onDestroy() {
        super.onDestroy()
        if (handler != null) {
            handler.removeMessages(0)
            handler.removeMessages(1)
        }
    }

    // Leaving the screen ends the busy state and re-enables sign-up.
    override fun onPause() {
        super.onPause()
        dismissDialog()
    }

    // Nothing on this screen is refreshed when the network comes back.
    override fun openNetUpdateData() {}

}
