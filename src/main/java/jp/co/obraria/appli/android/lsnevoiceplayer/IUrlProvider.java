/*
 * Resolves voice codes to download URLs, singly or in batch, reporting status through a
 * UrlProviderResult.
 */
package jp.co.obraria.appli.android.lsnevoiceplayer;

import java.util.Map;

public interface IUrlProvider {
	public String getUrlByVoiceCode(final String voiceCode,
			UrlProviderResult result);

	public Map<String, String> getUrlsByVoiceCodes(String[] voiceCodes,
			UrlProviderResult result);
}
