/*
 * Tests the export file list reached from the first scheduler's row on the schedulers screen. The
 * first test checks the header name, the row count and the formatted file size. The second checks
 * that downloading a file writes exactly the stub's content into the public Downloads directory
 * and then starts a view intent for the written file.
 */
package cz.syvonex.avedroid.screens.exports;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import cz.syvonex.avedroid.R;
import cz.syvonex.avedroid.TestSupport;
import cz.syvonex.avedroid.models.exports.ExportFile;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.server.AveServer;

public class ExportFileListActivityTest extends TestSupport.WithServer {
    @Before
    public void setUp() throws Exception {
        TestSupport.signIn("admin", "admin");
    }

    /** Taps the first scheduler's row on the schedulers screen and starts the screen it asks for. */
    private ExportFileListActivity openFirstSchedulersFiles() {
        ExportSchedulerActivity schedulers = TestSupport.start(ExportSchedulerActivity.class);
        ListView list = schedulers.findViewById(R.id.listView);
        // The click passes a freshly built row view, position 0 and id 0, as the list would for a
        // tap on its first row.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent next = shadowOf(schedulers).getNextStartedActivity();
        // The destination is checked before starting it, so a wrong target fails here with a clear
        // message rather than inside start.
        assertEquals(ExportFileListActivity.class.getName(), next.getComponent().getClassName());
        return TestSupport.start(ExportFileListActivity.class, next);
    }

    @Test
    public void schedulerRowOpensItsFileList() {
        ExportFileListActivity activity = openFirstSchedulersFiles();

        assertEquals("North monthly consumption",
                ((TextView) activity.findViewById(R.id.export_scheduler_name)).getText().toString());
        ListView list = activity.findViewById(R.id.listView);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("North monthly consumption 2024-05-31.csv", ((ExportFile) list.getAdapter().getItem(0)).Name);
        TextView size = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.file_size);
        // The first file's size is shown rounded as "1 kB".
        assertEquals("1 kB", size.getText().toString());
    }

    @Test
    public void downloadWritesTheFileToDownloadsAndOpensIt() throws Exception {
        final ExportFileListActivity activity = openFirstSchedulersFiles();
        ListView list = activity.findViewById(R.id.listView);
        ExportFile file = (ExportFile) list.getAdapter().getItem(0);

        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // A row click asks for confirmation, and only the positive button starts the download.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The test waits for the started intent rather than settling. The file is only read after
        // that intent has appeared.
        Intent view = TestSupport.waitFor(() -> shadowOf(activity).getNextStartedActivity());

        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), file.Name);
        String expected;
        synchronized (server) {
            // The expected text comes from the stub's record of the same file name, read under its
            // lock. It is then compared with the saved bytes decoded as UTF-8.
            expected = AveServer.text(server.find("exportFiles", "Name", file.Name).get("Content"));
        }
        assertEquals(expected, new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The view intent points at a file URI of the saved path, not at a content URI.
        assertEquals(Uri.fromFile(saved), view.getData());
    }
}
