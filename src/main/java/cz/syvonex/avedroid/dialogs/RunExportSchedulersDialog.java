/*
 * Asks the user to confirm running an export scheduler, then asks the server to run it by its Id
 * on a new thread. Success shows a toast that the export has begun and notifies the optional
 * dismiss listener on the UI thread. Any exception is printed and its message is shown in a
 * message box, and the listener is not called.
 */
package cz.syvonex.avedroid.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Toast;

import cz.syvonex.avedroid.AveDroidApplication;
import cz.syvonex.avedroid.R;
import cz.syvonex.avedroid.models.exports.ExportScheduler;
import cz.syvonex.avedroid.views.MessageBox;

public class RunExportSchedulersDialog {

    /**
     * Static and stateless; the anonymous classes capture the final parameters.
     */
    public static void show(final Activity context, final ExportScheduler scheduler, final DialogInterface.OnDismissListener onDismissListener)
    {
        new AlertDialog.Builder(context)
                .setTitle (context.getString(R.string.export_schedulers_dialog_title))
                .setNegativeButton(context.getString(R.string.dialog_cancel), null)
                .setIcon (R.drawable.ic_document_reports)
                .setPositiveButton(context.getString(R.string.export_schedulers_dialog_run_button_title), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int whichButton) {

                        // Unlike the reading and validation dialogs, no progress spinner is shown,
                        // so the screen stays usable while the call runs.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {

                                try {
                                    // Only the scheduler's Id is sent; no other field of the
                                    // scheduler object is used.
                                    AveDroidApplication.serverApi.runExportScheduler(scheduler.Id);

                                    context.runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {

                                            Toast.makeText(context, R.string.export_schedulers_dialog_export_has_just_begun, Toast.LENGTH_SHORT).show();

                                            // Reached only after the call returns without
                                            // throwing.
                                            if (onDismissListener != null)
                                                onDismissListener.onDismiss(dialog);
                                        }
                                    });

                                } catch (final Exception e) {
                                    // On failure the listener is not called, so the caller
                                    // receives no dismiss event.
                                    e.printStackTrace();

                                    context.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {

                                            MessageBox.show(context, context.getString(R.string.export_schedulers_dialog_error_title), e.getMessage());
                                        }
                                    });
                                }
                            }
                        }).start();
                    }
                })
                .show();
    }
}
