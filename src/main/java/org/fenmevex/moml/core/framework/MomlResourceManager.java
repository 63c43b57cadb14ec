/*
 * Manages the resources of one MOMLContext: it checks and installs resource versions, downloads
 * updates, and turns resource paths into InputStreams. The install, start and update flows run
 * asynchronously. ResourceConnector and ResVersionManager report back through installHandler,
 * startAppHandler and updateHandler, which reach into this object's package-private fields.
 * getResource chooses a source by scheme. Base-URL paths are resolved first, http and https go
 * through the version manager or an on-disk cache, and embedded paths go through assets with a
 * fallback loader. Storage paths go through local files, and text starting with '<' is served as
 * markup.
 */
package org.fenmevex.moml.core.framework;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.fenmevex.moml.framework.pub.core.MOMLAndroid;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.core.MOMLContextManager;
import org.fenmevex.moml.framework.util.MOMLMisc;

public class MomlResourceManager
{
	/**
	 * Gates the cached http path in getResource. It stays false until setIsAppInfoReady(true) is
	 * called, and while it is false every http request downloads straight to a stream.
	 */
	private boolean            appInfoReady;
	private Context            androidContext;
	ResUpdateListener          updateListener;
	private FallbackResourceLoader fallbackLoader;

	/**
	 * Set to true by startMOMLResFileManager and cleared by the handlers when an update finishes,
	 * but only if a listener is registered.
	 */
	boolean updating;

	private MOMLContext momlContext;

	ResVersionManager resVersionManager;

	/**
	 * Holds the last thread made by createResUpdateThread. Threads started by
	 * startMOMLResFileManager are not stored here.
	 */
	private ResUpdateThread resUpdateThread;

	ResVersionInfo resVersionInfo;

	public MomlResourceManager(MOMLContext momlContext) {
		this.appInfoReady = false;
		this.fallbackLoader = null;
		this.updating = false;

		this.momlContext = momlContext;
		this.resVersionInfo = new ResVersionInfo(momlContext);
		this.resVersionManager = new ResVersionManager(momlContext);
		// If the view lookup, the package lookup or FallbackResourceLoader fails, the exception is
		// swallowed and fallbackLoader stays null. Asset lookups then have no fallback.
		try {
			this.androidContext = momlContext.getMomlView().getContext();
			final String str = androidContext.getPackageName();

			int version_code = androidContext.getPackageManager().getPackageInfo(str, 0).versionCode;
			// The same version code is passed for both of the loader's version arguments.
			this.fallbackLoader = new FallbackResourceLoader(this.androidContext, version_code, version_code);
		}
		catch (Exception ex) {
		}
	}

	public boolean initMOMLResFileManager()
	{
		String resourcePath = resVersionInfo.getVersionFilePath();
		boolean returnValue = true;
		boolean exists = FileUtils.fileExists(resourcePath);

		// An existing version file leads to versions being requested on startAppHandler (1, then
		// 0) and true being returned. Otherwise installation starts and false tells the caller so.
		if (exists) {
			Logger.d();

			resVersionManager.requestVersion(startAppHandler, 1);
			resVersionManager.requestVersion(startAppHandler, 0);
		} else {
			Logger.d();
			installApplication();
			returnValue = false;
		}
		return returnValue;
	}

	public void startMOMLResFileManager() {
		updating = true;
		Context context = momlContext.getMomlView().getContext();
		context.startActivity(new Intent(context, ProgressActivity.class));
		boolean exists = FileUtils.fileExists(resVersionInfo.getVersionFilePath());
		// The worker gets task type 1 when a version file exists and 0 otherwise. As a daemon
		// thread, it does not keep the VM from exiting.
		if (exists) {
			Logger.d();
			ResUpdateThread updateThread = new ResUpdateThread(this, 1);
			updateThread.setDaemon(true);
			updateThread.start();
		} else {
			Logger.d();
			ResUpdateThread updateThread = new ResUpdateThread(this, 0);
			updateThread.setDaemon(true);
			updateThread.start();
		}
	}

	public void startApplication() {
		// Temporary and cache folders are wiped before the single download task starts, unless
		// another live context shares the same data path.
		deleteTempFolder();
		startResourceTask(1, startAppHandler);
	}

	public void installApplication() {
		deleteTempFolder();
		startResourceTask(0, installHandler);
	}

	private void startResourceTask(int task, Handler handler) {
		final String downloadUrl = resVersionInfo.getDownloadUrl();

		ResourceConnector resourceCon = new ResourceConnector(momlContext);
		resourceCon.startSingle(task, downloadUrl, handler);
		resourceCon.start();
	}

	/**
	 * Unlike allResourceUpdate, the collected paths are filtered through needsUpdate in
	 * renewResource before anything is fetched.
	 */
	final void renewAllResources()
	{
		ArrayList resourcePaths = new ArrayList();
		this.resVersionManager.collectResourcePaths(resourcePaths);
		renewResource(this.updateHandler, resourcePaths);
	}

	public void renewResource(Handler handler, ArrayList paths)
	{
		ArrayList reqPaths = new ArrayList();

		Logger.d();
		// Example: for paths [a, b, c] where only b needs an update, reqPaths becomes [b],
		// ProgressActivity's total becomes 1, and a type 2 connector fetches b.
		for (int i = 0; i < paths.size(); i++) {
			boolean needsUpdate = this.resVersionManager.needsUpdate((String)paths.get(i));

			if (needsUpdate) {
				new StringBuilder("real get ----- paths.get(").append(i).append(") : ").append(paths.get(i));
				Logger.d();
				reqPaths.add((String)paths.get(i));
			}
		}

		if (reqPaths.size() > 0) {
			boolean exists = ProgressActivity.getInstance() != null;
			if (exists) {
				ProgressActivity.setTotal(reqPaths.size());
			}

			new StringBuilder("get_paths.size : ").append(reqPaths.size());
			Logger.d();
			ResourceConnector resourceCon = new ResourceConnector(this.momlContext, 2, reqPaths, handler);
			resourceCon.start();
		} else {
			// With nothing to fetch, completion is signalled at once: 110 goes to ProgressActivity
			// and 34 to the handler. Callers therefore receive the same finish message either way.
			boolean exists = ProgressActivity.getInstance() != null;
			if (exists) {
				ProgressActivity.getHandler().sendEmptyMessage(110);
			}
			handler.sendEmptyMessage(34);
		}
	}

	public void setListener(ResUpdateListener listener)
	{
		this.updateListener = listener;
	}

	public ResVersionInfo getResVersionInfo() {
		return this.resVersionInfo;
	}

	public ResVersionManager getResVersionManager() {
		return this.resVersionManager;
	}

	public boolean isUpdating() {
		return this.updating;
	}

	/**
	 * Only creates the thread and replaces the stored reference. The caller must start it.
	 */
	public ResUpdateThread createResUpdateThread(int resTaskType) {
		this.resUpdateThread = new ResUpdateThread(this, resTaskType);
		return this.resUpdateThread;
	}

	public ResUpdateThread createResUpdateThread(int resTaskType, Handler m_hUpdate, ArrayList urlList) {
		this.resUpdateThread = new ResUpdateThread(this, resTaskType, m_hUpdate, urlList);

		return this.resUpdateThread;
	}

	public void setIsUpdating(boolean updating)
	{
		this.updating = updating;
	}

	/**
	 * These handlers are built by field initialisers, which run before the constructor body, so
	 * they exist before any flow starts. The no-argument Handler constructor binds to the
	 * constructing thread's Looper. This object must therefore be constructed on a thread that has
	 * one, and messages are handled on that thread.
	 */
	Handler installHandler = new InstallHandler(this);
	Handler startAppHandler = new StartAppHandler(this);

	private Handler updateHandler = new UpdateHandler(this);

	public void getResource(Handler hCallback, String resPath) {
		getResourcePath(hCallback, resPath);
	}

	public void getResources(final Handler hCallback, final ArrayList list) {
		multiResourceUpdate(hCallback, list);
	}

	public void multiResourceUpdate(Handler hUpdate, ArrayList list)
	{
		ArrayList getUrlList = new ArrayList();

		for (int i = 0; i < list.size(); i++) {
			boolean needsUpdate = this.resVersionManager.needsUpdate((String)list.get(i));
			if (needsUpdate) {
				new StringBuilder("real get ----- paths.get(").append(i).append(") : ").append(list.get(i));
				Logger.d();
				getUrlList.add((String)list.get(i));
			}
		}

		// As in renewResource, 34 is sent straight to the caller's handler when nothing needs
		// updating.
		if (getUrlList.size() > 0) {
			ResourceConnector resourceCon = new ResourceConnector(this.momlContext, 2, getUrlList, hUpdate);

			resourceCon.start();
		} else {
			hUpdate.sendEmptyMessage(34);
		}
	}

	public void allUpdateDialog()
	{
		Context context = this.momlContext.getMomlView().getContext();
		showTwoButtonDialog(context, MOMLAndroid.getStringResourceId(context, "title_all_update"), MOMLAndroid.getStringResourceId(context, "notice_all_update"), MOMLAndroid.getStringResourceId(context, "yes"), MOMLAndroid.getStringResourceId(context, "no"), this.allUpdateClickListener);
	}

	public void confirmAllUpdateDialog()
	{
		Context context = this.momlContext.getMomlView().getContext();
		showTwoButtonDialog(context, MOMLAndroid.getStringResourceId(context, "title_confirm_all_update"), MOMLAndroid.getStringResourceId(context, "notice_confirm_all_update"), MOMLAndroid.getStringResourceId(context, "yes"), MOMLAndroid.getStringResourceId(context, "no"), this.confirmAllUpdateClickListener);
	}

	/**
	 * Both buttons share one listener, which tells them apart by the button argument it receives.
	 */
	private static void showTwoButtonDialog(Context context, int title, int message, int positiveBtnTitle, int negativeBtnTitle, DialogInterface.OnClickListener listener)
	{
		new AlertDialog.Builder(context)
			.setTitle(context.getResources().getString(title))
			.setMessage(context.getResources().getString(message))
			.setPositiveButton(context.getResources().getString(positiveBtnTitle), listener)
			.setNegativeButton(context.getResources().getString(negativeBtnTitle), listener)
			.show();
	}

	private DialogInterface.OnClickListener allUpdateClickListener = new AllUpdateClickListener(this);

	private DialogInterface.OnClickListener confirmAllUpdateClickListener = new ConfirmAllUpdateClickListener(this);

	/**
	 * Fetches every path the version manager lists, without the needsUpdate filter, as a type 4
	 * connector that reports to updateHandler.
	 */
	public void allResourceUpdate()
	{
		ArrayList paths = new ArrayList();
		this.resVersionManager.collectResourcePaths(paths);
		boolean exists = ProgressActivity.getInstance() != null;
		if (exists) {
			ProgressActivity.setTotal(paths.size());
		}
		ResourceConnector resourceCon = new ResourceConnector(this.momlContext, 4, paths, this.updateHandler);
		resourceCon.start();
	}

	public String getResourcePath(Handler hCallback, String resPath) {
		return this.resVersionManager.getResourcePath(hCallback, resPath);
	}

	public String getResourcePath(String resPath) {
		return this.resVersionManager.getResourcePath(null, resPath);
	}

	/**
	 * Paths without the base-URL scheme come back unchanged. A resolved path is normalised only
	 * when it contains "..".
	 */
	public String calculateResPath(String path) {
		String resPath = path;

		boolean startsWithBaseUrl = MOMLMisc.hasScheme(UrlScheme.BASEURL, path);
		if (startsWithBaseUrl) {
			resPath = MOMLMisc.resolveBaseUrl(this.momlContext.getApplicationInfo().getBaseUrl(), path);

			boolean contains = resPath.indexOf("..") >= 0;
			if (contains) {
				resPath = MOMLMisc.normalizePath(resPath);
			}
		}
		return resPath;
	}

	public boolean isResourceExist(String resPath)
	{
		boolean returnValue = true;
		// Errors are suppressed only for this probe, and the value setSuppressed returned is
		// passed back afterwards. A missing resource therefore does not leave a res.fileNotFound
		// error behind.
		boolean b = this.momlContext.getErrorManager().setSuppressed(true);

		InputStream is = getResource(resPath);

		this.momlContext.getErrorManager().setSuppressed(b);
		if (is == null) {
			returnValue = false;
		} else {
			try {
				// The stream is opened only to test existence. Closing it may touch the disk, so
				// the permissive policy is in force during the close and the previous policy is
				// put back afterwards.
				StrictMode.ThreadPolicy oldPolicy = StrictMode.getThreadPolicy();

				StrictMode.setThreadPolicy(this.permissiveThreadPolicy);
				is.close();
				StrictMode.setThreadPolicy(oldPolicy);
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		return returnValue;
	}

	private StrictMode.ThreadPolicy permissiveThreadPolicy = new StrictMode.ThreadPolicy.Builder().permitAll().build();

	public InputStream getResource(String reqPath) {
		return getResource(reqPath, true);
	}

	/**
	 * The cache flag matters only for http and https paths. A false flag, or appInfoReady still
	 * false, makes the request download straight to a stream without using the version manager or
	 * cache files.
	 */
	public InputStream getResource(String reqPath, boolean cache)
	{
		String resPath = reqPath;
		boolean startsWithBaseUrl = MOMLMisc.hasScheme(UrlScheme.BASEURL, reqPath);
		if (startsWithBaseUrl) {
			resPath = MOMLMisc.resolveBaseUrl(this.momlContext.getApplicationInfo().getBaseUrl(), reqPath);
		}

		InputStream resourceStream = null;
		try
		{
			boolean startsWithHttp = MOMLMisc.hasScheme(UrlScheme.HTTP, resPath);
			if ((startsWithHttp) || (MOMLMisc.hasScheme(UrlScheme.HTTPS, resPath)))
			{
				if ((this.appInfoReady) && (cache)) {
					// The version manager is tried first, and when it returns null the disk cache
					// or a download fills in.
					resourceStream = this.resVersionManager.openStream(resPath);
					if (resourceStream == null) {
						resourceStream = loadResourceStream(resPath);
					}
				}
				else {
					ResourceDownloadThread downloader = new ResourceDownloadThread(this.momlContext);

					resourceStream = downloader.getStream(resPath);
				}
			}
			else
			{
				boolean startsWithEmbed = MOMLMisc.hasScheme(UrlScheme.EMBED, resPath);
				if (startsWithEmbed) {
					// The name starts after the first slash, or after the first colon when there
					// is no slash. With neither, the path is used as it stands.
					int i = resPath.indexOf("/");
					if (-1 == i) {
						i = resPath.indexOf(':');
					}
					if (-1 != i) {
						resPath = resPath.substring(i + 1);
					}
					resourceStream = loadAssetOrFallback(resPath);
				} else {
					boolean startsWithStorage = MOMLMisc.hasScheme(UrlScheme.STORAGE, resPath);

					if (startsWithStorage) {
						resourceStream = openLocalFile(this.momlContext.getResFileManager().convertStoragePathToAbolutePath(resPath));
					} else {
						// inline markup is served directly from the string
						boolean isInlineMarkup = resPath.startsWith("<");
						if (isInlineMarkup)
							resourceStream = new ByteArrayInputStream(resPath.getBytes("UTF-8"));
					}
				}
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		// Every failure path ends here, including unknown schemes and swallowed exceptions, and
		// records a res.fileNotFound error against the resolved path.
		if (resourceStream == null)
		{
			MOMLError err = new MOMLError("res.fileNotFound", resPath);
			this.momlContext.getErrorManager().addError(err);
		}
		return resourceStream;
	}

	/**
	 * The return inside try still runs finally, but result is non-null at that point, so the
	 * fallback is skipped. Exceptions from either source are swallowed, and null comes back if
	 * both fail.
	 */
	private InputStream loadAssetOrFallback(String assetName) {
		InputStream result = null;
		try
		{
			AssetManager assets = this.momlContext.getMomlView().getContext().getResources().getAssets();
			result = assets.open(assetName);
			if (result != null) {
				return result;
			}
		} catch (Exception e) {
		} finally {
			if (result == null)
			{
				try
				{
					if (this.fallbackLoader != null)
						result = this.fallbackLoader.openStream(assetName);
				}
				catch (Exception ex)
				{
				}
			}
		}
		return result;
	}

	public AssetFileDescriptor getFDFromAssets(String assetName) {
		AssetFileDescriptor afd = null;

		try {
			AssetManager assets = this.momlContext.getMomlView().getContext().getResources().getAssets();
			afd = assets.openFd(assetName);
		}
		catch (Exception ex)
		{
		} finally {
			if ((afd == null) && (this.fallbackLoader != null))
				afd = this.fallbackLoader.openFd(assetName);
		}
		return afd;
	}

	/**
	 * On failure fileStream is still null, so null is returned. On success the stream is wrapped
	 * together with its path.
	 */
	private static InputStream openLocalFile(String path) {
		FileInputStream fileStream = null;
		try {
			fileStream = new FileInputStream(path);
			return new FileInputStreamWrapper(path, fileStream);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return fileStream;
	}

	private InputStream loadResourceStream(String resPath)
	{
		InputStream returnValue = null;

		// Real-time resources are always downloaded again. Their cache file name is prefixed with
		// the current thread's name so that concurrent threads write separate files: thread
		// "worker" and encoded name "abc" give "workerabc".
		if (isRealTimeResource(resPath))
		{
			String resDir = this.momlContext.getResFileManager().getResVersionInfo().getRealTimePath();
			String resFileName = MOMLMisc.encodeForFileName(resPath);

			resFileName = Thread.currentThread().getName() + resFileName;

			returnValue = loadCachedOnMainThread(resPath, resDir, resFileName);
		}
		else
		{
			String resDir = this.momlContext.getResFileManager().getResVersionInfo().getStaticPath();
			String resFileName = MOMLMisc.encodeForFileName(resPath);

			// Static resources reuse an existing cached file and are downloaded only when that
			// file is missing or cannot be opened.
			if (FileUtils.fileExists(resDir + resFileName))
				returnValue = FileUtils.openCachedFile(resDir, resFileName);
			if (returnValue == null) {
				returnValue = loadCachedOnMainThread(resPath, resDir, resFileName);
			}
		}
		return returnValue;
	}

	private InputStream loadCachedOnMainThread(String url, String path, String filename)
	{
		InputStream result = null;
		// On the main UI thread the work is wrapped in a ResLoadTask and passed to
		// MOMLMisc.runOnMainThread, whose result is cast to an InputStream. Other threads download
		// directly.
		if (Thread.currentThread() == this.momlContext.mainUIThread) {
			ResLoadTask task = new ResLoadTask(this, url, path, filename);

			result = (InputStream)MOMLMisc.runOnMainThread(task);
		}
		else {
			result = downloadToCache(url, path, filename);
		}
		return result;
	}

	// Downloads into a per-thread temporary file, then moves it to the cache file and opens that.
	final InputStream downloadToCache(String url, String path, String filename) {
		InputStream stream = null;
		long threadId = Thread.currentThread().getId();
		// Example: path ".../Static/", filename "abc" and thread id 12 give tmpPath
		// ".../Static/abc12" and destPath ".../Static/abc". Parallel downloads of one URL
		// therefore write separate temporary files.
		String destPath = path + filename;
		String tmpPath = path + filename + threadId;
		InputStream returnValue = null;

		ResourceDownloadThread downloader = new ResourceDownloadThread(this.momlContext);

		stream = downloader.getStream(url);
		// When the download yields nothing or the write fails, the stream is closed and null is
		// returned, and any existing cache file is left in place.
		if ((stream == null) || (!FileUtils.writeStream(tmpPath, stream))) {
			try {
				if (stream != null) stream.close();
			}
			catch (Exception e) {
			}
			return null;
		}
		File newFile = new File(tmpPath);
		newFile.renameTo(new File(destPath));
		// If the rename failed, the temporary file still exists and is deleted. The cache file
		// opened next is then whatever destPath already held, or null if there was none.
		if (newFile.exists()) {
			newFile.delete();
		}
		returnValue = FileUtils.openCachedFile(path, filename);
		if (stream != null) {
			try {
				stream.close();
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		return returnValue;
	}

	public void deleteTempFolder()
	{
		// Cache folders are left alone when another live context uses the same data path, since
		// deleting them would remove that context's files too.
		boolean hasSharedDataPath = hasSharedDataPath(this.momlContext);

		if (!hasSharedDataPath) {
			FileUtils.deleteRecursively(this.resVersionInfo.getTempPath());
			FileUtils.deleteRecursively(this.resVersionInfo.getBasePath() + "ImageCache/");
			FileUtils.deleteRecursively(this.resVersionInfo.getBasePath() + "InternetCache/");
			FileUtils.deleteRecursively(this.resVersionInfo.getBasePath() + "RealTime/");
			FileUtils.deleteRecursively(this.resVersionInfo.getBasePath() + "Static/");

			FileUtils.deleteRecursively(this.resVersionInfo.getUpdatePath());
			FileUtils.deleteRecursively(this.resVersionInfo.getCachePath());
			FileUtils.deleteRecursively(this.resVersionInfo.getStaticPath());
			FileUtils.deleteRecursively(this.resVersionInfo.getRealTimePath());

			FileUtils.deleteRecursively(Environment.getExternalStorageDirectory() + "/temp/");
		}
	}

	private static boolean hasSharedDataPath(MOMLContext context) {
		ArrayList contexts = MOMLContextManager.getInstance().getMomlContextList();
		int contextCount = contexts.size();
		String dataPath = context.getApplicationInfo().getDataPath();
		boolean returnValue = false;

		// The context itself and destroyed contexts are skipped. The first other context with an
		// equal data path ends the search.
		for (int i = 0; i < contextCount; i++) {
			MOMLContext ctx = (MOMLContext)contexts.get(i);

			if ((ctx != context) && (!MOMLContextManager.getInstance().isDestroyedContext(ctx)))
			{
				if (ctx.getApplicationInfo().getDataPath().equals(dataPath)) {
					returnValue = true;
					break;
				}
			}
		}
		return returnValue;
	}

	public boolean existsMediaMounted()
	{
		return FileUtils.isExternalStorageMounted();
	}

	public boolean existsDir(String dir)
	{
		return FileUtils.isDirectory(dir);
	}

	public String convertAbsolutePathToStoragePath(String path)
	{
		// Null and empty paths are returned as given.
		if ((path == null) || (path.length() == 0)) {
			return path;
		}
		if (path.toString().toLowerCase(Locale.US).startsWith("file://")) {
			File file = new File(URI.create(path.toString()));

			path = file.getAbsolutePath();
		}
		// Only colon-free paths are rewritten. Example: with storage path "/base/",
		// "/base/img/a.png" becomes "storage:img/a.png", while "/tmp/a.png" becomes
		// "storage:/tmp/a.png".
		if (path.indexOf(':') < 0) {
			String baseDir = this.momlContext.getResFileManager().getResVersionInfo().getStoragePath();

			path = path.indexOf(baseDir) != -1 ? "storage:" + path.substring(baseDir.length()) : "storage:" + path;
		}

		return path;
	}

	public String convertStoragePathToAbolutePath(String path) {
		// Paths without the storage scheme yield the empty string.
		String pathResult = "";

		boolean startsWithStorage = MOMLMisc.hasScheme(UrlScheme.STORAGE, path);
		if (startsWithStorage)
		{
			// Placeholders are masked before the colon is searched for, so placeholder text never
			// reaches the resulting file path.
			pathResult = maskPlaceholders(path);

			int colonIndex = pathResult.indexOf(':');
			if ((colonIndex != -1) && (colonIndex < pathResult.length()))
			{
				pathResult = pathResult.substring(colonIndex + 1);
				// An absolute remainder is returned as it is. A relative one is appended to the
				// storage path, so "storage:img/a.png" with "/base/" gives "/base/img/a.png".
				if (pathResult.startsWith("/")) {
					return pathResult;
				}
			}
			pathResult = this.momlContext.getResFileManager().getResVersionInfo().getStoragePath() + pathResult;
		}
		return pathResult;
	}

	// Replaces every "$[...]$" placeholder with "XXX".
	private static String maskPlaceholders(String path)
	{
		String returnValue = path;
		if ((path != null) && (path.length() > 0)) {
			// The lazy .*? keeps each match to one placeholder, so "a/$[x]$/b/$[y]$" becomes
			// "a/XXX/b/XXX" rather than one replacement spanning both.
			Pattern pattern = Pattern.compile("\\$\\[.*?\\]\\$");
			Matcher matcher = pattern.matcher(returnValue);
			int lastEndIndex = 0;
			boolean placeHolderFound = false;

			StringBuffer buf = new StringBuffer();
			while (matcher.find()) {
				int startIndex = matcher.start();
				int endIndex = matcher.end();

				buf.append(returnValue.substring(lastEndIndex, startIndex));
				buf.append("XXX");
				lastEndIndex = endIndex;
				placeHolderFound = true;
			}

			// Text after the last match is appended only when something follows it. With no match,
			// the original string is returned untouched.
			if (lastEndIndex > 0) {
				if (returnValue.length() != lastEndIndex)
					buf.append(returnValue.substring(lastEndIndex));
			}
			if (placeHolderFound) {
				returnValue = buf.toString();
			}
		}
		return returnValue;
	}

	/**
	 * Only http and https paths can need a download. For a path unknown to the version manager,
	 * real-time resources always do, and others only when no file exists under the cache path's
	 * Static folder. For a known path, a download is needed when the resolved file is missing, and
	 * a null resolved path means none is needed.
	 */
	public boolean isNetworkDownloadNeeded(String path)
	{
		String resPath = path;

		boolean startsWithBaseUrl = MOMLMisc.hasScheme(UrlScheme.BASEURL, path);
		if (startsWithBaseUrl) {
			resPath = MOMLMisc.resolveBaseUrl(this.momlContext.getApplicationInfo().getBaseUrl(), path);
		}

		boolean startsWithHttp = MOMLMisc.hasScheme(UrlScheme.HTTP, resPath);
		if ((startsWithHttp) || (MOMLMisc.hasScheme(UrlScheme.HTTPS, resPath)))
		{
			boolean hasResource = this.resVersionManager.hasResource(resPath);
			if (!hasResource) {
				boolean realtime = isRealTimeResource(resPath);
				if (realtime)
					return true;
				String resDir = this.momlContext.getResFileManager().getResVersionInfo().getCachePath() + "Static/";

				String resFileName = MOMLMisc.encodeForFileName(resPath);
				boolean exists = FileUtils.fileExists(resDir + resFileName);
				if (!exists) {
					return true;
				}
			} else {
				String resourcePath = this.resVersionManager.resolvePath(resPath);
				if (resourcePath != null) {
					boolean exists = FileUtils.fileExists(resourcePath);
					if (!exists) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * True only for http or https paths that the version manager does not hold and that also match
	 * the real-time type.
	 */
	public boolean isRealTimeResouce(String path)
	{
		boolean needsLoad = false;
		String resPath = path;

		boolean startsWithBaseUrl = MOMLMisc.hasScheme(UrlScheme.BASEURL, path);
		if (startsWithBaseUrl) {
			resPath = MOMLMisc.resolveBaseUrl(this.momlContext.getApplicationInfo().getBaseUrl(), path);
		}

		boolean startsWithHttp = MOMLMisc.hasScheme(UrlScheme.HTTP, resPath);
		if ((startsWithHttp) || (MOMLMisc.hasScheme(UrlScheme.HTTPS, resPath)))
		{
			boolean hasResource = this.resVersionManager.hasResource(resPath);
			if (!hasResource) {
				boolean realtime = isRealTimeResource(resPath);
				if (realtime)
					needsLoad = true;
			}
		}
		return needsLoad;
	}

	private boolean isRealTimeResource(String resPath)
	{
		// Type "all" matches every path, "qMark" matches paths containing '?', and "xml" matches
		// paths ending in ".xml". Any other type, including null, matches none. Example: with
		// "xml", ".../a.xml" is real-time but ".../a.xml?v=2" is not.
		String type = this.momlContext.getApplicationInfo().getRealTimeType();
		boolean returnValue = false;

		if ("all".equals(type)) returnValue = true;
		else if (("qMark".equals(type)) && (resPath.contains("?"))) returnValue = true;
		else if (("xml".equals(type)) && (resPath.endsWith(".xml"))) returnValue = true;
		return returnValue;
	}

	public void setIsAppInfoReady(boolean appInfoReady) {
		this.appInfoReady = appInfoReady;
	}
}
