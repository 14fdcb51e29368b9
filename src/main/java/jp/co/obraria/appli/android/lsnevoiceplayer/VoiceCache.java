/*
 * Stores downloaded voice data as files named by voice code in a voice directory under the app's
 * files directory. A file's last-modified time marks its last use: callers refresh it on cache
 * hits, and prune sorts by it to delete the least recently touched files once the count reaches
 * the limit. prune takes the VoiceResource class lock, so it cannot run alongside a fetch that
 * holds it.
 */
package jp.co.obraria.appli.android.lsnevoiceplayer;

import android.content.Context;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class VoiceCache {

	private static final String CACHE_DIR_NAME = "voice";
	/**
	 * Once this many files exist, prune removes 50 of the oldest.
	 */
	private final static int MAX_CACHED_FILE_COUNT = 500;
	
	private final Context _context;
	
	/**
	 * Deletes the directory and everything under it, then recreates it empty; a failure to
	 * recreate is only printed.
	 */
	public static void clear(final Context context) {
		VoiceCache cache = new VoiceCache(context);
		String cacheDir = VoiceCache.getCacheDirPath(context);
		try {
			_delete(new File(cacheDir));
			cache._ensureCachDirExist();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public VoiceCache(Context context) {
		_context = context;
	}

	public boolean hasCache(final String voiceCode) {
		String path = getCacheFilePath(voiceCode);
		LsneVoicePlayerLog.d(path);

		boolean exists = true;
		File file = new File(path);
		if (!file.exists() || file.isDirectory()) {
			exists = false;
		}

		if (exists) {
			LsneVoicePlayerLog.d("voice cache file exists");
		}
		return exists;
	}

	/**
	 * Copies until read returns no more bytes and returns true only if at least one byte was
	 * written. Any IOException during the copy, including the zero-byte case, is caught, the file
	 * deleted and false returned; only directory creation and close throw to the caller.
	 */
	public boolean save(InputStream in, final String voiceCode)
			throws IOException {
		BufferedOutputStream out = null;
		boolean ret = false;

		_ensureCachDirExist();
		try {
			String path = getCacheFilePath(voiceCode);
			out = new BufferedOutputStream(new FileOutputStream(path));
			byte[] buf = new byte[1024];
			int size;
			long totalSize = 0;
			while ((size = in.read(buf)) > 0) {
				out.write(buf, 0, size);
				totalSize += size;
			}
			out.flush();
			if (totalSize > 0) {
				// データを1バイト以上取得できたら成功とみなす
				ret = true;
			} else {
				// 失敗
				throw new IOException("ボイスファイルを1バイトもダウンロードできませんでした。");
			}
		} catch (IOException e) {
			e.printStackTrace();
			LsneVoicePlayerLog.w("ダウンロード中に例外が発生し、ファイルが不完全な可能性があるため削除します："
					+ "voiceCode = " + voiceCode);
			String path = getCacheFilePath(voiceCode);
			File f = new File(path);
			if (f.exists() && !f.isDirectory()) {
				f.delete();
			}
		} finally {
			if (out != null) {
				out.close();
			}
		}
		return ret;
	}

	/**
	 * Uses mkdir, so only the last level is created and the files directory itself must already
	 * exist.
	 */
	private void _ensureCachDirExist() throws IOException {
		File dir = new File(getCacheDirPath(_context));
		if (!dir.exists()) {
			if (!dir.mkdir()) {
				throw new IOException("ボイスキャッシュディレクトリを作成できません");
			}
		}
	}

	public static String getCacheDirPath(final Context context) {
		return new StringBuffer().append(context.getFilesDir()).append("/")
				.append(CACHE_DIR_NAME).toString();
	}

	/**
	 * For voice code a01 this yields <filesDir>/voice/a01; the code is used unchanged as the file
	 * name.
	 */
	public String getCacheFilePath(final String voiceCode) {
		return new StringBuffer().append(_context.getFilesDir()).append("/")
				.append(CACHE_DIR_NAME).append("/").append(voiceCode)
				.toString();
	}

	/**
	 * The time goes to File.setLastModified, which takes milliseconds; callers pass
	 * System.currentTimeMillis so the file counts as newest when pruning.
	 */
	public boolean updateTimestamp(final String voiceCode,
			final long unixtime) {
		String path = getCacheFilePath(voiceCode);
		File f = new File(path);
		if (!f.exists()) {
			LsneVoicePlayerLog.e("タイムスタンプを更新すべきファイルが存在しません");
			return false;
		}
		return f.setLastModified(unixtime);
	}

	public static void prune(final Context context) {
		synchronized (VoiceResource.class) {
			ArrayList<File> files = findCacheFileList(context);
			// At 500 files the 50 oldest are deleted, leaving 450; at 499 nothing is deleted.
			// removeNum is always 50 here because size is at least 500.
			if (files.size() >= MAX_CACHED_FILE_COUNT) {
				sortFileListByTimestamp(files);
				int removeNum = Math.min(files.size(), 50);
				LsneVoicePlayerLog.i("ボイスキャッシュを" + removeNum + "個削除します");
				_doPrune(files, removeNum);
			}
		}
	}

	public static ArrayList<File> findCacheFileList(final Context context) {
		File cacheDir = new File(VoiceCache.getCacheDirPath(context));
		ArrayList<File> result = new ArrayList<File>();

		// listFiles returns null when the directory is missing or unreadable, which gives an empty
		// list.
		File[] list = cacheDir.listFiles();
		if (list != null) {
			for (File f : list) {
				result.add(f);
			}
		}
		return result;
	}

	// 古い順（最終更新日時の昇順）に並べる
	public static void sortFileListByTimestamp(ArrayList<File> result) {
		Collections.sort(result, new Comparator<File>() {
			@Override
			public int compare(File lhs, File rhs) {
				return Long.compare(lhs.lastModified(), rhs.lastModified());
			}
		});
	}

	private static void _doPrune(ArrayList<File> files, int pruneCount) {
		for (int i = 0; i < pruneCount; i++) {
			File f = files.get(i);
			LsneVoicePlayerLog.i("古いキャッシュファイルを削除: " + f.getName());
			f.delete();
		}
	}

	private static void _delete(final File f) {
		if (!f.exists()) {
			return;
		}
		if (f.isFile()) {
			f.delete();
		}
		if (f.isDirectory()) {
			for (File fl : f.listFiles()) {
				_delete(fl);
			}
			f.delete();
		}
	}
}
