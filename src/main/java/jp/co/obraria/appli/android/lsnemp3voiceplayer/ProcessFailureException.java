package jp.co.obraria.appli.android.lsnemp3voiceplayer;

/**
 * A decoder failed on its input.
 */
public class ProcessFailureException extends Exception {
	private static final long serialVersionUID = 1L;
}
