package io.braneren.toctoc.com.settings;

import android.os.Bundle;
import android.webkit.WebView;

import io.braneren.toctoc.com.BaseActivity;
import io.braneren.toctoc.com.R;

/**
 * Frequently asked questions, loaded from the app's raw resource faq.htm as TOSActivity does.
 */
public class FAQActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq);
        configUI();
    }

    @Override
    public void configUI() {
        setTitle("Preguntas Frecuentes");
        ((WebView) findViewById(R.id.webView)).loadUrl("file:///android_res/raw/faq.htm");
    }
}
