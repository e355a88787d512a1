/*
 * Edits the note on the given alarms: a dialog with a text field opens with the soft keyboard
 * forced up. On save, a worker thread sends the trimmed note to the server while an indeterminate
 * progress dialog is shown. On success, a toast appears and the optional dismiss listener gets the
 * alert dialog, both on the UI thread. On any exception, a message box shows the error and the
 * listener is not called.
 */
package cz.syvonex.avedroid.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import cz.syvonex.avedroid.AveDroidApplication;
import cz.syvonex.avedroid.R;
import cz.syvonex.avedroid.models.alarms.Alarm;
import cz.syvonex.avedroid.views.MessageBox;

import java.util.ArrayList;

public class AlarmAnnotationDialog {
    public static void show(Activity context, ArrayList<Alarm> alarms, final DialogInterface.OnDismissListener onDismissListener) {
        View view = context.getLayoutInflater().inflate(R.layout.alarm_annotation_dialog, null);

        final EditText editText = view.findViewById(R.id.annotationText);
        // Kept for both button handlers and the final call in show, which open and close the soft
        // keyboard.
        final InputMethodManager inputMethodManager = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);

        // Only a single alarm has its current note filled in; with several alarms the field starts
        // empty, since they may hold different notes.
        if (alarms.size() == 1)
            editText.setText(alarms.get(0).note);

        new AlertDialog.Builder(context)
                .setTitle(context.getString(R.string.alarm_annotation_dialog_title))
                .setNegativeButton(context.getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Hides the keyboard that was forced open at the end of show, so it does
                        // not stay up after the dialog closes.
                        inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                    }
                })
                .setIcon(R.drawable.ic_action_edit)
                .setView(view)
                .setPositiveButton(context.getString(R.string.alarm_annotation_dialog_save), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, int which) {
                        // The keyboard is hidden before the progress dialog covers the
                        // screen.
                        inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                        // Trimmed here, so a cleared field or one holding only whitespace becomes
                        // empty.
                        final String note = editText.getText().toString().trim();
                        final ProgressDialog progressDialog = ProgressDialog.show(context, context.getString(R.string.alarm_annotation_dialog_progress_title), context.getString(R.string.alarm_annotation_dialog_progress_message), true);

                        Thread thread = new Thread(new Runnable() {
                            public void run() {
                                try {
                                    // When the note is empty, nothing is sent to the server, yet
                                    // the success toast and the listener still run, so clearing a
                                    // note does not remove it on the server.
                                    if (!note.isEmpty())
                                        AveDroidApplication.serverApi.annotateAlarms(alarms, note);

                                    // Dismissed from the worker thread before the result is posted
                                    // to the UI thread.
                                    progressDialog.dismiss();

                                    context.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(context, R.string.alarms_has_been_annotated, Toast.LENGTH_SHORT).show();
                                            // The listener gets the alert dialog that the save
                                            // button has already closed.
                                            if (onDismissListener != null)
                                                onDismissListener.onDismiss(dialog);
                                        }
                                    });
                                } catch (final Exception e) {
                                    // Any failure from the server call ends here; e.getMessage()
                                    // may be null, and the message box then shows no detail.
                                    e.printStackTrace();
                                    progressDialog.dismiss();
                                    context.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            MessageBox.show(context, context.getString(R.string.alarm_annotation_dialog_error_title), e.getMessage());
                                        }
                                    });
                                }
                            }
                        });
                        thread.start();
                    }
                }).show();
        // Runs right after the dialog is shown, so the keyboard is open for the note field; both
        // buttons hide it again.
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }
}
