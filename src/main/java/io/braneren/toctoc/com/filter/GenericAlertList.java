package io.braneren.toctoc.com.filter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Titled list dialog. Callers never call show(), so build shows it; the listener gets the index of
 * the tapped item and the dialog closes.
 */
public class GenericAlertList {

    public static AlertDialog build(Context context, String title, String[] items, DialogInterface.OnClickListener listener) {
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setItems(items, listener)
                .show();
    }
}
