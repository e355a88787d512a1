/*
 * Asks the user to confirm cancelling data validation for the given places. On confirm, a worker
 * thread calls the server to cancel validation while an indeterminate progress dialog is shown. On
 * success, a toast appears and the optional dismiss listener gets the alert dialog on the UI
 * thread. On any exception, a message box shows the error and the listener is not called. Cancel
 * only closes the dialog.
 */
package cz.syvonex.avedroid.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.widget.Toast;

import cz.syvonex.avedroid.AveDroidApplication;
import cz.syvonex.avedroid.R;
import cz.syvonex.avedroid.models.devices.Place;
import cz.syvonex.avedroid.views.MessageBox;

import java.util.ArrayList;

public class CancelDataValidationDialog {
    /**
     * The places list goes to the server as given; onDismissListener may be null.
     */
    public static void show(Activity context, ArrayList<Place> places, final DialogInterface.OnDismissListener onDismissListener) {
        new AlertDialog.Builder(context)
                .setTitle("   " + context.getString(R.string.cancel_data_validation_dialog_title))
                .setMessage(context.getString(R.string.cancel_data_validation_dialog_message))
                .setNegativeButton(context.getString(R.string.dialog_cancel), null)
                .setIcon(R.drawable.ic_dialog_cancel_data_validation)
                .setPositiveButton(context.getString(R.string.cancel_data_validation_dialog_acknowledge), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, int which) {
                        final ProgressDialog progressDialog = ProgressDialog.show(context, context.getString(R.string.cancel_data_validation_dialog_progress_title), context.getString(R.string.cancel_data_validation_dialog_progress_message), true);

                        // The network call runs off the UI thread; the toast, the listener and the
                        // message box are all posted back through runOnUiThread.
                        Thread thread = new Thread(new Runnable() {
                            public void run() {
                                try {
                                    AveDroidApplication.serverApi.cancelDataValidation(places);
                                    // Reached only if cancelDataValidation returned without
                                    // throwing.
                                    progressDialog.dismiss();

                                    context.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(context, R.string.data_validation_has_been_canceled, Toast.LENGTH_SHORT).show();
                                            // The listener gets the alert dialog, which the
                                            // positive button has already closed.
                                            if (onDismissListener != null)
                                                onDismissListener.onDismiss(dialog);
                                        }
                                    });
                                } catch (final Exception e) {
                                    // Any exception from the server call lands here; the progress
                                    // dialog is closed before the error is shown.
                                    e.printStackTrace();
                                    progressDialog.dismiss();
                                    context.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            MessageBox.show(context, context.getString(R.string.cancel_data_validation_dialog_error_title), e.getMessage());
                                        }
                                    });
                                }
                            }
                        });
                        thread.start();
                    }
                }).show();
    }
}
