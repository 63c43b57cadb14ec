/*
 * Static file helpers for the resource manager. writeStream copies an InputStream into a file
 * after creating the file's parent directory, and writeBytes wraps a byte array so it can use
 * writeStream. The other helpers check, open, copy and delete paths. Deletion goes through
 * removeFile, which renames a file before deleting it, and deleteRecursively applies that depth
 * first. Failures come back as false or null rather than as exceptions.
 */
package org.fenmevex.moml.core.framework;

import android.os.Environment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;

public final class FileUtils {
	/**
	 * Closes only the wrapping stream it created, then returns writeStream's result unchanged.
	 */
	public static boolean writeBytes(String fileName, byte[] data) {
		ByteArrayInputStream stream = new ByteArrayInputStream(data);
		boolean result = writeStream(fileName, stream);
		try
		{
			stream.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Returns true only when the copy finished without an exception. The caller's stream is read
	 * until read returns 0 or -1, but it is never closed here, so the caller must close it.
	 */
	public static boolean writeStream(String filename, InputStream stream) {
		File file = null;
		FileOutputStream outStream = null;
		boolean isWritten = false;

		// Without the parent directory FileOutputStream would fail, so nothing is attempted and
		// false is returned.
		boolean isFileAvailable = ensureParentDir(filename);

		if (isFileAvailable)
		{
			file = new File(filename);

			outStream = null;
			try
			{
				outStream = new FileOutputStream(file);

				int downloadBufferSize = 10240;
				byte[] buffer = new byte[downloadBufferSize];

				int downloadedSize = 0;
				int readSize = 0;

				while ((readSize = stream.read(buffer)) > 0) {
					outStream.write(buffer, 0, readSize);
					downloadedSize += readSize;
				}

				new StringBuilder("buffer : ").append(outStream.toString()).append(", downloadedSize : ").append(downloadedSize);
				Logger.d();
				isWritten = true;
			} catch (Exception ex) {
				new StringBuilder("writeFile() : Exception : ").append(ex);
				Logger.d();
			} finally {
				if (outStream != null)
					try {
						outStream.close();
					} catch (Exception ex2) {
					}
			}
		}
		return isWritten;
	}

	public static boolean ensureParentDir(String filename) {
		String dirName = filename;
		// Keeps everything before the last slash, so "/a/b/c.png" yields "/a/b".
		int n = dirName.lastIndexOf("/");
		if (n != -1) {
			dirName = dirName.substring(0, n);
		}

		File dir = new File(dirName);
		boolean isReady = dir.exists();
		if (!isReady)
		{
			// The result of mkdirs is ignored and exists is checked again, so a directory that
			// another caller has just created still counts as ready.
			dir.mkdirs();
			isReady = dir.exists();
		}
		return isReady;
	}

	public static FileInputStream openCachedFile(String path,
			String cachedFilename) {
		LocalFileStream in = null;
		// Returns null when the file cannot be opened. The caller owns and must close any stream
		// it gets.
		try {
			in = new LocalFileStream(path + cachedFilename);

			Logger.d();
		} catch (Exception ex) {
			new StringBuilder("readFile() : Exception : ").append(ex);
			Logger.d();
		}

		return in;
	}

	public static boolean deleteFile(String fName) {
		boolean result = false;
		if (fName != null) {
			File f = new File(fName);
			if (f.exists()) {
				result = f.delete();
			}
		}
		return result;
	}

	public static boolean isExternalStorageMounted()
	{
		return Environment.getExternalStorageState().equals("mounted");
	}

	public static boolean fileExists(String filename) {
		File file = new File(filename);
		return file.exists();
	}

	/**
	 * The individual deletions are not checked, so true is returned whatever happened.
	 */
	public static boolean deleteFiles(final ArrayList paths) {
		int count = paths.size();

		for (int i = 0; i < count; i++) {
			String filename = (String)paths.get(i);
			deleteFile(filename);
		}

		return true;
	}

	public static boolean isDirectory(String filename) {
		File dir = new File(filename);

		return dir.isDirectory();
	}

	/**
	 * Children are removed before the directory itself, because a directory must be empty to be
	 * deleted. A path that never existed gives true, since the last check only asks whether the
	 * path is gone.
	 */
	public static boolean deleteRecursively(String dirPath)
	{
		File targetDir = new File(dirPath);
		boolean isDeleted = false;
		File[] objects = targetDir.listFiles();

		if (objects != null) {
			for (File obj : objects) {
				if (obj.isDirectory())
					deleteRecursively(obj.getAbsolutePath());
				else if (obj.exists())
					removeFile(obj);
			}
		}
		if (targetDir.exists()) {
			removeFile(targetDir);
		}
		isDeleted = !targetDir.exists();

		return isDeleted;
	}

	// Renames before deleting so the original path is freed at once.
	private static boolean removeFile(File target) {
		// The temporary name is the absolute path with the current millisecond count appended. If
		// the rename fails, the temporary path does not exist, delete returns false and the
		// original file stays where it was.
		File tempFile = new File(target.getAbsolutePath() + System.currentTimeMillis());

		target.renameTo(tempFile);
		return tempFile.delete();
	}

	public static boolean copyFile(String src, String dst)
	{
		try (FileInputStream in = new FileInputStream(src);
			FileOutputStream out = new FileOutputStream(dst))
		{
			FileChannel fin = in.getChannel();
			FileChannel fout = out.getChannel();

			// Copies the whole source in one channel transfer. Any exception, including a missing
			// source, yields false.
			fin.transferTo(0L, fin.size(), fout);
			return true;
		}
		catch (Exception localException)
		{
			return false;
		}
	}
}
