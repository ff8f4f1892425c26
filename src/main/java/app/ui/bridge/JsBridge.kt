/*
 * Exposes two methods to web page JavaScript: one returns the current app, game and login
 * identifiers as a JSON object string, the other closes the hosting activity.
 */
package app.ui.bridge

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.webkit.JavascriptInterface
import app.sdk.core.common.util.ActivityHelper
import com.zaldenia.sdk.SPGameSdk
import com.zaldenia.sdk.common.http.HttpConfig
import com.zaldenia.sdk.common.manager.ConfigManager

/**
 * 供网页js调用的接口对象，没有ui
 */
class JsBridge(val mContext: Context, val activity: Activity, val handle: Handler) {

    @JavascriptInterface//这里的命名要与js里面的完全一致
    fun getUserInfo(str: Any?): String {
        // The str argument is ignored. The map holds four keys, app_id, game_id, login_code and
        // uuid, and Gson turns it into a flat JSON object string for the caller.
        val userInfoBuilder = HashMap<String, String>()
        userInfoBuilder["app_id"] = ConfigManager.CONFIG_MANAGER.sdkParam.getmAppID()
        userInfoBuilder["game_id"] = ConfigManager.CONFIG_MANAGER.sdkParam.gameId
        userInfoBuilder["login_code"] = SPGameSdk.GAME_SDK.tokenLogic.getLoginCode(mContext)
        userInfoBuilder["uuid"] = SPGameSdk.GAME_SDK.tokenLogic.getUserUuid(mContext)
        return HttpConfig.HttpConfig.gson.toJson(userInfoBuilder)
    }

    @JavascriptInterface
    fun closeWindow(str: Any?) {
        // Closes the activity given to the constructor, not whichever activity is currently on
        // top.
        ActivityHelper.getInstance().finishActivity(activity)
    }
}
