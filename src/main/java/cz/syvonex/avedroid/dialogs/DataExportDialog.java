/*
 * Collects export options in an inflated layout, runs the export off the UI thread, and then
 * shows, shares or opens the resulting file. showDialog fixes the order: initializeUi sets
 * listeners and the spinner adapters, loadSettings restores saved values into those spinners and
 * sets the two dates, and updateDataRangeInUi writes the dates onto their buttons. The dateFrom
 * and dateTo calendars are shared state: the date pickers change them in place, and saveSettings
 * and export read them. When the export succeeds, the file's name ending picks the MIME type used
 * by both the share chooser and the viewer intent.
 */
package cz.syvonex.avedroid.dialogs;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cz.syvonex.avedroid.AveDroidApplication;
import cz.syvonex.avedroid.R;
import cz.syvonex.avedroid.models.devices.Place;
import cz.syvonex.avedroid.models.exports.ExportType;
import cz.syvonex.avedroid.models.profiles.Profile;
import cz.syvonex.avedroid.screens.BaseActivity;
import cz.syvonex.avedroid.services.ExportParameters;
import cz.syvonex.avedroid.views.MessageBox;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Dialog that collects export options, keeps them in the default SharedPreferences between uses,
 * and runs the export on a background thread. Cancelling the dialog (back key or a touch outside)
 * and Export save settings, while the Cancel button does not.
 */
public class DataExportDialog {
    /**
     * Values returned by getMimeType for each file-name ending; the legacy Excel type is its
     * fallback for any other ending.
     */
    public static final String MIME_TYPE_MS_EXCEL = "application/vnd.ms-excel";
    public static final String MIME_TYPE_XLSX = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
    public static final String MIME_TYPE_XLSM = "application/vnd.ms-excel.sheet.macroEnabled.12";
    public static final String MIME_TYPE_PDF = "application/pdf";
    public static final String MIME_TYPE_PNG = "image/png";
    public static final String MIME_TYPE_CSV = "text/csv";

    /**
     * Each call builds a new instance with its own inflated view, so no widget state carries over
     * between dialogs except what SharedPreferences holds.
     */
    public static void show(BaseActivity context, ArrayList<Place> places, ArrayList<Profile> profiles) {
        new DataExportDialog(context, places, profiles).showDialog();
    }

    /**
     * The activity's serverApi performs the export, and the activity also hosts the progress,
     * toast, chooser and picker dialogs.
     */
    final BaseActivity context;
    final ArrayList<Place> places;
    final ArrayList<Profile> profiles;
    /**
     * Inflated once in the constructor; every widget field below is looked up inside it.
     */
    final View view;

    final CheckBox truncateData;
    final CheckBox currentTime;
    final CheckBox openAfterCreate;
    final CheckBox sendViaEmail;
    final Spinner exportType;
    final Spinner deviceGroupName;
    final Spinner exportTemplate;
    final Spinner exportFileFormat;
    final EditText fileNameEdit;
    final TextView fileNameExt;
    final Button dateFromButton;
    final Button dateToButton;


    /**
     * Assigned in loadSettings, not in the constructor; the date pickers mutate these objects
     * rather than replacing them.
     */
    GregorianCalendar dateFrom;
    GregorianCalendar dateTo;

    /**
     * Only inflates the layout and finds the widgets; listeners and adapters are added later by
     * showDialog through initializeUi.
     */
    public DataExportDialog(BaseActivity context, ArrayList<Place> places, ArrayList<Profile> profiles) {
        this.context = context;
        this.places = places;
        this.profiles = profiles;
        this.view = context.getLayoutInflater().inflate(R.layout.data_export_dialog, null);

        this.truncateData = this.view.findViewById(R.id.truncate_data);
        this.currentTime = this.view.findViewById(R.id.current_time);
        this.openAfterCreate = this.view.findViewById(R.id.open_after_export);
        this.sendViaEmail = this.view.findViewById(R.id.send_via_email);
        this.exportType = this.view.findViewById(R.id.export_type_spinner);
        this.deviceGroupName = this.view.findViewById(R.id.export_device_group_name_spinner);
        this.exportTemplate = this.view.findViewById(R.id.export_template_name_spinner);
        this.exportFileFormat = this.view.findViewById(R.id.export_file_format_spinner);
        this.fileNameEdit = this.view.findViewById(R.id.file_name);
        this.fileNameExt = this.view.findViewById(R.id.file_name_ext);
        this.dateFromButton = this.view.findViewById(R.id.date_from_button);
        this.dateToButton = this.view.findViewById(R.id.date_to_button);
    }

    protected void showDialog() {
        // Must come before loadSettings, because loadDefaultValueFor reads each spinner's adapter,
        // and the spinners have none until this call.
        this.initializeUi();
        this.loadSettings();
        // Runs after loadSettings because the dates are first assigned there.
        this.updateDataRangeInUi();

        new AlertDialog.Builder(this.context)
                .setTitle("   " + this.context.getString(R.string.data_export_title))
                .setNegativeButton(this.context.getString(R.string.dialog_cancel), null)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        saveSettings();
                    }
                })
                .setIcon(R.drawable.ic_data_export)
                .setView(this.view)
                .setPositiveButton(this.context.getString(R.string.data_export_dialog_export_button), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Settings are saved before the export starts, so the chosen options
                        // persist even if the export later fails.
                        saveSettings();
                        export();
                    }
                })
                .show();
    }

    /**
     * Missing keys fall back to defaults: first export type, no device group or template, EXCEL,
     * truncate on, current time off, open on, email off, name "export". An exception is printed
     * and stops the remaining steps, so later fields keep their earlier values.
     */
    private void loadSettings() {
        try {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.context);

            // A stored position, not a name, so it points at a different type if the order of the
            // exportTypes list changes.
            this.exportType.setSelection(sharedPreferences.getInt("export_type", 0));
            // An empty stored value makes loadDefaultValueFor return at once, leaving the spinner
            // at position 0.
            this.loadDefaultValueFor(this.deviceGroupName, sharedPreferences.getString("export_device_group", ""));
            this.loadDefaultValueFor(this.exportTemplate, sharedPreferences.getString("export_template_file_name", ""));
            this.loadDefaultValueFor(this.exportFileFormat, sharedPreferences.getString("export_file_format", "EXCEL"));
            this.truncateData.setChecked(sharedPreferences.getBoolean("export_truncate_data", true));
            this.currentTime.setChecked(sharedPreferences.getBoolean("export_current_time", false));
            this.openAfterCreate.setChecked(sharedPreferences.getBoolean("export_open_after_create", true));
            this.sendViaEmail.setChecked(sharedPreferences.getBoolean("export_send_via_email", false));
            this.fileNameEdit.setText(sharedPreferences.getString("export_file_name", "export"));

            GregorianCalendar todayDate = new GregorianCalendar();
            GregorianCalendar monthAgoDate = new GregorianCalendar();
            // A fixed 30-day span rather than one calendar month; for example, March 31 becomes
            // March 1.
            monthAgoDate.add(Calendar.DATE, -30);
            this.dateFrom = new GregorianCalendar();
            // The stored instant includes the time of day, and the date picker later changes only
            // year, month and day, so that time stays.
            this.dateFrom.setTimeInMillis(sharedPreferences.getLong("export_date_from", monthAgoDate.getTimeInMillis()));
            this.dateTo = new GregorianCalendar();
            this.dateTo.setTimeInMillis(sharedPreferences.getLong("export_date_to", todayDate.getTimeInMillis()));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Linear search comparing each item's toString with the text; the first match is selected. An
     * empty text or no match leaves the current selection alone. For example, "PDF" selects
     * position 1 of the file-format list.
     */
    private void loadDefaultValueFor(Spinner combo, String defaultText) {
        if (TextUtils.isEmpty(defaultText))
            return;

        SpinnerAdapter adapter = combo.getAdapter();
        int count = adapter.getCount();
        for (int i = 0; i < count; ++i) {
            if (!defaultText.equals(adapter.getItem(i).toString()))
                continue;
            combo.setSelection(i);
            return;
        }
    }

    private void saveSettings() {
        try {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.context);
            SharedPreferences.Editor editor = sharedPreferences.edit();

            editor.putInt("export_type", this.exportType.getSelectedItemPosition());
            // Position 0 is saved as "", so on the next load the spinner stays at position 0
            // rather than being searched.
            editor.putString("export_device_group", this.getSelectedDeviceGroupName());
            editor.putString("export_template_file_name", this.getSelectedTemplateFileName());
            // The cast holds because the format adapter holds only Strings.
            editor.putString("export_file_format", (String) this.exportFileFormat.getSelectedItem());
            editor.putBoolean("export_truncate_data", this.truncateData.isChecked());
            editor.putBoolean("export_current_time", this.currentTime.isChecked());
            editor.putBoolean("export_open_after_create", this.openAfterCreate.isChecked());
            editor.putBoolean("export_send_via_email", this.sendViaEmail.isChecked());
            editor.putString("export_file_name", this.fileNameEdit.getText().toString());
            editor.putLong("export_date_from", this.dateFrom.getTimeInMillis());
            editor.putLong("export_date_to", this.dateTo.getTimeInMillis());

            // commit writes synchronously on the calling thread; here that is the UI thread,
            // before export runs.
            editor.commit();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void initializeUi() {
        // Overwritten by loadSettings, which falls back to the same text when nothing is stored.
        this.fileNameEdit.setText("export");

        // Changing the export type updates the extension label, shows the device-group spinner
        // only if that type supports it, and shows the template and format spinners only for
        // template exports.
        this.exportType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ExportType exportType = (ExportType)DataExportDialog.this.exportType.getSelectedItem();
                updateFileNameExtensionText(exportType);

                deviceGroupName.setVisibility(exportType.hasSupportForDeviceGroupName() ? View.VISIBLE : View.GONE);
                exportTemplate.setVisibility(exportType.isExportFromTemplate() ? View.VISIBLE : View.GONE);
                exportFileFormat.setVisibility(exportType.isExportFromTemplate() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // The extension label depends on this spinner only for template exports, but it is
        // refreshed on every change.
        this.exportFileFormat.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ExportType exportType = (ExportType)DataExportDialog.this.exportType.getSelectedItem();
                updateFileNameExtensionText(exportType);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        this.dateFromButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the calendar itself, so the picker's callback changes the field's object
                // directly.
                DataExportDialog.this.showDatePickerDialog(DataExportDialog.this.dateFrom);
            }
        });

        this.dateToButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DataExportDialog.this.showDatePickerDialog(DataExportDialog.this.dateTo);
            }
        });

        // Adapters are set after the listeners, so the selection events that follow once the
        // spinners are populated already update visibility and the extension label.
        this.setDataAdapterForExportType();
        this.setDataAdapterForDeviceGroupName();
        this.setDataAdapterForExportTemplate();
        this.setDataAdapterForExportFileFormat();
    }

    private void updateFileNameExtensionText(ExportType exportType) {
        // For a template type with "CSV" selected this gives "csv" and the label ".CSV"; other
        // types use their own fileExtension.
        String fileExtension = exportType.isExportFromTemplate() ? this.getSelectedFileFormat() : exportType.fileExtension;
        this.fileNameExt.setText("." + fileExtension.toUpperCase());
    }

    private void setDataAdapterForExportType() {
        ArrayAdapter<ExportType> spinnerArrayAdapter = new ArrayAdapter<ExportType>(
                view.getContext(), android.R.layout.simple_spinner_item, AveDroidApplication.exportTypes);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.exportType.setAdapter(spinnerArrayAdapter);
    }

    private void setDataAdapterForDeviceGroupName() {
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(
                view.getContext(), android.R.layout.simple_spinner_item, AveDroidApplication.deviceTagGroups);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.deviceGroupName.setAdapter(spinnerArrayAdapter);
    }

    private void setDataAdapterForExportTemplate() {
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(
                view.getContext(), android.R.layout.simple_spinner_item, AveDroidApplication.exportTemplates);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.exportTemplate.setAdapter(spinnerArrayAdapter);
    }

    private void setDataAdapterForExportFileFormat() {
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(
                view.getContext(), android.R.layout.simple_spinner_item, Arrays.asList("EXCEL", "PDF", "PNG", "CSV", "XLSM"));
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.exportFileFormat.setAdapter(spinnerArrayAdapter);
    }

    private void updateDataRangeInUi() {
        // Long, locale-dependent date style; the buttons show dates only, not the stored time of
        // day.
        DateFormat dateFormatter = DateFormat.getDateInstance(DateFormat.LONG);
        this.dateFromButton.setText(dateFormatter.format(this.dateFrom.getTime()));
        this.dateToButton.setText(dateFormatter.format(this.dateTo.getTime()));
    }

    private void export() {
        // Widget values are copied to finals on the UI thread, so the worker thread uses a fixed
        // snapshot; the two date fields are still read by the worker through the instance.
        final boolean truncateData = this.truncateData.isChecked();
        final boolean withDaylightSavingTime = this.currentTime.isChecked();
        final boolean openFile = this.openAfterCreate.isChecked();
        final boolean sendEmail = this.sendViaEmail.isChecked();
        final String deviceGroupName = this.getSelectedDeviceGroupName();
        final ExportType exportType = (ExportType)this.exportType.getSelectedItem();
        final int type = exportType.id;
        // Non-template exports always send an empty template name.
        final String templateFileName = exportType.isExportFromTemplate() ? this.getSelectedTemplateFileName() : "";
        final String fileNameforCheck = this.fileNameEdit.getText().toString();

        // An empty name becomes "export"; with a template type and "PDF" selected the result is
        // "export.pdf", with a lowercase extension unlike the label.
        String fileName = TextUtils.isEmpty(fileNameforCheck) ? "export" : fileNameforCheck;
        String fileExtension =  exportType.isExportFromTemplate() ? this.getSelectedFileFormat() : exportType.fileExtension;
        fileName += "." + fileExtension;
        final String filename = fileName;

        // The final true makes the progress indeterminate; it stays up until the worker dismisses
        // it.
        final ProgressDialog progressDialog = ProgressDialog.show(
                this.context,
                this.context.getString(R.string.data_export_dialog_progress_title),
                this.context.getString(R.string.data_export_dialog_progress_message),
                true);

        // Keeps the screen on while the progress dialog is shown.
        progressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        new Thread(new Runnable() {
            public void run() {
                try {
                    // A blocking call, which is why it runs on the new thread.
                    final File exportFile = DataExportDialog.this.context.serverApi.getExportFile(
                            new ExportParameters(
                                    filename,
                                    DataExportDialog.this.places,
                                    DataExportDialog.this.profiles,
                                    type,
                                    truncateData,
                                    withDaylightSavingTime,
                                    DataExportDialog.this.dateFrom.getTime(),
                                    DataExportDialog.this.dateTo.getTime(),
                                    deviceGroupName,
                                    templateFileName));

                    progressDialog.dismiss();

                    // A null file only removes the progress dialog, with no toast or other
                    // message.
                    if (exportFile != null) {
                        DataExportDialog.this.context.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(
                                        DataExportDialog.this.context,
                                        String.format(DataExportDialog.this.context.getString(R.string.data_export_dialog_file_downloaded), exportFile.getPath()),
                                        Toast.LENGTH_LONG).show();

                                // When both boxes are checked, the share chooser is started first
                                // and the viewer right after it.
                                if (sendEmail) {
                                    DataExportDialog.this.sendViaEmail(exportFile);
                                }

                                if (openFile) {
                                    DataExportDialog.this.openFile(exportFile);
                                }
                            }
                        });
                    }
                } catch (final Exception ex) {
                    // Any failure from the export call ends here; the exception's message becomes
                    // the text of the error box.
                    ex.printStackTrace();
                    progressDialog.dismiss();

                    DataExportDialog.this.context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MessageBox.show(
                                    DataExportDialog.this.context,
                                    DataExportDialog.this.context.getString(R.string.data_export_dialog_error_title),
                                    ex.getMessage());
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Maps the format spinner to a lowercase extension: PDF, PNG, CSV and XLSM map to themselves,
     * while EXCEL, an unknown value or no selection give "xlsx".
     */
    private String getSelectedFileFormat() {
        Object format = this.exportFileFormat.getSelectedItem();

        if (format == null)
            return "xlsx";

        String extension = (String) format;
        if (extension.equals("PDF")) return "pdf";
        else if (extension.equals("PNG")) return "png";
        else if (extension.equals("CSV")) return "csv";
        else if (extension.equals("XLSM")) return "xlsm";

        return "xlsx";
    }

    /**
     * Position 0 stands for no group and gives "", which export passes on and saveSettings stores.
     */
    private String getSelectedDeviceGroupName() {
        if (this.deviceGroupName.getSelectedItemPosition() == 0)
            return "";

        return (String)this.deviceGroupName.getSelectedItem();
    }

    /**
     * No selection, for example with an empty template list, gives "".
     */
    private String getSelectedTemplateFileName() {
        Object templateFileName = this.exportTemplate.getSelectedItem();

        if (templateFileName == null)
            return "";

        return (String) templateFileName;
    }

    /**
     * calendar.set changes only year, month and day, keeping the time of day; the month is
     * zero-based on both sides, so it passes through unchanged.
     */
    protected void showDatePickerDialog(final Calendar calendar) {
        DatePickerDialog dialog = new DatePickerDialog(
                this.context,
                new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        calendar.set(year, monthOfYear, dayOfMonth);
                        updateDataRangeInUi();
                    }
                },
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));

        DatePicker datePicker = dialog.getDatePicker();
        // The date picker is shown as a calendar view instead of spinners.
        if (datePicker != null) {
            datePicker.setCalendarViewShown(true);
            datePicker.setSpinnersShown(false);
        }

        dialog.show();
    }


    /**
     * Opens the file with any viewer for its MIME type, using a file Uri; if no activity can
     * handle it, a toast is shown instead.
     */
    private void openFile(File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), this.getMimeType(file.getName()));

        try {
            this.context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this.context, this.context.getString(R.string.data_export_dialog_no_excel_viewer), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The chooser lets the user pick any app that accepts ACTION_SEND with this MIME type, with
     * the file attached as a stream Uri.
     */
    private void sendViaEmail(File file) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(this.getMimeType(file.getName()));
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        this.context.startActivity(Intent.createChooser(intent, this.context.getString(R.string.data_export_dialog_send_email_using)));
    }

    /**
     * Checks endings in order without a dot: "report.xlsm" gives the macro type, and "data.xls"
     * matches none and falls back to the legacy Excel type.
     */
    private String getMimeType(String name) {
        if (name.endsWith("pdf")) return MIME_TYPE_PDF;
        if (name.endsWith("png")) return MIME_TYPE_PNG;
        if (name.endsWith("csv")) return MIME_TYPE_CSV;
        if (name.endsWith("xlsm")) return MIME_TYPE_XLSM;
        if (name.endsWith("xlsx")) return MIME_TYPE_XLSX;

        return MIME_TYPE_MS_EXCEL;
    }
}
