package io.braneren.toctoc.com.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import io.braneren.toctoc.com.BaseActivity;
import io.braneren.toctoc.com.R;
import io.braneren.toctoc.com.main.MainActivity;
import io.braneren.toctoc.com.models.User;
import io.braneren.toctoc.com.network.analytics.Analytics;

/**
 * Settings screen. Its one action is logging out.
 */
public class SettingsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        configUI();
    }

    @Override
    public void configUI() {
        setTitle("Configuración");
    }

    /**
     * User.logout clears the whole preferences file. MainActivity then starts in a fresh task, so
     * Back cannot return to screens of the old session.
     */
    public void cerrarSesion(View v) {
        Analytics.Track__logout__(this);
        User.logout();
        Intent i = new Intent(this, MainActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
    }
}
