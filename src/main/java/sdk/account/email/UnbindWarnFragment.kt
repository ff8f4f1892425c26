/*
 * Shows a warning screen with two ways forward and a checkbox for skipping it later. The checkbox
 * writes a flag into preferences. Continuing finishes the host activity and reports a login
 * success to the SDK listener. The other button asks the unbind-email listener to open the email
 * input screen.
 */
package sdk.account.email

import android.view.View
import android.widget.CheckBox
import android.widget.TextView

import app.sdk.core.common.util.ActivityHelper
import app.sdk.core.common.util.PreferenceHelper

import com.zaldenia.sdk.R
import com.zaldenia.sdk.SPGameSdk
import com.zaldenia.sdk.common.mvp.fragment.CommonFragment
import com.zaldenia.sdk.model.CommonPresenter
import com.zaldenia.sdk.model.listener.IUnbindEmailListener

class UnbindWarnFragment : CommonFragment<CommonPresenter>() {
    override fun createPresenter(): CommonPresenter = CommonPresenter(this, context)

    override fun openNetUpdateData() {}

    override fun baseInit() {
        setListener(requireView().findViewById<TextView>(R.id.tv_continue))
        setListener(requireView().findViewById<TextView>(R.id.tv_register))

        // The listener fires on each toggle, so the stored flag follows the current checkbox
        // state.
        requireView().findViewById<CheckBox>(R.id.cb_ignore)
            .setOnCheckedChangeListener { _, isChecked -> onIgnoreCheckedChanged(isChecked) }

    }

    // Stores whether the user chose to skip this warning next time
    private fun onIgnoreCheckedChanged(isChecked: Boolean) {
        if (isChecked) {
            PreferenceHelper.getInstance().put("setting_file", "unbindIgnore", "Y", context)
        } else {
            // Unchecking stores an empty string under the same key rather than removing the key.
            PreferenceHelper.getInstance().put("setting_file", "unbindIgnore", "", context)
        }
    }

    override fun getLayoutViewId(): Int = R.layout.unbind_warm_fragment

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        when (v?.id) {
            R.id.tv_continue -> {
                // Closes the host activity, then opens the notice and reports the stored uuid and
                // login code as a login success.
                ActivityHelper.getInstance().finishActivity(activity)
                SPGameSdk.GAME_SDK.openNotice(context)
                // Login success is reported only if a login listener is registered, and the
                // activity is finished either way.
                if (SPGameSdk.GAME_SDK.iLoginListener != null) {
                    SPGameSdk.GAME_SDK.iLoginListener.loginSuccess(
                        SPGameSdk.GAME_SDK.tokenLogic.getUserUuid(context),
                        SPGameSdk.GAME_SDK.tokenLogic.getLoginCode(context)
                    )
                }

            }
            R.id.tv_register -> {
                // The screen key is passed with an empty second argument.
                iUnbindEmailListener?.open("openInputEmail", "")
            }

        }
    }

    /**
     * Null when the system recreated the fragment; tv_register then does nothing.
     */
    @JvmField var iUnbindEmailListener: IUnbindEmailListener? = null
}
