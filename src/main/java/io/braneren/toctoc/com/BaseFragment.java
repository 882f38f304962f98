/*
 * Abstract base for the app's fragments that writes a debug line under one shared tag at each
 * lifecycle step, and offers two helpers that put a title into a toolbar's title TextView.
 * Subclasses must implement configUI. setTitle tolerates a missing view, while setToolbar does
 * not.
 */
package io.braneren.toctoc.com;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public abstract class BaseFragment extends Fragment {
	/**
	 * Log tag shared by every lifecycle message below.
	 */
	static final String appName = "TocToc";

	public BaseFragment() {
		super();
	}

	public abstract void configUI(View rootView);

	/**
	 * A null rootView falls back to getView(), which is itself null before the fragment's view
	 * exists. The resulting exception is caught and printed, so the title is simply not set. A
	 * layout without toolbar_title is skipped silently.
	 */
	public void setTitle(View rootView, CharSequence title) {
		try {
			if (rootView == null) {
				rootView = getView();
			}
			TextView t = ((TextView) rootView.findViewById(R.id.toolbar_title));
			if (t != null) {
				t.setText(title);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Returns whatever the superclass gives, which for a plain Fragment is null, so subclasses
		// that show a layout must override this.
		View view = super.onCreateView(inflater, container, savedInstanceState);
		Log.d(appName, "[Fragment Lifecycle] onCreate: " + this.getClass().getName());
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.d(appName, "[Fragment Lifecycle] onStart: " + this.getClass().getName());
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d(appName, "[Fragment Lifecycle] onResume: " + this.getClass().getName());
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.d(appName, "[Fragment Lifecycle] onPause: " + this.getClass().getName());
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.d(appName, "[Fragment Lifecycle] onStop: " + this.getClass().getName());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d(appName, "[Fragment Lifecycle] onDestroy: " + this.getClass().getName());
	}

	/**
	 * There are no null checks here. The view must contain toolbar holding toolbar_title, and with
	 * upButton true the host must be an ActionBarActivity with a support action bar, or the cast
	 * or call throws.
	 */
	public void setToolbar(View view, String title, boolean upButton) {
		Toolbar mToolbar = (Toolbar) view.findViewById(R.id.toolbar);
		TextView mTitle = (TextView) mToolbar
				.findViewById(R.id.toolbar_title);
		mTitle.setText(title);
		if (upButton) {
			ActionBar actionBar = ((ActionBarActivity) getActivity())
					.getSupportActionBar();
			actionBar.setHomeButtonEnabled(true);
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
	}

}
