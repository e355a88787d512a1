/*
 * Starts a remote data reading of the given places after the user picks connection and read-server
 * options. Under the RWE configuration profile, choosing more than one place first asks for
 * confirmation. The form enables the read-server spinner only while both of its checkboxes are
 * checked, lists only DeviceDriver servers with an id other than -1, and preselects the one in the
 * user's first region. Acknowledging calls serverApi.readPlaces on a new thread; success brings a
 * toast and a call to the caller's dismiss listener, and failure shows the exception message in a
 * message box.
 */
package cz.syvonex.avedroid.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.Toast;

import cz.syvonex.avedroid.AveDroidApplication;
import cz.syvonex.avedroid.R;
import cz.syvonex.avedroid.models.devices.Place;
import cz.syvonex.avedroid.models.system.Server;
import cz.syvonex.avedroid.models.users.RegionRole;
import cz.syvonex.avedroid.views.MessageBox;

import java.util.ArrayList;
import java.util.List;

/**
 * Only static methods; each show call inflates a new view, so nothing is shared between calls.
 */
public class DataReadingDialog {
    public static void show(final Activity context, final ArrayList<Place> places, final DialogInterface.OnDismissListener onDismissListener) {
        // Both conditions must hold; answering No closes the question and no reading form opens.
        if (AveDroidApplication.instance.isConfigurationProfileRwe() && places.size() > 1) {
            new AlertDialog.Builder(context)
                    .setTitle(context.getString(R.string.data_reading_dialog_multiple_station_selected))
                    .setMessage(context.getString(R.string.data_reading_dialog_are_you_sure_about_reading_multiple_stations))
                    .setNegativeButton(R.string.no_button_title, null)
                    .setPositiveButton(R.string.yes_button_title, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            showDialog(context, places, onDismissListener);
                        }
                    }).show();
        } else {
            showDialog(context, places, onDismissListener);
        }
    }

    /**
     * The widget references are finals so that the listeners and the worker thread can capture
     * them.
     */
    private static void showDialog(final Activity context, final ArrayList<Place> places, final DialogInterface.OnDismissListener onDismissListener) {
        final View view = context.getLayoutInflater().inflate(R.layout.data_reading_dialog, null);

        final CheckBox useCommonSettings = view.findViewById(R.id.use_common_settings);
        final CheckBox useCommonDeviceDriver = view.findViewById(R.id.use_common_read_server);
        final Spinner connectionOption = view.findViewById(R.id.connection_option_spinner);
        final Spinner readServer = view.findViewById(R.id.read_server_spinner);

        // These start disabled, and only the checkbox listeners below enable them again.
        useCommonDeviceDriver.setEnabled(false);
        connectionOption.setEnabled(false);
        readServer.setEnabled(false);

        useCommonSettings.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                useCommonDeviceDriver.setEnabled(isChecked);
                connectionOption.setEnabled(isChecked);
                // Both checkboxes must be checked; for example, checking common settings while the
                // common-driver box is still unchecked enables the option spinner but not the
                // server spinner.
                readServer.setEnabled(isChecked & useCommonDeviceDriver.isChecked());
            }
        });

        useCommonDeviceDriver.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The same rule as above, applied when the common-driver box changes.
                readServer.setEnabled(isChecked & useCommonSettings.isChecked());
            }
        });

        // i counts only the servers kept, so it matches the adapter position; a later match
        // overwrites an earlier one, so the last server in the user's region is selected.
        int selIndex = 0;
        int i = 0;
        // Gives 0 when the user has no region roles, which then matches servers whose regionId is
        // 0.
        int userRegionId = getFirstUserRegionId();
        List serverList = new ArrayList();
        for (Server server : AveDroidApplication.servers) {
            // The type comparison ignores case; servers with id -1 are never offered.
            if (server.id != -1 && server.type.equalsIgnoreCase("DeviceDriver")) {
                serverList.add(server);
                if (server.regionId == userRegionId)
                    selIndex = i;

                i++;
            }
        }

        ArrayAdapter<Server> adapter = new ArrayAdapter<Server>(
                view.getContext(), android.R.layout.simple_spinner_item, serverList);

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        readServer.setAdapter(adapter);
        readServer.setSelection(selIndex);

        new AlertDialog.Builder(context)
                .setTitle(context.getString(R.string.data_reading_title))
                .setNegativeButton(context.getString(R.string.dialog_cancel), null)
                .setIcon(R.drawable.ic_dialog_data_reading)
                .setView(view)
                .setPositiveButton(context.getString(R.string.data_reading_dialog_acknowledge), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, int which) {
                        // Indeterminate progress, shown over the form while the worker thread
                        // runs.
                        final ProgressDialog progressDialog = ProgressDialog.show(
                                context,
                                context.getString(R.string.data_reading_dialog_progress_title),
                                context.getString(R.string.data_reading_dialog_progress_message),
                                true);

                        new Thread(new Runnable() {
                            public void run() {
                                try {
                                    // Read from the inflated view when the worker runs, not copied
                                    // when the button was pressed.
                                    boolean boostPriority = ((CheckBox) view.findViewById(R.id.boost_reading_priority)).isChecked();
                                    // Without common settings the option is always 0, whatever the
                                    // spinner shows.
                                    int connectionOptionValue = useCommonSettings.isChecked() ? connectionOption.getSelectedItemPosition() : 0;
                                    // -1 means no common read server. An actual id is sent only
                                    // when both boxes are checked and a server is offered, and
                                    // the common-driver flag only with it.
                                    int readServerId = useCommonSettings.isChecked() & useCommonDeviceDriver.isChecked() && readServer.getSelectedItem() != null ? ((Server) readServer.getSelectedItem()).id : -1;
                                    AveDroidApplication.serverApi.readPlaces(
                                            places,
                                            connectionOptionValue,
                                            readServerId != -1,
                                            readServerId,
                                            boostPriority);

                                    // The progress dialog is removed before the toast and the
                                    // listener run on the UI thread.
                                    progressDialog.dismiss();
                                    context.runOnUiThread(new Runnable() {
                                        public void run() {
                                            Toast.makeText(context, R.string.data_reading_has_just_begun, Toast.LENGTH_SHORT).show();

                                            // Gets the form dialog, already dismissed by its
                                            // button; the listener is not called on failure or
                                            // when the user cancels.
                                            if (onDismissListener != null) {
                                                onDismissListener.onDismiss(dialog);
                                            }
                                        }
                                    });
                                } catch (final Exception ex) {
                                    // The caller's dismiss listener is skipped here, so only
                                    // success tells it that reading began.
                                    ex.printStackTrace();
                                    progressDialog.dismiss();

                                    context.runOnUiThread(new Runnable() {
                                        public void run() {
                                            MessageBox.show(context, context.getString(R.string.data_reading_dialog_error_title), ex.getMessage());
                                        }
                                    });
                                }
                            }
                        }).start();
                    }
                }).show();
    }

    private static int getFirstUserRegionId() {
        // Calls serverApi.getUser while the dialog is being built, on the caller's thread.
        RegionRole[] regionRoles = AveDroidApplication.serverApi.getUser().regionRoles;
        if (regionRoles.length > 0)
            return regionRoles[0].regionId;

        return 0;
    }
}
