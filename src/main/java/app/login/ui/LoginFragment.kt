/*
 * Runs the SDK login screen: email and password, tourist, Facebook and Google sign-in, and a list
 * of saved accounts. Clicks in onClick check input, show a LoadingDialog, disable the pressed
 * button and pass a parameter map with a result tag to the presenter. Results come back through
 * onSuccueesData or failData. Email and tourist results go through the handler, which waits for
 * both the server's LoginBean and a one-second timer before it saves the session and closes the
 * activity. Facebook and Google results finish at once on the UI thread, and dismissDialog is the
 * shared reset that hides the spinner and re-enables the buttons.
 */
package app.login.ui

import android.annotation.SuppressLint
import android.content.Intent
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
import android.widget.RelativeLayout

import base.util.AssetBitmapLoader
import app.sdk.core.common.util.ActivityHelper
import app.sdk.core.common.util.EmailValidator
import app.sdk.core.common.util.ErrorHelper
import app.sdk.core.common.util.Md5Util
import app.sdk.core.common.util.ToastUtil
import app.sdk.core.module.logic.AutoLoginLogic
import app.dialog.LoadingDialog
import app.login.LoginStore
import app.login.SocialLoginHelper

import com.google.gson.JsonObject
import com.zaldenia.sdk.CodeType
import com.zaldenia.sdk.R
import com.zaldenia.sdk.SPGameEvent
import com.zaldenia.sdk.SPGameSdk
import com.zaldenia.sdk.bean.InitBean
import com.zaldenia.sdk.bean.LoginBean
import com.zaldenia.sdk.common.manager.ConfigManager
import com.zaldenia.sdk.common.mvp.fragment.CommonFragment
import com.zaldenia.sdk.common.view.PingFangEditText
import com.zaldenia.sdk.model.CommonPresenter

/**
 * The presenter type is CommonPresenter, built in createPresenter with this fragment as the view
 * that receives onSuccueesData and failData.
 */
class LoginFragment : CommonFragment<CommonPresenter>() {

    /**
     * Created in baseInit; it runs the Facebook and Google flows and draws the saved-account list.
     */
    var loginHelper: SocialLoginHelper?=null
    /**
     * Non-null only while a login request is pending; dismissDialog dismisses it and sets it back
     * to null, so each click builds a new one.
     */
    var loadingDialog: LoadingDialog?=null
    /**
     * Saved-login JSON from the SDK's AutoLoginLogic, read in baseInit and read again after each
     * history deletion; as a lateinit it must be set by baseInit before either history button is
     * clicked.
     */
    lateinit var mapLogin: JsonObject
    /**
     * A separate AutoLoginLogic instance from SPGameSdk.getAutoLoginLogic(); the success paths
     * write history through this one, and a deletion removes the entry from both.
     */
    var loginHistory: AutoLoginLogic?=null
    var hasData = false
    /**
     * True while the history list opened by fl_email_more is drawn; that click switches between
     * drawing and clearing the list.
     */
    var show = false
    /**
     * Password visibility state for the eye icon; false means the text is masked.
     */
    var showImg = false
    /**
     * Set when the delayed what=0 message arrives; the handler completes a login only once this is
     * true and loginBean is set.
     */
    var logined = false
    /**
     * Server result kept by the handler until the timer fires; only the first what=2 message after
     * it is reset to null is stored.
     */
    var loginBean: LoginBean?=null

    /**
     * email, password and loginType are filled by the email-login click or by the handler from the
     * account type, and saveAutoLogin records them.
     */
    var email = ""
    var password = ""
    var loginType = ""
    /**
     * Handler() with no Looper binds to the thread that builds the fragment. A login completes
     * only after two messages, in either order: what=2 with the LoginBean and what=0 from the
     * one-second delay posted at click time. Example: a result at 300 ms stores the bean and
     * returns because logined is false, then at 1000 ms what=0 sets logined and the login
     * completes. A result at 1500 ms instead finds logined already set and completes at once.
     */
    var handler: Handler = @SuppressLint("HandlerLeak") object : Handler() {
        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
            if (msg != null && msg.what == 2 && loginBean == null) {
                loginBean = msg.obj as LoginBean
            }
            if (msg != null && msg.what == 0) {
                logined = true
            }
            if (logined == false) {
                return
            }
            if (loginBean == null) {
                return
            }
            // From here the login counts as accepted: the spinner is hidden and the buttons
            // re-enabled before the session is saved.
            dismissDialog()
            // Account type 1 keeps the email and password typed in onClick. Types 2 and 3 use the
            // username as the email and a fixed literal as the password, so the saved record holds
            // the MD5 of that literal.
            if(loginBean!!.getAccount_type() == 1){
                loginType = AutoLoginLogic.loginTypes[0]
            } else if(loginBean!!.getAccount_type() == 2){
                loginType = AutoLoginLogic.loginTypes[1]
                password = "facebook"
                email = loginBean!!.getUsername().toString()
            } else if(loginBean!!.getAccount_type() == 3){
                loginType = AutoLoginLogic.loginTypes[2]
                password = "tourist"
                email = loginBean!!.getUsername().toString()
            }
            // The token is saved first, then the auto-login record with the MD5 of password, then
            // the event is reported and the game's listener is told, if one is registered.
            SPGameSdk.GAME_SDK.getTokenLogic().saveLoginInfo(context, loginBean!!.getLogin_token(), loginBean!!)
            loginHistory?.saveAutoLogin(context, email, Md5Util.getMD5Str(password), loginType, loginBean!!.getUsername())
            SPGameEvent.SPEVENT.afLogin(loginType)
            if (SPGameSdk.GAME_SDK.getiLoginListener() != null) {
                SPGameSdk.GAME_SDK.getiLoginListener().loginSuccess(loginBean!!.getUuid(), loginBean!!.getLogin_code())
            }
            SPGameSdk.GAME_SDK.loadData()
            SPGameSdk.GAME_SDK.showFloatView()
            // Finishing the host activity closes the login UI; the notice and bindCode calls
            // follow.
            ActivityHelper.getInstance().finishActivity(activity)
            SPGameSdk.GAME_SDK.openNotice(context)
            SPGameSdk.GAME_SDK.bindCode()
        }
    }


    /**
     * The layout holding every view id looked up below.
     */
    override fun getLayoutViewId(): Int {
        return R.layout.login_activity
    }

    /**
     * Every lookup here goes through requireView(), so this must run after the view exists.
     */
    override fun baseInit() {
        loginHelper = SocialLoginHelper()
        loginHistory = AutoLoginLogic()
        setListener(requireView()?.findViewById<LinearLayout>(R.id.tv_login))
        setListener(requireView()?.findViewById<ImageView>(R.id.iv_fb_login_new))
        setListener(requireView()?.findViewById<ImageView>(R.id.tv_freePlay))
        setListener(requireView()?.findViewById<ImageView>(R.id.iv_forget_psw))
        setListener(requireView()?.findViewById<LinearLayout>(R.id.tv_register))
        setListener(requireView()?.findViewById<ImageView>(R.id.iv_email_clear))
        setListener(requireView()?.findViewById<ImageView>(R.id.fl_email_more))
        setListener(requireView()?.findViewById<ImageView>(R.id.iv_password_eye))
        setListener(requireView()?.findViewById<RelativeLayout>(R.id.close_view))
        setListener(requireView()?.findViewById<ImageView>(R.id.login_gp))

        // The logo comes from assets: sdk_logo.png first, icon_login_bg.jpg if that returns null,
        // and the layout's own image if both are null.
        val assetBitmapLoader = AssetBitmapLoader()
        var bitmap = assetBitmapLoader.loadBitmap(context, "sdk_logo.png")
        if (bitmap == null) {
            bitmap = assetBitmapLoader.loadBitmap(context, "icon_login_bg.jpg")
        }
        if (bitmap != null) {
            requireView()?.findViewById<ImageView>(R.id.login_logo)?.setImageBitmap(bitmap)
        }

        // The history toggle starts hidden and is shown below only when at least two accounts are
        // saved.
        requireView()?.findViewById<ImageView>(R.id.fl_email_more)?.visibility = View.GONE

        //登录方式是否显示
        if (SPGameSdk.GAME_SDK.getTokenLogic().getFacebookLoginType(context) == 0) {
            // A value of 0 from the token logic hides that provider's row; any other value leaves
            // it visible.
            requireView()?.findViewById<LinearLayout>(R.id.fb_line)?.visibility = View.GONE
        }
        if (SPGameSdk.GAME_SDK.getTokenLogic().getTouristLoginType(context) == 0) {
            requireView()?.findViewById<LinearLayout>(R.id.tv_freePlay_line)?.visibility = View.GONE
        }
        if (SPGameSdk.GAME_SDK.getTokenLogic().getGoogleLoginType(context) == 0) {
            requireView()?.findViewById<LinearLayout>(R.id.google_line)?.visibility = View.GONE
        }

        // Prefill from the first saved entry. Example: two entries show both the clear icon and
        // the history toggle and put entry 0's email in the field; one entry shows only the clear
        // icon; a missing or empty loginData changes nothing.
        mapLogin = SPGameSdk.GAME_SDK.getAutoLoginLogic().getLoginData(context)
        if (mapLogin.has("loginData")) {
            val loginData = mapLogin.getAsJsonArray("loginData")
            if (loginData != null && loginData.size() > 0) {

                requireView()?.findViewById<ImageView>(R.id.iv_email_clear)?.visibility = View.VISIBLE
                if (loginData.size() > 1)
                    requireView()?.findViewById<ImageView>(R.id.fl_email_more)?.visibility = View.VISIBLE
                hasData = false
                val jsonObject = loginData.get(0).asJsonObject
                requireView()?.findViewById<PingFangEditText>(R.id.et_email)?.setText(jsonObject.get("email").asString)
            }
        }

        // The clear icon is visible only while the email field has text; setting the text to null
        // elsewhere hides it through this watcher.
        requireView()?.findViewById<PingFangEditText>(R.id.et_email)?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s == null || s.length == 0) {
                    requireView()?.findViewById<ImageView>(R.id.iv_email_clear)?.visibility = View.GONE
                } else {
                    requireView()?.findViewById<ImageView>(R.id.iv_email_clear)?.visibility = View.VISIBLE
                }
            }

            override fun afterTextChanged(s: Editable?) {}
        })
        // The same rule drives the password eye icon.
        requireView()?.findViewById<EditText>(R.id.et_password)?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s == null || s.length == 0) {
                    requireView()?.findViewById<ImageView>(R.id.iv_password_eye)?.visibility = View.GONE
                } else {
                    requireView()?.findViewById<ImageView>(R.id.iv_password_eye)?.visibility = View.VISIBLE
                }
            }
            override fun afterTextChanged(s: Editable?) {}
        })
    }

    /**
     * Code 200 is success, and data is cast to LoginBean before the tag is checked. Email and
     * tourist results reset loginBean first so the handler accepts this new bean, then wait on the
     * timer. Facebook and Google results complete at once on the UI thread without the timer.
     */
    override fun onSuccueesData(code: Int, msg: String?, data: Any?, tag: String?) {
        super.onSuccueesData(code, msg, data, tag)
        if(code == 200){
            val loginData = data as LoginBean
            val message = Message()
            if (tag != null) {
                when(tag){
                    "LoginResult" -> {
                        loginBean = null
                        message.obj = loginData
                        message.what = 2
                        handler.sendMessage(message)
                    }
                    "TouristResult" -> {
                        loginBean = null
                        message.obj = loginData
                        message.what = 2
                        handler.sendMessage(message)
                    }
                    "facebookResult" -> {
                        activity!!.runOnUiThread { onFacebookLoginSuccess(loginData) }
                    }
                    "googleResult" -> {
                        requireActivity().runOnUiThread {
                            onGoogleLoginSuccess(loginData)
                        }
                    }
                }
            }
        } else if(code == 300041){
            // 300041 shows a message formatted with the services account from init data, while
            // every other non-200 code shows its mapped string. Both reset the UI and call
            // loginFail on the listener.
            ErrorHelper.logError(CodeType.COMMON_TYPE.getCodeType(code))
            dismissDialog()
            ToastUtil.showToast(context, String.format(getString(CodeType.COMMON_TYPE.getStringId(code)), SPGameSdk.GAME_SDK.getTokenLogic().getInitData(context).getServices_account()))
            SPGameSdk.GAME_SDK.getiLoginListener().loginFail()
        } else {
            ErrorHelper.logError(CodeType.COMMON_TYPE.getCodeType(code))
            dismissDialog()
            ToastUtil.showToast(context, CodeType.COMMON_TYPE.getStringId(code))
            SPGameSdk.GAME_SDK.getiLoginListener().loginFail()
        }
    }

    /**
     * Request failures show the raw message and reset the spinner and buttons without telling the
     * login listener.
     */
    override fun failData(code: Int, msg: String?, tag: String?) {
        super.failData(code, msg, tag)
        ToastUtil.showToast(context, msg)
        dismissDialog()
    }

    /**
     * The shared reset for all paths. It uses the nullable view, so it leaves the buttons alone
     * once the view is gone. It re-enables all four login buttons whichever one was pressed, and
     * clears loadingDialog.
     */
    override fun dismissDialog() {
        super.dismissDialog()
        if (loadingDialog != null)
            loadingDialog!!.dismiss()
        if(view?.findViewById<ImageView>(R.id.tv_freePlay) !=null)
            view?.findViewById<ImageView>(R.id.tv_freePlay)?.isEnabled = true
        if(view?.findViewById<LinearLayout>(R.id.tv_login) !=null)
            view?.findViewById<LinearLayout>(R.id.tv_login)?.isEnabled = true
        if(view?.findViewById<ImageView>(R.id.iv_fb_login_new) !=null)
            view?.findViewById<ImageView>(R.id.iv_fb_login_new)?.isEnabled = true
        if(view?.findViewById<ImageView>(R.id.login_gp) !=null)
            view?.findViewById<ImageView>(R.id.login_gp)?.isEnabled = true
        loadingDialog = null
    }

    /**
     * Each login branch checks the network first, then disables its own button and shows the
     * spinner; dismissDialog re-enables them.
     */
    override fun onClick(v: View?) {
        super.onClick(v)
        v?.let {
            when (v.id) {
                R.id.tv_login -> {
                    val map: MutableMap<String, Any> = HashMap()
                    // Checks stop at the first failure, in this order: empty email, malformed
                    // email, empty password.
                    email = requireView()?.findViewById<PingFangEditText>(R.id.et_email)?.getText().toString()
                    password = requireView()?.findViewById<EditText>(R.id.et_password)?.getText().toString()
                    if (TextUtils.isEmpty(email)) {
                        ToastUtil.showToast(context, R.string.sp_error_email_empty)
                        return
                    } else if (!EmailValidator.isValid(email)) {
                        ToastUtil.showToast(context, R.string.sp_error_email_invalid)
                        return
                    } else if (TextUtils.isEmpty(password)) {
                        ToastUtil.showToast(context, R.string.sp_error_password_empty)
                        return
                    }
                    // A false result from isNetWorkDialog stops the click before any UI change, so
                    // the button stays enabled.
                    if (!ConfigManager.CONFIG_MANAGER.isNetWorkDialog(context)) return
                    requireView()?.findViewById<LinearLayout>(R.id.tv_login)?.setEnabled(false)
                    loadingDialog = LoadingDialog()
                    loadingDialog!!.show(childFragmentManager, "loadDialog")
                    // logined is reset and the one-second what=0 posted before the request, so the
                    // handler cannot finish sooner than that delay even if the server answers
                    // first.
                    logined = false
                    handler.sendEmptyMessageDelayed(0, 1000)
                    map["username"] = email
                    // Only the MD5 digest is sent; the plain password stays in the field for
                    // saveAutoLogin, which hashes it the same way.
                    map["password"] = Md5Util.getMD5Str(password)
                    map["login_type"] = AutoLoginLogic.loginTypes[0]
                    presenter.login(map, "LoginResult")
                }
                R.id.iv_fb_login_new -> {
                    // When init data has fb_open 0, it logs in with the stored Facebook token and
                    // id, with no spinner and no disabled button; an empty store shows a hint
                    // instead. A null init bean or any other fb_open value sends the helper's
                    // Facebook flow with a cancelable spinner.
                    val initBean: InitBean? = SPGameSdk.GAME_SDK.getTokenLogic().getInitData(context)
                    val facebookInfo: Map<String, Any?>
                    if (initBean != null && initBean.getFb_open() == 0) {
                        facebookInfo = SPGameSdk.GAME_SDK.getTokenLogic().getFacebookLoginInfo(context)
                        if (!facebookInfo.isEmpty()) {
                            val map: MutableMap<String, Any> = HashMap()
                            map["facebook_token"] = facebookInfo[LoginStore.facebookTokenKey].toString()
                            map["facebook_id"] = facebookInfo[LoginStore.facebookUserIdKey].toString()
                            map["login_type"] = AutoLoginLogic.loginTypes[1]
                            presenter.login(map, "facebookResult")
                        } else {
                            ToastUtil.showToast(context, R.string.fb_login_tips_open)
                        }
                        return
                    }
                    if (!ConfigManager.CONFIG_MANAGER.isNetWorkDialog(context)) return
                    requireView()?.findViewById<ImageView>(R.id.iv_fb_login_new)?.isEnabled = false
                    loadingDialog = LoadingDialog()
                    loadingDialog!!.setCancelable(true)
                    loadingDialog!!.show(childFragmentManager, "loadDialog")
                    loginHelper?.loginWithFacebook(mActivity, presenter, this)
                }
                R.id.tv_freePlay -> {
                    if (!ConfigManager.CONFIG_MANAGER.isNetWorkDialog(context)) return
                    requireView()?.findViewById<ImageView>(R.id.tv_freePlay)?.setEnabled(false)
                    loadingDialog = LoadingDialog()
                    loadingDialog!!.show(childFragmentManager, "loadDialog")

                    // Tourist login sends an empty tourist value and the tourist login type, and
                    // waits on the same timer as email login.
                    logined = false
                    handler.sendEmptyMessageDelayed(0, 1000)
                    val map: MutableMap<String, Any> = HashMap()
                    map["tourist"] = ""
                    map["login_type"] = AutoLoginLogic.loginTypes[2]
                    presenter.login(map, "TouristResult")
                }
                R.id.iv_forget_psw -> {
                    // The forget-password and register screens are opened by name through the
                    // SDK's fragment listener.
                    SPGameSdk.GAME_SDK.getiFragmentListener().openFragment("openForget", null)
                }
                R.id.tv_register -> {
                    SPGameSdk.GAME_SDK.getiFragmentListener().openFragment("openRegister", null)
                }
                R.id.iv_email_clear -> {
                    // Null text empties the field, and the email watcher then hides this icon.
                    requireView()?.findViewById<PingFangEditText>(R.id.et_email)?.setText(null)

                }
                R.id.fl_email_more -> {

                    // The first tap has the helper draw the history list with this fragment as its
                    // click listener; the next tap clears and hides it.
                    if (!show) {
                        show = true
                        loginHelper?.showLoginHistory(context, requireView()?.findViewById<PingFangEditText>(R.id.et_email),
                            requireView()?.findViewById<EditText>(R.id.et_password), requireView()?.findViewById<LinearLayout>(R.id.ll_email)!!, mapLogin, this
                        , requireView()?.findViewById<LinearLayout>(R.id.history_list)!!)
                    } else {
                        requireView()?.findViewById<LinearLayout>(R.id.history_list)?.removeAllViews()
                        requireView()?.findViewById<LinearLayout>(R.id.history_list)?.visibility = View.GONE
                        show = false
                    }
                }
                R.id.iv_password_eye -> {
                    // Switches between plain and masked text, then moves the cursor to the end of
                    // the text so it sits after the last character.
                    if (!showImg) {
                        requireView()?.findViewById<ImageView>(R.id.iv_password_eye)?.setImageBitmap(BitmapFactory
                            .decodeResource(resources, R.drawable.sp_eye_open))
                        requireView()?.findViewById<EditText>(R.id.et_password)
                            ?.setTransformationMethod(HideReturnsTransformationMethod.getInstance())
                    } else {
                        requireView()?.findViewById<ImageView>(R.id.iv_password_eye)?.setImageBitmap(BitmapFactory
                            .decodeResource(resources, R.drawable.sp_eye_close))
                        requireView()?.findViewById<EditText>(R.id.et_password)
                            ?.setTransformationMethod(PasswordTransformationMethod.getInstance())
                    }
                    requireView()?.findViewById<EditText>(R.id.et_password)?.text?.length?.let {
                        requireView()?.findViewById<EditText>(R.id.et_password)?.setSelection(
                            it
                        )
                    }
                    // Flipped last so the next tap takes the other branch.
                    showImg = !showImg
                }
                // The delete button of a history row; its tag holds that entry's JSON. The entry
                // is removed from the SDK store and the list is redrawn from the reloaded data.
                // The toggle is hidden once no entries are left, and the email field is cleared if
                // it shows the deleted email.
                R.id.sp_img_login_info_delete -> {
                    val item: JsonObject = v.getTag() as JsonObject
                    SPGameSdk.GAME_SDK.getAutoLoginLogic().removeLoginData(context, item.get("email").asString)
                    mapLogin = SPGameSdk.GAME_SDK.getAutoLoginLogic().getLoginData(context)

                    loginHelper?.showLoginHistory(context, requireView()?.findViewById<PingFangEditText>(R.id.et_email),
                        requireView()?.findViewById<EditText>(R.id.et_password), requireView()?.findViewById<LinearLayout>(R.id.ll_email)!!, mapLogin, this
                        , requireView()?.findViewById<LinearLayout>(R.id.history_list)!!)

                    if (mapLogin.getAsJsonArray("loginData").size() == 0) {
                        requireView()?.findViewById<ImageView>(R.id.fl_email_more)?.visibility = View.GONE
                    }

                    if (TextUtils.equals(item["email"].asString,
                            requireView()?.findViewById<PingFangEditText>(R.id.et_email)?.getText().toString())) {
                        requireView()?.findViewById<PingFangEditText>(R.id.et_email)?.setText(null)
                    }
                    // The entry is also removed through this fragment's own AutoLoginLogic
                    // instance.
                    loginHistory?.removeLoginData(context, item.get("email").asString)
                    hasData = true
                }
                R.id.close_view -> {
                    // Hides the list without clearing its views or resetting show.
                    requireView()?.findViewById<LinearLayout>(R.id.history_list)?.visibility = View.GONE
                }
                R.id.login_gp -> {
                    if (!ConfigManager.CONFIG_MANAGER.isNetWorkDialog(context)) return
                    requireView()?.findViewById<ImageView>(R.id.login_gp)?.setEnabled(false)
                    loadingDialog = LoadingDialog()
                    loadingDialog!!.setCancelable(true)
                    loadingDialog!!.show(childFragmentManager, "loadDialog")

                    // The presenter must be attached before sign-in so the helper can send the
                    // Google result to the server; the sign-in result comes back through
                    // onActivityResult.
                    loginHelper!!.setPresenter(presenter)
                    loginHelper!!.signInWithGoogle(activity)
                }
                else -> {}
            }
        }
    }


    override fun openNetUpdateData() {

    }

    override fun createPresenter(): CommonPresenter? {
        return CommonPresenter(this, context)
    }

    /**
     * Passes activity results on so the social helper can finish its Facebook or Google flow.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        loginHelper?.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Google completion uses loginTypes[3], with the username as both email and account name and
     * the plain string google as the password, stored without MD5. The activity is finished before
     * the listener is told, and bindCode is not called on this path.
     */
    private fun onGoogleLoginSuccess(loginBean: LoginBean) {
        loginType = AutoLoginLogic.loginTypes[3]
        SPGameSdk.GAME_SDK.getTokenLogic().saveLoginInfo(context, loginBean.getLogin_token(), loginBean)
        loginHistory?.saveAutoLogin(context, loginBean.getUsername(), "google", loginType, loginBean.getUsername())
        SPGameEvent.SPEVENT.afLogin("google")
        ActivityHelper.getInstance().finishActivity(activity)
        SPGameSdk.GAME_SDK.openNotice(context)
        SPGameSdk.GAME_SDK.showFloatView()
        //登录成功处理
        if (SPGameSdk.GAME_SDK.getiLoginListener() != null) {
            SPGameSdk.GAME_SDK.getiLoginListener().loginSuccess(loginBean.getUuid(), loginBean.getLogin_code())
        }
        SPGameSdk.GAME_SDK.loadData()
    }

    /**
     * Same steps as the Google path, with loginTypes[1] and the plain string facebook.
     */
    private fun onFacebookLoginSuccess(loginBean: LoginBean) {
        loginType = AutoLoginLogic.loginTypes[1]
        SPGameSdk.GAME_SDK.getTokenLogic().saveLoginInfo(context, loginBean.getLogin_token(), loginBean)
        loginHistory?.saveAutoLogin(context, loginBean.getUsername(), "facebook", loginType, loginBean.getUsername())
        SPGameEvent.SPEVENT.afLogin("facebook")
        ActivityHelper.getInstance().finishActivity(activity)
        SPGameSdk.GAME_SDK.openNotice(context)
        SPGameSdk.GAME_SDK.showFloatView()
        //登录成功处理
        if (SPGameSdk.GAME_SDK.getiLoginListener() != null) {
            SPGameSdk.GAME_SDK.getiLoginListener().loginSuccess(loginBean.getUuid(), loginBean.getLogin_code())
        }
        SPGameSdk.GAME_SDK.loadData()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * A pause hides the spinner and re-enables the buttons, even while a request is still pending.
     */
    override fun onPause() {
        super.onPause()
        dismissDialog()
    }

    /**
     * Removes pending what 0 and 1 messages so the one-second timer does not reach the handler
     * after destroy.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (handler == null) {
            return
        }
        handler!!.removeMessages(0)
        handler!!.removeMessages(1)
    }

}
