/*
 * Shows a detail screen for one alarm, taken from the application's property bag under
 * "selected_alarm", which must be set before the screen starts. onCreate fills the TextViews from
 * a map of view id to text. It shows or hides panels depending on whether the alarm has data and
 * whether it is acknowledged. Swiping right, the up button and dismissing the acknowledge dialog
 * all lead to the same back navigation with a slide-out transition. The send button shares the
 * alarm's text through a system chooser.
 */
package cz.syvonex.avedroid.screens.alarms;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cz.syvonex.avedroid.AveDroidApplication;
import cz.syvonex.avedroid.R;
import cz.syvonex.avedroid.dialogs.AlarmAcknowledgeDialog;
import cz.syvonex.avedroid.models.alarms.Alarm;
import cz.syvonex.avedroid.services.DateExtensions;
import cz.syvonex.avedroid.services.LocaleManager;
import cz.syvonex.avedroid.services.OnSwipeTouchListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AlarmDetailActivity extends Activity {
    @Override
    protected void attachBaseContext(Context newBase) {
        // Every context this activity uses, including the getString calls in onCreate, goes
        // through LocaleManager.setLocale.
        super.attachBaseContext(LocaleManager.setLocale(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alarm_detail);
        setTitle(getString(R.string.alarm_detail_title));
        getActionBar().setDisplayHomeAsUpEnabled(true);

        // Precondition: the alarm must be non-null, because the map below reads its fields
        // straight away.
        final Alarm alarm = (Alarm) AveDroidApplication.propertyBag.get("selected_alarm");
        final DateExtensions dateExtensions = new DateExtensions();

        // An anonymous HashMap subclass filled in its initializer; iteration order does not matter
        // because each entry targets its own view.
        Map<Integer, String> texts = new HashMap<Integer, String>() {{
            put(R.id.alarm_detail_message, alarm.message);
            put(R.id.alarm_detail_data, alarm.data);
            put(R.id.alarm_detail_note, alarm.note);
            put(R.id.alarm_detail_device, alarm.device);
            put(R.id.alarm_detail_region, alarm.region);

            put(R.id.alarm_detail_relative_time, alarm.timeGeneratedRelative);
            // The source and category labels come from format strings; the category string takes
            // both the category and the alarm ID.
            put(R.id.alarm_detail_source, String.format(getString(R.string.alarm_detail_source_title), alarm.source));
            put(R.id.alarm_detail_category, String.format(getString(R.string.alarm_detail_category_title), alarm.category, alarm.alarmID));
            put(R.id.alarm_detail_tag_name, alarm.tagName);
            put(R.id.alarm_detail_tag_value, alarm.tagValue);
            put(R.id.alarm_detail_ack_user, alarm.acknowledgeUser);
            put(R.id.alarm_detail_note_user, alarm.annotationUser);

            // All five timestamps are formatted the same way by DateExtensions.
            put(R.id.alarm_detail_time_generated, dateExtensions.toDateTimeString(alarm.timeGenerated));
            put(R.id.alarm_detail_time_terminated, dateExtensions.toDateTimeString(alarm.timeTerminated));
            put(R.id.alarm_detail_time_written, dateExtensions.toDateTimeString(alarm.timeWritten));
            put(R.id.alarm_detail_note_time, dateExtensions.toDateTimeString(alarm.timeAnnotated));
            put(R.id.alarm_detail_ack_time, dateExtensions.toDateTimeString(alarm.timeAcknowledged));
        }};

        // Every key must be a TextView in the alarm_detail layout, or the cast fails.
        for (Integer resId : texts.keySet())
            ((TextView) findViewById(resId)).setText(texts.get(resId));

        ((ImageView) findViewById(R.id.imageView)).setImageResource(alarm.getAlarmImage());

        findViewById(R.id.scrollView).setOnTouchListener(new OnSwipeTouchListener(this) {
            @Override
            public void onSwipeRight() {
                onBackPressed();
            }
        });

        // The data panel appears only when the alarm has data text.
        findViewById(R.id.alarm_detail_data_panel).setVisibility(TextUtils.isEmpty(alarm.data) ? View.GONE : View.VISIBLE);

        // Acknowledged alarms show the user panel and hide the acknowledge button; unacknowledged
        // alarms do the opposite.
        findViewById(R.id.alarm_detail_user_panel).setVisibility(!alarm.acknowledged ? View.GONE : View.VISIBLE);

        View acknowledgeButton = findViewById(R.id.alarm_detail_acknowledge_alarm_button);
        acknowledgeButton.setVisibility(alarm.acknowledged ? View.GONE : View.VISIBLE);
        acknowledgeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ArrayList<Alarm> alarms = new ArrayList<Alarm>();
                alarms.add(alarm);
                // The dialog takes a list, so the single alarm is wrapped in one; dismissing the
                // dialog for any reason leaves this screen.
                AlarmAcknowledgeDialog.show(AlarmDetailActivity.this, alarms, new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        onBackPressed();
                    }
                });
            }
        });

        findViewById(R.id.send_email_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendEmail(alarm);
            }
        });

    }

    private void sendEmail(Alarm alarm) {
        try
        {
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, alarm.toString());
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, alarm.message);
            // An extra read by SMS apps, so the message also fills the body of a text message.
            sendIntent.putExtra("sms_body", alarm.message);
            sendIntent.setType("text/plain");
            // The chooser offers every app that handles plain text, not only email apps.
            startActivity(Intent.createChooser(sendIntent, "Send to…"));
        }
        catch (ActivityNotFoundException ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super.onBackPressed so the closing screen slides out to the right; every
        // back path on this screen runs through here.
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }
}
