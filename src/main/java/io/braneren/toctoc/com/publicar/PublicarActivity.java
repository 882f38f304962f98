package io.braneren.toctoc.com.publicar;

import android.os.Bundle;

import io.braneren.toctoc.com.BaseActivity;
import io.braneren.toctoc.com.R;

/**
 * First step of publishing. It only hosts PublicarFragment, which shows its own title and starts
 * the next step.
 */
public class PublicarActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publicar);
        configUI();
    }

    @Override
    public void configUI() {
        // After a recreation the fragment manager has already restored the fragment.
        if (getSupportFragmentManager().findFragmentById(R.id.container) == null)
            getSupportFragmentManager().beginTransaction().add(R.id.container, PublicarFragment.newInstance()).commit();
    }
}
