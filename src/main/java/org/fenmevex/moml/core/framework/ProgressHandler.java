package org.fenmevex.moml.core.framework;

import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

final class ProgressHandler extends Handler {
	ProgressHandler(ProgressActivity outer) {
		_this = outer;
	}

	@Override
	public final void handleMessage(Message msg) {
		if (msg != null) {
			StringBuilder builder = new StringBuilder(
					"mHandler ------------ msg.what : ").append(msg.what)
					.append("getProgressValue() : ");
			builder.append(ProgressActivity.getProgressValue());
			Logger.logDebug();

			_this.statusText.setText(_this.getBaseContext().getResources()
					.getIdentifier("org_fenmevex_moml_framework_res_updating", "string",
							"org.fenmevex.moml.framework"));

			// 1: one resource downloaded, 110: finish
			if (msg.what == 1) {
				ProgressActivity.progressBar.incrementProgressBy(ProgressActivity.progressStep);
				_this.downloadedCount = _this.downloadedCount + 1;
				ProgressActivity.countText.setText(String.valueOf(_this.downloadedCount));

				TextView view = _this.percentText;
				view.setText((new StringBuilder(String.valueOf(Integer
						.toString(ProgressActivity.getPercent())))).append("%")
						.toString());

			} else if (msg.what == 110) {
				_this.finish();
			}
		}

		if (ProgressActivity.getProgressValue() == ProgressActivity.getMaxValue()) {
			_this.finish();
		}

	}

	private ProgressActivity _this;
}
