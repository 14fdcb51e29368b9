/*
 * Reads format details from the first MPEG audio frame of an in-memory MP3 for AudioTrack setup.
 * analyze skips an ID3v2 tag when present, copies the next four header bytes and maps the bitrate,
 * sampling-rate and channel-mode fields through fixed tables. The getters return those results and
 * mean something only after analyze has run. The channel value is an Android channel-configuration
 * constant, and the channel count is derived from it.
 */
package jp.co.obraria.appli.android.lsnemp3voiceplayer;

import android.media.AudioFormat;

import java.nio.ByteBuffer;

import jp.co.obraria.appli.android.lsnevoiceplayer.LsneVoicePlayerLog;

public class Mp3Header {
	/**
	 * Indexed by the 4-bit bitrate field; values are in kbit/s, so index 9 gives 128.
	 */
	private static final int BIT_RATES[] = {
		0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320, 320
	};
	
	/**
	 * Indexed by the 2-bit sampling-rate field.
	 */
	private static final int SAMPLING_RATES[] = {
		44100, 48000, 32000, 44100
	};
	
	/**
	 * Indexed by the 2-bit channel-mode field: 0 maps to stereo, 3 to mono, and 1 and 2 to the
	 * default configuration.
	 */
	private static final int CHANNELS[] = {
			AudioFormat.CHANNEL_CONFIGURATION_STEREO,
			AudioFormat.CHANNEL_CONFIGURATION_DEFAULT,
			AudioFormat.CHANNEL_CONFIGURATION_DEFAULT,
			AudioFormat.CHANNEL_CONFIGURATION_MONO
	};

	private int _bitrate;
	private int _samplingRate;
	private int _channel;
	/**
	 * Stays 1 unless analyze sets it.
	 */
	private int _numChannels = 1;
	
	public int getBitrate() {
		return _bitrate;
	}
	
	public int getSamplingRate() {
		return _samplingRate;
	}
	
	public int getChannel() {
		return _channel;
	}
	
	public int getNumChannels() {
		return _numChannels;
	}
	
	/**
	 *  ID3v2タグを読み飛ばし、先頭のMPEGフレームヘッダーを解析する。
	 */
		public void analyze(byte[] mem) {
			// pos: オフセット
			int pos = 0;
			if (hasID3v2Tag(mem)) {
				// Adds the 10 header bytes plus the tag body; a body length of 257 puts the frame
				// header at offset 267. mem must hold at least pos + 4 bytes or the copy below
				// throws.
				pos += 10;
				pos += getLengthOfId3v2Tag(mem);
			}
			// 32bit MPEG LayerIIIのバッファを取得
			int headerBytes = 4;

			LsneVoicePlayerLog.i(String.format("オフセット = %d\n", pos));

			byte[] mpeg = new byte[headerBytes];

			// バイト列を配列で持つ
			System.arraycopy(mem, pos, mpeg, 0, headerBytes);
			ByteBuffer byteBuffer = ByteBuffer.wrap(mpeg, 0, headerBytes);

			// 32bitのMPEG MPEG LayerのIIIのうち、同期ヘッダ
			int code = byteBuffer.getShort(0) & 0xffc0;

			// The sync bits are only logged; nothing below depends on them.
			LsneVoicePlayerLog.i("同期ヘッダ = " + Integer.toHexString(code));

			// Each byte is promoted to int with sign extension before the shift, and the mask
			// keeps only the wanted bits.
			int bitField = byteBuffer.get(1) >>> 3 & 3;
			LsneVoicePlayerLog.i(String.format("バージョンID = %s\n", Integer.toHexString(bitField)));
			bitField = byteBuffer.get(1) >>> 1 & 3;
			LsneVoicePlayerLog.i(String.format("レイヤー = %s\n", Integer.toHexString(bitField)));
			bitField = byteBuffer.get(1) & 1;
			LsneVoicePlayerLog.i(String.format("保護ビット = %s\n", Integer.toHexString(bitField)));
			bitField = byteBuffer.get(2) >>> 4 & 15;
			LsneVoicePlayerLog.i(String.format("ビットレート = %s\n", Integer.toHexString(bitField)));
			/**
			 * ビットレートをセットする
			 */
			_bitrate = BIT_RATES[bitField];
			
			bitField = byteBuffer.get(2) >>> 2 & 3;
			LsneVoicePlayerLog.i(String.format("サンプリングレート = %s\n",
					Integer.toHexString(bitField)));
			_samplingRate = SAMPLING_RATES[bitField];
			bitField = byteBuffer.get(2) >>> 1 & 1;
			LsneVoicePlayerLog.i(String.format("パディング = %s\n", Integer.toHexString(bitField)));
			bitField = byteBuffer.get(2) & 1;
			LsneVoicePlayerLog.i(String.format("拡張 = %s\n", Integer.toHexString(bitField)));
			bitField = byteBuffer.get(3) >>> 6 & 3;
			LsneVoicePlayerLog.i(String.format("チャンネル = %s\n", Integer.toHexString(bitField)));
			/**
			 * Androidのaudioformatにあわせる
			 */
			_channel = CHANNELS[bitField];
			// The default configuration counts as two channels, like stereo.
			switch (_channel) {
			case AudioFormat.CHANNEL_CONFIGURATION_DEFAULT:
			case AudioFormat.CHANNEL_CONFIGURATION_STEREO:
				_numChannels = 2;
				break;
			case AudioFormat.CHANNEL_CONFIGURATION_MONO:
				_numChannels = 1;
				break;
			default:
				break;
			}
		}

		/**
		 * <h3>ID3v2ヘッダーがあるかを調べる</h3> MP3ごとに何バイトかのヘッダーがついている。<br>
		 * 1文字目【49】	'I' 73 0x49<br>
		 * 2文字目【44】	'D' 68 0x44<br>
		 * 3文字目【33】	'3' 51 0x33<br>
		 * を見て ID3v2タグの存在を確認する。<br>
		 * 
		 * @param mp3onMemory
		 *            対象のMP3データ
		 * @return ID3v2ヘッダーを持っている場合に真
		 */
		public boolean hasID3v2Tag(byte[] mp3onMemory) {
			// The array needs at least 3 bytes, or these reads throw.
			byte tag0 = mp3onMemory[0];
			byte tag1 = mp3onMemory[1];
			byte tag2 = mp3onMemory[2];
			if (tag0 != 73) { // 1文字目は 'I'
				return false; // ないと伝える
			} else if (tag1 != 68) { // 2文字目は 'D'
				return false;
			} else if (tag2 != 51) { // 3文字目は '3'
				return false;
			} else {
				return true; // 合っていたら あるよと伝える
			}
		}

		/**
		 * <Pre>
		 * ID3v2ヘッダーの長さを取得する。
		 * </Pre>
		 * 
		 * @param mp3onMemory
		 *            対象のMP3データ
		 * @return ID3v2タグの長さを取得する
		 */
		public int getLengthOfId3v2Tag(byte[] mp3onMemory) {
			// 7-10番目のバイトデータを集める
			byte buff[] = new byte[4];
			// The size is syncsafe and excludes the 10-byte header, which analyze adds separately;
			// bytes 00 00 02 01 give 2 × 128 + 1 = 257.
			System.arraycopy(mp3onMemory, 6, buff, 0, 4);
			// 各バイトの下位7bitを連結する
			return ((buff[0] << 21) + (buff[1] << 14) + (buff[2] << 7) + buff[3]);
		}		

}
