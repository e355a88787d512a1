/*
 * Asks the user to confirm a restart or an update of the given servers, and collects a reason from
 * a spinner, a planned checkbox and a comment field. The constructor inflates the layout and has
 * ButterKnife fill the three public widget fields. showDialog picks the title and button text from
 * the action. Its positive button runs callAveServerApi, which builds the reason and the
 * confirmation text on the UI thread. It then calls forceServersRestart or forceServersUpdate on a
 * worker thread and reports the result as the other dialogs do.
 */
package cz.syvonex.avedroid.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import butterknife.ButterKnife;

import cz.syvonex.avedroid.AveDroidApplication;
import cz.syvonex.avedroid.R;
import cz.syvonex.avedroid.models.system.Server;
import cz.syvonex.avedroid.models.system.ServerAction;
import cz.syvonex.avedroid.views.MessageBox;

import java.util.ArrayList;

public class ServerRestartUpdateDialog {
    private Activity context;
    private View dialogView;
    private ArrayList<Server> servers;
    private ServerAction action;
    private DialogInterface.OnDismissListener onDismissListener;
    /**
     * Public so the generated binder can assign these fields directly. They are null until binding
     * runs.
     */
    public Spinner options;
    public CheckBox planned;
    public EditText comment;

    public ServerRestartUpdateDialog(Activity context, ArrayList<Server> servers, ServerAction action, DialogInterface.OnDismissListener onDismissListener)
    {
        this.context = context;
        this.servers = servers;
        this.action = action;
        this.onDismissListener = onDismissListener;

        dialogView = context.getLayoutInflater().inflate(R.layout.server_restart_dialog, null);
        // Binding happens in the constructor, so the widgets are available before showDialog or
        // getReason reads them.
        ButterKnife.bind(this, dialogView);
    }

    public static void show(Activity context, ArrayList<Server> servers, ServerAction action, DialogInterface.OnDismissListener onDismissListener)
    {
        new ServerRestartUpdateDialog(context, servers, action, onDismissListener).showDialog();
    }

    public void showDialog()
    {
        new AlertDialog.Builder(context)
                .setTitle (context.getString(action == ServerAction.RESTART ? R.string.server_restart_dialog_title_for_restart : R.string.server_restart_dialog_title_for_update))
                .setNegativeButton(context.getString(R.string.dialog_cancel), null)
                .setIcon (R.drawable.ic_diagnostics_green)
                .setView(dialogView)
                .setPositiveButton(context.getString(action == ServerAction.RESTART ? R.string.server_restart_dialog_acknowledge_for_restart : R.string.server_restart_dialog_acknowledge_for_update), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int whichButton) {

                        callAveServerApi(dialog);
                    }
                })
                .show();
    }

    private void callAveServerApi(final DialogInterface dialog)
    {
        final ProgressDialog progressDialog =
                ProgressDialog.show(context,
                        context.getString(R.string.server_restart_dialog_progress_title),
                        context.getString(R.string.server_restart_dialog_progress_message),
                        true);

        // The reason and confirmation text are built here on the UI thread, because getReason
        // reads widgets.
        final String reason = getReason();

        final String confirmationText = context.getString(action == ServerAction.RESTART ? R.string.server_restart_has_been_executed : R.string.server_update_has_been_executed);

        new Thread(new Runnable() {
            @Override
            public void run() {

                try {

                    // The two checks are independent. An action that matches neither one makes no
                    // server call but still reaches the success path.
                    if (action == ServerAction.RESTART)
                        AveDroidApplication.serverApi.forceServersRestart(servers, reason);

                    if (action == ServerAction.UPDATE)
                        AveDroidApplication.serverApi.forceServersUpdate(servers, reason);

                    // The spinner is removed before the result is posted, on both the success and
                    // the failure path.
                    progressDialog.dismiss();

                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            Toast.makeText(context, confirmationText, Toast.LENGTH_SHORT).show();

                            if (onDismissListener != null)
                                onDismissListener.onDismiss(dialog);
                        }
                    });

                } catch (final Exception e) {
                    e.printStackTrace();

                    progressDialog.dismiss();

                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            MessageBox.show(context, context.getString(R.string.server_restart_dialog_error_title), e.getMessage());
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Reads three widgets, so it must run on the UI thread after binding.
     */
    public String getReason() {

        // Spinner item "Maintenance", a checked box and the comment "disk swap" give "Maintenance
        // (<planned label>)" followed by a newline and "disk swap". A spinner with no selection
        // yields "null" in front.
        return String.format("%s (%s)\n%s",
                options.getSelectedItem(),
                context.getString(planned.isChecked() ? R.string.server_restart_dialog_planned : R.string.server_restart_dialog_unplanned),
                comment.getText());
    }
}
