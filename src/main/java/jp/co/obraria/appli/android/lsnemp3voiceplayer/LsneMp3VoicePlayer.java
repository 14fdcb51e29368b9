/*
 * Plays an encrypted MP3 voice file by decrypting it whole into memory, decoding it chunk by chunk
 * and streaming the PCM to an AudioTrack. prepare() and play() run in submission order on one
 * producer thread. prepare fetches and decrypts the file, parses the first frame header and sizes
 * the buffers; play opens the track, starts a consumer thread, then decodes chunks into free
 * buffers. Six byte buffers circulate between a free stack and a filled queue, so producer and
 * consumer block on each other instead of allocating. Either loop stops on the shared stop flag,
 * and the consumer's exit clears both queues, which also ends the producer.
 */
package jp.co.obraria.appli.android.lsnemp3voiceplayer;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import jp.co.obraria.appli.android.lsnevoiceplayer.IUrlProvider;
import jp.co.obraria.appli.android.lsnevoiceplayer.IVoiceDecryptor;
import jp.co.obraria.appli.android.lsnevoiceplayer.IVoicePlayerDelegate;
import jp.co.obraria.appli.android.lsnevoiceplayer.LsneVoicePlayer;
import jp.co.obraria.appli.android.lsnevoiceplayer.LsneVoicePlayerLog;
import jp.co.obraria.appli.android.lsnevoiceplayer.VoiceCache;

public class LsneMp3VoicePlayer extends LsneVoicePlayer {
    /**
     * Filled buffers waiting to be written to the track, at most 5; the consumer sets this to null
     * when it ends.
     */
    private BlockingQueue<VoiceBuffer> _queue;
    /**
     * Free buffers the producer may fill; capacity 6, matching the six buffers that circulate
     * between this and _queue.
     */
    private BlockingQueue<VoiceBuffer> _bufferStack;
    private VoiceBuffer _voice;
    /**
     * Single thread, so prepare's task always finishes before play's task starts reading _voice
     * and _header.
     */
    private ExecutorService _producer = Executors.newSingleThreadExecutor();
    private ExecutorService _consumer = Executors.newSingleThreadExecutor();
    /**
     * Set by play() before its task is queued, so a stop() arriving before the track exists still
     * raises _stopRequested.
     */
    private boolean _playbackStarted = false;
    /**
     * Checked by both loops and by doPlay before creating the track; never reset, so a stopped
     * player stays stopped.
     */
    private boolean _stopRequested = false;

    private AudioTrack _audioTrack;
    private Mp3Header _header;
    /**
     * Minimum AudioTrack buffer size in bytes for the parsed format; each pooled buffer is five
     * times this.
     */
    private int _atBufSize = 0;

    /**
     * Bits per PCM sample, matching ENCODING_PCM_16BIT, used in the compression-rate estimate.
     */
    private static final int SAMPLING_BIT = 16;

    private IVoiceDecryptor _decryptor;

    private Mp3Decoder _decoder = new Mp3Decoder();


    public LsneMp3VoicePlayer(Context context, final String voiceCode, final String voiceUrl, final int volume, IUrlProvider urlProvider, IVoiceDecryptor decryptor, IVoicePlayerDelegate delegate) {
        super(context, voiceCode, voiceUrl, volume, urlProvider, delegate);
        _decryptor = decryptor;
    }

    @Override
    public void prepare() {
        // Any failure marks the status FailedPrepare, notifies the observer and clears the whole
        // voice cache, so the cached file is not reused.
        _producer.submit(new Runnable() {
            @Override public void run() {
                try {
                    _voice = doPrepare();
                } catch (IOException e) {
                    _status = VoicePlayerStatus.FailedPrepare;
                    _observer.didFailToPrepare();
                    VoiceCache.clear(_context);
                    e.printStackTrace();
                } catch (ProcessFailureException e) {
                    _status = VoicePlayerStatus.FailedPrepare;
                    _observer.didFailToPrepare();
                    VoiceCache.clear(_context);
                    e.printStackTrace();
                } catch (RuntimeException e) {
                    _status = VoicePlayerStatus.FailedPrepare;
                    _observer.didFailToPrepare();
                    VoiceCache.clear(_context);
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void play() {
        _playbackStarted = true;
        _producer.submit(new Runnable() {
            @Override
            public void run() {
                // Interruption is only logged; decode or runtime failures also clear the voice
                // cache.
                try {
                    if (!_stopRequested) {
                        doPlay();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ProcessFailureException e) {
                    VoiceCache.clear(_context);
                    e.printStackTrace();
                } catch (RuntimeException e) {
                    VoiceCache.clear(_context);
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public synchronized void stop() {
        // 再生開始前は何もしない
        if (_playbackStarted) {
            _stopRequested = true;
            // If doPlay has not yet made the track, only the flag is set; doPlay then returns
            // before creating one and the status is left unchanged.
            if (_audioTrack != null) {
                _audioTrack.flush();
                _audioTrack.stop();
                _audioTrack.release();
                _audioTrack = null;
                _status = VoicePlayerStatus.Aborted;
            }
        }
    }

    @Override
    public synchronized void release() {
        stop();
        // Both worker threads end once their queued tasks are done, whether or not playback ran.
        ExecutorService producer = _producer, consumer = _consumer;
        if (producer != null) producer.shutdown();
        if (consumer != null) consumer.shutdown();
    }

    /**
     * Runs on the producer thread. When the download fails it reports FailedPrepare itself and
     * returns null without throwing; otherwise it returns the decrypted whole file. Status becomes
     * Prepared and onReadyToPlay fires only when an observer is set.
     */
    public VoiceBuffer doPrepare() throws IOException, ProcessFailureException {
        VoiceBuffer voice = null;
        _status = VoicePlayerStatus.Preparing;

        if (!_voiceResource.fetchFile(_voiceCode, _voiceUrl)) {
            LsneVoicePlayerLog.e("ボイスダウンロード失敗");
            _status = VoicePlayerStatus.FailedPrepare;
            _observer.didFailToPrepare();
        } else {
            voice = _decryptWholeFile(_voiceResource.getFilePath(_voiceCode));
            _header = new Mp3Header();
            // Only the first frame header is read; its rate, channels and bitrate are used for the
            // whole stream.
            _header.analyze(voice.buff);
            _atBufSize = _getMinBufferSize();
            _prepareQueue();
            if (_observer != null) {
                _status = VoicePlayerStatus.Prepared;
                _observer.onReadyToPlay(_voiceResource.getDidDownload());
            }
        }
        return voice;
    }

    private void _prepareQueue() {
        _queue = new ArrayBlockingQueue<VoiceBuffer>(5);
        _bufferStack = new ArrayBlockingQueue<VoiceBuffer>(6);

        for (int i=0; i<6; i++) {
            try {
                // Each buffer holds 5 × the track minimum, well above the roughly 1.2 × minimum of
                // PCM that each producer pass aims for.
                _bufferStack.put(new VoiceBuffer(new byte[_atBufSize*5], 0));
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Called on the producer thread after doPrepare; it needs _header, _atBufSize, _voice and both
     * queues to be set.
     */
    public void doPlay() throws InterruptedException, ProcessFailureException {
        //キューに読み込んだ音声データを書き込む
        //AudioTrackにつなげてデータを流す
        if (_observer != null) {
            _observer.willStartPlaying();
        }
        // stop() takes the same lock, so it either comes first and no track is made, or it finds
        // the track and stops it.
        synchronized (this) {
            if (_stopRequested) return;
            _audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
                    _header.getSamplingRate(), _header.getChannel(),
                    AudioFormat.ENCODING_PCM_16BIT, _atBufSize,
                    AudioTrack.MODE_STREAM);

            // 音量設定
            float maxVolume = AudioTrack.getMaxVolume();
            float minVolume = AudioTrack.getMinVolume();
            // Maps _volume linearly onto the track's gain range; with min 0.0 and max 1.0, a
            // volume of 50 gives 0.5 and 100 gives the maximum.
            float left  = minVolume + (maxVolume - minVolume) * _volume / 100;
            float right = minVolume + (maxVolume - minVolume) * _volume / 100;
            _audioTrack.setStereoVolume(left, right);
            _audioTrack.play();
            _status = VoicePlayerStatus.Playing;
            LsneVoicePlayerLog.i("min buffer size = " + _atBufSize);
            // The consumer reads the _audioTrack field when its task starts, not at submission.
            _consumer.submit(new Runnable() {
                @Override public void run() {
                    try {
                        _writeToAudioTrackTask(_audioTrack);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        // オーディオトラックが書き込み可能な状態になるまで待つ
        Thread.sleep(100);
        _readFromVoiceBufferTask();
    }

    private void _readFromVoiceBufferTask() throws InterruptedException, ProcessFailureException {
        ByteArrayInputStream voiceIs = new ByteArrayInputStream(_voice.buff);
        // MP3 bytes to read per pass, chosen so the decoded PCM is about 1.2 track minimum
        // buffers. For 44100 Hz stereo at 128 kbit/s the rate is 44.1 × 16 × 2 / 128 = 11.025, so
        // a minimum of 11025 bytes gives 11025 × 1.2 / 11.025 = 1200 bytes read.
        int shouldReadBytes = (int)((double)_atBufSize * 1.2 / _calcCompressionRate(_header.getSamplingRate(), LsneMp3VoicePlayer.SAMPLING_BIT, _header.getNumChannels(), _header.getBitrate()));
        try {
            for(;;) {
                if (_stopRequested) break;
                // The consumer nulls the queues when it ends, so each is read once per pass.
                BlockingQueue<VoiceBuffer> bufferStack = _bufferStack;
                if (bufferStack == null) break;
                // No free buffer for 5 s means the consumer is stalled or gone, so the producer
                // gives up.
                VoiceBuffer buffer = bufferStack.poll(5000, TimeUnit.MILLISECONDS);

                if (buffer == null) {
                    break;
                }

                int inSize = voiceIs.read(buffer.buff, 0, shouldReadBytes);
                // The end of the in-memory data ends this loop; the consumer then drains _queue
                // and stops after its own 1 s timeout.
                if (inSize < 0) break;

                // The player then writes bytes 0 to decoded of this same array to the track,
                // relying on the decoder putting its PCM there; size records how many bytes are
                // valid.
                int decoded = _decoder.process(buffer.buff, inSize);
                buffer.size = decoded;
                BlockingQueue<VoiceBuffer> queue = _queue;
                if (queue == null) break;
                queue.put(buffer);
            }
        } finally {
            if (voiceIs != null) {
                try {
                    voiceIs.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Shuts down the producer executor and clears the field, ending the producer thread
            // after this pass.
            if (_producer != null) {
                _producer.shutdown();
                _producer = null;
            }
        }
    }

    /**
     * Runs on the consumer thread and is the only place that marks playback finished.
     */
    private void _writeToAudioTrackTask(AudioTrack audioTrack) throws InterruptedException {
        try {
            for(;;) {
                if (_stopRequested) break;
                if (_queue == null) break;
                // A 1 s gap with nothing queued is treated as end of stream; this is how normal
                // completion is detected.
                VoiceBuffer buffer = _queue.poll(1000, TimeUnit.MILLISECONDS);

                if (buffer == null) {
                    break;
                }

                audioTrack.write(buffer.buff, 0, buffer.size);
                // Returns the written buffer to the free stack for the producer to refill.
                _bufferStack.put(buffer);
            }
        } finally {
            LsneVoicePlayerLog.d("!!!!!再生終了!!!!!!");
            // The finally block runs on every exit, including after stop(), so the status ends as
            // Played and onPlaybackFinished fires whenever an observer is still set.
            if (_observer != null) {
                _status = VoicePlayerStatus.Played;
                _observer.onPlaybackFinished();
            }
            if (_bufferStack != null) {
                _bufferStack.clear();
                // Nulling both queues here is what makes the producer loop see null and exit.
                _bufferStack = null;
            }
            if (_queue != null) {
                _queue.clear();
                _queue = null;
            }
            if (_consumer != null) {
                _consumer.shutdown();
                _consumer = null;
            }
        }
    }

    private VoiceBuffer _decryptWholeFile(String filePath) throws IOException {
        BufferedInputStream input = null;
        try {
            input = new BufferedInputStream(new FileInputStream(filePath));

            // available() is taken as the whole file length and read in a single call; the
            // decrypted output has the same size.
            int size = input.available();
            byte[] crypt = new byte[size];
            input.read(crypt);

            byte[] decrypted = new byte[size];
            _decryptor.decrypt(crypt, decrypted, size);
            return new VoiceBuffer(decrypted, size);
        } finally {
            if (input != null) {
                input.close();
            }
        }
    }

    private int _getMinBufferSize() {
        int channel = _header.getChannel();
        // Passes the Android channel-configuration constant from the header, not the channel
        // count.
        return AudioTrack.getMinBufferSize(_header.getSamplingRate(), channel, AudioFormat.ENCODING_PCM_16BIT);
    }

    private float _calcCompressionRate(int samplingRate, int samplingBit, int numChannel, int bitrate) {
        // Ratio of the PCM bit rate to the MP3 bit rate, with samplingRate converted from Hz to
        // kHz to match bitrate in kbit/s; for example 44100, 16, 1, 64 gives 705.6 / 64 = 11.025.
        return (float)((double)samplingRate / 1000 * samplingBit * numChannel) / bitrate;
    }
}
