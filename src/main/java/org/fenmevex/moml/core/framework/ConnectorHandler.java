/*
 * Counts finished downloads for its ResourceConnector, whether each one succeeded (33) or failed
 * (31), and advances the progress screen only on success. Failures still count, so the batch can
 * complete. When the count reaches the number of requested paths, it refreshes and saves the
 * version list and sends 34 to the connector's result handler.
 */
package org.fenmevex.moml.core.framework;

import android.os.Handler;
import android.os.Message;

final class ConnectorHandler extends Handler {
    ConnectorHandler(ResourceConnector outer) {
        owner = outer;
    }

    @Override
    public final void handleMessage(Message msg) {
        // 33: download succeeded, 31: download failed
        if ((msg.what == 33)
                || (msg.what == 31)) {
            owner.completedCount++;
            ProgressActivity progress = ProgressActivity.getInstance();
            if (progress != null && msg.what == 33) {
                ProgressActivity.getHandler().sendEmptyMessage(1);
            }

            if (owner.completedCount == owner.pathCount) {
                Logger.logVerbose();
                ResVersionManager versionManager = owner.context.getResFileManager()
                        .getResVersionManager();
                versionManager.updateAll();
                versionManager.writeServerVersion();
                // 34: all downloads finished
                owner.resultHandler.sendEmptyMessage(34);
            }
        }
    }

    private ResourceConnector owner;
}
