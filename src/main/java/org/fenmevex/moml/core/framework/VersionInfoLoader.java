/*
 * Reads a version info XML file into a ResVersionList and writes such a list back in the same
 * shape. The shape is an application_info header, an update_list header, and one entry per file
 * element. load() opens the file from the cached version directory and parses it. If the file is
 * the app info file, load() also saves a copy. It then reports 21 on success or 20 on failure to
 * the handler, with the path as the message object. Loading always starts from an empty list,
 * because the constructor clears the list it is given.
 */
package org.fenmevex.moml.core.framework;

import android.os.Handler;
import android.os.Message;

import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileWriter;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 *
 * 버전 정보 파일을 로딩하는 로더 클래스
 * <br>
 * 리소스서버 매니페스트 및 모바일 매니페스트 로드에 사용
 */
public final class VersionInfoLoader {

    private MOMLContext context;
    private Handler handler;
    private String path;
    /**
     * Not a copy: the loader fills the caller's list in place.
     */
    private ResVersionList versionData;

    public VersionInfoLoader(MOMLContext context, Handler handler, String filepath,
                             ResVersionList versiondata) {
        this.context = context;
        this.handler = handler;
        this.path = filepath;
        versionData = versiondata;
        // The list is empty from this point on, even if load is never called or fails.
        versionData.clear();
    }

    /**
     * Reads the whole stream and decodes it as UTF-8. Any exception, including one caused by a
     * null stream, gives null, and parseDocument then returns false. This method does not close
     * the stream; load does.
     */
    private static String readStream(InputStream is) {
        ByteArrayOutputStream sb = new ByteArrayOutputStream();
        byte buffer[] = new byte[1024];
        try {
            int len;
            while ((len = is.read(buffer)) != -1) {
                sb.write(buffer, 0, len);
            }
            return sb.toString("utf-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static String valueOf(Node node) {
        return node == null ? null : node.getNodeValue();
    }

    /**
     * A missing path, version or date becomes an empty string. A missing or empty needs_update
     * counts as true. Any other value goes through Boolean.parseBoolean, so "TRUE" stays true and
     * "yes" becomes false.
     */
    private static void parseFileNode(ResVersionList vero, NamedNodeMap attr) {
        String path = valueOf(attr.getNamedItem("path"));
        if (path == null) {
            path = "";
        }
        String version = valueOf(attr.getNamedItem("version"));
        if (version == null) {
            version = "";
        }
        String date = valueOf(attr.getNamedItem("date"));
        if (date == null) {
            date = "";
        }
        String update = valueOf(attr.getNamedItem("needs_update"));
        if (update == null || update.isEmpty()) {
            update = "true";
        }
        vero.add(new VersionEntry(path, version, date, Boolean.parseBoolean(update)));
    }

    /**
     * Any failure, including null input or malformed XML, is logged and returns false.
     */
    private static boolean parseDocument(String s, ResVersionList vero) {
        boolean flag;
        try {
            Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(s.getBytes("utf-8")));
            parseNode(document.getDocumentElement(), vero);
            flag = true;
        } catch (Exception e) {
            new StringBuilder("DomParserInit() - Exception : ").append(e);
            Logger.logDebug();
            flag = false;
        }
        return flag;
    }

    /**
     * Builds the whole document from scratch: an application_info root with the list's version,
     * date and flag, then an update_list child, then one file element per entry in list order. An
     * empty list or a null path writes nothing and returns false. A null header version or date is
     * left out, while file attributes are always written.
     */
    protected static boolean writeVersionFile(ResVersionList vero, String path) {
        boolean flag;
        int size;
        String updateStr;
        Document document;
        Element rootElement, child, verinfo;
        BufferedWriter bufferedwriter = null;

        flag = false;
        size = vero.size();
        if (vero == null || path == null || vero.size() == 0) {
            return flag;
        }

        try {
            document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();

            rootElement = document.createElement("application_info");
            document.appendChild(rootElement);

            if (vero.getVersion() != null) {
                rootElement.setAttribute("version", vero.getVersion());
            }
            if (vero.getDate() != null) {
                rootElement.setAttribute("date", vero.getDate());
            }
            updateStr = Boolean.toString(vero.isNeedsUpdate());
            rootElement.setAttribute("needs_update", updateStr);

            child = document.createElement("update_list");

            if (vero.getUpdateListVersion() != null) {
                child.setAttribute("version", vero.getUpdateListVersion());
            }
            if (vero.getUpdateListDate() != null) {
                child.setAttribute("date", vero.getUpdateListDate());
            }

            updateStr = Boolean.toString(vero.isUpdateListNeedsUpdate());
            child.setAttribute("needs_update", updateStr);

            rootElement.appendChild(child);

            // FileWriter truncates the target before the transform runs, so a transform that
            // throws leaves behind whatever was written so far.
            bufferedwriter = new BufferedWriter(new FileWriter(path));
            for (int i = 0; i < size; i++) {
                verinfo = document.createElement("file");
                verinfo.setAttribute("path", vero.get(i).getPath());
                verinfo.setAttribute("version", vero.get(i).getVersion());
                verinfo.setAttribute("date", vero.get(i).getDate());
                verinfo.setAttribute("needs_update",
                        Boolean.toString(vero.get(i).isNeedsUpdate()));

                rootElement.appendChild(verinfo);
            }

            Transformer transformer = TransformerFactory.newInstance()
                    .newTransformer();
            Result result1 = new StreamResult(bufferedwriter);
            Source source = new DOMSource(document);
            transformer.transform(source, result1);
            bufferedwriter.close();
            return true;
        } catch (Exception e) {
            new StringBuilder("writeVersionFile() - Exception : ").append(e);
            Logger.logDebug();
            try {
                if (bufferedwriter != null) bufferedwriter.close();
            } catch (Exception e2) {
            }
            return flag;
        }
    }

    /**
     * Visits every descendant element in document order, at any depth, not just direct children.
     * Unknown tags are skipped. A null root returns false.
     */
    private static boolean parseNode(Node node, ResVersionList vero) {
        boolean flag;
        String tagName;

        flag = false;
        if (node == null) {
            return flag;
        }

        Element element;

        Node node2;
        NamedNodeMap attr;
        NodeList nodelist1;

        element = (Element) node;
        nodelist1 = element.getElementsByTagName("*");
        for (int i = 0; i < nodelist1.getLength(); i++) {
            tagName = nodelist1.item(i).getNodeName();
            if (tagName != null) {
                attr = nodelist1.item(i).getAttributes();
                if (tagName.equals("file")) {
                    parseFileNode(vero, attr);
                } else if (tagName.equals("application_info")) {
                    node2 = attr.getNamedItem("version");
                    String version = "";
                    if (node2 != null) {
                        version = node2.getNodeValue();
                    }
                    node2 = attr.getNamedItem("date");
                    String date = "";
                    if (node2 != null) {
                        date = node2.getNodeValue();
                    }
                    node2 = attr.getNamedItem("needs_update");
                    String update = "";
                    if (node2 != null) {
                        update = node2.getNodeValue();
                    }
                    // Unlike file entries, a missing or empty needs_update here means false, and
                    // only the exact lowercase "true" counts as true.
                    boolean needsUpdate = update != null && update.equals("true");
                    vero.setAppInfo(version, date, needsUpdate);
                } else if (tagName.equals("update_list")) {
                    node2 = attr.getNamedItem("version");
                    String version = "";
                    if (node2 != null) {
                        version = node2.getNodeValue();
                    }
                    node2 = attr.getNamedItem("date");
                    String date = "";
                    if (node2 != null) {
                        date = node2.getNodeValue();
                    }
                    node2 = attr.getNamedItem("needs_update");
                    String update = "";
                    if (node2 != null) {
                        update = node2.getNodeValue();
                    }
                    boolean needsUpdate = update != null && update.equals("true");
                    vero.setUpdateListInfo(version, date, needsUpdate);
                }
            }
        }

        flag = true;
        return flag;
    }

    public final void load() {
        InputStream s;
        int msgId;
        Message msg;

        // 20: load failed, 21: load succeeded
        msgId = 20;

        s = FileUtils.openCachedFile(context.getResFileManager().getResVersionInfo().getVersionDir(),
                path);
        if (parseDocument(readStream(s), versionData)) {

            // Only the app info file is rewritten, under the same relative path inside the version
            // directory.
            if (path.equals(context.getResFileManager().getResVersionInfo().getAppInfoFile())) {
                writeVersionFile(versionData, context.getResFileManager()
                        .getResVersionInfo().getVersionDir() + path);
            }
            msgId = 21;
        }

        if (s != null) {
            try {
                s.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The message is sent on failure too, and it carries the path so the receiver can tell
        // which file finished.
        msg = Message.obtain(handler, msgId, path);
        handler.sendMessage(msg);
    }
}
