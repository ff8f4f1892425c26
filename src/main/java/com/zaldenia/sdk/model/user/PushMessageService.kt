/*
 * Handles Firebase Cloud Messaging callbacks. A new registration token goes to the SDK's token
 * logic. Each incoming message's data "title" and "content", with its send time, becomes one local
 * message row under the configured app ID.
 */
package com.zaldenia.sdk.model.user

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.zaldenia.sdk.SPGameSdk
import com.zaldenia.sdk.common.manager.ConfigManager
import lib.sdk.core.common.db.SdkDatabase

/**
 * 推送：新的FCM token存起来（登录后bindCode发给服务器），每条消息存进消息记录
 */
class PushMessageService : FirebaseMessagingService() {
    override fun onNewToken(token: String) {
        SPGameSdk.GAME_SDK.tokenLogic.saveFcmToken(this, token)
    }

    override fun onMessageReceived(message: RemoteMessage) {
        // A missing data key gives null, which the nullable TEXT columns store as is.
        SdkDatabase(this).messageDao().insert(
            ConfigManager.CONFIG_MANAGER.getSdkParam(this).getmAppID(),
            message.data["title"],
            message.data["content"],
            message.sentTime
        )
    }
}
