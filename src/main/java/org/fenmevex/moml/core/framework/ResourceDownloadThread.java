/*
 * Fetches MOML resources over HTTP in two ways. getStream and openStream return a response stream
 * for a URL, applying the app's timeout, request method and per-URL headers, and record failures
 * in the context's error manager instead of throwing. Run as a thread, fetchResource downloads the
 * base URL plus addr, writes the body to a file chosen by objectType and reports the outcome to
 * the handler as a Message. setup must supply type, path and handler before start.
 */
package org.fenmevex.moml.core.framework;

import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.util.MOMLMisc;

public final class ResourceDownloadThread extends Thread {

    /**
     * Receiver of result messages; when it is null, as after the one-argument constructor,
     * sendMessage drops them.
     */
    private Handler handler;
    private String addr;
    /**
     * Chooses the write target in fetchResource: 3 writes under Temp/, 2 and 4 write under the
     * resource directory, and 0 and 1 write the version files.
     */
    private int objectType;
    private MOMLContext context;

    public ResourceDownloadThread(MOMLContext context) {
        addr = null;
        handler = null;
        this.context = context;
    }

    public ResourceDownloadThread(MOMLContext context, int objectType, String addr, Handler handler) {
        this.addr = null;
        this.handler = null;
        this.context = context;
		setup(objectType, addr, handler);
	}
	
	private void sendMessage(Message msg) {
		if(handler != null) {
			handler.sendMessage(msg);
		}
	}
	
	/**
	 * True when path, made canonical, lies below the directory part of prefix (the text up to its
	 * last '/', or "." if there is none). Only ancestors are compared, so the directory itself
	 * fails. Example: prefix "Temp/" accepts "Temp/a/b.png" but rejects "Temp/../x.png", which
	 * resolves beside Temp.
	 */
	private static boolean isWithin(String prefix, String path) throws IOException {
		String dir = prefix.substring(0, prefix.lastIndexOf('/') + 1);
		File baseDir = new File(dir.length() == 0 ? "." : dir).getCanonicalFile();
		File target = new File(path.length() == 0 ? "." : path).getCanonicalFile();
		for(File f = target.getParentFile(); f != null; f = f.getParentFile()) {
			if(f.equals(baseDir)) {
				return true;
			}
		}
		return false;
	}

	private static void disconnectQuietly(HttpURLConnection conn) {
		if(conn != null) {
			conn.disconnect();
		}
	}

    /**
     * Returns null for a null or empty target and on any failure. A missing resource is recorded
     * as res.fileNotFound. Anything else, including a non-HTTP URL that fails the cast below, is
     * recorded as network with the URL and the exception text.
     */
    final InputStream openStream(String target) {
        InputStream result = null;

        if(target == null || target.length() == 0) {
            return null;
        }

        try {
            URL url = new URL(target);
            URLConnection connection = url.openConnection();
            HttpURLConnection http = (HttpURLConnection)connection;

            int timeout = context.getApplicationInfo().getNetworkTimeout();
            // -1 leaves the connection's default timeout in place.
            if(timeout != -1) {
                http.setConnectTimeout(timeout);
            }

            String method = context.getApplicationInfo().getNetworkRequestMethod();
            int queryIndex = target.indexOf("?");

            String query = "";
            if(queryIndex != -1) {
                query = target.substring(queryIndex + 1);
            }

            // POST is used only when a query exists and the configured method is exactly "post".
            // Request settings like these must come before connect(), and so must the headers
            // below.
            if(query.length() > 0 && "post".equals(method)) {
                http.setRequestMethod("POST");
                http.setDoOutput(true);
            }

            String token = MomlContextLifecycle.getAuthToken(target);
            HashMap headers = MomlContextLifecycle.getHeaders(target);
            Set<Map.Entry<String, String>> headerSet = null;
            if(headers != null) {
                headerSet = headers.entrySet();
            }

            MomlContextLifecycle.prepare(context);
            MomlContextLifecycle.applyHeaders(http, token, headerSet);
            connection.connect();
            if(query.length() > 0 && "post".equals(method)) {
                OutputStreamWriter writer = new OutputStreamWriter(connection.getOutputStream());
                writer.write(query);
                writer.flush();
                writer.close();
            }
            result = connection.getInputStream();
        } catch(FileNotFoundException e) {
            MOMLError error = new MOMLError("res.fileNotFound", target);
            context.getErrorManager().addError(error);
            result = null;
        } catch(Exception e) {
            StringBuffer buffer = (new StringBuffer(target)).append(" (").append(e.toString())
                    .append(")");
            MOMLError error = new MOMLError("network", buffer.toString());
            context.getErrorManager().addError(error);
            result = null;
        }

        return result;
    }

    /**
     * On the context's main UI thread, the open goes to a NetworkTask through
     * MOMLMisc.runOnMainThread, and its result is cast to InputStream. On any other thread,
     * openStream runs directly.
     */
    public final InputStream getStream(String target) {
        Thread thread = Thread.currentThread();
        if(thread == context.mainUIThread) {
            return (InputStream)MOMLMisc.runOnMainThread(new NetworkTask(this, target));
        } else {
            return this.openStream(target);
        }
    }


    /**
     * fetchResource reads all three fields, so this must run before the thread starts.
     */
    protected final void setup(int objectType, String addr, Handler handler) {
        this.objectType = objectType;
        this.addr = addr;
        this.handler = handler;
    }

    /**
     * Fetches the base URL joined with addr, using fixed 10-second connect and read timeouts. The
     * outcome goes to the handler, not the return value, which is true either way: 33 with addr
     * after a type 2-4 write, 1 with the stream for other types, 31 for a non-200 response, and -1
     * with null after any exception.
     */
    protected final boolean fetchResource() {
        String url = MOMLMisc.combinePath(this.context.getApplicationInfo().getBaseUrl(), this.addr);
        Logger.trace();
        new StringBuilder("m_i_object : ").append(objectType).append(" , Utils.B_REAL_SERVER : true");
        Logger.trace();
        new StringBuilder("this.m_str_path : ").append(this.addr);
        Logger.trace();

        HttpURLConnection conn = null;
        try {
            Logger.trace();
            URL  siteUrl = new URL(url);
            conn = (HttpURLConnection)siteUrl.openConnection();

            InputStream inputStream = null;
            int responseCode = 0;
            if(conn != null) {
                Logger.trace();
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(10000);
                // This call sends the request; only HTTP 200 opens the body stream.
                responseCode = conn.getResponseCode();
                Logger.trace();
                if(responseCode == HttpURLConnection.HTTP_OK) {
                    inputStream = conn.getInputStream();
                }
            }

            if(conn != null && responseCode == HttpURLConnection.HTTP_OK) {
                if(objectType == 2 || objectType == 3 || objectType == 4) {
                    if(objectType == 3) {
                        // The path is relative to the working directory. An addr that resolves
                        // outside Temp, e.g. one containing "../", is refused and ends as message
                        // -1.
                        String fileName = "Temp/" + this.addr;
                        if(!isWithin("Temp/", fileName)) {
                            throw new IOException("invalid resource path: " + this.addr);
                        }
                        FileUtils.writeStream(fileName, inputStream);
                    } else {
                        StringBuilder path = new StringBuilder();
                        String basePath = this.context.getResFileManager().getResVersionInfo().getResourceDir();
                        path.append(basePath);
                        path.append(this.addr);
                        // basePath is joined to addr with no separator added, and the result must
                        // stay below basePath's directory part.
                        if(!isWithin(basePath == null ? "" : basePath, path.toString())) {
                            throw new IOException("invalid resource path: " + this.addr);
                        }
                        FileUtils.writeStream(path.toString(), inputStream);
                    }

                    // Only type 2 marks addr as updated; types 3 and 4 just write the file.
                    if(objectType == 2) {
                        this.context.getResFileManager().getResVersionManager().markUpdated(this.addr);
                    }

                    sendMessage(Message.obtain(handler, 33, this.addr));
                } else if(inputStream != null) {
                    // Type 0 copies the written version file to its second location only when the
                    // write succeeded, and a failed copy ends as message -1; type 1 only writes.
                    if(objectType == 0) {
                        if(FileUtils.writeStream(this.context.getResFileManager().getResVersionInfo().getServerVersionFile(), inputStream)) {
                            if(!FileUtils.copyFile(this.context.getResFileManager().getResVersionInfo().getServerVersionFile(), this.context.getResFileManager().getResVersionInfo().getMobileVersionFile())) {
                                throw new IOException("version file not copied");
                            }
                        }
                        Logger.trace();
                    } else{
                        if(objectType == 1) {
                            FileUtils.writeStream(this.context.getResFileManager().getResVersionInfo().getServerVersionFile(), inputStream);
                            Logger.trace();
                        }
                    }

                    // Types outside 0-4 write nothing and only pass the stream on; the stream is
                    // non-null here.
                    sendMessage(Message.obtain(handler, 1, inputStream));
                }
            } else {
                sendMessage(Message.obtain(handler, 31, inputStream));
            }

            disconnectQuietly(conn);
            return true;
        } catch(Exception e) {
            new StringBuilder("Exception : ").append(e);
            Logger.trace();
            disconnectQuietly(conn);
            sendMessage(Message.obtain(handler, -1, null));
            return true;
        }
    }

	@Override
	public final void run() {
        Logger.trace();
        fetchResource();
	}
	
}
