package com.qq.reader.module.readpage.readerui.dialog;

import android.app.Activity;
import com.qq.reader.view.AlertDialog;
import android.os.Bundle;

/**
 * Builds the base dialog of the reader screen for a dialog id: its title and message from the
 * dialog's arguments ("title", "message"), with a button that closes it. The screen replaces or
 * fills it for the ids it knows.
 */
public final class ReaderDialogFactory {

    private ReaderDialogFactory() {
    }

    public static AlertDialog create(Activity activity, int id, Bundle args) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        if (args != null) {
            String title = args.getString("title");
            if (title != null) {
                builder.setTitle(title);
            }
            String message = args.getString("message");
            if (message != null) {
                builder.setMessage(message);
            }
        }
        builder.setPositiveButton(android.R.string.ok, (dialog, which) -> dialog.dismiss());
        return builder.create();
    }
}
