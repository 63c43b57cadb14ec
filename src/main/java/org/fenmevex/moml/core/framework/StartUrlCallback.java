/*
 * Receives the start URL load result: success marks the host loaded, which later allows initUi;
 * failure records xml.fileNotFound with the host's current URL.
 */
package org.fenmevex.moml.core.framework;

final class StartUrlCallback implements LoadCallback {
    private ViewHost host;

    StartUrlCallback(ViewHost host) {
        this.host = host;
    }

    @Override
    public final void onResult(boolean success) {
        if(success) {
            if(!this.host.isLoaded) {
                this.host.isLoaded = true;
            }
        } else {
            this.host.context.setError("xml.fileNotFound", "can't find START url XML file",  this.host.currentUrl);
        }
    }
}
