/*
 * Runnable that onKeyboardChanged posts while content is loaded and isAnimating() is true; it logs
 * the view width and refreshes the host's orientation handler.
 */
package org.fenmevex.moml.core.framework;

final class LayoutRunnable implements Runnable {
    private ViewHost host;

    LayoutRunnable(ViewHost host) {
        this.host = host;
    }

    public final Runnable asRunnable() {
        return this;
    }

    @Override
    public final void run() {
        new StringBuilder("momlView width").append(this.host.view.getWidth());
        Logger.log();
        this.host.orientationHandler.refresh();
    }
}
