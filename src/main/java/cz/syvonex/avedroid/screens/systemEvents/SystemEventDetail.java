/*
 * Shows one event log entry in detail, taken from AveDroidApplication.propertyBag under
 * "selected_logEntry", which SystemEventsActivity fills before starting this screen. Each value is
 * paired with its TextView id in a map and written in one loop, and the user row is hidden when
 * the entry has no user. Back, the home button and a right swipe all leave through onBackPressed,
 * which plays the slide out to the right.
 */
package cz.syvonex.avedroid.screens.systemEvents;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cz.syvonex.avedroid.AveDroidApplication;
import cz.syvonex.avedroid.R;
import cz.syvonex.avedroid.models.eventLog.EventLogEntry;
import cz.syvonex.avedroid.services.DateExtensions;
import cz.syvonex.avedroid.services.LocaleManager;
import cz.syvonex.avedroid.services.OnSwipeTouchListener;

import java.util.HashMap;
import java.util.Map;

public class SystemEventDetail extends Activity {
    @Override
    protected void attachBaseContext(Context newBase) {
        // The activity runs on the context LocaleManager.setLocale returns, so resources such as
        // the format strings below come from it.
        super.attachBaseContext(LocaleManager.setLocale(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.system_events_detail);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        final EventLogEntry event = (EventLogEntry) AveDroidApplication.propertyBag.get("selected_logEntry");

        setTitle(String.format(getString(R.string.system_events_detail_title), event.type));

        ((ImageView) findViewById(R.id.imageView)).setImageResource(event.getImageByType());

        final DateExtensions dateExtensions = new DateExtensions();

        // The map is an anonymous HashMap subclass that reads event and dateExtensions, which is
        // why both are final; iteration order does not matter because each id gets its own text.
        Map<Integer, String> valuesMap = new HashMap<Integer, String>() {{
            put(R.id.event_detail_message, event.message);
            put(R.id.event_detail_category, String.format(getString(R.string.event_detail_category_title), event.category));
            put(R.id.event_detail_source, String.format(getString(R.string.event_detail_source), event.source));
            put(R.id.event_detail_event_id, String.valueOf(event.eventId));
            put(R.id.event_detail_type, event.type);
            put(R.id.event_detail_data, event.data);
            put(R.id.event_detail_user, event.user);
            put(R.id.event_detail_machine, event.machine);
            put(R.id.event_detail_time_generated, dateExtensions.toDateTimeString(event.timeGenerated));
            put(R.id.event_detail_relative_time, event.timeGeneratedRelative);
        }};

        for (Integer key : valuesMap.keySet()) {
            ((TextView) findViewById(key)).setText(valuesMap.get(key));
        }

        // TextUtils.isEmpty treats null and "" alike, and in either case both the table row and
        // its label are removed.
        if (TextUtils.isEmpty(event.user)) {
            findViewById(R.id.event_detail_table_user).setVisibility(View.GONE);
            findViewById(R.id.event_detail_user_label).setVisibility(View.GONE);
        }

        findViewById(R.id.scrollView).setOnTouchListener(new OnSwipeTouchListener(this) {
            @Override
            public void onSwipeRight() {
                SystemEventDetail.this.onBackPressed();
            }
        });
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
        // The transition is the reverse of the in_from_right and out_to_left pair used when the
        // list opens this screen.
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }
}
