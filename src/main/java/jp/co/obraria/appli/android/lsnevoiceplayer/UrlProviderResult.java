package jp.co.obraria.appli.android.lsnevoiceplayer;

/**
 * Filled in by an IUrlProvider; isSuccess stays false unless the provider sets it.
 */
public class UrlProviderResult {
	public boolean isSuccess;
}
