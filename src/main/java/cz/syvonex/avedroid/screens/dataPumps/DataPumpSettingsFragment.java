/*
 * Shows a data pump's settings text, fetched from the server as a string, with one button to share
 * it and one to return to the list. The activity first sets the listener. onActivityCreated then
 * reports onFragmentReady, which leads to onInitialize with the server API and pump, and this must
 * happen before onRefresh can run. onRefresh shows the progress bar, stores the returned text in
 * settings and redraws through updateUi, hiding the progress bar on both success and failure.
 */
package cz.syvonex.avedroid.screens.dataPumps;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cz.syvonex.avedroid.R;
import cz.syvonex.avedroid.models.dataPumps.DataPump;
import cz.syvonex.avedroid.services.AveRestApi;
import cz.syvonex.avedroid.services.RestApi;

public class DataPumpSettingsFragment extends Fragment implements IDataPumpFragment {

    private AveRestApi serverApi;
    private DataPump datapump;
    private DataPumpFragmentListener listener;
    String settings;
    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.data_pump_settings_fragment, container, false);
    }

    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (listener != null)
            listener.onFragmentReady(this);

        getView().findViewById(R.id.send_email_button).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                sendEmail();
            }
        });

        getView().findViewById(R.id.back_to_list_button).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                listener.onCommand("backToList");
            }
        });
        // When nothing has been fetched yet, this draws empty text and hides the send button until
        // a refresh succeeds.
        updateUi();
    }

    @Override public void onInitialize(AveRestApi serverApi, DataPump datapump) {
        this.serverApi = serverApi;
        this.datapump = datapump;
    }

    @Override public void onRefresh() {
        listener.showProgressBar();
        serverApi.getDataPumpSettingsAsync(datapump.guid, getActivity(), new RestApi.Callback<String>() {

            @Override public void success(String result) {
                settings = result;
                updateUi();
                listener.hideProgressBars();
            }

            @Override public void failure(Exception exception) {
                exception.printStackTrace();
                listener.hideProgressBars();
            }
        });
    }

    private void updateUi() {
        // Views are looked up through the activity; if it is missing or lacks them, the exception
        // is printed and the UI is left as is.
        try {
            FragmentActivity activity = getActivity();

            // Null becomes empty so that setText gets a string, and an empty value then hides the
            // send button.
            if (TextUtils.isEmpty(settings)) {
                 settings = "";
            }

            ((TextView) activity.findViewById(R.id.text)).setText(settings);
            (activity.findViewById(R.id.send_email_button)).setVisibility(TextUtils.isEmpty(settings) ? View.GONE : View.VISIBLE);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void sendEmail() {
        try {
            // Offers the text both as EXTRA_TEXT and as sms_body, a key read by SMS apps, and lets
            // the user choose the target; if no app can take it, the exception is printed.
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_TEXT, settings);
            sendIntent.putExtra("sms_body", settings);
            getActivity().startActivity(Intent.createChooser(sendIntent, "Send to..."));
        } catch (ActivityNotFoundException ex) {
            ex.printStackTrace();
        }
    }

    @Override public void setFragmentListener(DataPumpFragmentListener listener) {
        this.listener = listener;
    }

    @Override public int getTitle() { return R.string.data_pump_settings_fragment_title; }
}
