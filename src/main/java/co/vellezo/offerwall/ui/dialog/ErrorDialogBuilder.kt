/*
 * A plain AlertDialog.Builder under its own name, with no additions.
 */
package co.vellezo.offerwall.ui.dialog

import android.app.AlertDialog
import android.content.Context

class ErrorDialogBuilder(context: Context?) : AlertDialog.Builder(context)
