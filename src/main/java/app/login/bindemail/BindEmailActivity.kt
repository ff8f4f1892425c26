/*
 * Binds an email address and password to the current account through a two-step form. The
 * send-code button validates the email and asks the presenter for a code. The submit button sends
 * the email, code and hashed password for binding. Presenter replies return through onSuccueesData
 * or failData and are told apart by the tags findPasswordResult and bindEmailResult. While a code
 * request is outstanding, the send-code button is disabled and runs a 60-second countdown; it is
 * re-enabled when the countdown ends or the request fails. On a successful bind, the email, and
 * unless the account type is 3 the auto-login credentials, are saved before the screen closes.
 */
package app.login.bindemail

import android.os.CountDownTimer
import android.text.InputType
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import app.sdk.core.common.util.ActivityHelper
import app.sdk.core.common.util.EmailValidator
import app.sdk.core.common.util.Md5Util
import app.sdk.core.common.util.ToastUtil
import app.sdk.core.module.logic.AutoLoginLogic
import com.zaldenia.sdk.R
import com.zaldenia.sdk.SPGameSdk
import com.zaldenia.sdk.common.manager.ConfigManager
import com.zaldenia.sdk.common.mvp.activity.CommonActivity
import com.zaldenia.sdk.model.CommonPresenter

class BindEmailActivity : CommonActivity<CommonPresenter>() {

    /**
     * Assigned from the email field on each send-code or submit tap; submit assigns it before
     * calling bindEmail, so the bindEmailResult success branch can read it.
     */
    lateinit var emailStr: String
    lateinit var et_codeStr: String
    /**
     * The plain password from the last submit, kept so the success handler can pass it through
     * Md5Util again for the stored auto-login entry.
     */
    lateinit var passwordStr: String
    /**
     * false means the password field is currently masked; only the eye icon toggles it.
     */
    var passwordVisible: Boolean = false
    /**
     * Counts down 60 000 ms in 1 000 ms steps and shows the remaining seconds on the send-code
     * button. The click handler disables the button before start; only onFinish here or the
     * failure branches of the reply handlers enable it again.
     */
    var resendTimer: CountDownTimer = object : CountDownTimer((60 * 1000).toLong(), 1000) {
        override fun onFinish() {
            findViewById<TextView>(R.id.tv_code_resend).text =
                getString(R.string.sp_msg_email_code)
            findViewById<TextView>(R.id.tv_code_resend).setBackgroundResource(R.drawable.sp_button_send_bg_selector)
            findViewById<TextView>(R.id.tv_code_resend).isEnabled = true
        }

        override fun onTick(millisUntilFinished: Long) {
            // Skips the update when the button lookup returns null.
            if (findViewById<TextView>(R.id.tv_code_resend) != null) {
                findViewById<TextView>(R.id.tv_code_resend).setBackgroundResource(R.drawable.sp_button_send_bg_unclickable)
                // Integer division truncates, so 59 400 ms left shows as 59s.
                findViewById<TextView>(R.id.tv_code_resend).text = (millisUntilFinished/1000).toString() + "s"
            }
        }
    }


    override fun createPresenter(): CommonPresenter {
        return CommonPresenter(this, this)
    }

    /**
     * Routes clicks from the six controls to onClick. Each field gets a watcher that shows its
     * clear or eye icon only while the field is non-empty; for example, deleting the last
     * character of the email hides its clear icon.
     */
    override fun baseInit() {
        setListener(findViewById(R.id.fl_back))
        setListener(findViewById(R.id.tv_submit))
        setListener(findViewById(R.id.tv_code_resend))
        setListener(findViewById(R.id.iv_password_eye))
        setListener(findViewById(R.id.iv_code_clear))
        setListener(findViewById(R.id.iv_email_clear))

        findViewById<EditText>(R.id.et_email).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s == null || s.isEmpty()) {
                    findViewById<ImageView>(R.id.iv_email_clear).visibility = View.GONE
                } else {
                    findViewById<ImageView>(R.id.iv_email_clear).visibility = View.VISIBLE
                }
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })

        findViewById<EditText>(R.id.et_code).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s == null || s.isEmpty()) {
                    findViewById<ImageView>(R.id.iv_code_clear).visibility = View.GONE
                } else {
                    findViewById<ImageView>(R.id.iv_code_clear).visibility = View.VISIBLE
                }
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })

        // For the password field, the icon that appears is the show/hide toggle rather than a
        // clear button.
        findViewById<EditText>(R.id.et_password).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s == null || s.isEmpty()) {
                    findViewById<ImageView>(R.id.iv_password_eye).visibility = View.GONE
                } else {
                    findViewById<ImageView>(R.id.iv_password_eye).visibility = View.VISIBLE
                }
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })
    }

    override fun subscribeEvent(event: Any?) {
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the countdown so no further ticks or onFinish run against the destroyed activity's
        // views.
        resendTimer?.cancel()
    }

    /**
     * For findPasswordResult only a non-200 code is acted on, and a 200 leaves the countdown
     * running. For bindEmailResult, 200 saves the data and closes the screen, while any other code
     * only toasts msg.
     */
    override fun onSuccueesData(code: Int, msg: String?, data: Any?, tag: String?) {
        super.onSuccueesData(code, msg, data, tag)
        if(tag == "findPasswordResult"){
            if(code != 200){
                ToastUtil.showToast(this, msg)
                // Stops the countdown and restores the button to its sendable look and state, so
                // the user can ask for a new code at once.
                resendTimer?.cancel()
                if (findViewById<TextView>(R.id.tv_code_resend) == null)
                    return
                findViewById<TextView>(R.id.tv_code_resend).text =
                    getString(R.string.sp_bindEmail_sendCode)
                findViewById<TextView>(R.id.tv_code_resend).setBackgroundResource(R.drawable.sp_button_send_bg_selector)
                findViewById<TextView>(R.id.tv_code_resend).isEnabled = true
            }
        }else if(tag=="bindEmailResult"){
            if(code == 200){
                // Saves emailStr, which the submit tap set, through tokenLogic.
                SPGameSdk.GAME_SDK.tokenLogic.saveEmail(this, emailStr)
                // Unless the account type is 3, also stores auto-login with the email as both
                // account and last value, the Md5Util digest of the password, and the first entry
                // of AutoLoginLogic.loginTypes.
                if (SPGameSdk.GAME_SDK.tokenLogic.getAccountType(this) != 3) {
                    SPGameSdk.GAME_SDK.autoLoginLogic.saveAutoLogin(
                        this,
                        emailStr,
                        Md5Util.getMD5Str(passwordStr),
                        AutoLoginLogic.loginTypes[0],
                        emailStr
                    )
                }
                ActivityHelper.getInstance().finishActivity(this)
            }else{
                ToastUtil.showToast(this, msg)
            }
        }
    }

    /**
     * Called when a request fails outright. It always toasts msg; for the code request it also
     * resets the countdown and the button, the same way the non-200 branch above does.
     */
    override fun failData(code: Int, msg: String?, tag: String?) {
        super.failData(code, msg, tag)
        ToastUtil.showToast(this, msg)
        if(TextUtils.equals(tag, "findPasswordResult")){
            resendTimer?.cancel()
            if (findViewById<TextView>(R.id.tv_code_resend) == null)
                return
            findViewById<TextView>(R.id.tv_code_resend).text =
                getString(R.string.sp_bindEmail_sendCode)
            findViewById<TextView>(R.id.tv_code_resend).setBackgroundResource(R.drawable.sp_button_send_bg_selector)
            findViewById<TextView>(R.id.tv_code_resend).isEnabled = true
        }
    }

    override fun getLayoutViewId(): Any {
        return R.layout.activity_bind_email
    }

    override fun onClick(view: View?) {
        super.onClick(view)
        // view!! throws if onClick is ever called with a null view.
        when (view!!.id) {
            R.id.fl_back -> {
                ActivityHelper.getInstance().finishActivity(this)
            }
            R.id.tv_code_resend -> {
                // Empty and malformed addresses each get their own toast and return before any
                // request is sent.
                emailStr = findViewById<EditText>(R.id.et_email).text.toString()
                if (TextUtils.isEmpty(emailStr)) {
                    ToastUtil.showToast(this, R.string.sp_error_email_empty)
                    return
                }
                if (!EmailValidator.isValid(emailStr)) {
                    ToastUtil.showToast(this, R.string.sp_error_email_invalid)
                    return
                }
                // Returns without starting the countdown when the ConfigManager network check
                // returns false.
                if(!ConfigManager.CONFIG_MANAGER.isNetWorkDialog(this))
                    return
                // The button is disabled and the countdown started before the request goes out, so
                // repeated taps send nothing more while it is pending; the reply handlers undo
                // this on failure.
                findViewById<TextView>(R.id.tv_code_resend).isEnabled = false
                resendTimer?.start()
                // Carries the email, type "2" and the tokenLogic user name under the key tourist;
                // the handlers above treat its outcome under the tag findPasswordResult.
                var params = HashMap<String, Any>()
                params["email"] = emailStr
                params["type"] = "2"
                params["tourist"] = SPGameSdk.GAME_SDK.tokenLogic.getUserName(this)
                presenter.findPassword(params)
            }
            R.id.iv_email_clear -> {
                findViewById<EditText>(R.id.et_email).setText(null)
            }
            R.id.iv_code_clear -> {
                findViewById<EditText>(R.id.et_code).setText(null)
            }
            R.id.iv_password_eye -> {
                // Shows or masks the password; remembers the new state
                if (passwordVisible) {
                    // Both branches keep TYPE_CLASS_TEXT; only the variation switches between
                    // masked and visible password.
                    findViewById<EditText>(R.id.et_password).inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                } else {
                    findViewById<EditText>(R.id.et_password).inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                }
                passwordVisible = !passwordVisible
            }
            R.id.tv_submit -> {
                emailStr = findViewById<EditText>(R.id.et_email).text.toString()
                et_codeStr = findViewById<EditText>(R.id.et_code).text.toString()
                passwordStr = findViewById<EditText>(R.id.et_password).text.toString()
                if (TextUtils.isEmpty(et_codeStr)) {
                    ToastUtil.showToast(this, R.string.sp_error_code_empty)
                    return
                }
                // A 5-character password is rejected with error_password_l, while 6 characters
                // pass.
                if (TextUtils.isEmpty(passwordStr)) {
                    ToastUtil.showToast(this, R.string.sp_error_password_empty)
                    return
                } else if (passwordStr.length < 6) {
                    ToastUtil.showToast(this, R.string.error_password_l)
                    return
                }
                // The password is sent only as its Md5Util digest, together with the uuid from
                // tokenLogic; the handlers above read the result under bindEmailResult.
                val params = HashMap<String, Any>()
                params["email"] = emailStr
                params["code"] = et_codeStr
                params["password"] = Md5Util.getMD5Str(passwordStr)
                params["uuid"] = SPGameSdk.GAME_SDK.tokenLogic.getUserUuid(this)
                presenter.bindEmail(params)
            }
        }
    }
}
