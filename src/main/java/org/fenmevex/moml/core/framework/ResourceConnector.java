/*
 * Runs resource downloads on ResourceDownloadThread objects, either as a batch built from a list
 * of paths or for a single path. In batch mode every thread reports to one shared
 * ConnectorHandler. That handler counts completions in completedCount against pathCount and
 * signals resultHandler once all are done. connectAndCheck calls fetchResource directly and
 * returns its result instead of calling start.
 */
package org.fenmevex.moml.core.framework;

import android.os.Handler;

import java.util.ArrayList;

import org.fenmevex.moml.framework.pub.core.MOMLContext;

/**
 * 리소스 다운로드 쓰레드를 관리하는 클래스<br>
 *
 **/
public final class ResourceConnector {
    /**
     * Holds the batch threads in path order, and is null in single mode.
     */
    private ArrayList connectors;
    /**
     * pathCount and completedCount are package-visible so that ConnectorHandler can compare them.
     */
    int pathCount;
    Handler handler, resultHandler;
    int completedCount;
    MOMLContext context;

    public ResourceConnector(MOMLContext context) {
        connectors = null;
        this.context = context;
    }

    public ResourceConnector(MOMLContext context, int pathType, ArrayList arraylist,
                             Handler handler1) {
        connectors = null;
        this.context = context;
        setConnector(pathType, arraylist, handler1);
    }

    private void setConnector(int pathType, ArrayList arraylist, Handler handler1) {
        int i = 0;

        singleConnector = null;
        connectors = new ArrayList();
        resultHandler = handler1;
        // Both counters are set here. An empty path list starts no threads, so no completion
        // message arrives and 34 is never sent.
        completedCount = 0;
        pathCount = arraylist.size();

        new StringBuilder("setConnector() : paths.size : ").append(pathCount);
        Logger.logVerbose();
        while (i < pathCount) {
            connectors
                    .add(new ResourceDownloadThread(context, pathType, (String) arraylist.get(i),
                            getHandler()));

            new StringBuilder("paths.get(i) : ").append((String) arraylist.get(i));
            Logger.logVerbose();
            i++;
        }
    }

    /**
     * Created lazily and only once, so every thread in a batch shares one counter. As an Android
     * Handler, it must be created on a thread that has a Looper.
     */
    private Handler getHandler() {
        if (handler == null) {
            handler = new ConnectorHandler(this);
        }
        return handler;
    }

    private ResourceDownloadThread singleConnector = null;

    /**
     * Single mode takes precedence, because startSingle and connectAndCheck set connectors to
     * null.
     */
    protected final void start() {
        if (singleConnector != null) {
            singleConnector.start();
        } else if (connectors != null) {
            ResourceDownloadThread con;

            for (int i = 0; i < pathCount; i++) {
                con = (ResourceDownloadThread) connectors.get(i);
                con.start();
            }
        }
    }

    /**
     * Prepares the thread but does not start it, so start() must be called afterwards.
     */
    protected final void startSingle(int type, String path, Handler handler1) {
        connectors = null;
        singleConnector = new ResourceDownloadThread(context);
        singleConnector.setup(type, path, handler1);
    }

    protected final boolean connectAndCheck(String path, Handler handler1) {
        boolean flag;
        connectors = null;
        singleConnector = new ResourceDownloadThread(context);

        // type 2: a single resource
        singleConnector.setup(2, path, handler1);

        flag = singleConnector.fetchResource();
        return flag;
    }
}
