/*
 * Shows the terms of use. The layout must be set before configUI looks up the WebView and loads
 * uso.htm from the raw resources. The toolbar home button behaves like Back.
 */
package io.braneren.toctoc.com.landing;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;

import io.braneren.toctoc.com.BaseActivity;
import io.braneren.toctoc.com.R;

public class TOSActivity extends BaseActivity {

    @Override
    public void configUI() {
        this.setTitle("Términos de Uso");
        WebView w = (WebView)findViewById(R.id.webView);
        w.loadUrl("file:///android_res/raw/uso.htm");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tos);
        configUI();
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true without inflating anything adds no menu items; the home button is still
        // handled below.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean itemReturn;
        // Home goes through onBackPressed, so it closes this screen the same way the Back key
        // does.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            itemReturn = true;
        } else{
            itemReturn = super.onOptionsItemSelected(item);
        }

        return(itemReturn);

    }

}
