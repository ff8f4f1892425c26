/*
 * Shows the dialog_forbid layout as an activity with no behaviour of its own: every presenter and
 * view callback is left empty, so nothing loads or reacts, and key presses get no default
 * handling.
 */
package com.zaldenia.sdk.model.dialog

import android.view.KeyEvent
import com.zaldenia.sdk.R
import com.zaldenia.sdk.common.mvp.activity.CommonActivity
import com.zaldenia.sdk.common.mvp.view.IView
import com.zaldenia.sdk.model.CommonPresenter

class ForbidDialog : CommonActivity<CommonPresenter?>(),IView {

    override fun createPresenter(): CommonPresenter? {
        return CommonPresenter(this,this)
    }

    override fun getLayoutViewId(): Any? {
        return R.layout.dialog_forbid
    }

    override fun onSuccueesData(codeId: Int, info: String?, obj: Any?, typeData: String?) {
    }

    override fun subscribeEvent(`object`: Any?) {
    }

    /**
     * Returns false without calling super, which skips the base Activity key handling that Back
     * normally uses to close a screen.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return false
    }

    override fun baseInit() {
    }

    override fun onCompleted(typeData: String?) {
    }

    override fun dismissDialog() {
    }

    override fun failData(resultCode: Int, info: String?, typeData: String?) {
    }

}
