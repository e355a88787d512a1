/*
 * Lets the user change their password and uses the "ID" extra to decide what leaving the screen
 * does. When the screen is opened with "LOGON", both Cancel and Back log off on a worker thread
 * and restart LogonActivity in a fresh task; otherwise both finish with a slide animation. OK
 * calls changePasswordAsync, and the button stays disabled and grey until the callback runs.
 */
package cz.syvonex.avedroid.screens.password;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import butterknife.ButterKnife;

import cz.syvonex.avedroid.AveDroidApplication;
import cz.syvonex.avedroid.R;
import cz.syvonex.avedroid.screens.logon.LogonActivity;
import cz.syvonex.avedroid.services.LocaleManager;
import cz.syvonex.avedroid.services.RestApi;
import cz.syvonex.avedroid.views.MessageBox;

public class PasswordChangeActivity extends Activity {
    // Bound by PasswordChangeActivity$$ViewBinder
    public EditText oldPasswordEditText;
    public EditText newPasswordEditText;
    public Button okButton;
    public Button cancelButton;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleManager.setLocale(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window feature requests once
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.password_change);

        ButterKnife.bind(this);

        setTitle(getString(R.string.password_change_activity_title));

        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (isRunningFromLogonScreen())
                    logOffAndReturnToLogonActivity();
                else {
                    finish();
                    overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                }
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                changePassword();
            }
        });
    }

    private void changePassword() {
        final String oldPassword = oldPasswordEditText.getText().toString();
        final String newPassword = newPasswordEditText.getText().toString();

        // Disabled before the request so repeated taps cannot send a second change; both callbacks
        // re-enable it.
        okButton.setSelected(true);
        disableOkButton();

        AveDroidApplication.serverApi.changePasswordAsync(oldPassword, newPassword, PasswordChangeActivity.this, new RestApi.Callback<String>() {
            public void success(String result) {
                enableOkButton();
                MessageBox.show(PasswordChangeActivity.this, getString(R.string.password_change_activity_title), getString(R.string.password_has_been_changed));
                // Applies the same exit rules as Back, so when opened from the logon screen, a
                // successful change logs off and returns to LogonActivity.
                onBackPressed();
            }

            public void failure(Exception ex) {
                enableOkButton();
                MessageBox.show(PasswordChangeActivity.this, getString(R.string.password_change_activity_title), ex.getMessage());
            }
        });
    }

    private void disableOkButton() {
        okButton.setEnabled(false);
        okButton.setBackgroundResource(R.drawable.gray_button);
    }

    private void enableOkButton() {
        okButton.setEnabled(true);
        okButton.setBackgroundResource(R.drawable.green_button);
    }

    private boolean isRunningFromLogonScreen() {
        // equals is called on the literal, so a missing extra gives false instead of throwing.
        return "LOGON".equals(getIntent().getStringExtra("ID"));
    }

    @Override
    public void onBackPressed() {
        if (isRunningFromLogonScreen())
            logOffAndReturnToLogonActivity();
        else {
            super.onBackPressed();
            overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
        }
    }

    /**
     * logOff runs off the UI thread. returnToLogon is posted whether logOff succeeds or throws, so
     * the user always ends up on the logon screen.
     */
    private void logOffAndReturnToLogonActivity() {
        new Thread(new Runnable() {
            public void run() {
                final Runnable returnToLogon = new Runnable() {
                    public void run() {
                        Intent intent = new Intent(getApplicationContext(), LogonActivity.class);
                        // CLEAR_TASK together with NEW_TASK drops every activity in the task,
                        // including any LogonActivity left beneath this screen, so the new logon
                        // screen is the only one.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                        startActivity(intent);
                        finish();
                    }
                };

                try {
                    AveDroidApplication.serverApi.logOff();
                    runOnUiThread(returnToLogon);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    runOnUiThread(returnToLogon);
                }
            }
        }).start();
    }

}
