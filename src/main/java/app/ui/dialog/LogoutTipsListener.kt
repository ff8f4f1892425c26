/*
 * Callbacks that LogoutDialog raises for its buttons and dismissal.
 */
package app.ui.dialog

interface LogoutTipsListener {

    fun onUpdateNow()

    fun onDismiss()

    fun onLater()
}
