/*
 * Asks the user to confirm reading data for the given schedulers, then calls the server's
 * readSchedulers on a worker thread behind a spinner that cannot be cancelled. The flow matches
 * profile reading and shares its strings and icon. Success shows a toast and notifies the optional
 * dismiss listener. Failure prints the exception and shows its message in a message box without
 * notifying the listener. Both outcomes are handled on the UI thread.
 */
package cz.syvonex.avedroid.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.widget.Toast;

import cz.syvonex.avedroid.AveDroidApplication;
import cz.syvonex.avedroid.R;
import cz.syvonex.avedroid.models.reading.Scheduler;
import cz.syvonex.avedroid.views.MessageBox;

import java.util.ArrayList;

public class ReadingSchedulersDialog {

    /**
     * Static and stateless; everything the listeners use is captured from the final parameters.
     */
    public static void show(final Activity context, final ArrayList<Scheduler> schedulers, final DialogInterface.OnDismissListener onDismissListener)
    {
        new AlertDialog.Builder(context)
                .setTitle (context.getString(R.string.reading_schedulers_dialog_title))
                .setNegativeButton(context.getString(R.string.dialog_cancel), null)
                .setIcon (R.drawable.ic_dialog_data_reading)
                .setPositiveButton(context.getString(R.string.data_reading_dialog_acknowledge), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int whichButton) {

                        // The spinner is created on the UI thread, inside the click handler,
                        // before the worker exists.
                        final ProgressDialog progressDialog =
                                ProgressDialog.show(context,
                                        context.getString(R.string.data_reading_dialog_progress_title),
                                        context.getString(R.string.data_reading_dialog_progress_message),
                                        true);

                        new Thread(new Runnable() {
                            @Override
                            public void run() {

                                try {
                                    // Any exception thrown here, including an unchecked one, skips
                                    // the success toast and goes to the catch block.
                                    AveDroidApplication.serverApi.readSchedulers(schedulers);

                                    progressDialog.dismiss();

                                    // UI updates from the worker are handed to runOnUiThread
                                    // rather than made directly.
                                    context.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {

                                            Toast.makeText(context, R.string.data_reading_has_just_begun, Toast.LENGTH_SHORT).show();

                                            // The listener fires only after a successful call and
                                            // receives the confirmation dialog that was clicked.
                                            if (onDismissListener != null)
                                                onDismissListener.onDismiss(dialog);
                                        }
                                    });

                                } catch (final Exception e) {
                                    // The spinner is removed before the error message is posted to
                                    // the UI thread.
                                    e.printStackTrace();

                                    progressDialog.dismiss();

                                    context.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {

                                            MessageBox.show(context, context.getString(R.string.data_reading_dialog_error_title), e.getMessage());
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
