/*
 * Fills the login-success dialog with a label for the signed-in account, chosen from the
 * login_type argument. login gets the given userName, facebook and tourist get labels built from
 * string resources, and any other type gets no text.
 */
package app.login.dialog

import android.text.TextUtils
import android.widget.TextView
import com.zaldenia.sdk.R
import com.zaldenia.sdk.common.mvp.fragment.CommonFragment
import com.zaldenia.sdk.model.CommonPresenter

class LoginSuccessFragment : CommonFragment<CommonPresenter>() {
    override fun createPresenter() = CommonPresenter(this, context)

    override fun baseInit() {
        var userName: String? = null
        if (TextUtils.equals("login", requireArguments().getString("login_type")))
            userName = requireArguments().getString("userName")
        else if (TextUtils.equals(
                "facebook",
                requireArguments().getString("login_type")
            )
        )
            userName = "Facebook" + getString(R.string.sp_account)
        else if (TextUtils.equals(
                "tourist",
                requireArguments().getString("login_type")
            )
        )
            // Unlike the auto-login view, tourist here appends sp_account to sp_guest, and there
            // is no google case.
            userName = getString(R.string.sp_guest) + getString(R.string.sp_account)
        requireView().findViewById<TextView>(R.id.tv_userName).text = userName
    }

    override fun openNetUpdateData() {
    }

    override fun getLayoutViewId() = R.layout.dialog_prompt_login_success

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
