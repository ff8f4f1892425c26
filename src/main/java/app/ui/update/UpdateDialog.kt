/*
 * A screen offering a version update. Its update button either opens an in-app download screen or
 * sends the user to the store, depending on the link in its arguments. baseInit must run before
 * any click, because onClick reads the bundle it stores.
 */
package app.ui.update

import android.os.Bundle
import android.view.View
import android.widget.TextView
import app.sdk.core.common.util.ActivityHelper
import com.zaldenia.sdk.R
import com.zaldenia.sdk.common.mvp.fragment.CommonFragment
import com.zaldenia.sdk.common.util.IntentTool
import com.zaldenia.sdk.model.CommonPresenter
import com.zaldenia.sdk.model.update.UpdateDownloadActivity

/**
 * 提示更新版本窗口
 */
class UpdateDialog : CommonFragment<CommonPresenter>() {

    override fun createPresenter(): CommonPresenter? {
        return null
    }

    lateinit var bundle: Bundle
    override fun baseInit() {
        // Requires arguments to have been set; the same bundle is later handed on to the download
        // activity.
        bundle = arguments!!
        setListener(view?.findViewById<TextView>(R.id.sp_btn_update_now))
    }

    override fun getLayoutViewId(): Int = R.layout.sp_dialog_update


    override fun openNetUpdateData() {
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.sp_btn_update_now -> {

                //链接为apk时直接下载安装，否则跳转到商店
                val downloadLink = bundle.getString("download_link")

                // indexOf gives -1 when the link does not contain "apk", and that value goes to
                // the store branch.
                val apkIndex = downloadLink?.indexOf("apk")

                apkIndex!!.let {
                    if(apkIndex > 0){
                        // For a link such as one ending in app.apk, the index is above 0. The
                        // whole bundle is passed on, so the download screen gets download_link
                        // too, and the hosting activity is then finished.
                        IntentTool.setBundleIntent(context, UpdateDownloadActivity::class.java, bundle)
                        ActivityHelper.getInstance().finishActivity(activity)
                    }else{
                        IntentTool.doGooglePlayStoreUrl(context, bundle.getString("download_link"))
                    }
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
