/*
 * Shows an alert with the given title and message and a single OK button that only dismisses it;
 * nothing is called back.
 */
package cz.syvonex.avedroid.views;

import android.app.AlertDialog;
import android.content.Context;

/**
 * A plain message dialog with one OK button.
 */
public class MessageBox {

    public static void show(Context context, String title, String message) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
