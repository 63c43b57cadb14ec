/*
 * Builds every path of an application's resource tree from one base, filesDir + "/" + dataPath +
 * "/", so each folder getter returns an absolute path ending in '/'. Version, Resource, Temp,
 * Update, Cache and Storage sit directly under the base; Static and RealTime sit under Cache.
 * getAppInfoFile and getUpdateListFile return bare file names, which the Mobile and Server getters
 * join to the version folder.
 */
package org.fenmevex.moml.core.framework;

import org.fenmevex.moml.framework.pub.core.MOMLContext;

/**
 * Where the resources of an application live: everything is below the app's files folder, in
 * the folder that applicationInfo.xml names as its data path.
 */
public final class ResVersionInfo {
	private final MOMLContext context;

	public ResVersionInfo(MOMLContext context) {
		this.context = context;
	}

	public String getBasePath() {
		// Read on every call, not cached: a files folder of /f with data path demo gives /f/demo/,
		// so getStaticPath gives /f/demo/Cache/Static/.
		return context.getAndroidContext().getFilesDir().getAbsolutePath() + "/" + context.getApplicationInfo().getDataPath() + "/";
	}

	/** Downloaded resources, by their path in the version list. */
	public String getResourceDir() {
		return getBasePath() + "Resource/";
	}

	public String getVersionDir() {
		return getBasePath() + "Version/";
	}

	/** The mobile's version file, in the version folder. */
	public String getAppInfoFile() {
		return "mobile_version.xml";
	}

	/** The server's version file, in the version folder. */
	public String getUpdateListFile() {
		return "server_version.xml";
	}

	public String getMobileVersionFile() {
		return getVersionDir() + getAppInfoFile();
	}

	public String getServerVersionFile() {
		return getVersionDir() + getUpdateListFile();
	}

	/** The local version file, whose presence means the app was installed. */
	public String getVersionFilePath() {
		return getMobileVersionFile();
	}

	/** The version file whose load completes the version lists. */
	public String getVersionUrl() {
		// Only the bare file name "mobile_version.xml", with no folder or scheme.
		return getAppInfoFile();
	}

	/** The server's version info. */
	public String getDownloadUrl() {
		return context.getApplicationInfo().getUpdateInfoUrl();
	}

	public String getTempPath() {
		return getBasePath() + "Temp/";
	}

	public String getUpdatePath() {
		return getBasePath() + "Update/";
	}

	public String getCachePath() {
		return getBasePath() + "Cache/";
	}

	public String getStaticPath() {
		return getCachePath() + "Static/";
	}

	public String getRealTimePath() {
		return getCachePath() + "RealTime/";
	}

	/** The folder of "storage:" addresses. */
	public String getStoragePath() {
		return getBasePath() + "Storage/";
	}
}
