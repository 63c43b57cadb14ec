/*
 * Looks up resource entries in up to two zip files in the app's obb folder, the patch file before
 * the main file, so an entry in the patch shadows the same name in main. openStream returns a
 * stream straight from the zip entry. openFd instead copies the entry into the cache folder and
 * opens that copy as a read-only descriptor, for callers that need a file descriptor rather than a
 * stream.
 */
package org.fenmevex.moml.core.framework;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Resources that are not in the app's assets, read from its expansion files: zip files in its
 * obb folder named main.VERSION.PACKAGE.obb and patch.VERSION.PACKAGE.obb. The patch file is
 * asked first. Without external storage there are none.
 */
public final class FallbackResourceLoader {
	private final Context context;
	private final File[] files;

	FallbackResourceLoader(Context context, int mainVersion, int patchVersion) {
		this.context = context;
		File obbDir = context.getObbDir();
		String packageName = context.getPackageName();
		// Example: main version 3 and patch version 2 for package p give patch.2.p.obb, then
		// main.3.p.obb. A null obb folder gives an empty list, so every lookup returns null.
		files = obbDir == null ? new File[0] : new File[]{
				new File(obbDir, "patch." + patchVersion + "." + packageName + ".obb"),
				new File(obbDir, "main." + mainVersion + "." + packageName + ".obb")};
	}

	/**
	 * Null when no expansion file holds name.
	 */
	public InputStream openStream(String name) {
		for (int i = 0; i < files.length; i++) {
			// Missing files are skipped, so having only a main file works.
			if (!files[i].isFile()) {
				continue;
			}
			try {
				ZipFile zip = new ZipFile(files[i]);
				ZipEntry entry = zip.getEntry(name);
				// The zip stays open while the returned stream is being read.
				if (entry != null) {
					return zip.getInputStream(entry);
				}
				// Closed only when this file lacks the entry; the search then moves on to the next
				// file.
				zip.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * The entry name copied out to the cache folder and opened there; null when no expansion file
	 * holds it.
	 */
	public AssetFileDescriptor openFd(String name) {
		InputStream is = openStream(name);
		if (is == null) {
			return null;
		}
		// The copy's path is the cache folder plus "/obb/" plus the entry name, so one name always
		// maps to the same copy path.
		String copy = context.getCacheDir().getAbsolutePath() + "/obb/" + name;
		boolean written = FileUtils.writeStream(copy, is);
		try {
			is.close();
			if (written) {
				// Offset 0 with UNKNOWN_LENGTH makes the descriptor cover the whole copied file.
				return new AssetFileDescriptor(ParcelFileDescriptor.open(new File(copy), ParcelFileDescriptor.MODE_READ_ONLY), 0,
						AssetFileDescriptor.UNKNOWN_LENGTH);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
