/*
 * Lists stored message records for the current app ID: baseInit reads them from the SDK database
 * in one query and hands the list to a MessageAdapter in a vertical XRecyclerView. The list is a
 * fixed snapshot; nothing reloads it while the screen is open, and the back button finishes the
 * activity.
 */
package com.zaldenia.sdk.model.user

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import app.ui.dialog.MessageAdapter
import lib.sdk.core.common.db.entity.MessageRecord
import app.sdk.core.common.util.ActivityHelper
import com.jcodecraeer.xrecyclerview.XRecyclerView
import com.zaldenia.sdk.R
import com.zaldenia.sdk.SPGameSdk
import com.zaldenia.sdk.common.manager.ConfigManager
import com.zaldenia.sdk.common.mvp.activity.CommonActivity
import com.zaldenia.sdk.model.CommonPresenter

class MessageHistory : CommonActivity<CommonPresenter>() {
    override fun baseInit() {
        setListener(findViewById<ImageView>(R.id.fl_back))
        // The DAO call runs synchronously inside baseInit, before the list view is set up.
        val messageRecordList: List<MessageRecord> = SPGameSdk.GAME_SDK.db.messageDao()
            .getMessages(ConfigManager.CONFIG_MANAGER.getSdkParam().getmAppID())

        findViewById<XRecyclerView>(R.id.message_list).setLayoutManager(
            LinearLayoutManager(
                this
            )
        )
        val messageAdapter = MessageAdapter(
            this,
            messageRecordList
        )
        findViewById<XRecyclerView>(R.id.message_list).adapter = messageAdapter
        // Both XRecyclerView gestures are turned off, since nothing here refreshes or pages the
        // list.
        findViewById<XRecyclerView>(R.id.message_list).setLoadingMoreEnabled(false)
        findViewById<XRecyclerView>(R.id.message_list).setPullRefreshEnabled(false)
    }

    override fun subscribeEvent(`object`: Any?) {

    }

    override fun getLayoutViewId(): Any? {
        return R.layout.message_history_activity
    }

    override fun createPresenter(): CommonPresenter {
        return CommonPresenter(this,this)
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        // fl_back is the only view given a listener here, so it is the only id handled.
        when (v!!.id) {
            R.id.fl_back -> ActivityHelper.getInstance().finishActivity(this)
        }
    }
}
