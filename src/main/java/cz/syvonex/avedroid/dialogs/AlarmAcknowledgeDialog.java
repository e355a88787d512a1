/*
 * Asks the user to confirm acknowledgement of the given alarms, with an optional note field. On
 * confirm, a worker thread acknowledges the alarms on the server and then annotates them if a note
 * was entered, while an indeterminate progress dialog is shown. On success, a toast appears and
 * the optional dismiss listener gets the alert dialog, both on the UI thread. On any exception, a
 * message box shows the error text and the listener is not called. Cancel only closes the dialog.
 */
package cz.syvonex.avedroid.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cz.syvonex.avedroid.AveDroidApplication;
import cz.syvonex.avedroid.R;
import cz.syvonex.avedroid.models.alarms.Alarm;
import cz.syvonex.avedroid.views.MessageBox;

import java.util.ArrayList;

public class AlarmAcknowledgeDialog {
    public static void show(Activity context, ArrayList<Alarm> alarms, final DialogInterface.OnDismissListener onDismissListener) {
        // The view is inflated with no parent because the AlertDialog hosts it through setView.
        View view = context.getLayoutInflater().inflate(R.layout.alarm_acknowledge_dialog, null);

        new AlertDialog.Builder(context)
                .setTitle(context.getString(R.string.alarm_acknowledge_dialog_title))
                .setNegativeButton(context.getString(R.string.dialog_cancel), null)
                .setIcon(R.drawable.ic_alarms_green)
                .setView(view)
                .setPositiveButton(context.getString(R.string.alarm_acknowledge_dialog_acknowledge), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, int which) {
                        // Read when the button is clicked and trimmed, so a note of only
                        // whitespace becomes empty and no annotation is sent.
                        final String note = ((EditText)view.findViewById(R.id.annotationText)).getText().toString().trim();
                        final ProgressDialog progressDialog = ProgressDialog.show(context, context.getString(R.string.alarm_acknowledge_dialog_progress_title), context.getString(R.string.alarm_acknowledge_dialog_progress_message), true);

                        // The server calls run off the UI thread; every UI update after them goes
                        // back through runOnUiThread.
                        Thread thread = new Thread(new Runnable() {
                            public void run() {
                                try {
                                    // Acknowledgement comes first; if it throws, the annotation is
                                    // never attempted.
                                    AveDroidApplication.serverApi.acknowledgeAlarms(alarms);
                                    if (!note.isEmpty())
                                        AveDroidApplication.serverApi.annotateAlarms(alarms, note);

                                    progressDialog.dismiss();

                                    context.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(context, R.string.alarms_has_been_acknowledged, Toast.LENGTH_SHORT).show();
                                            // The listener gets the alert dialog, which has
                                            // already closed after the button click.
                                            if (onDismissListener != null)
                                                onDismissListener.onDismiss(dialog);
                                        }
                                    });
                                } catch (final Exception e) {
                                    // This also catches a failure in annotateAlarms, which happens
                                    // after acknowledgement has succeeded; the error box is shown
                                    // even though the alarms are already acknowledged.
                                    e.printStackTrace();
                                    progressDialog.dismiss();
                                    context.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            MessageBox.show(context, context.getString(R.string.alarm_acknowledge_dialog_error_title), e.getMessage());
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
