/*
 * Construction inflates the layout, fills the global engine config and asks CoreService to create
 * an engine asynchronously; the engine is stored only when creation completes. setDatas records
 * the text, picks a CoreType from whether it is a word, sentence or paragraph and whether it has
 * Chinese, sets the countdown, then starts or stops recording. A result arrives through
 * onAfterLaunch, which stores the record file and JSON and dismisses on the UI thread. The dismiss
 * listener then builds the RecordResult. isRecording, isReturn, refList and forceCancle are shared
 * between these callbacks. refList queues texts that arrive while a recording is still running.
 */
package com.mireto.student.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;

import com.lanvatia.AIConfig;
import com.lanvatia.core.CoreService;
import com.lanvatia.core.CoreType;
import com.lanvatia.core.Engine;
import com.lanvatia.core.OnCreateProcessListener;
import com.lanvatia.cube.NativeResource;
import com.lanvatia.cube.output.JsonResult;
import com.lanvatia.cube.output.RecordFile;
import com.lanvatia.cube.param.CoreCreateParam;
import com.lanvatia.cube.param.CoreLaunchParam;
import com.lanvatia.cube.pattern.Rank;
import com.lanvatia.cube.util.FileHelper;
import com.lanvatia.cube.util.constant.ErrorCode.ErrorMsg;
import com.mireto.R;
import com.mireto.common.application.Config;
import com.mireto.common.utils.DensityUtil;
import com.mireto.common.utils.PhoneUtil;
import com.mireto.common.view.RecordView;
import com.mireto.student.entity.RecordResult;
import com.mireto.teacher.callback.MyLaunchProcessListener;
import com.mireto.teacher.callback.TextCallBackListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Read-aloud popup. It records speech against refText with the lanvatia engine and, on dismiss,
 * hands a RecordResult to dismissCallBack.
 */
public class RecordPop {

    private PopupWindow popWind;
    private LayoutInflater inflater;
    private View contentView;
    private LayoutParams lp;
    private Activity act;
    private Context mContext;
    private RecordView btnRecord;
    private String refText;
    private CoreType coretype;
    /**
     * Shared singleton that creates engines and starts and stops recordings.
     */
    private CoreService service = CoreService.getInstance();
    private boolean isOnline = true;// 是否是在线
    private Engine engine;//引擎实例
    private boolean isRecording = false;
    private boolean isVadLoad = false;// Vad
    private String jsonStr = "";// 录音结果,json
    private RecordFile lastRecordFile;// 评测录音文件
    /**
     * Texts passed to setDatas since the last result. onAfterLaunch uses its size to choose
     * between delivering a result and re-running the newest text.
     */
    private List<String> refList = new ArrayList<>();
    private int screenWidth, screenHeight;
    private TextCallBackListener dismissCallBack;
    /**
     * False from recordStart until onAfterLaunch, so setDatas does not start a new recording while
     * a result is pending. onError sets it back to true as well.
     */
    private boolean isReturn = true;
    private LinearLayout ll_set;
    /**
     * Set by cancleAll only when it interrupts an active recording. It makes the dismiss listener
     * show ll_set instead of delivering a result, and is reset after each dismissal.
     */
    private boolean forceCancle;

    public RecordPop(Activity mActivity) {
        this.act = mActivity;
        this.mContext = mActivity.getApplicationContext();

        lp = act.getWindow().getAttributes();
        inflater = LayoutInflater.from(act);
        contentView = inflater.inflate(R.layout.edu_v_fllow_read, null);
        screenWidth = mActivity.getResources().getDisplayMetrics().widthPixels;
        screenHeight = mActivity.getResources().getDisplayMetrics().heightPixels;

        initViews();
        initPopWindow();
        // Runs after initViews because the engine-creation callback touches btnRecord.
        initAIEngine();
    }

    private void initViews() {
        btnRecord = (RecordView) contentView.findViewById(R.id.btnRecord);
        // Default countdown; setDatas replaces it with a value based on the text.
        btnRecord.setCountdownTime(5);
        btnRecord.setModel(1);// 模式
        btnRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles the state: one tap starts recording and the next stops it early.
                isRecording = !isRecording;
                record();
            }
        });
        btnRecord.setOnCountDownListener(new RecordView.OnCountDownListener() {

            @Override
            public void onCountDown() {
                // When the countdown ends, recording stops and the engine's result comes back
                // through onAfterLaunch.
                recordStop();
            }
        });
    }


    private void initPopWindow() {
        popWind = new PopupWindow(contentView,
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT,
                true);
        popWind.setBackgroundDrawable(new ColorDrawable());
        // With outside touches ignored and focus off, only code closes the popup, and the activity
        // keeps getting input while it shows.
        popWind.setOutsideTouchable(false);
        popWind.setFocusable(false);

        popWind.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                if (dismissCallBack != null) {
                    // For a forced cancel, ll_set must have been given through setLl_set
                    // beforehand.
                    if (!forceCancle) {
                        // Uses whatever refText, lastRecordFile and jsonStr hold now. None are
                        // cleared on dismissal, so closing before a new result arrives returns the
                        // previous values, or null and "" if there were none.
                        RecordResult record = new RecordResult(refText, lastRecordFile, jsonStr, coretype);
                        dismissCallBack.onSuccess(record);
                    } else {
                        ll_set.setVisibility(View.VISIBLE);
                    }
                }
                forceCancle = false;
                // Clearing here starts a fresh queue for the next setDatas. An engine result that
                // arrives later finds the list empty and is dropped.
                refList.clear();
            }
        });
    }

    public void setDatas(String text) {
        this.refText = text;
        // Every call is appended, including re-runs that onAfterLaunch triggers after clearing the
        // list.
        refList.add(text);//缓存一下

        String type = PhoneUtil.getInstance().getRefTextType(text);
        int time = PhoneUtil.getInstance().getCountTime(text, type);
        btnRecord.setCountdownTime(time);

        // If type matches none of the three strings, coretype keeps its previous value, which is
        // null on first use.
        if (!IsContainChinese(refText)) {
            if (TextUtils.equals(type, "word")) {
                coretype = CoreType.en_word_score;
            } else if (TextUtils.equals(type, "sentence")) {
                coretype = CoreType.en_sent_score;
            } else if (TextUtils.equals(type, "paragraph")) {
                coretype = CoreType.en_pred_score;
            }
        } else {//中文
            if (TextUtils.equals(type, "word")) {
                coretype = CoreType.cn_word_raw;
            } else if (TextUtils.equals(type, "sentence")) {
                coretype = CoreType.cn_sent_raw;
            } else if (TextUtils.equals(type, "paragraph")) {
                coretype = CoreType.cn_pred_raw;
            }
        }

        // Trace: setDatas("a") starts a recording with refList ["a"]. setDatas("b") during
        // recording only stops it. onAfterLaunch then sees ["a","b"], clears the list and calls
        // setDatas("b"), which starts again with ["b"]. When a result is pending and nothing is
        // recording, the text is only queued.
        if (isRecording) {
            recordStop();
        } else if (isReturn) {
            isRecording = true;
            record();
        }
    }

    public void cancleAll() {
        // The countdown and engine are stopped before dismissing, so the dismiss listener sees
        // forceCancle and skips the result.
        if (isRecording) {
            forceCancle = true;
            recordStop();
        }
        if (popWind.isShowing()) dismiss();
    }

    public boolean IsContainChinese(String str) {
        // Returns on the first character in U+4E00–U+9FA5, the CJK Unified Ideographs range, so
        // one Chinese character in mixed text selects the Chinese core types.
        for (int i = 0; i < refText.length(); i++) {
            int ch = (int) refText.charAt(i);
            if (ch >= 0x4E00 && ch <= 0x9FA5) return true;
        }
        return false;
    }

    /**
     * 开始录音
     */
    private void recordStart() {
        btnRecord.start();
        // Stays false until onAfterLaunch or onError, so setDatas will not launch a second
        // evaluation meanwhile.
        isReturn = false;
        CoreLaunchParam coreLaunchParam = null;
        coreLaunchParam = new CoreLaunchParam(isOnline, coretype, this.refText, isVadLoad);
        coreLaunchParam.getRequest().setRank(Rank.rank100);
        // vad
        coreLaunchParam.setVadEnable(true);
        // 个性化设置
        if (coretype == CoreType.en_pred_score) {
            coreLaunchParam.setClientParamsExtPhnDetailsForEnPredScore(true);
            coreLaunchParam.setClientParamsExtWordDetailsForEnPredScore(true);
            coreLaunchParam.setClientParamsExtSubitemRank4ForEnPredScore(true);
        } else if (coretype == CoreType.en_sent_score) {
            coreLaunchParam.setPrecision(1);
            coreLaunchParam.getRequest().setResultDetailsPhoneForEnSentScore(true);
        } else if (coretype == CoreType.en_word_score) {
            coreLaunchParam.getRequest().setResultDetailsPhoneForEnWordScore(true);
        }
        // The listener is built with the current refText as its tag. onAfterLaunch compares that
        // tag with refText before keeping a result.
        service.recordStart(mContext, engine, -1, coreLaunchParam, new MyLaunchProcessListener(refText) {

            @Override
            public void onRealTimeVolume(double volume) {
            }


            @Override
            public void onError(int errId, ErrorMsg strError) {//有无网络等
                // On error no result is stored and the popup stays open, but the flags are reset
                // so the next setDatas can start again.
                isRecording = false;
                isReturn = true;
                refList.clear();
            }

            @Override
            public void onBeforeLaunch(long arg0) {
            }

            @Override
            public void onAfterLaunch(int iResultCode, final JsonResult iJsonResult, RecordFile recordFile) {
                // This may run off the UI thread, which is why the dismissal below goes through
                // runOnUiThread.
                isReturn = true;
                isRecording = false;
                if (refList.size() > 1) {
                    String lastStr = refList.get(refList.size() - 1);
                    refList.clear();
                    setDatas(lastStr);
                } else if (refList.size() == 1 && getTag().equals(refText)) {
                    lastRecordFile = recordFile;
                    jsonStr = iJsonResult.toString();
                    act.runOnUiThread(new Runnable() {
                        public void run() {
                            popWind.dismiss();
                        }
                    });
                }

            }


        });
    }


    /**
     * 录音
     */
    private void record() {
        if (isRecording) {

            recordStart();
        } else {
            recordStop();
        }
    }

    /**
     * 录音结束
     */
    private void recordStop() {
        // The countdown always stops. The engine is told to stop only if it exists and is running,
        // and isRecording is cleared either way.
        btnRecord.cancel();
        if (engine != null && engine.isRunning()) {
            service.recordStop(engine);
        }
        isRecording = false;
    }

    /**
     * 初始化引擎
     */
    private void initAIEngine() {

        // Runs first because the engine is created from the global AIConfig values set there.
        initConfig();
        CoreCreateParam coreCreateParam = null;
        if (isOnline) {
            coreCreateParam = new CoreCreateParam(Config.serverUrl, 20, 60, isVadLoad);
            coreCreateParam.setCloudConnectTimeout(20);
            coreCreateParam.setCloudServerTimeout(60);
            coreCreateParam.setProfEnable(true);
            // Profiling output goes to Log.txt in the app's files directory.
            coreCreateParam.setProfOutput(FileHelper.getFilesDir(mContext).getAbsolutePath() + "/Log.txt");
        } else {
            FileHelper.getFilesDir(mContext).getAbsolutePath();
            List<NativeResource> list = new ArrayList<>();
            coreCreateParam = new CoreCreateParam(list, isVadLoad);
        }
        // 如果是长录音，建议此值设大。
        coreCreateParam.setVadSpeechLowSeek(500);
        initCore(coreCreateParam);

    }

    /**
     * 初始化Engine
     */
    private void initCore(CoreCreateParam coreCreateParam) {
        // Creation is asynchronous. Until onCompletion runs, engine is null, and recordStop's null
        // check covers that gap.
        service.initCore(mContext, coreCreateParam, new OnCreateProcessListener() {

            @Override
            public void onError(int errId, ErrorMsg strError) {

            }

            @Override
            public void onCompletion(int iResultCode, Engine iCore) {
                engine = iCore;
                btnRecord.setClickable(true);
            }
        });

    }


    /**
     * 配置引擎参数
     */
    private void initConfig() {
        // 渠道配置
        AIConfig config = AIConfig.getInstance();
        // The keys and user id come from Config. The provision file, VAD model, recordings and
        // resources are all placed under the app's files directory.
        config.setAppKey(Config.appKey);
        config.setSecretKey(Config.secertKey);
        config.setUserId(Config.userId);
        config.setProvisionFile(FileHelper.getFilesDir(mContext).getAbsolutePath() + "/" + Config.provisionFilename);
        config.setVadRes(FileHelper.getFilesDir(mContext).getAbsolutePath() + "/vad/bin/vad.0.9/vad.0.9.bin");// VAD资源文件
        config.setRecordFilePath(FileHelper.getFilesDir(mContext).getAbsolutePath() + "/Records");// 录音输入，评测结果和日志输出路径,
        config.setResdirectory(
                FileHelper.getFilesDir(mContext).getAbsolutePath() + "/Resources");
    }

    public void setWidth(double percent) {
        int width = (int) (screenWidth * percent);
        popWind.setWidth(width);
    }

    public void showAsDropDown(View v) {
        if (act.isFinishing()) return;

        int[] location = new int[2];
        v.getLocationOnScreen(location);
        int vheight = v.getHeight();

        // Space left between the bottom of the anchor and the bottom of the screen.
        int offset = screenHeight - location[1] - vheight;

        // Measuring with 0,0 passes an unspecified size, which gives the content's natural height
        // before it is shown.
        popWind.getContentView().measure(0, 0);
        int popHeight = popWind.getContentView().getMeasuredHeight() + DensityUtil.dip2px(mContext, 10);

        // Example: screen 1920, anchor top 1500, height 100, so offset is 320. A popup of 380 px
        // plus 10 dp (30 px at 3×) is 410 px, which is more than 320, so it is shown 90 px higher
        // to fit on screen.
        if (popHeight > offset) {
            popWind.showAsDropDown(v, 0, offset - popHeight);
        } else {
            popWind.showAsDropDown(v);
        }

    }

    public void showAtLocation(View view) {
        if (act.isFinishing()) return;
        popWind.showAtLocation(view, Gravity.BOTTOM, 0, 0);
    }

    public void dismiss() {
        // Dismissing fires the listener, which hands the current result to dismissCallBack unless
        // a forced cancel is in progress.
        popWind.dismiss();
    }

    public boolean isShowing() {
        return popWind.isShowing();
    }

    public void setDismissCallBack(TextCallBackListener dismissCallBack) {
        this.dismissCallBack = dismissCallBack;
    }

    public PopupWindow getPopWind() {
        return popWind;
    }

    public Engine getEngine() {
        return engine;
    }

    public void setLl_set(LinearLayout ll_set) {
        this.ll_set = ll_set;
    }
}
