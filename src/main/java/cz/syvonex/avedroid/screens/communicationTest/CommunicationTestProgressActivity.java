/*
 * Shows the progress of the test started by CommunicationTestActivity, identified by the guid in
 * CommunicationTestActivity.parameters. onCreate puts the screen into its running state and calls
 * onRefresh at once. The timer hooks request a 2000 ms period and supply a runnable that calls
 * onRefresh again. Each refresh fetches the progress, shows its description and switches to the
 * result state once the test has ended. The cancel button asks for confirmation before sending a
 * cancel request for the same guid.
 */
package cz.syvonex.avedroid.screens.communicationTest;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cz.syvonex.avedroid.AveDroidApplication;
import cz.syvonex.avedroid.R;
import cz.syvonex.avedroid.models.reading.CommunicationTestProgress;
import cz.syvonex.avedroid.screens.BaseActivity;
import cz.syvonex.avedroid.services.RestApi;
import cz.syvonex.avedroid.views.MessageBox;

public class CommunicationTestProgressActivity extends BaseActivity {
    TextView connectionTitleTextView;
    Button backButton;
    Button cancelButton;
    ProgressBar progressBar;
    ImageView resultImage;
    View resultView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.communication_test_progress);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        connectionTitleTextView = findViewById(R.id.connection_title);
        backButton = findViewById(R.id.back_button);
        cancelButton = findViewById(R.id.communication_test_cancel_comm_button);
        progressBar = findViewById(R.id.progressBar);
        resultImage = findViewById(R.id.communication_test_result_image);
        resultView = findViewById(R.id.result_view);
        // Running state: title and cancel visible; back button, result icon and result details
        // stay hidden until showResult.
        connectionTitleTextView.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.GONE);
        resultImage.setVisibility(View.GONE);
        cancelButton.setVisibility(View.VISIBLE);
        resultView.setVisibility(View.GONE);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeThisScreen();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelCommunicationTest();
            }
        });

        // The first poll runs immediately instead of waiting for the timer period.
        onRefresh();
    }

    private void cancelCommunicationTest() {
        // Checked before the dialog, so without internet no confirmation is offered.
        if (isNoInternetConnection()) {
            toastNoInternetConnection();
            return;
        }

        new AlertDialog.Builder(CommunicationTestProgressActivity.this)
                .setTitle(getString(R.string.communication_test_document_title))
                .setMessage(getString(R.string.communication_test_stop_test))
                .setNegativeButton(R.string.no_button_title, null)
                .setPositiveButton(R.string.yes_button_title, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // The screen closes only after the server confirms; on failure it stays
                        // open and the error is shown in a message box.
                        AveDroidApplication.serverApi.cancelCommunicationTestAsync(CommunicationTestActivity.parameters.guid, CommunicationTestProgressActivity.this, new RestApi.Callback<String>() {
                            @Override
                            public void success(String result) {
                                closeThisScreen();
                            }

                            @Override
                            public void failure(Exception exception) {
                                MessageBox.show(CommunicationTestProgressActivity.this, CommunicationTestProgressActivity.this.getString(R.string.communication_test_document_title), exception.getMessage());
                            }
                        });
                    }
                }).show();
    }

    private void closeThisScreen() {
        finish();
        // Reverse of the slide used when this screen opened.
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    @Override
    protected boolean useTimer() {
        return true;
    }

    @Override
    protected long getTimerPeriod() {
        // Milliseconds between runs of the runnable below.
        return 2000;
    }

    @Override
    protected Runnable getTimerRunnable() {
        return new Runnable() {
            public void run() {
                // Unlike onRefresh, this returns silently, so no toast appears every period while
                // offline.
                if (isNoInternetConnection()) {
                    return;
                }
                // kontrolujeme kdyz je otevrene okno, nechceme aby se refreshovalo s mime ruskym
                if (!hasWindowFocus()) {
                    return;
                }
                onRefresh();
            }
        };
    }

    @Override
    protected int getScreenTitleId() {
        return R.string.communication_test_document_title;
    }

    @Override
    protected void onRefresh() {
        if (isNoInternetConnection()) {
            toastNoInternetConnection();
            return;
        }
        AveDroidApplication.serverApi.getCommunicationTestProgressAsync(CommunicationTestActivity.parameters.guid, this, new RestApi.Callback<CommunicationTestProgress>() {
            @Override
            public void success(CommunicationTestProgress progress) {
                ((TextView) findViewById(R.id.description)).setText(progress.Description);
                // The description updates on every poll; the result layout appears once the test
                // has ended.
                if (testIsOver(progress)) {
                    showResult(progress);
                }
            }

            @Override
            public void failure(Exception exception) {
                // A failed poll only shows a short toast; the screen keeps its current state.
                Toast.makeText(CommunicationTestProgressActivity.this, exception.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Ended when the server reports an error, at any progress, or when Progress is exactly 100;
     * e.g. Progress 99 without error keeps the running state.
     */
    private boolean testIsOver(CommunicationTestProgress progress) {
        if (progress.Error) {
            return true;
        }
        return progress.Progress == 100;
    }

    private void showResult(CommunicationTestProgress progress) {
        connectionTitleTextView.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        cancelButton.setVisibility(View.GONE);
        backButton.setVisibility(View.VISIBLE);

        // Error picks the icon; reaching 100 without error counts as success.
        int icon = progress.Error ? R.drawable.ic_connection_test_failure : R.drawable.ic_connection_test_ok;

        resultImage.setImageResource(icon);
        resultImage.setVisibility(View.VISIBLE);
        // Device details appear only when a serial number came back. Each line is its label string
        // plus the value, and the volumes use four decimals in the default locale, e.g. 12.5 gives
        // 12.5000 with the locale's decimal separator.
        if(!TextUtils.isEmpty(progress.DeviceSerialNumber)) {
            resultView.setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.device_serial_number)).setText(getString(R.string.communicationTest_serialNumber) + progress.DeviceSerialNumber);
            ((TextView) findViewById(R.id.operating_amount)).setText(getString(R.string.communicationTest_volume) + String.format("%.4f",progress.OperatingAmount));
            ((TextView) findViewById(R.id.convert_amount)).setText(getString(R.string.communicationTest_convertedVolume) + String.format("%.4f",progress.ConvertAmount));
        }
    }
}
