/*
 * Single shared service that turns the caller's params into engine calls and routes engine
 * callbacks back to the caller's listeners. initCore must run first: the CoreImpl field loads the
 * engine, and the Engine arrives in OnCreateProcessListener.onCompletion for the caller to pass to
 * recordStart and recordStop. recordStart serializes CoreLaunchParam, picks a new WAV path and
 * hands both to the engine proxy, whose volume and result callbacks go through runOnMain. Playback
 * is separate: one MediaPlayer field is shared by replayStart, its completion listener and
 * replayStop.
 */
package com.lanvatia.core;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;

import com.lanvatia.AIConfig;
import com.lanvatia.AIEngineProxy;
import com.lanvatia.core.mini.Core;
import com.lanvatia.core.mini.CoreImpl;
import com.lanvatia.cube.output.JsonResult;
import com.lanvatia.cube.output.RecordFile;
import com.lanvatia.cube.param.CoreCreateParam;
import com.lanvatia.cube.param.CoreLaunchParam;
import com.lanvatia.cube.util.FileHelper;
import com.lanvatia.cube.util.constant.ErrorCode;
import com.lanvatia.cube.util.logger.Logger;
import com.lanvatia.media.OnReplayListener;

import java.io.File;

/**
 * Entry of the SDK: creates the engine, starts and stops a recording and plays a recording back.
 * Listener calls are delivered on the main thread.
 */
public class CoreService {

    private static CoreService instance;

    /**
     * Bound to the main looper so runOnMain can hand work to the main thread from any callback
     * thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final CoreImpl core = new CoreImpl();

    private Context appContext;

    /**
     * Holds at most one player: replayStart replaces it, and replayStop releases it and sets it
     * back to null.
     */
    private MediaPlayer player;

    private CoreService() {
    }

    public static synchronized CoreService getInstance() {
        if (instance == null) {
            instance = new CoreService();
        }
        return instance;
    }

    /**
     * The device's Android id. A null context uses the one given to initCore; null when neither
     * is known.
     */
    public String getDeviceId(Context context) {
        Context ctx = context != null ? context : appContext;
        if (ctx == null) {
            return null;
        }
        return Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * context must be non-null. The load result is cast by its code, following the LoadCallback
     * contract: 0 to Engine, any other code to ErrorCode.ErrorMsg.
     */
    public void initCore(Context context, CoreCreateParam param, final OnCreateProcessListener listener) {
        appContext = context.getApplicationContext();
        core.load(context, param, new Core.LoadCallback() {
            @Override
            public void onResult(final int code, final Object result) {
                runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        if (code == 0) {
                            listener.onCompletion(code, (Engine) result);
                        } else {
                            listener.onError(code, (ErrorCode.ErrorMsg) result);
                        }
                    }
                });
            }
        });
    }

    /**
     * Starts recording into a new WAV file under AIConfig's record path (files/Records when not
     * set). The engine stops by itself after duration ms when duration is above 0, otherwise at
     * recordStop; the score then arrives through onAfterLaunch.
     */
    public void recordStart(Context context, Engine engine, long duration, CoreLaunchParam param, final OnLaunchProcessListener listener) {
        // Both checks report through postError and return before onBeforeLaunch, so a rejected
        // start gives only onError.
        if (engine == null) {
            postError(listener, ErrorCode.ENGINE_NULL);
            return;
        }
        if (engine.isRunning()) {
            postError(listener, ErrorCode.ENGINE_BUSY);
            return;
        }
        String launchParams;
        // Any exception here, a JSONException or a null param alike, becomes LAUNCH_PARAM_ERROR.
        try {
            launchParams = param.toJsonObject().toString();
        } catch (Exception e) {
            Logger.error(e, "launch params error.");
            postError(listener, ErrorCode.LAUNCH_PARAM_ERROR);
            return;
        }
        String dirPath = AIConfig.getInstance().getRecordFilePath();
        // A null or empty configured path falls back to a Records folder under
        // FileHelper.getFilesDir(context).
        File dir = TextUtils.isEmpty(dirPath) ? new File(FileHelper.getFilesDir(context), "Records") : new File(dirPath);
        dir.mkdirs();
        final RecordFile recordFile = new RecordFile(new File(dir, System.currentTimeMillis() + ".wav"));

        final long maxDuration = duration;
        // onBeforeLaunch is dispatched before the proxy starts, so when start fails the listener
        // sees onBeforeLaunch and then onError.
        runOnMain(new Runnable() {
            @Override
            public void run() {
                listener.onBeforeLaunch(maxDuration);
            }
        });
        // Each proxy callback is routed through runOnMain, whatever thread the proxy calls it on.
        int code = engine.getProxy().start(launchParams, recordFile.getRecordFile().getAbsolutePath(), maxDuration, new AIEngineProxy.Callback() {
            @Override
            public void onVolume(final double volume) {
                runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        listener.onRealTimeVolume(volume);
                    }
                });
            }

            @Override
            public void onResult(final int resultCode, final String json) {
                runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        // The same RecordFile built above is handed back, so the listener gets the
                        // path that was passed to start.
                        listener.onAfterLaunch(resultCode, new JsonResult(json), recordFile);
                    }
                });
            }
        });
        if (code != 0) {
            postError(listener, ErrorCode.RECORD_FAILED);
        }
    }

    /**
     * Unlike recordStart there is no null check: engine must be the non-null handle from initCore.
     */
    public void recordStop(Engine engine) {
        engine.getProxy().stop();
    }

    /**
     * Plays a recorded file. onAfterReplay follows when it has played to the end.
     */
    public void replayStart(Context context, File file, final OnReplayListener listener) {
        // Releases any earlier player first, so only one plays at a time.
        replayStop();
        try {
            player = new MediaPlayer();
            player.setDataSource(file.getAbsolutePath());
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    replayStop();
                    listener.onAfterReplay(0);
                }
            });
            // prepare is synchronous, so getDuration below already holds the length in ms.
            player.prepare();
            listener.onBeforeReplay(player.getDuration());
            player.start();
        } catch (Exception e) {
            Logger.error(e, "replay " + file + " failed.");
            replayStop();
            listener.onError(ErrorCode.REPLAY_FAILED, ErrorCode.getErrorMsg(ErrorCode.REPLAY_FAILED, 2));
        }
    }

    /**
     * Does nothing without a player; an exception from stop is swallowed so release still runs and
     * the field is cleared.
     */
    public void replayStop() {
        if (player != null) {
            try {
                player.stop();
            } catch (Exception e) {
            }
            player.release();
            player = null;
        }
    }

    private void postError(final OnLaunchProcessListener listener, final int errId) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                listener.onError(errId, ErrorCode.getErrorMsg(errId, 2));
            }
        });
    }

    /**
     * Runs inline when already on the main thread, so work started there keeps its order relative
     * to the caller; otherwise posts to mainHandler.
     */
    private void runOnMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            mainHandler.post(r);
        }
    }
}
