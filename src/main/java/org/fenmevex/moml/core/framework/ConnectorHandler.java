package org.fenmevex.moml.core.framework;

import android.os.Handler;
import android.os.Message;

final class ConnectorHandler extends Handler {
    ConnectorHandler(ResourceConnector outer) {
        _this = outer;
    }

    @Override
    public final void handleMessage(Message msg) {
        // 33: download succeeded, 31: download failed
        if ((msg.what == 33)
                || (msg.what == 31)) {
            _this.completedCount++;
            ProgressActivity progress = ProgressActivity.getInstance();
            if (progress != null && msg.what == 33) {
                ProgressActivity.getHandler().sendEmptyMessage(1);
            }

            if (_this.completedCount == _this.pathCount) {
                Logger.logVerbose();
                ResVersionManager resversionmanager = _this.context.getResFileManager()
                        .getResVersionManager();
                android.os.Handler handler1 = _this.handler;
                resversionmanager.updateAll();
                _this.context.getResFileManager().getResVersionManager().writeServerVersion();
                // 34: all downloads finished
                _this.resultHandler.sendEmptyMessage(34);
            }
        }
    }

    private ResourceConnector _this;
}
