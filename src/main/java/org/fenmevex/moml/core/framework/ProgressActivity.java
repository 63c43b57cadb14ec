/*
 * The activity publishes its bar, count text and a ProgressHandler through static fields in
 * onCreate, so download code can reach them without a reference to the activity. onDestroy clears
 * instance and handler only if they still belong to it, so the teardown of an older activity does
 * not wipe a newer one's. The static bar helpers need onCreate to have run.
 */
package org.fenmevex.moml.core.framework;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Shows the progress of a resource download: each downloaded file advances the bar by one step.
 * There is one at a time; it closes when told (message 110) or when the bar is full.
 */
public class ProgressActivity extends Activity {
	private static ProgressActivity instance;
	private static Handler handler;
	static ProgressBar progressBar;
	static TextView countText;
	/**
	 * Bar units added for each downloaded file; setTotal sets it.
	 */
	static int progressStep = 1;

	TextView statusText;
	TextView percentText;
	EditText maxInput;
	int downloadedCount;

	public static ProgressActivity getInstance() {
		return instance;
	}

	public static Handler getHandler() {
		return handler;
	}

	/**
	 * The bar's maximum is total steps of 100/total each (at least 1).
	 */
	public static void setTotal(int total) {
		// Total 3 gives a step of 33 and a max of 99; total 250 gives 100/250 = 0, raised to 1, so
		// a max of 250; total 0 or below gives a step of 1.
		progressStep = total > 0 ? Math.max(1, 100 / total) : 1;
		progressBar.setMax(total * progressStep);
	}

	public static void setMax(int max) {
		progressBar.setMax(max);
	}

	public static int getProgressValue() {
		return progressBar.getProgress();
	}

	public static int getMaxValue() {
		return progressBar.getMax();
	}

	public static int getPercent() {
		// Integer percent, rounded down, and 0 when the max is 0 so nothing is divided by zero:
		// progress 66 of max 99 gives 6600/99 = 66.
		return progressBar.getMax() == 0 ? 0 : progressBar.getProgress() * 100 / progressBar.getMax();
	}

	private int id(String name) {
		// View ids are looked up in the framework's package, not the host app's, so the layout and
		// its ids must be defined there.
		return getResources().getIdentifier(name, "id", "org.fenmevex.moml.framework");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getResources().getIdentifier("org_fenmevex_moml_framework_progress", "layout", "org.fenmevex.moml.framework"));
		progressBar = (ProgressBar) findViewById(id("progress_bar"));
		statusText = (TextView) findViewById(id("status_text"));
		countText = (TextView) findViewById(id("count_text"));
		percentText = (TextView) findViewById(id("percent_text"));
		maxInput = (EditText) findViewById(id("max_input"));
		findViewById(id("max_button")).setOnClickListener(new MaxClickListener(this));
		handler = new ProgressHandler(this);
		// instance is set last, so getInstance only returns an activity whose views and handler
		// are ready.
		instance = this;
	}

	@Override
	protected void onDestroy() {
		if (instance == this) {
			instance = null;
			handler = null;
		}
		super.onDestroy();
	}
}
