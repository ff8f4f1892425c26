/*
 * Shows the sp_fg_waitting layout as a static waiting screen; it sets up no listeners, loads no
 * data and adds nothing at view teardown.
 */
package app.login.dialog

import com.zaldenia.sdk.R
import com.zaldenia.sdk.common.mvp.fragment.CommonFragment
import com.zaldenia.sdk.model.CommonPresenter

class WaitingFragment : CommonFragment<CommonPresenter>() {
    override fun createPresenter() = CommonPresenter(this, context)

    override fun baseInit() {
    }

    override fun openNetUpdateData() {
    }

    override fun getLayoutViewId() = R.layout.sp_fg_waitting

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
