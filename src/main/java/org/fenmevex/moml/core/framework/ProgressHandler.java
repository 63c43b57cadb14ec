/*
 * Drives the ProgressActivity screen from messages. Each message 1 advances the bar by
 * progressStep and refreshes the count and percent labels, and 110 closes the screen. Every
 * non-null message also resets the status text.
 */
package org.fenmevex.moml.core.framework;

import android.os.Handler;
import android.os.Message;

final class ProgressHandler extends Handler {
	ProgressHandler(ProgressActivity outer) {
		owner = outer;
	}

	@Override
	public final void handleMessage(Message msg) {
		if (msg != null) {
			StringBuilder builder = new StringBuilder(
					"mHandler ------------ msg.what : ").append(msg.what)
					.append("getProgressValue() : ");
			builder.append(ProgressActivity.getProgressValue());
			Logger.logDebug();

			owner.statusText.setText(owner.getBaseContext().getResources()
					.getIdentifier("org_fenmevex_moml_framework_res_updating", "string",
							"org.fenmevex.moml.framework"));

			// 1: one resource downloaded, 110: finish
			if (msg.what == 1) {
				ProgressActivity.progressBar.incrementProgressBy(ProgressActivity.progressStep);
				owner.downloadedCount++;
				ProgressActivity.countText.setText(String.valueOf(owner.downloadedCount));

				owner.percentText.setText(ProgressActivity.getPercent() + "%");

			} else if (msg.what == 110) {
				owner.finish();
			}
		}

		// This runs even for a null message, so the screen closes as soon as the bar value reaches
		// the max, whatever message arrived.
		if (ProgressActivity.getProgressValue() == ProgressActivity.getMaxValue()) {
			owner.finish();
		}

	}

	private ProgressActivity owner;
}
