/*
 * Lets the user change their password: the old and new fields each have an eye toggle that shows
 * only while the field has text. Submit validates both fields, shows a loading dialog and sends
 * MD5 hashes to the presenter. The result is not handled in onSuccueesData but relayed through
 * handler, which waits for both a one-second timer message and the result message before acting,
 * so the dialog stays up for at least a second. Success stores the new password hash and closes
 * the screen; a failure code or failData shows a toast and re-enables submit.
 */
package com.zaldenia.sdk.model.user

import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Message
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import app.sdk.core.common.util.ActivityHelper
import app.sdk.core.common.util.ErrorHelper
import app.sdk.core.common.util.Md5Util
import app.sdk.core.common.util.ToastUtil
import app.dialog.LoadingDialog
import com.zaldenia.sdk.CodeType
import com.zaldenia.sdk.R
import com.zaldenia.sdk.SPGameSdk
import com.zaldenia.sdk.common.manager.ConfigManager
import com.zaldenia.sdk.common.mvp.activity.CommonActivity
import com.zaldenia.sdk.model.CommonPresenter
import java.util.HashMap

class ChagePasswordActivity : CommonActivity<CommonPresenter>() {

    /**
     * Track whether each field is currently shown as plain text; both start hidden and flip on
     * every eye tap.
     */
    var passwordVisible = false
    var oldPasswordVisible = false


    var loadingDialog: LoadingDialog? = null
    /**
     * requesting and resultCode are the two gates handler waits on; a resultCode of 0 means no
     * result has arrived yet.
     */
    var requesting = false
    var resultCode = 0
    /**
     * Kept from submit so the success branch hashes the same value that was sent as new_password.
     */
    var newPassword = ""
    /**
     * Message 0 (the one-second timer) sets requesting, and message 1 carries the result code;
     * whichever arrives second passes both checks. Example: a 200 result at 300 ms is stored but
     * ignored until the timer fires at 1000 ms, then acted on; a result at 1500 ms finds
     * requesting already true and acts at once.
     */
    var handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
            if (msg?.what == 0) {
                requesting = true
            }
            if (msg?.what == 1) {
                resultCode = msg?.obj as Int
            }
            if (!requesting) {
                return
            }
            if (resultCode == 0) {
                return
            }
            dismissDialog()
            if (resultCode == 200) {
                SPGameSdk.GAME_SDK.autoLoginLogic.setPsd(Md5Util.getMD5Str(newPassword))
                ActivityHelper.getInstance().finishActivity(this@ChagePasswordActivity)
            } else {
                ErrorHelper.logError(CodeType.COMMON_TYPE.getCodeType(resultCode))
                ToastUtil.showToast(
                    this@ChagePasswordActivity,
                    CodeType.COMMON_TYPE.getStringId(resultCode)
                )
            }
        }
    }

    override fun baseInit() {
        setListener(findViewById<LinearLayout>(R.id.bt_submit))
        setListener(findViewById<ImageView>(R.id.fl_exit))
        setListener(findViewById<ImageView>(R.id.iv_password_eye))
        setListener(findViewById<ImageView>(R.id.iv_password_eye_old))

        findViewById<EditText>(R.id.et_new_pw).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // The eye toggle appears only while the new-password field has text.
                if (s == null || s.isEmpty()) {
                    findViewById<ImageView>(R.id.iv_password_eye).visibility = View.GONE
                } else {
                    findViewById<ImageView>(R.id.iv_password_eye).visibility = View.VISIBLE
                }
            }

            override fun afterTextChanged(s: Editable?) {}
        })

        findViewById<EditText>(R.id.et_old_pw).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // The same rule applies to the old-password field and its toggle.
                if (s == null || s.isEmpty()) {
                    findViewById<ImageView>(R.id.iv_password_eye_old).visibility = View.GONE
                } else {
                    findViewById<ImageView>(R.id.iv_password_eye_old).visibility = View.VISIBLE
                }
            }

            override fun afterTextChanged(s: Editable?) {}
        })

    }

    override fun subscribeEvent(`object`: Any?) {

    }

    override fun onClick(v: View?) {
        super.onClick(v)
        when (v?.id) {
            R.id.iv_password_eye -> {
                if (!passwordVisible) {
                    findViewById<ImageView>(R.id.iv_password_eye).setImageBitmap(
                        BitmapFactory.decodeResource(
                            resources,
                            R.drawable.sp_eye_open
                        )
                    )
                    // HideReturnsTransformationMethod shows the characters as typed; the else
                    // branch masks them again.
                    findViewById<EditText>(R.id.et_new_pw).transformationMethod =
                        HideReturnsTransformationMethod.getInstance()
                } else {
                    findViewById<ImageView>(R.id.iv_password_eye).setImageBitmap(
                        BitmapFactory.decodeResource(
                            resources,
                            R.drawable.sp_eye_close
                        )
                    )
                    findViewById<EditText>(R.id.et_new_pw).transformationMethod =
                        PasswordTransformationMethod.getInstance()
                }
                passwordVisible = !passwordVisible
                // Swapping the transformation method moves the cursor, so it is put back at the
                // end of the text.
                findViewById<EditText>(R.id.et_new_pw).setSelection(findViewById<EditText>(R.id.et_new_pw).length())
            }
            R.id.iv_password_eye_old -> {
                if (!oldPasswordVisible) {
                    findViewById<ImageView>(R.id.iv_password_eye_old).setImageBitmap(
                        BitmapFactory.decodeResource(
                            resources,
                            R.drawable.sp_eye_open
                        )
                    )
                    findViewById<EditText>(R.id.et_old_pw).transformationMethod =
                        HideReturnsTransformationMethod.getInstance()
                } else {
                    findViewById<ImageView>(R.id.iv_password_eye_old).setImageBitmap(
                        BitmapFactory.decodeResource(
                            resources,
                            R.drawable.sp_eye_close
                        )
                    )
                    findViewById<EditText>(R.id.et_old_pw).transformationMethod =
                        PasswordTransformationMethod.getInstance()
                }
                oldPasswordVisible = !oldPasswordVisible
                findViewById<EditText>(R.id.et_old_pw).setSelection(findViewById<EditText>(R.id.et_old_pw).length())
            }
            R.id.fl_exit -> {
                ActivityHelper.getInstance().finishActivity(this)
            }
            R.id.bt_submit -> {
                val oldPassword = findViewById<EditText>(R.id.et_old_pw).text.toString()
                newPassword = findViewById<EditText>(R.id.et_new_pw).text.toString()
                // Both fields must hold at least 6 characters; for example, a 5-character new
                // password stops here with the length error toast.
                if (TextUtils.isEmpty(oldPassword) || TextUtils.isEmpty(newPassword) || (oldPassword.length < 6 || newPassword.length < 6)) {
                    ToastUtil.showToast(this, R.string.error_password_l)
                    return
                }
                // Returns before the button is disabled or any dialog is shown, so nothing needs
                // undoing.
                if (!ConfigManager.CONFIG_MANAGER.isNetWorkDialog(this)) {
                    return
                }
                //禁用按钮，显示加载框
                findViewById<LinearLayout>(R.id.bt_submit).isEnabled = false
                loadingDialog = LoadingDialog()
                loadingDialog!!.show(
                    getSupportFragmentManager(),
                    "loadDialog"
                )

                // Reset the gates before arming the timer so values from an earlier submit cannot
                // satisfy the handler early.
                requesting = false
                resultCode = 0
                handler.sendEmptyMessageDelayed(0, 1000)

                val map = HashMap<String, Any>()
                // Only MD5 hashes of the passwords go into the request map.
                map["old_password"] = Md5Util.getMD5Str(oldPassword)
                map["new_password"] = Md5Util.getMD5Str(newPassword)
                presenter.chagePassword(map)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (handler == null) {
            return
        }
        // Drops pending timer and result messages so handler does not run against a destroyed
        // activity.
        handler.removeMessages(0)
        handler.removeMessages(1)
    }

    override fun onPause() {
        super.onPause()
        // Pausing hides the dialog, re-enables submit and drops pending messages. If the timer was
        // still pending, requesting never becomes true, and a later result is not acted on.
        dismissDialog()
        if (handler == null) {
            return
        }
        handler.removeMessages(0)
        handler.removeMessages(1)
    }

    override fun dismissDialog() {
        super.dismissDialog()
        // Re-enables the submit button that the submit branch disabled; the loading dialog is
        // dismissed only while it is attached to the fragment manager.
        if (findViewById<LinearLayout>(R.id.bt_submit) != null) {
            findViewById<LinearLayout>(R.id.bt_submit).isEnabled = true
        }
        if (loadingDialog != null && loadingDialog!!.isAdded) {
            loadingDialog!!.dismiss()
        }
    }

    override fun failData(resultCode: Int, info: String?, typeData: String?) {
        super.failData(resultCode, info, typeData)
        // Failures bypass handler and end the wait at once; the pending timer message later finds
        // resultCode 0 and returns.
        ToastUtil.showToast(this, info)
        dismissDialog()
    }

    override fun onSuccueesData(codeId: Int, info: String?, obj: Any?, typeData: String?) {
        super.onSuccueesData(codeId, info, obj, typeData)
        // Posts the code as message 1 instead of acting here, so handler can hold it until the
        // one-second timer has fired.
        val message = Message()
        message.obj = codeId
        message.what = 1
        handler.sendMessage(message)
    }

    override fun getLayoutViewId(): Any? {
        return R.layout.sp_activity_changepassword
    }

    override fun createPresenter(): CommonPresenter? {
        return CommonPresenter(this, this)
    }
}
