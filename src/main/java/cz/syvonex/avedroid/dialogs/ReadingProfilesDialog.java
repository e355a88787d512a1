/*
 * Asks the user to confirm reading the given profiles. On confirmation it shows a spinner and
 * calls the server's readProfiles on a new thread. Success shows a toast that reading has begun
 * and notifies the optional dismiss listener. Any exception is printed, the spinner is removed,
 * and its message is shown in a message box without notifying the listener. Cancel only closes the
 * dialog.
 */
package cz.syvonex.avedroid.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.widget.Toast;

import cz.syvonex.avedroid.AveDroidApplication;
import cz.syvonex.avedroid.R;
import cz.syvonex.avedroid.models.profiles.Profile;
import cz.syvonex.avedroid.views.MessageBox;

import java.util.ArrayList;

public class ReadingProfilesDialog {

    /**
     * No instance is created; the anonymous listeners capture the final parameters, which are all
     * they need.
     */
    public static void show(final Activity context, final ArrayList<Profile> profiles, final DialogInterface.OnDismissListener onDismissListener)
    {
        new AlertDialog.Builder(context)
                .setTitle (context.getString(R.string.reading_profiles_dialog_title))
                .setNegativeButton(context.getString(R.string.dialog_cancel), null)
                .setIcon (R.drawable.ic_dialog_data_reading)
                .setPositiveButton(context.getString(R.string.data_reading_dialog_acknowledge), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int whichButton) {

                        // The spinner cannot be cancelled and is shown before the worker starts,
                        // so it covers the whole call.
                        final ProgressDialog progressDialog =
                                ProgressDialog.show(context,
                                        context.getString(R.string.data_reading_dialog_progress_title),
                                        context.getString(R.string.data_reading_dialog_progress_message),
                                        true);

                        new Thread(new Runnable() {
                            @Override
                            public void run() {

                                try {
                                    // This blocking call runs on the worker thread so the UI
                                    // thread is not held while the server responds.
                                    AveDroidApplication.serverApi.readProfiles(profiles);

                                    progressDialog.dismiss();

                                    // The toast and the listener touch the UI, so they are posted
                                    // back to the activity's UI thread.
                                    context.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {

                                            Toast.makeText(context, R.string.data_reading_has_just_begun, Toast.LENGTH_SHORT).show();

                                            // The dialog passed on is the confirmation dialog,
                                            // already closed by its button. The listener is
                                            // skipped when none was given.
                                            if (onDismissListener != null)
                                                onDismissListener.onDismiss(dialog);
                                        }
                                    });

                                } catch (final Exception e) {
                                    // The failure path also removes the spinner first, so the
                                    // message box is never covered by it.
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
