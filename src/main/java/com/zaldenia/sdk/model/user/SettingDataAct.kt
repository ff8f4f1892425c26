/*
 * Shows a read-only settings screen. In baseInit, the configured app ID, game ID and server URL
 * and the stored device UID become four labelled lines in one text view. The only action is the
 * back button, which onClick passes to ActivityHelper to close the screen.
 */
package com.zaldenia.sdk.model.user

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.sdk.core.common.util.ActivityHelper
import com.zaldenia.sdk.R
import com.zaldenia.sdk.SPGameSdk
import com.zaldenia.sdk.common.manager.ConfigManager
import com.zaldenia.sdk.common.mvp.activity.CommonActivity
import com.zaldenia.sdk.model.CommonPresenter

/**
 * 只读的SDK设置页
 */
class SettingDataAct : CommonActivity<CommonPresenter>() {
    override fun baseInit() {
        setListener(findViewById<ImageView>(R.id.fl_back))
        val param = ConfigManager.CONFIG_MANAGER.getSdkParam()
        findViewById<TextView>(R.id.tv_settings).text =
            "App ID: " + param.getmAppID() +
                    "\nGame ID: " + param.gameId +
                    "\nDevice UID: " + SPGameSdk.GAME_SDK.tokenLogic.getDeviceUid(this) +
                    "\nServer URL: " + param.serverUrl
    }

    override fun subscribeEvent(`object`: Any?) {

    }

    override fun getLayoutViewId(): Any? {
        return R.layout.sp_activity_setting_data
    }

    override fun createPresenter(): CommonPresenter {
        return CommonPresenter(this, this)
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        // v!! throws on a null view. Ids other than fl_back do nothing here once the base class
        // has handled the click.
        when (v!!.id) {
            R.id.fl_back -> ActivityHelper.getInstance().finishActivity(this)
        }
    }
}
