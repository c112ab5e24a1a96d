// Stand-in for ijkplayer's IjkMediaPlayer, written for this project: only the members the app
// calls. No video is decoded or drawn: prepareAsync() reads the source's size and duration with the
// platform's MediaMetadataRetriever and then reads the stream through (reporting buffering); a
// play clock gives the position and fires completion when it reaches the duration.
package tv.danmaku.ijk.media.player;

import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class IjkMediaPlayer implements IMediaPlayer {

    public static final int OPT_CATEGORY_PLAYER = 4;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, Long> playerOptions = new HashMap<String, Long>();
    private OnPreparedListener onPreparedListener;
    private OnCompletionListener onCompletionListener;
    private OnBufferingUpdateListener onBufferingUpdateListener;
    private OnVideoSizeChangedListener onVideoSizeChangedListener;
    private OnErrorListener onErrorListener;
    private SurfaceHolder display;
    private int audioStreamType;
    private boolean screenOnWhilePlaying;

    private String dataSource;
    /** Raised by reset/release so that work of an earlier source is dropped. */
    private volatile int generation;
    private volatile int videoWidth;
    private volatile int videoHeight;
    private volatile long duration;
    private boolean prepared;
    private boolean playing;
    private long position;
    private long startedAt;

    private final Runnable completion = new Runnable() {
        @Override
        public void run() {
            synchronized (IjkMediaPlayer.this) {
                playing = false;
                position = duration;
            }
            if (onCompletionListener != null) {
                onCompletionListener.onCompletion(IjkMediaPlayer.this);
            }
        }
    };

    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        onBufferingUpdateListener = listener;
    }

    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        onVideoSizeChangedListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    public void setDisplay(SurfaceHolder holder) {
        // The holder is only kept and nothing is ever drawn on it, whereas ijkplayer renders
        // decoded video onto the given surface.
        display = holder;
    }

    public void setAudioStreamType(int streamType) {
        audioStreamType = streamType;
    }

    public void setScreenOnWhilePlaying(boolean screenOn) {
        // Only stored here; ijkplayer also keeps the screen on through the display's holder while
        // playing.
        screenOnWhilePlaying = screenOn;
    }

    public void setOption(int category, String name, long value) {
        // Options are only recorded under a "category:name" key and never read, while ijkplayer
        // hands them to its native player to change how it behaves.
        playerOptions.put(category + ":" + name, value);
    }

    public void setDataSource(String path) throws IOException {
        if (path == null || path.isEmpty()) {
            throw new IOException("no data source");
        }
        dataSource = path;
    }

    public void prepareAsync() {
        final String source = dataSource;
        final int gen = generation;
        Thread thread = new Thread(() -> {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            final int width, height;
            final long length;
            try {
                if (isHttp(source)) {
                    retriever.setDataSource(source, new HashMap<String, String>());
                } else {
                    retriever.setDataSource(localPath(source));
                }
                width = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                height = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                length = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            } catch (RuntimeException e) {
                postError(gen, 0);
                return;
            } finally {
                try {
                    retriever.release();
                } catch (Exception ignored) {
                }
            }
            mainHandler.post(() -> {
                if (gen != generation) {
                    return;
                }
                synchronized (this) {
                    videoWidth = width;
                    videoHeight = height;
                    duration = length;
                    prepared = true;
                }
                if (width > 0 && height > 0 && onVideoSizeChangedListener != null) {
                    // The sample aspect ratio is always reported as 1:1 here, whereas ijkplayer
                    // reports the stream's own ratio.
                    onVideoSizeChangedListener.onVideoSizeChanged(this, width, height, 1, 1);
                }
                if (onPreparedListener != null) {
                    onPreparedListener.onPrepared(this);
                }
            });
            buffer(source, gen);
        }, "IjkMediaPlayer");
        thread.setDaemon(true);
        thread.start();
    }

    /** Reads the whole source once, as a player would fill its buffer, reporting the percentage. */
    private void buffer(String source, int gen) {
        if (!isHttp(source)) {
            postBuffering(gen, 100);
            return;
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(source).openConnection();
            long length = conn.getContentLengthLong();
            long done = 0;
            int percent = -1;
            try (InputStream in = conn.getInputStream()) {
                byte[] buffer = new byte[16384];
                int n;
                while (gen == generation && (n = in.read(buffer)) != -1) {
                    done += n;
                    if (length > 0 && done * 100 / length != percent) {
                        percent = (int) (done * 100 / length);
                        postBuffering(gen, percent);
                    }
                }
            }
        } catch (IOException e) {
            postError(gen, -1004);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private void postBuffering(final int gen, final int percent) {
        mainHandler.post(() -> {
            if (gen == generation && onBufferingUpdateListener != null) {
                onBufferingUpdateListener.onBufferingUpdate(this, percent);
            }
        });
    }

    private void postError(final int gen, final int extra) {
        mainHandler.post(() -> {
            if (gen == generation && onErrorListener != null) {
                onErrorListener.onError(this, MEDIA_ERROR_UNKNOWN, extra);
            }
        });
    }

    public synchronized void start() {
        if (!prepared || playing) {
            return;
        }
        if (position >= duration) {
            position = 0;
        }
        playing = true;
        startedAt = SystemClock.uptimeMillis();
        scheduleCompletion();
    }

    public synchronized void pause() {
        if (playing) {
            position = getCurrentPosition();
            playing = false;
            mainHandler.removeCallbacks(completion);
        }
    }

    /**
     * The position changes at once and no seek-complete callback exists, whereas ijkplayer seeks
     * asynchronously and reports the end of the seek through a listener.
     */
    public synchronized void seekTo(long msec) {
        position = Math.max(0, Math.min(msec, duration));
        if (playing) {
            startedAt = SystemClock.uptimeMillis();
            scheduleCompletion();
        }
    }

    private void scheduleCompletion() {
        mainHandler.removeCallbacks(completion);
        if (duration > 0) {
            mainHandler.postDelayed(completion, duration - position);
        }
    }

    public synchronized boolean isPlaying() {
        return playing;
    }

    public synchronized long getCurrentPosition() {
        return playing ? Math.min(duration, position + SystemClock.uptimeMillis() - startedAt) : position;
    }

    public long getDuration() {
        return duration;
    }

    @Override
    public int getVideoWidth() {
        return videoWidth;
    }

    @Override
    public int getVideoHeight() {
        return videoHeight;
    }

    public synchronized void stop() {
        pause();
        prepared = false;
        position = 0;
    }

    public synchronized void reset() {
        stop();
        generation++;
        dataSource = null;
        videoWidth = 0;
        videoHeight = 0;
        duration = 0;
    }

    public void release() {
        reset();
        onPreparedListener = null;
        onCompletionListener = null;
        onBufferingUpdateListener = null;
        onVideoSizeChangedListener = null;
        onErrorListener = null;
        display = null;
    }

    private static boolean isHttp(String source) {
        return source.startsWith("http://") || source.startsWith("https://");
    }

    private static String localPath(String source) {
        return source.startsWith("file:") ? Uri.parse(source).getPath() : source;
    }

    private static int parse(String value) {
        try {
            return value == null ? 0 : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
