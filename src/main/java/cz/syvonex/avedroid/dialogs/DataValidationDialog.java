/*
 * Shows a dialog where the user picks a date, a time and a note, then sends the given places, that
 * moment and the note to the server API on a background thread. The static show creates an
 * instance; its constructor inflates the layout and finds the two buttons and the note field.
 * showDialog wires the buttons to the date and time pickers, seeds the shared dateTill, writes it
 * onto the buttons, and then builds the AlertDialog. The pickers change dateTill and refresh the
 * buttons. The positive button runs validateData, which shows a spinner, calls the server, and
 * reports the outcome on the UI thread.
 */
package cz.syvonex.avedroid.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;
import android.widget.Toast;

import cz.syvonex.avedroid.AveDroidApplication;
import cz.syvonex.avedroid.R;
import cz.syvonex.avedroid.models.devices.Place;
import cz.syvonex.avedroid.views.MessageBox;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class DataValidationDialog {
    private Activity context;
    private View view;
    private final ArrayList<Place> places;
    private final DialogInterface.OnDismissListener onDismissListener;
    /**
     * Static, so the chosen moment carries over to later instances of this dialog while the class
     * stays loaded; it is seeded only while still null.
     */
    static GregorianCalendar dateTill;
    Button dateButton;
    Button timeButton;
    EditText note;

    public DataValidationDialog(Activity context, ArrayList<Place> places, DialogInterface.OnDismissListener onDismissListener)
    {
        this.context = context;
        this.places = places;
        this.onDismissListener = onDismissListener;
        view = context.getLayoutInflater().inflate(R.layout.data_validation_dialog, null);

        dateButton = view.findViewById(R.id.date_till_button);
        timeButton = view.findViewById(R.id.time_till_button);
        note = view.findViewById(R.id.note);
    }

    public static void show(Activity context, ArrayList<Place> places, DialogInterface.OnDismissListener onDismissListener)
    {
        new DataValidationDialog(context, places, onDismissListener).showDialog();
    }

    private void showDialog()
    {
        initializeUi();

        // Seeds only the first time, at the start of the current hour: at 14:37 the value becomes
        // today 14:00:00. Milliseconds are zero because the calendar is built from fields.
        if (dateTill == null) {
            GregorianCalendar now = new GregorianCalendar();
            dateTill = new GregorianCalendar(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH), now.get(Calendar.HOUR_OF_DAY), 0, 0); //start of a hour
        }

        // Must come after the seeding, because it reads dateTill and would throw on null.
        updateDataRangeInUi();

        new AlertDialog.Builder(context)
                .setTitle ("   " + context.getString(R.string.data_validation_dialog_title))
                .setNegativeButton(context.getString(R.string.dialog_cancel), null)
                .setIcon (R.drawable.ic_dialog_data_validation)
                .setView(view)
                .setPositiveButton(context.getString(R.string.data_validation_dialog_acknowledge), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // The AlertDialog closes itself after this click; the dialog is passed on
                        // only so the dismiss listener can receive it.
                        validateData(dialog);
                    }
                })
                .show();
    }

    private void initializeUi()
    {
        dateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePickerDialog();
            }
        });

        timeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimePickerDialog();
            }
        });
    }

    private void updateDataRangeInUi()
    {
        // Both labels format the same instant, the date in the default locale's long form and the
        // time in its short form.
        dateButton.setText(DateFormat.getDateInstance(DateFormat.LONG).format(dateTill.getTime()));
        timeButton.setText(DateFormat .getTimeInstance(DateFormat.SHORT).format(dateTill.getTime()));
    }

    protected void showDatePickerDialog() {
        DatePickerDialog dialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker datePicker, int year, int month, int day) {

                    // This set changes only year, month and day, so the hour and minute chosen
                    // earlier are kept. The month is zero-based both here and in Calendar.
                    dateTill.set(year, month, day);

                    updateDataRangeInUi();
                }
            },
            dateTill.get(Calendar.YEAR),
            dateTill.get(Calendar.MONTH),
            dateTill.get(Calendar.DAY_OF_MONTH));

        DatePicker datePicker = dialog.getDatePicker();
        // The calendar view replaces the spinners only when the dialog supplies a picker.
        if (datePicker != null) {
            datePicker.setCalendarViewShown(true);
            datePicker.setSpinnersShown(false);
        }

        dialog.show();
    }

    protected void showTimePickerDialog() {

        // The final true argument opens the picker in 24-hour mode. Only hour and minute are
        // replaced, so seconds stay at the seeded zero.
        TimePickerDialog dialog = new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int hour, int minute) {

                dateTill.set(Calendar.HOUR_OF_DAY, hour);
                dateTill.set(Calendar.MINUTE, minute);

                updateDataRangeInUi();
            }
        }, dateTill.get(Calendar.HOUR_OF_DAY), dateTill.get(Calendar.MINUTE), true);

        dialog.show();
    }

    private void validateData(final DialogInterface dialog)
    {
        final ProgressDialog progressDialog =
                ProgressDialog.show(context,
                        context.getString(R.string.data_validation_dialog_progress_title),
                        context.getString(R.string.data_validation_dialog_progress_message),
                        true);

        // The note is read here, on the UI thread, before the worker starts, so the worker never
        // touches the widget.
        final String userNote = note.getText().toString();

        new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    // The Date is taken from dateTill when the worker runs, so it reflects the
                    // last picker choice made before confirming.
                    AveDroidApplication.serverApi.validateData(places, dateTill.getTime(), userNote);

                    progressDialog.dismiss();

                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            Toast.makeText(context, R.string.data_has_been_validated, Toast.LENGTH_SHORT).show();

                            // The listener is told only on success and gets the confirmation
                            // dialog, which is already closed.
                            if (onDismissListener != null)
                                onDismissListener.onDismiss(dialog);
                        }
                    });

                } catch (final Exception e) {
                    // On any failure the spinner is removed and the exception text goes to a
                    // message box. The dismiss listener is not called.
                    e.printStackTrace();

                    progressDialog.dismiss();

                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            MessageBox.show(context, context.getString(R.string.data_validation_dialog_error_title), e.getMessage());
                        }
                    });
                }
            }
        }).start();
    }
}
