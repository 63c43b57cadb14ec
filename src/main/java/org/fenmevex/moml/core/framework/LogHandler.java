/*
 * A handler that logs only on message 21, the loader's success code, and ignores every other
 * message.
 */
package org.fenmevex.moml.core.framework;

import android.os.Handler;
import android.os.Message;

final class LogHandler extends Handler {
    @Override
    public final void handleMessage(Message msg) {
        if (msg.what == 21) {
            Logger.logDebug();
        }
    }
}
