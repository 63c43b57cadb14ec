/*
 * Posted after a layout change, this task builds the UI once content has loaded, then runs any
 * load that was deferred because the view had no size.
 */
package org.fenmevex.moml.core.framework;

final class PostLayoutTask implements Runnable {
    private ViewHost host;

    PostLayoutTask(ViewHost host) {
        this.host = host;
    }

    @Override
    public final void run() {
        if(this.host.isLoaded) {
            this.host.initUi();
        }

        if(this.host.pendingLayout) {
            // Cleared first because loadUrl does nothing while this flag is set.
            this.host.pendingLayout = false;
            ViewHost.startViewLoad(this.host);
        }
    }
}
