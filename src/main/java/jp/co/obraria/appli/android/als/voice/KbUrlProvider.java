/*
 * Supplies voice file URLs to the voice player library through native methods. One resolves a
 * single voice code and the other maps several codes to URLs; both report their outcome through a
 * UrlProviderResult.
 */
package jp.co.obraria.appli.android.als.voice;

import java.util.Map;

import jp.co.obraria.appli.android.lsnevoiceplayer.IUrlProvider;
import jp.co.obraria.appli.android.lsnevoiceplayer.UrlProviderResult;

public class KbUrlProvider implements IUrlProvider {
    @Override
    public native String getUrlByVoiceCode(String voiceCode, UrlProviderResult result);
    @Override
    public native Map<String, String> getUrlsByVoiceCodes(String[] voiceCodes, UrlProviderResult result);
}
