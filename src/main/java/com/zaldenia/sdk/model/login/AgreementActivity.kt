/*
 * Displays a policy page: baseInit binds views, wires the back button and asks the presenter for
 * the user policy. A 200 result carries a url that is loaded into the tv_content WebView, while
 * any other code is logged and toasted. Tapping the title three times in quick succession opens
 * the settings screen instead.
 */
package com.zaldenia.sdk.model.login

import android.graphics.Color
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import app.sdk.core.common.util.ActivityHelper
import lib.sdk.core.common.util.ActivityUtil
import app.sdk.core.common.util.ErrorHelper
import app.sdk.core.common.util.ToastUtil
import lib.sdk.core.common.util.ViewBinder
import com.google.gson.JsonObject
import com.zaldenia.sdk.CodeType
import com.zaldenia.sdk.R
import com.zaldenia.sdk.common.mvp.activity.CommonActivity
import com.zaldenia.sdk.common.util.IntentTool
import com.zaldenia.sdk.model.CommonPresenter
import com.zaldenia.sdk.model.user.SettingDataAct

class AgreementActivity :CommonActivity<CommonPresenter>() {


    var clickCount = 0   //点击次数
    var lastClickTime: Long = 0   //上次点击时间

    override fun getLayoutViewId(): Any? {
        return R.layout.layout_agree
    }

    override fun baseInit() {
        ViewBinder.bind(ActivityUtil.from(this), this)
        setListener(findViewById<ImageView>(R.id.fl_back))
        // onSuccueesData expects this request's result; for code 200, obj must be a JsonObject
        // with a string url field.
        presenter.userPolicy()
    }


    override fun subscribeEvent(`object`: Any?) {

    }

    override fun onClick(v: View?) {
        super.onClick(v)
        when (v?.id) {
            R.id.fl_back -> {
                ActivityHelper.getInstance().finishActivity(this)
            }
            // Each tap is compared with the previous tap, not the first one. Taps at 0 s, 1.5 s
            // and 3 s give counts 1, 2 and 3 and open SettingDataAct, while a pause longer than 2
            // s restarts the count at 1. After opening, the count is 0, so three more quick taps
            // are needed.
            R.id.tv_title -> {
                //连续点击判断
                if (System.currentTimeMillis() - lastClickTime > 2 * 1000) {
                    //间隔超过2秒则重新计数
                    clickCount = 1
                } else if (++clickCount >= 3) {
                    //连续点击3次打开设置页
                    clickCount = 0
                    IntentTool.setIntent(this, SettingDataAct::class.java)
                }
                // 每次点击后，更新上次点击的时间
                lastClickTime = System.currentTimeMillis()
            }
        }
    }

    override fun onSuccueesData(codeId: Int, info: String?, obj: Any?, typeData: String?) {
        super.onSuccueesData(codeId, info, obj, typeData)
        if (codeId == 200) {
            // The cast and asString throw if obj is not a JsonObject or has no url.
            val bean = obj as JsonObject
            if (findViewById<WebView>(R.id.tv_content) != null) {
                // JavaScript is switched on, and wide viewport plus overview mode scale the page
                // to the view width; the transparent background and zero alpha let the layout
                // behind show through.
                findViewById<WebView>(R.id.tv_content).settings.javaScriptEnabled = true
                findViewById<WebView>(R.id.tv_content).settings.useWideViewPort = true
                findViewById<WebView>(R.id.tv_content).settings.loadWithOverviewMode = true
                findViewById<WebView>(R.id.tv_content).setBackgroundColor(Color.TRANSPARENT)
                findViewById<WebView>(R.id.tv_content).background.alpha = 0
                findViewById<WebView>(R.id.tv_content).loadUrl(
                    bean["url"].asString
                )
            }
        } else {
            // Non-200 codes are mapped through CodeType.COMMON_TYPE to a log code and a message
            // string.
            ErrorHelper.logError(CodeType.COMMON_TYPE.getCodeType(codeId))
            ToastUtil.showToast(this, CodeType.COMMON_TYPE.getStringId(codeId))
        }
    }

    override fun createPresenter(): CommonPresenter? {
        return CommonPresenter(this,this)
    }


}
