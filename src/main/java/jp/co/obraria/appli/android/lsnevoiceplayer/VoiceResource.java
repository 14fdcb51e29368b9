/*
 * Makes a voice available as a local file: cached voices only get their timestamp refreshed,
 * others are downloaded into VoiceCache. A URL is used as given on the first attempt; retries and
 * missing URLs ask the IUrlProvider instead. fetchFile handles one voice, fetchMultipleFiles a
 * batch resolved in one provider call; both lock VoiceResource.class, as does VoiceCache.prune.
 */
package jp.co.obraria.appli.android.lsnevoiceplayer;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.PasswordAuthentication;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class VoiceResource {

	private static final int VOICE_DOWNLOAD_TIMEOUT = 10 * 1000;
	private static final int MAX_RETRY_COUNT = 3;
	
	/**
	 * Set only after download() succeeds over the network; a cache hit in fetchFile leaves it
	 * unchanged.
	 */
	private boolean _didDownload;
	
	private Context _context;
	private VoiceCache _cache;
	
	private IUrlProvider _urlProvider;
	
	public boolean getDidDownload() {
		return _didDownload;
	}
	
	public VoiceResource(Context context, IUrlProvider urlProvider) {
		_context = context;
		_cache = new VoiceCache(context);
		_urlProvider = urlProvider;
	}
	
	public String getFilePath(final String voiceCode) {
		return _cache.getCacheFilePath(voiceCode);
	}
	
	public boolean fetchFile(final String voiceCode, final String voiceUrl) throws IOException {
		synchronized (VoiceResource.class) {
			// A hit refreshes the file's timestamp so prune treats the voice as recently used.
			if (hasCache(voiceCode)) {
				long now = System.currentTimeMillis();
				_cache.updateTimestamp(voiceCode, now);
				return true;
			}
			else {
				return download(voiceCode, voiceUrl);
			}
		}
		
	}
	
	/**
	 * Fails fast: if the batch lookup fails or any voice exhausts its attempts, false is returned
	 * and the remaining voices are skipped. Only codes returned as map keys are downloaded;
	 * duplicate input codes collapse in the set.
	 */
	public synchronized static boolean fetchMultipleFiles(final Context context,
			final String[] voiceCodes, final IUrlProvider delegate) {
		VoiceCache.prune(context);
		VoiceCache cache = new VoiceCache(context);

		Set<String> toDownload = new HashSet<String>();
		for (String vc: voiceCodes) {
			if (cache.hasCache(vc)) {
				long now = System.currentTimeMillis();
				cache.updateTimestamp(vc, now);
			}
			else {
				toDownload.add(vc);
			}
		}
		
		// The array is sized to the set, so toArray fills it in place and the failure log below
		// can read it.
		String[] _toDownload = new String[toDownload.size()];
		UrlProviderResult result = new UrlProviderResult();
		Map<String, String> urlMap = delegate.getUrlsByVoiceCodes(toDownload.toArray(_toDownload), result);
		if (!result.isSuccess) {
			StringBuilder sb = new StringBuilder();
			for (String s: _toDownload) {
				sb.append(s).append(", ");
			}
			LsneVoicePlayerLog.e("ボイスURL問い合わせ失敗：toDownload = " + sb.toString());
			return false;
		}
		
		for (String voiceCode: urlMap.keySet()) {
			String voiceUrl = urlMap.get(voiceCode);
			LsneVoicePlayerLog.i("ボイスファイルをダウンロードします: "
					+ "voiceCode = " + voiceCode + ", url = " + voiceUrl);
			boolean isSuccess = _doDownload(voiceCode, voiceUrl, delegate, cache);
			if (!isSuccess) {
				// Retries pass a null URL so each asks the provider again; with MAX_RETRY_COUNT 3
				// this allows 4 retries, 5 attempts in all.
				for (int retryCount = 1; (isSuccess == false
						&& retryCount <= MAX_RETRY_COUNT + 1); retryCount++) {
					LsneVoicePlayerLog.d("ボイスダウンロード：リトライ" + retryCount + "回目");
					isSuccess = _doDownload(voiceCode, null, delegate, cache);
				}
	
				if (!isSuccess) {
					LsneVoicePlayerLog.e("ボイスダウンロード失敗");
					return false;
				}
			}
			LsneVoicePlayerLog.i("ボイスファイルダウンロード成功");
		}
		return true;
	}
	
	public boolean hasCache(final String voiceCode) {
		return _cache.hasCache(voiceCode);
	}
	
	public boolean download(final String voiceCode, final String voiceUrl) throws IOException {
		// NULLや空文字などを弾く
		if (voiceCode == null) {
			LsneVoicePlayerLog.e("ボイスコードが null です！ダウンロードしません");
			return false;
		}
		if (voiceCode.isEmpty()) {
			LsneVoicePlayerLog.w("ボイスコードが空なのでダウンロードしません: "
					+ "voiceCode = " + voiceCode + ", voiceUrl = " + voiceUrl);
			return false;
		}
		
		VoiceCache.prune(_context);
		LsneVoicePlayerLog.i("ボイスファイルをダウンロードします： voiceCode = "
				+ voiceCode + ", voiceUrl = " + voiceUrl);
		VoiceCache cache = new VoiceCache(_context);
		boolean isSuccess = false;
		// retryCount runs 0 to 4: attempt 0 uses voiceUrl, attempts 1 to 4 pass null and go
		// through the provider, so up to 5 attempts.
		for (int retryCount = 0; (retryCount <= MAX_RETRY_COUNT + 1); retryCount++) {
			LsneVoicePlayerLog.d("ボイスダウンロード：リトライ" + retryCount + "回目");
			String url = (retryCount <= 0) ? voiceUrl : null;
			isSuccess = _doDownload(voiceCode, url, _urlProvider, cache);
			if (isSuccess) break;
		}

		if (!isSuccess) {
			LsneVoicePlayerLog.e("ボイスダウンロード失敗");
			return false;
		}
		LsneVoicePlayerLog.i("ボイスファイルダウンロード成功");
		_didDownload = true;
		return true;
	}
	
	private static boolean _doDownload(final String voiceCode, final String url,
			final IUrlProvider provider, final VoiceCache cache) {
		InputStream in = null;
		boolean success = false;
		try {
			URL urlObj = null;
			// A null or empty URL means asking the provider; a null from getURL ends this attempt
			// with false.
			if (url == null || url.equals("")) {
				urlObj = getURL(voiceCode, provider);
			}
			else {
				LsneVoicePlayerLog.d("voiceのURLがわかっているのでAPI問い合わせをスキップします："
						+ " url = " + url);
				urlObj = new URL(url);
			}
			if (urlObj == null) {
				LsneVoicePlayerLog.e("不明なボイスURL："
						+ " voiceCode = " + voiceCode + ", url = " + url);
				return false;
			}
			
			in = _openDownloadStream(urlObj);
			// IOExceptions from opening or saving are caught, so failure is reported by returning
			// false rather than by throwing.
			success = cache.save(in, voiceCode);
		} catch (IOException e) {
			LsneVoicePlayerLog.w("ボイスダウンロード： IOException");
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		return success;
	}
	
	private static InputStream _openDownloadStream(final URL url) throws IOException {
		// Authenticator.setDefault is process-wide, so every call replaces the default
		// authenticator for all password-protected URL connections in the app.
		java.net.Authenticator.setDefault(new java.net.Authenticator() {
			protected PasswordAuthentication getPasswordAuthentication() {
				return new PasswordAuthentication("YOUR_USERNAME",
						"YOUR_PASSWORD".toCharArray());
			}
		});
		URLConnection conn = url.openConnection();
		// Each blocking read gives up after 10 000 ms with an IOException.
		conn.setReadTimeout(VOICE_DOWNLOAD_TIMEOUT);
		
		return new BufferedInputStream(conn.getInputStream());
	}
	
	public static void clearCache(final Context context) {
		VoiceCache.clear(context);
	}
	
	/**
	 * The provider's result status is not examined; a string that new URL rejects as malformed
	 * gives null.
	 */
	public static URL getURL(final String voiceCode, final IUrlProvider provider) {
		URL url = null;
		UrlProviderResult result = new UrlProviderResult();
		String urlStr = provider.getUrlByVoiceCode(voiceCode, result);
		try {
			url = new URL(urlStr);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		return url;
	}
}
