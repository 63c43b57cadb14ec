/*
 * On message 21, writes its ResVersionManager's serverList to the server version file and discards
 * the write result. All other messages are ignored.
 */
package org.fenmevex.moml.core.framework;

import android.os.Handler;
import android.os.Message;

final class VersionUpdateHandler extends Handler {
    VersionUpdateHandler(ResVersionManager outer) {
        owner = outer;
    }

    @Override
    public final void handleMessage(Message msg) {
        // 21: version info loaded
        if (msg.what == 21) {
            VersionInfoLoader.writeVersionFile(owner.serverList, owner.context
                    .getResFileManager().getResVersionInfo().getServerVersionFile());
            Logger.logDebug();
        }
    }

    private ResVersionManager owner;
}
