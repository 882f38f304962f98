package io.braneren.toctoc.com;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

/**
 * Base for the app's screens. It hands the application context to TocTocApp, which the stored
 * user's preferences need; subclasses build their views in configUI.
 */
public abstract class BaseActivity extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TocTocApp.setContext(getApplicationContext());
	}

	public abstract void configUI();
}
