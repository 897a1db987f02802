/*
 * Base for speech-evaluation screens. It builds engine creation parameters from Config and the
 * isOnline and isVadLoad flags, then passes them to the subclass's initCore. initAIEngine first
 * fills the AIConfig singleton with keys and file paths, then picks cloud or local parameters. The
 * subclass supplies the view, core type, reference text, engine creation and recording.
 */
package com.mireto.common.activity;

import com.lanvatia.AIConfig;
import com.lanvatia.core.CoreService;
import com.lanvatia.core.CoreType;
import com.lanvatia.core.Engine;
import com.lanvatia.cube.NativeResource;
import com.lanvatia.cube.output.RecordFile;
import com.lanvatia.cube.param.CoreCreateParam;
import com.lanvatia.cube.util.FileHelper;
import com.mireto.common.application.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * 语音评测页面的基类：持有评测引擎与录音状态，子类实现界面、题型、评测文本、引擎创建与录音
 */
public abstract class BaseActivityMain extends BaseActivity {

    protected CoreService service = CoreService.getInstance();
    protected Engine engine;
    protected CoreType coretype;
    // 是否在线评测
    protected boolean isOnline = true;
    // 是否加载 VAD
    protected boolean isVadLoad = false;
    /**
     * isRecording, isReplaying and lastRecordFile are never written in this class; subclasses keep
     * them.
     */
    protected boolean isRecording = false;
    protected boolean isReplaying = false;
    protected RecordFile lastRecordFile;

    protected abstract void initView();

    protected abstract void setCoreType();

    protected abstract void setRefText();

    protected abstract void initCore(CoreCreateParam coreCreateParam);

    protected abstract void record();

    protected abstract void recordStop();

    /**
     * 配置引擎参数后创建引擎，创建结果在子类的 initCore 中处理
     */
    protected void initAIEngine() {
        // Runs first so AIConfig holds the keys and paths before any parameter object is built.
        initConfig();
        CoreCreateParam coreCreateParam;
        // isOnline and isVadLoad are read at call time, so subclasses must set them before calling
        // initAIEngine.
        if (isOnline) {
            coreCreateParam = new CoreCreateParam(Config.serverUrl, 20, 60, isVadLoad);
            coreCreateParam.setCloudConnectTimeout(20);
            coreCreateParam.setCloudServerTimeout(60);
        } else {
            List<NativeResource> list = new ArrayList<>();
            coreCreateParam = new CoreCreateParam(list, isVadLoad);
        }
        // Applied after the branch, so it holds for both cloud and local parameters.
        coreCreateParam.setVadSpeechLowSeek(500);
        initCore(coreCreateParam);
    }

    /**
     * 渠道配置与资源路径
     */
    private void initConfig() {
        // Every path below lives under the app's files directory. For example, the provision file
        // is filesDir plus a slash plus Config.provisionFilename.
        String filesDir = FileHelper.getFilesDir(mContext).getAbsolutePath();
        AIConfig config = AIConfig.getInstance();
        config.setAppKey(Config.appKey);
        config.setSecretKey(Config.secertKey);
        config.setUserId(Config.userId);
        config.setProvisionFile(filesDir + "/" + Config.provisionFilename);
        config.setVadRes(filesDir + "/vad/bin/vad.0.9/vad.0.9.bin");
        config.setRecordFilePath(filesDir + "/Records");
        config.setResdirectory(filesDir + "/Resources");
    }
}
