package io.braneren.toctoc.com.util;

import android.content.Context;

/**
 * One-row adapter that tells the list is loading. Lists show it until their data arrives; its row
 * is disabled, so a tap on it reaches no item click listener.
 */
public class LoadingAdapter extends EmptyAdapter {

    public LoadingAdapter(Context context) {
        super(context);
    }

    @Override
    public String getItem(int position) {
        return "Cargando...";
    }
}
