/*
 * Stand-in for com.brivalor.player.TritonPlayer, the radio player SDK's live-stream player, which
 * no package registry serves. It plays the mount named in its settings ("station_mount") from a
 * mounts server whose base address is the system property com.brivalor.player.mountsUrl
 * (default http://localhost:8089/mounts/), the mount name appended. The mount is an FLV stream:
 * the player reads its tags at the pace of their timestamps, reports STATE_PLAYING once audio
 * arrives and turns each onCuePoint script tag into a cue-point Bundle ("cue_type" = the cue's
 * name, plus its parameters: cue_title, track_artist_name, track_album_name, track_cover_url...).
 * The audio frames are consumed, not sounded: there is no decoder here. Errors are reported as
 * STATE_ERROR with getErrorCode(): ERROR_NO_NETWORK (217) when the device has no connection,
 * ERROR_MOUNT_NOT_FOUND when the server has no such mount, ERROR_STREAM_FAILED for anything else,
 * the stream's end included. All callbacks arrive on the main thread.
 */
package com.brivalor.player;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class TritonPlayer extends MediaPlayer {

    public static final int ERROR_STREAM_FAILED = 230;
    public static final int ERROR_MOUNT_NOT_FOUND = 231;

    private static final String TAG = "TritonPlayer";
    private static final String MOUNTS_URL_PROPERTY = "com.brivalor.player.mountsUrl";
    private static final String DEFAULT_MOUNTS_URL = "http://localhost:8089/mounts/";
    private static final int FLV_AUDIO_TAG = 8;
    private static final int FLV_SCRIPT_TAG = 18;

    private final Context context;
    private final String mount;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile float volume = 1.0f;
    /** Bumped by every play, stop and release: a worker whose session is over reports nothing. */
    private int session;
    private int state;
    private boolean released;
    private Thread worker;
    private HttpURLConnection connection;

    public TritonPlayer(Context context, Bundle settings) {
        this.context = context;
        this.mount = settings.getString("station_mount");
    }

    @Override
    public synchronized void play() {
        if (released) {
            return;
        }
        final int playSession = endSession();
        report(playSession, STATE_CONNECTING, 0);
        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                stream(playSession);
            }
        }, TAG + " " + mount);
        worker.setDaemon(true);
        worker.start();
    }

    @Override
    public synchronized void stop() {
        if (released) {
            return;
        }
        int stopSession = endSession();
        if (state != 0 && state != STATE_STOPPED) {
            report(stopSession, STATE_STOPPED, 0);
        }
    }

    @Override
    public synchronized void release() {
        endSession();
        released = true;
        state = STATE_RELEASED;
    }

    @Override
    public void setVolume(float volume) {
        this.volume = volume;
    }

    /** Ends the running connection, if any, and opens a new session. Caller holds the lock. */
    private int endSession() {
        session++;
        if (worker != null) {
            worker.interrupt();
            worker = null;
        }
        if (connection != null) {
            connection.disconnect();
            connection = null;
        }
        return session;
    }

    private synchronized boolean isCurrent(int playSession) {
        return playSession == session;
    }

    private void report(final int playSession, final int newState, final int code) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (TritonPlayer.this) {
                    if (playSession != session) {
                        return;
                    }
                    state = newState;
                    if (newState == STATE_ERROR) {
                        errorCode = code;
                    }
                }
                OnStateChangedListener listener = stateChangedListener;
                if (listener != null) {
                    listener.onStateChanged(TritonPlayer.this, newState);
                }
            }
        });
    }

    private void reportCuePoint(final int playSession, final Bundle cuePoint) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                OnCuePointReceivedListener listener = cuePointReceivedListener;
                if (isCurrent(playSession) && listener != null) {
                    listener.onCuePointReceived(TritonPlayer.this, cuePoint);
                }
            }
        });
    }

    private boolean isNetworkConnected() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }

    private void stream(int playSession) {
        if (!isNetworkConnected()) {
            report(playSession, STATE_ERROR, ERROR_NO_NETWORK);
            return;
        }
        int failure = ERROR_STREAM_FAILED;
        try {
            String base = System.getProperty(MOUNTS_URL_PROPERTY, DEFAULT_MOUNTS_URL);
            HttpURLConnection http = (HttpURLConnection) new URL(base + Uri.encode(mount)).openConnection();
            http.setConnectTimeout(10000);
            http.setReadTimeout(30000);
            synchronized (this) {
                if (playSession != session) {
                    return;
                }
                connection = http;
            }
            int status = http.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                Log.w(TAG, mount + ": HTTP " + status);
                failure = status == HttpURLConnection.HTTP_NOT_FOUND ? ERROR_MOUNT_NOT_FOUND : ERROR_STREAM_FAILED;
            } else {
                readFlv(playSession, new DataInputStream(new BufferedInputStream(http.getInputStream())));
                Log.w(TAG, mount + ": end of stream");
            }
        } catch (IOException e) {
            Log.w(TAG, mount + ": " + e);
        } catch (InterruptedException e) {
            return;
        }
        if (isCurrent(playSession)) {
            report(playSession, STATE_ERROR, isNetworkConnected() ? failure : ERROR_NO_NETWORK);
        }
    }

    /** Reads FLV tags until the stream ends or the session is over. */
    private void readFlv(int playSession, DataInputStream in) throws IOException, InterruptedException {
        byte[] signature = new byte[3];
        in.readFully(signature);
        if (signature[0] != 'F' || signature[1] != 'L' || signature[2] != 'V') {
            throw new IOException("not an FLV stream");
        }
        in.readUnsignedByte(); // version
        in.readUnsignedByte(); // audio/video flags
        in.skipBytes(in.readInt() - 9 + 4); // rest of the header, then PreviousTagSize0
        boolean playing = false;
        long firstTimestamp = -1;
        long startedAt = 0;
        while (isCurrent(playSession)) {
            int type = in.read();
            if (type < 0) {
                return;
            }
            int size = readUInt24(in);
            long timestamp = readUInt24(in) | ((long) in.readUnsignedByte() << 24);
            readUInt24(in); // stream id
            byte[] body = new byte[size];
            in.readFully(body);
            in.readInt(); // PreviousTagSize
            if (firstTimestamp < 0) {
                firstTimestamp = timestamp;
                startedAt = System.currentTimeMillis();
            }
            long wait = startedAt + (timestamp - firstTimestamp) - System.currentTimeMillis();
            if (wait > 0) {
                Thread.sleep(wait);
            }
            if ((type & 0x1f) == FLV_AUDIO_TAG && !playing) {
                playing = true;
                report(playSession, STATE_PLAYING, 0);
            } else if ((type & 0x1f) == FLV_SCRIPT_TAG) {
                Bundle cuePoint = readCuePoint(body);
                if (cuePoint != null) {
                    reportCuePoint(playSession, cuePoint);
                }
            }
        }
    }

    /** An onCuePoint script tag as a Bundle; null for any other script tag. */
    private static Bundle readCuePoint(byte[] body) {
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(body));
            if (!"onCuePoint".equals(readAmf(in))) {
                return null;
            }
            Object value = readAmf(in);
            if (!(value instanceof Map)) {
                return null;
            }
            Map<?, ?> cue = (Map<?, ?>) value;
            Bundle bundle = new Bundle();
            bundle.putString("cue_type", String.valueOf(cue.get("name")));
            if (cue.get("parameters") instanceof Map) {
                for (Map.Entry<?, ?> parameter : ((Map<?, ?>) cue.get("parameters")).entrySet()) {
                    String key = (String) parameter.getKey();
                    Object parameterValue = parameter.getValue();
                    if (parameterValue instanceof String) {
                        bundle.putString(key, (String) parameterValue);
                    } else if (parameterValue instanceof Boolean) {
                        bundle.putBoolean(key, (Boolean) parameterValue);
                    } else if (parameterValue instanceof Double) {
                        bundle.putDouble(key, (Double) parameterValue);
                    }
                }
            }
            return bundle;
        } catch (IOException e) {
            Log.w(TAG, "unreadable script tag: " + e);
            return null;
        }
    }

    /** One AMF0 value. */
    private static Object readAmf(DataInputStream in) throws IOException {
        int type = in.readUnsignedByte();
        switch (type) {
            case 0:
                return in.readDouble();
            case 1:
                return in.readUnsignedByte() != 0;
            case 2:
                return readUtf8(in, in.readUnsignedShort());
            case 3:
                return readProperties(in);
            case 5:
            case 6:
                return null;
            case 8:
                in.readInt(); // ECMA array count, not binding
                return readProperties(in);
            case 10:
                int count = in.readInt();
                List<Object> values = new ArrayList<Object>();
                for (int i = 0; i < count; i++) {
                    values.add(readAmf(in));
                }
                return values;
            case 12:
                return readUtf8(in, in.readInt());
            default:
                throw new IOException("AMF0 type " + type + " not supported");
        }
    }

    /** Key/value pairs up to the empty key and object-end marker. */
    private static Map<String, Object> readProperties(DataInputStream in) throws IOException {
        Map<String, Object> properties = new LinkedHashMap<String, Object>();
        while (true) {
            String key = readUtf8(in, in.readUnsignedShort());
            if (key.isEmpty()) {
                if (in.readUnsignedByte() != 9) {
                    throw new IOException("AMF0 object end expected");
                }
                return properties;
            }
            properties.put(key, readAmf(in));
        }
    }

    private static String readUtf8(DataInputStream in, int length) throws IOException {
        byte[] bytes = new byte[length];
        in.readFully(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    private static int readUInt24(DataInputStream in) throws IOException {
        int b1 = in.read();
        int b2 = in.read();
        int b3 = in.read();
        if ((b1 | b2 | b3) < 0) {
            throw new EOFException();
        }
        return (b1 << 16) | (b2 << 8) | b3;
    }
}
