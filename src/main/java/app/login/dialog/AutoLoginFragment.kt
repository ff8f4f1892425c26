/*
 * Shows which account is about to be auto-logged-in, labelled from the login_type argument. When
 * the auto-login cancel flag from tokenLogic is 1, it also shows a cancel button that abandons
 * auto-login and returns to the login screen. The same flag picks the layout in getLayoutViewId
 * and hides the button in baseInit, so those two checks have to stay in agreement.
 */
package app.login.dialog

import android.text.TextUtils
import android.view.View
import app.sdk.core.common.util.ActivityHelper
import com.facebook.login.LoginManager
import com.zaldenia.sdk.R
import com.zaldenia.sdk.SPGameSdk
import com.zaldenia.sdk.common.mvp.fragment.CommonFragment
import com.zaldenia.sdk.common.util.IntentTool
import com.zaldenia.sdk.common.view.PingFangTextView
import com.zaldenia.sdk.model.CommonPresenter
import com.zaldenia.sdk.model.login.LoginActivity

class AutoLoginFragment : CommonFragment<CommonPresenter>() {

    var waitingFragment: WaitingFragment? = null

    override fun createPresenter() = CommonPresenter(this, context)

    override fun baseInit() {
        setListener(requireView().findViewById(R.id.sp_btn_login_calcel_auto))

        var userName: String? = null
        // login uses the userName argument as given. facebook, tourist and google map to fixed
        // labels built from string resources; for example, facebook gives "Facebook " followed by
        // the sp_account text. Any other type leaves the label null, which shows empty text.
        if (TextUtils.equals("login", requireArguments().getString("login_type")))
            userName = requireArguments().getString("userName")
        else if (TextUtils.equals(
                "facebook",
                requireArguments().getString("login_type")
            )
        )
            userName = "Facebook " + getString(R.string.sp_account)
        else if (TextUtils.equals(
                "tourist",
                requireArguments().getString("login_type")
            )
        )
            userName = getString(R.string.sp_guest)
        else if (TextUtils.equals(
                "google",
                requireArguments().getString("login_type")
            )
        )
            userName = "Google" + getString(R.string.sp_account)
        requireView().findViewById<PingFangTextView>(R.id.sp_txt_auto_account).text = userName
        if (SPGameSdk.GAME_SDK.tokenLogic.getAutoLoginCancelFlag(context) != 1) {
            requireView().findViewById<PingFangTextView>(R.id.sp_btn_login_calcel_auto)
                .visibility = View.GONE
        }
    }

    override fun openNetUpdateData() {}

    /**
     * Stops the cancel button from responding to taps; requireView throws if the fragment has no
     * view at that moment.
     */
    fun disableCancelButton() {
        requireView().findViewById<PingFangTextView>(R.id.sp_btn_login_calcel_auto).isEnabled =
            false
    }

    override fun getLayoutViewId(): Int {
        return if (SPGameSdk.GAME_SDK.tokenLogic.getAutoLoginCancelFlag(context) != 1) {
            R.layout.auto_waitting_view_no
        } else {
            R.layout.auto_waitting_view
        }

    }

    override fun onClick(v: View?) {
        super.onClick(v)
        // Logs out the Facebook LoginManager session, clears the stored auto-login, and reloads
        // SDK data. Then it opens LoginActivity and finishes the host activity.
        if (v?.id == R.id.sp_btn_login_calcel_auto) {
            LoginManager.getInstance().logOut()
            //remove auto login info
            SPGameSdk.GAME_SDK.autoLoginLogic.clearAutoLogin(context)
            SPGameSdk.GAME_SDK.loadData()
            IntentTool.setIntent(activity, LoginActivity::class.java)
            ActivityHelper.getInstance().finishActivity(activity)
        }
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }
}
