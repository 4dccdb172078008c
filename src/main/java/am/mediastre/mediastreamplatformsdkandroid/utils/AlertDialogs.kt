/*
 * Builds and shows an AlertDialog in one call; each button's lambda receives the dialog, and
 * cancelable decides whether the back key or a touch outside can close it without either action.
 */
package am.mediastre.mediastreamplatformsdkandroid.utils

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface

/** Shows a two-button alert; each button dismisses it and runs its action. */
fun showAlertDialog(
    context: Context,
    title: String,
    message: String,
    positiveButton: String,
    negativeButton: String,
    onPositive: (DialogInterface) -> Unit,
    onNegative: (DialogInterface) -> Unit,
    cancelable: Boolean
) {
    AlertDialog.Builder(context)
        .setTitle(title)
        .setMessage(message)
        .setPositiveButton(positiveButton) { dialog, _ -> onPositive(dialog) }
        .setNegativeButton(negativeButton) { dialog, _ -> onNegative(dialog) }
        .setCancelable(cancelable)
        .show()
}
