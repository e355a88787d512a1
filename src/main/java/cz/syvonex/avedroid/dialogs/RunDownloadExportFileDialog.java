/*
 * Asks whether to download a file made by an export scheduler. It saves the file through
 * ThinDownloadManager into the public Downloads directory under the file's own name, then opens it
 * in a viewer app. The constructor stores the file, activity and scheduler id, and the positive
 * button of showDialog calls downloadFile. downloadFile asks the server API for the URL built from
 * the scheduler id and file name and queues the request. The listener releases the manager after
 * completion or failure. exportFileName carries the target path from downloadFile to
 * openDownloadedFile, which clears it after trying to open the file.
 */
package cz.syvonex.avedroid.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.thin.downloadmanager.DownloadRequest;
import com.thin.downloadmanager.DownloadStatusListener;
import com.thin.downloadmanager.ThinDownloadManager;

import cz.syvonex.avedroid.AveDroidApplication;
import cz.syvonex.avedroid.R;
import cz.syvonex.avedroid.models.exports.ExportFile;
import cz.syvonex.avedroid.services.InfiniteTimeOutRetryPolicy;

import java.io.File;
import java.net.URLConnection;

public class RunDownloadExportFileDialog {
    ExportFile exportFile;
    /**
     * Combined with the file name to build the download URL.
     */
    int exportSchedulerId;
    Activity context;
    /**
     * Absolute target path. It is set by downloadFile, read by openDownloadedFile, and cleared to
     * null there after an attempt to open the file.
     */
    private String exportFileName;
    /**
     * The listener callbacks read this field to release the manager that ran their request.
     */
    private ThinDownloadManager downloadManager;
    public RunDownloadExportFileDialog(Activity activity, ExportFile item, int schedulerId) {

        exportFile = item;
        context = activity;
        exportSchedulerId = schedulerId;
    }

    public void showDialog() {

        new AlertDialog.Builder(context)
                .setTitle(String.format(context.getString(R.string.download_export_dialog_title), exportFile.Name))
                .setNegativeButton(context.getString(R.string.dialog_cancel), null)
                .setIcon(R.drawable.ic_data_export)
                .setPositiveButton(context.getString(R.string.download_export_dialog_ok_button), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int whichButton) {
                        downloadFile();
                    }
                })
                .show();
    }

    private void downloadFile()
    {
        String destinationFileName = exportFile.Name;
        File downloadsDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);

        // Creates the directory when it is absent. The result is ignored, since an existing
        // directory is fine.
        downloadsDirectory.mkdirs();

        // The name is used unchanged: "report.csv" becomes "<Downloads path>/report.csv".
        exportFileName = downloadsDirectory.getAbsolutePath() + "/" + destinationFileName;

        Uri downloadUri = Uri.parse(AveDroidApplication.serverApi.getDownloadExportFileUrl(exportSchedulerId, destinationFileName));
        Uri destinationUri = Uri.parse(exportFileName);

        // The identity encoding asks the server for an uncompressed body.
        DownloadRequest downloadRequest = new DownloadRequest(downloadUri)
                .addCustomHeader("Accept-Encoding", "identity")
                .setRetryPolicy(new InfiniteTimeOutRetryPolicy())
                .setDestinationURI(destinationUri)
                .setPriority(DownloadRequest.Priority.HIGH)
                .setDownloadListener(new DownloadStatusListener() {
                    @Override
                    public void onDownloadComplete(int id) {
                        // Released on every outcome because each download builds its own manager.
                        downloadManager.release();
                        openDownloadedFile();
                    }

                    @Override
                    public void onDownloadFailed(int id, int errorCode, String errorMessage) {
                        downloadManager.release();
                        Log.e("downloadFailed", "ErrorCode:" + errorCode + " " + errorMessage);
                        // On failure nothing is opened and exportFileName keeps its value.
                        Toast.makeText(context, errorMessage, Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onProgress(int id, long totalBytes, long downloadedBytes, int progress) {

                    }
                });

        // Each download gets a new manager with a pool of 4 threads, released when it ends.
        downloadManager = new ThinDownloadManager(4);
        downloadManager.add(downloadRequest);

        // This toast appears as soon as the request is queued, not when the download ends.
        Toast.makeText(context, context.getString(R.string.balance_download_has_just_begun), Toast.LENGTH_LONG).show();
    }

    private void openDownloadedFile() {

        // Returns early when no path is set, for example after an earlier completion has already
        // cleared it.
        if (TextUtils.isEmpty(exportFileName)) return;

        Toast.makeText(context,
                       String.format(context.getString(R.string.balance_download_request_completed), exportFileName),
                       Toast.LENGTH_LONG)
             .show();

        try
        {
            File downloadedFile = new File(exportFileName);
            // The MIME type is guessed only from the extension. For an unknown extension it is
            // null, and the intent then carries no type.
            String mime = URLConnection.guessContentTypeFromName(downloadedFile.getAbsolutePath());

            if (downloadedFile.exists()) {

                Intent intent = new Intent(Intent.ACTION_VIEW);
                Uri uri = Uri.fromFile(downloadedFile);
                intent.setDataAndType(uri, mime);
                // The NEW_TASK flag starts the viewer in its own task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
            // Cleared whether or not the file existed. If startActivity throws, this line is
            // skipped and the path stays set.
            exportFileName = null;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
