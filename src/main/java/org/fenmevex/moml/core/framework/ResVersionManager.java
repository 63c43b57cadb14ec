/*
 * Keeps a local list of resource versions (mobileList) in step with a list read from the update
 * list file (serverList), and maps resource URIs to files under the resource directory.
 * requestVersion fills one of the two lists through VersionInfoLoader. compareAndSave then flags
 * changed entries, adds new ones, deletes files whose paths serverList no longer holds, and saves
 * mobileList to the mobile version file. getResourcePath and needsUpdate read the per-path flags,
 * and getResourcePath fetches a stale resource on demand. updateAll copies serverList versions
 * into the entries whose files exist. compare, getResourcePath, resolvePath and
 * collectResourcePaths all skip paths that contain a ".." segment.
 */
package org.fenmevex.moml.core.framework;

import android.os.Handler;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;

import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.util.MOMLMisc;

/**
 * 리소스 파일들의 버전을 관리하는 클래스<br>
 * 기존 버전 정보가 있는 버전 정보 파일, 새로 다운로드 받은 버전 정보 파일, 그리고 이 둘을 종합하는 버전 정보 리스트가 관리대상이다.<br>
 **/
public final class ResVersionManager {

	/**
	 * compare() replaces this reference with a newly built list rather than editing the old one.
	 * Loaders that are handed this list clear it before filling it.
	 */
	private ResVersionList mobileList;
	/**
	 * Package-visible so that VersionUpdateHandler can write this list to the server version file.
	 */
	ResVersionList serverList;
	private VersionInfoLoader serverLoader;
	private VersionInfoLoader mobileLoader;
	MOMLContext context;

	/**
	 * Both lists start empty, and nothing is loaded until requestVersion is called.
	 */
	public ResVersionManager(MOMLContext context) {
		LogHandler loghandler = new LogHandler();
		VersionUpdateHandler versionupdatehandler = new VersionUpdateHandler(this);
		this.context = context;
		mobileList = new ResVersionList();
		serverList = new ResVersionList();
		serverLoader = null;
		mobileLoader = null;
	}

	/**
	 * 인자로 넘어온 리스트와 serverList의 값을 비교해서 버전을 업데이트한다.
	 * 
	 * @param versionentry
	 */
	private void applyServerInfo(VersionEntry versionentry) {

		// Linear search in which the first entry with the same path wins. If no serverList entry
		// has the path, versionentry is left unchanged.
		int serverCnt = serverList.size();
		for (int i = 0; i < serverCnt; i++) {
			if (versionentry.getPath().equals(serverList.get(i).getPath())) {
				versionentry.setVersion(serverList.get(i).getVersion());
				versionentry.setDate(serverList.get(i).getDate());

				break;
			}
		}
	}

	/**
	 * 지정된 경로에 지정된 버전의 리소스가 업데이트 되어야 하는지 여부를 판단한다.
	 * 
	 * @param path
	 * @param index
	 */
	private boolean isUpdateNeeded(String path, int index) {
		// Looks only at the entry at index. It returns false when that entry's path differs from
		// path. Otherwise it returns true when the file is absent under the resource directory or
		// the entry is flagged for update.
		boolean flag;
		VersionEntry entry;

		flag = false;
		entry = mobileList.get(index);

		if (path.equals(entry.getPath())) {
			Logger.logDebug();
			boolean updateBit = entry.isNeedsUpdate();
			if (!FileUtils.fileExists(
					context.getResFileManager().getResVersionInfo().getResourceDir() + entry.getPath())
					|| updateBit)
				flag = true;

		}

		return flag;
	}

	/**
	 * Builds listNew in serverList order. A matched mobile entry keeps its mobile version and gets
	 * a flag saying whether its version differs. An unmatched server path is added and flagged.
	 * This method always returns true. Example: server holds a.png v2 and b.png v1, mobile holds
	 * a.png v1 and c.png v1. The result is a.png (v1, flagged), then b.png (v2, flagged); c.png's
	 * file is deleted and the list flag becomes true.
	 */
	private boolean compare() {
		boolean verChanged, notfound;
		int serverCnt, mobileCnt, i, j;
		ResVersionList listNew;
		ArrayList listDeleted;

		int i2;
		VersionEntry mobileEntry;

		serverCnt = serverList.size();
		mobileCnt = mobileList.size();

		verChanged = false;

		// mobile file n/w server no --> delete
		// mobile file path/version n/w server no --> update
		// server n/w mobile file no --> insert

		new StringBuilder("compare() : servierSize : ").append(serverCnt)
				.append(", mobileSize : ").append(mobileCnt);
		Logger.logDebug();

		listNew = new ResVersionList();
		// The app and update list header values are carried over from the old list so that they
		// survive the swap.
		listNew.setAppInfo(mobileList.getVersion(), mobileList.getDate(), mobileList.isNeedsUpdate());
		listNew.setUpdateListInfo(mobileList.getUpdateListVersion(), mobileList.getUpdateListDate(),
				mobileList.isUpdateListNeedsUpdate());
		listDeleted = new ArrayList();

		for (j = 0; j < serverCnt; j++) {
			if (!isRelativeInside(serverList.get(j).getPath()))
				continue;
			notfound = true;
			for (i = 0; i < mobileCnt; i++) {
				mobileEntry = mobileList.get(i);
				// Skipping matched entries pairs each mobile entry with at most one server entry,
				// so a second server entry with the same path is added as a new entry.
				if (mobileEntry.isMatched())
					continue;

				if (!serverList.get(j).getPath().equals(mobileEntry.getPath()))
					continue;
				notfound = false;
				if (!serverList.get(j).getVersion().equals(mobileEntry.getVersion())) {
					mobileEntry.setNeedsUpdate(true);
					verChanged = true;
				} else {
					mobileEntry.setNeedsUpdate(false);
				}
				mobileEntry.setMatched(true);
				break;
			}

			if (notfound) {
				listNew.addEntry(serverList.get(j).getPath(), serverList.get(j).getVersion(),
						serverList.get(j).getDate(), true);
				verChanged = true;
				continue;
			}
			// Reaching this line means the inner loop broke, so i still indexes the mobile entry
			// that was just matched.
			if (mobileList.get(i).isMatched()) {
				listNew.addEntry(mobileList.get(i).getPath(), mobileList.get(i).getVersion(),
						mobileList.get(i).getDate(), mobileList.get(i).isNeedsUpdate());
			}
		}

		// No server path claimed these mobile entries, so their files are deleted. The entries
		// themselves drop out because listNew holds only server paths.
		for (i2 = 0; i2 < mobileCnt; i2++) {
			if (!mobileList.get(i2).isMatched()
					&& isRelativeInside(mobileList.get(i2).getPath())) {
				listDeleted
						.add(context.getResFileManager().getResVersionInfo().getResourceDir()
								+ mobileList.get(i2).getPath());
			}
		}

		FileUtils.deleteFiles(listDeleted);
		// The list flag is true only if some version changed or some server path was new.
		// Deletions alone leave it false.
		listNew.setNeedsUpdate(verChanged);
		mobileList = listNew;

		return true;
	}

	/**
	 * Splits on both / and \ and rejects any segment that is exactly "..". A null path counts as
	 * outside. Examples: "img/../x" gives false, and "img/a..b" gives true.
	 */
	private static boolean isRelativeInside(String path) {
		if (path == null)
			return false;
		for (String part : path.split("[/\\\\]")) {
			if (part.equals(".."))
				return false;
		}
		return true;
	}

	/**
	 * The base URL is used inside a regex, not as a literal. A null or empty base URL gives false.
	 */
	private boolean hasBaseUrl(String path) {

		String baseUrl = context.getApplicationInfo().getBaseUrl();
		if (baseUrl != null && baseUrl.length() != 0)
			if (path.matches(".*" + baseUrl + ".*"))
				return true;
		return false;
	}


	private String stripBaseUrl(String path) {
		String baseUrl = context.getApplicationInfo().getBaseUrl();

		if (path.matches(".*" + baseUrl + ".*")) {
			int i = path.indexOf(baseUrl);
			path = path.substring(i + baseUrl.length());
		}

		return path;
	}

	/**
	 * 버전정보에서 주어진 path를 가진 리소스 객체를 찾는다.
	 * 찾지 못하면 0을 반환한다.
	 * 
	 * @param path
	 */
	private int indexOfPath(String path) {
		int i;
		int j;

		i = 0;
		for (j = 0; j < mobileList.size(); j++) {
			if (path.equals(mobileList.get(j).getPath())) {
				i = j;
				Logger.logDebug();
				break;
			}
		}

		return i;
	}

	/**
	 * Entry paths get a leading "/" before the comparison, so the incoming path must start with
	 * "/" to match. Example: "/img/a.png" matches the entry "img/a.png". A stale or missing file
	 * is fetched through a new ResourceConnector. If that fetch fails, or no entry matches, the
	 * result is null.
	 */
	protected final String getResourcePath(Handler handler, String path) {

		int j;
		String entryPath, resourceDir, result;
		result = null;

		if (hasBaseUrl(path)) {
			path = stripBaseUrl(path);
		}

		if (!isRelativeInside(path)) {
			return null;
		}

		for (j = 0; j < mobileList.size(); j++) {
			entryPath = mobileList.get(j).getPath();
			if (!entryPath.startsWith("/")) {
				entryPath = "/" + entryPath;
			}

			if (path.equals(entryPath)) {
				boolean flag = true;
				if (isUpdateNeeded(mobileList.get(j).getPath(), j)) {
					Logger.logDebug();
					flag = (new ResourceConnector(context)).connectAndCheck(
							mobileList.get(j).getPath(), handler);
				}

				if (flag) {
					resourceDir = context.getResFileManager().getResVersionInfo().getResourceDir();
					// The result is built from the incoming path, which has the leading slash, not
					// from the entry's own path.
					result =  MOMLMisc.combinePath(resourceDir, path);
				} else {
					result = null;
				}

				break;
			}
		}

		return result;
	}

	/**
	 * 버전 정보를 파싱한다. 사용목적에 따라 서버 또는 모바일 버전 정보를 파싱한다.
	 * 
	 * @param handler
	 * @param type
	 */
	protected final void requestVersion(Handler handler, int type) {

		Logger.logDebug();
		// Type 0 reads the app info file into mobileList, and type 5 reads the update list file
		// into mobileList. Type 1 reads the update list file into serverList. Any other type does
		// nothing. Each loader clears its list first and reports 21 or 20 to handler.
		if (type == 0) {
			new StringBuilder("parseVersionInfo() ::: ").append(context.getResFileManager().getResVersionInfo().getAppInfoFile());
			Logger.logDebug();
			serverLoader = new VersionInfoLoader(context, handler, context.getResFileManager().getResVersionInfo().getAppInfoFile(),
					mobileList);
			serverLoader.load();
		} else if (type == 5) {
			serverLoader = new VersionInfoLoader(context, handler, context.getResFileManager().getResVersionInfo().getUpdateListFile(),
					mobileList);
			serverLoader.load();
		} else if (type == 1) {
			mobileLoader = new VersionInfoLoader(context, handler,
					context.getResFileManager().getResVersionInfo().getUpdateListFile(), serverList);
			mobileLoader.load();
		}
		Logger.logDebug();
	}

    /**
     * Appends to the caller's list without clearing it, and leaves out entries that have a ".."
     * segment.
     */
    protected final void collectResourcePaths(ArrayList paths) {
		int size = mobileList.size();
		new StringBuilder("getAllResourcePaths() --- m_mobile.getSize : ").append(mobileList.size());
		Logger.logDebug();

		if (size > 0) {
			for (int i = 0; i < size; i++) {
				if (isRelativeInside(mobileList.get(i).getPath())) {
					paths.add(mobileList.get(i).getPath());
				}
			}
		}
    }

    /**
	 * 모바일 버전정보와 서버 버전정보를 비교해서 업데이트해야할 파일들을 선별한다.
	 * 
	 */
	protected final boolean compareAndSave() {
		// The result of compare is ignored. The return value says only whether the file was
		// written, which is false for an empty list.
		compare();
		return VersionInfoLoader.writeVersionFile(mobileList,
				context.getResFileManager().getResVersionInfo().getMobileVersionFile());
	}

	/**
	 * 특정 리소스가 업데이트되어야 하는지 여부를 판단한다.
	 * 
	 * @param path
	 */
	protected final boolean needsUpdate(String path) {
		// Checks only the first entry with this path. An unknown path gives false, while a known
		// path whose file is missing gives true.
		int mobileCnt;
		VersionEntry entry;
		boolean updateBit;

		mobileCnt = mobileList.size();

		for (int i = 0; i < mobileCnt; i++) {
			entry = mobileList.get(i);
			if (!path.equals(entry.getPath())) {
				continue;
			}

			updateBit = entry.isNeedsUpdate();
			if (!FileUtils.fileExists(context.getResFileManager().getResVersionInfo().getResourceDir()
					+ entry.getPath()) || updateBit) {
				return true;
			}
			break;
		}

		return false;
	}

	/**
	 * Saves mobileList, not serverList, to the mobile version file.
	 */
	protected final boolean writeServerVersion() {
		return VersionInfoLoader.writeVersionFile(mobileList, context.getResFileManager()
				.getResVersionInfo().getMobileVersionFile());
	}

	/**
	 * @param path
	 *            업데이트 완료된 리소스의 경로
	 * @return 업데이트된 버전 정보 기록에 성공하면 true, 실패하면 false
	 */
	protected final boolean markUpdated(String path) {

		int index;
		index = indexOfPath(path);
		mobileList.getEntries().get(index).setNeedsUpdate(false);

		new StringBuilder("updateVersionInfo() : id : ").append(index)
				.append(", update : false");
		Logger.logDebug();

		return VersionInfoLoader.writeVersionFile(mobileList, context.getResFileManager()
				.getResVersionInfo().getMobileVersionFile());
	}

	/**
	 * 지정된 경로의 리소스를 여는 stream 객체를 반환한다.
	 *
	 * @param uri
	 * @throws FileNotFoundException
	 */
	public final FileInputStream openStream(String uri)
			throws FileNotFoundException {
		// Returns null, without throwing, when resolvePath rejects the URI.
		FileInputStream result = null;
		String local_uri = resolvePath(uri);

		if (local_uri != null) {
			result = new LocalFileStream(local_uri);
		}
		return result;
	}

	public final boolean updateAll() {
		new StringBuilder("updateVersionInfoAll() : m_mobile.getSize() : ")
				.append(mobileList.size());
		Logger.logDebug();
		// flag ends up holding only the last entry's existence check. So the list flag becomes
		// true when any file is missing or when the list is empty, and false otherwise.
		boolean flag = false, missing = false;
		for (int i = 0; i < mobileList.size(); i++) {
			flag = FileUtils.fileExists(context.getResFileManager().getResVersionInfo().getResourceDir()
					+ mobileList.get(i).getPath());
			if (flag) {
				VersionEntry versionentry = mobileList.get(i);
				applyServerInfo(versionentry);
				mobileList.get(i).setVersion(versionentry.getVersion());
				mobileList.get(i).setDate(versionentry.getDate());
				mobileList.get(i).setNeedsUpdate(false);
			} else {
				missing = true;
				mobileList.get(i).setNeedsUpdate(true);
			}
		}

		if (!flag || missing)
			mobileList.setNeedsUpdate(true);
		else
			mobileList.setNeedsUpdate(false);

		VersionInfoLoader.writeVersionFile(mobileList,
                context.getResFileManager().getResVersionInfo().getMobileVersionFile());
		// Returns true even when the write fails.
		return true;
    }

    /**
     * Matches the stripped path through containsPath without adding a leading slash. It neither
     * fetches nor checks that the file exists.
     */
    public final String resolvePath(String uri) {
		String result = null;
		String path = stripBaseUrl(uri);
		if (path != null && path.length() != 0 && isRelativeInside(path)
				&& mobileList.containsPath(path)) {

			result = context.getResFileManager().getResVersionInfo().getResourceDir() + path;
		}

		return result;
	}

	/**
	 * Checks only membership of the stripped path. Unlike resolvePath, it applies no ".." test.
	 */
	public final boolean hasResource(String uri) {

		String path = stripBaseUrl(uri);
		if (path != null && path.length() != 0 && mobileList.containsPath(path)) {
			return true;
		}
		return false;
	}
}
