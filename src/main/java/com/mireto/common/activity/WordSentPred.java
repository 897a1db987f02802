/*
 * Runs one pronunciation test per screen: it fetches a word, sentence or paragraph test from the
 * server, records the learner reading it, scores the recording with a speech evaluation engine,
 * shows the scores and a star rating, uploads a JSON answer tree, and can move on to the next
 * test. Control starts in onCreate with intent extras and the test fetch in getDatas. dealDatas
 * then picks coretype, which later chooses both the launch options in recordStart and the result
 * handler in onAfterLaunch. Controls stay unclickable until initCore's completion stores the
 * engine. The datas list is shared with the adapter and refilled in place for every display. The
 * sort and ids values decide which test comes next.
 */
package com.mireto.common.activity;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.lanvatia.core.CoreType;
import com.lanvatia.core.Engine;
import com.lanvatia.core.OnCreateProcessListener;
import com.lanvatia.core.OnLaunchProcessListener;
import com.lanvatia.cube.output.JsonResult;
import com.lanvatia.cube.output.RecordFile;
import com.lanvatia.cube.param.CoreCreateParam;
import com.lanvatia.cube.param.CoreLaunchParam;
import com.lanvatia.cube.pattern.Rank;
import com.lanvatia.cube.util.constant.ErrorCode;
import com.lanvatia.media.OnReplayListener;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.mireto.R;
import com.mireto.common.application.Config;
import com.mireto.common.internet.Convert;
import com.mireto.common.model.VoiceAttResult;
import com.mireto.common.model.VoiceDetail;
import com.mireto.common.model.VoicePaResult;
import com.mireto.common.model.VoiceParaChild;
import com.mireto.common.model.VoiceParaResult;
import com.mireto.common.model.VoicePhone;
import com.mireto.common.model.VoiceResult;
import com.mireto.common.model.VoiceWord;
import com.mireto.common.utils.ConnectUtil;
import com.mireto.common.utils.Dictionary;
import com.mireto.common.utils.InstancePlayer;
import com.mireto.common.utils.PhoneUtil;
import com.mireto.common.utils.PointUtils;
import com.mireto.common.utils.StatusBarUtil;
import com.mireto.common.utils.ToastUtil;
import com.mireto.common.view.RecordView;
import com.mireto.parent.entity.RefreshVoiceEvent;
import com.mireto.teacher.adapter.GridSingleAdapter;
import com.mireto.teacher.callback.EduCallback;
import com.mireto.teacher.entity.CheckEntity;
import com.mireto.teacher.entity.PhoneCode;
import com.mireto.teacher.entity.VoiceChild;
import com.mireto.teacher.entity.VoicePass;
import com.mireto.teacher.entity.VoiceTestStudent;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;

/**
 * 单词    句子     短文
 */
public class WordSentPred extends BaseActivityMain implements View.OnClickListener {



    /**
     * Filled by getScoreRating, which maps the overall score to 0 to 3 stars; dealDatas resets it
     * to 0 for each new test.
     */
    private RatingBar rating;
    private TextView tv_total;
    private TextView tv_title,tv_next,tv_trans;
    private RecyclerView rv_single;
    private ImageView imv_back; //返回图片

    /**
     * refText and passId come from the intent and are then replaced by each fetched test;
     * currentUrl holds the sample audio address, or is empty when the test has none.
     */
    private String refText, passId, currentUrl;
    /**
     * The 1-based position of the current test, which is also the index of the next id in ids. For
     * example, with ids of size 3 and sort 2, the next test is ids.get(2), the third entry.
     */
    private int sort;
    /**
     * Test ids from the intent extra "infoList"; they are read only to find and unlock the next
     * test.
     */
    private ArrayList<String> ids;
    private ImageView imv_raw;
    private LinearLayout ll_phone;
    private GridSingleAdapter adapter;

    protected RecordView btnRecord;
    protected ImageView btnReplay;
    protected TextView tvReftext;
    protected String lastRecordAudioPath = "";
    protected float predPrecision = 0.5F;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, and initView runs after the extras are read.
        // initView fires the network fetch, so the fetched test later overwrites refText and sort.
        setContentView(R.layout.edu_act_word_sent);
        super.onCreate(savedInstanceState);
        passId = getIntent().getStringExtra("passId");
        refText = getIntent().getStringExtra("refText");
        sort = getIntent().getIntExtra("sort", 0);
        ids = getIntent().getStringArrayListExtra("infoList");
        initView();
        // setCoreType gives coretype a word-scoring default until dealDatas knows the real test
        // type; setRefText shows a fallback text in the meantime.
        setCoreType();
        setRefText();
        initAIEngine();
    }

    @Override
    protected void initView() {
        LinearLayout ll_headview=(LinearLayout)findViewById(R.id.edu_act_word_voice);
        tv_title = (TextView) ll_headview.findViewById(R.id.edu_v_headview_title);
        tv_title.setText("");
        imv_back = (ImageView) ll_headview.findViewById(R.id.edu_v_headview_back);
        StatusBarUtil.setPaddingSmart(mContext, ll_headview);
        btnRecord = (RecordView) findViewById(R.id.btnRecord);
        // Placeholder countdown; dealDatas replaces it with a length based on the text and test
        // type.
        btnRecord.setCountdownTime(5);
        btnRecord.setModel(1);
        btnReplay = (ImageView) findViewById(R.id.btnReplay);
        tvReftext = (TextView) findViewById(R.id.textRefText);
        ll_phone = (LinearLayout) findViewById(R.id.edu_f_word_ll_phone);
        rating = (RatingBar) findViewById(R.id.edu_act_word_rating);
        tv_total = (TextView) findViewById(R.id.edu_act_word_total);
        rv_single = (RecyclerView) findViewById(R.id.edu_f_statis_recyclerview);
        rv_single.setHasFixedSize(true);
        rv_single.setNestedScrollingEnabled(false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rv_single.setLayoutManager(layoutManager);
        adapter = new GridSingleAdapter(mContext, datas);
        rv_single.setAdapter(adapter);
        tv_next = (TextView) findViewById(R.id.edu_act_next_pass);
        tv_trans = (TextView) findViewById(R.id.edu_act_word_trans);
        imv_raw = (ImageView) findViewById(R.id.edu_act_word_image);

        tv_next.setOnClickListener(this);
        btnRecord.setOnClickListener(this);
        btnReplay.setOnClickListener(this);
        imv_back.setOnClickListener(this);
        imv_raw.setOnClickListener(this);
        // None of these controls work until both the data and the engine are ready. initCore's
        // completion enables recording, replay and the sample image, and getScoreRating enables
        // the next button.
        tv_next.setClickable(false);
        btnRecord.setClickable(false);
        btnReplay.setClickable(false);
        imv_raw.setClickable(false);

        PointUtils.recordPage("speechevaluation", "start");

        initDatas();

    }

    /**
     * phoneList holds the phonetic symbols of the current word. datas is the list given to the
     * adapter; it is cleared and refilled rather than replaced, then passed again through
     * setDatas.
     */
    private List<PhoneCode> phoneList = new ArrayList<>();
    private List<CheckEntity> datas = new ArrayList<>();

    private void initDatas() {

        // When the countdown runs out, recording ends the same way as a second tap. recordStop
        // also resets isRecording, so the next tap starts a new recording.
        btnRecord.setOnCountDownListener(new RecordView.OnCountDownListener() {
            @Override
            public void onCountDown() {
                btnRecord.cancel();
                recordStop();
            }
        });

        getDatas(passId);
    }

    private void getDatas(final String id){

        // Without a network, a toast is shown and the screen keeps its current test.
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return ;
        }

        String url= "https://www.eduapp.example/api/voice/test/info?testId="+id;

        OkGo.<String>get(url).cacheMode(CacheMode.NO_CACHE).execute(new EduCallback<String>() {
            @Override
            public void onSuccess(Response<String> response) {
                String json= response.body();
                // checkError returns true when the response is an error, and processing stops
                // there.
                boolean check = ConnectUtil.checkError(mContext, json, "请求失败");
                if (check){
                    return;
                }

                VoicePass result= Convert.fromJson(json, VoicePass.class);
                if (result!=null){
                    // passId changes only after a successful parse, so saveResult always posts
                    // against the test actually shown.
                    passId=id;
                    dealDatas(result);
                }

            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                ToastUtil.showShortToast("请求失败");
            }
        });

    }

    /**
     * Resets the screen for a new attempt: it hides the next and replay buttons, clears the rating
     * and total, and shows the translation text and sample-audio icon only when present. It then
     * chooses the scoring mode from the test type.
     */
    private void dealDatas(VoicePass pass){

        refText=pass.getContent();
        tvReftext.setText(refText);
        sort=pass.getSort();
        tv_title.setText("第"+sort+"关");
        tv_next.setVisibility(View.INVISIBLE);
        btnReplay.setVisibility(View.INVISIBLE);
        btnReplay.setClickable(false);
        tv_next.setClickable(false);

        rating.setRating(0f);
        tv_total.setText("");
        if (TextUtils.isEmpty(pass.getRemarks())){
            tv_trans.setText("");
        }else {
            tv_trans.setText(pass.getRemarks());
        }

        // The sample-audio icon shows only when the resource has a non-empty full path; otherwise
        // currentUrl is set so startVoice plays nothing.
        if (pass.getResource()!=null){
            currentUrl=pass.getResource().getFullPath();
            if (!TextUtils.isEmpty(currentUrl)){
                imv_raw.setVisibility(View.VISIBLE);
            }else {
                imv_raw.setVisibility(View.INVISIBLE);
            }
        }else {
            currentUrl="";
            imv_raw.setVisibility(View.INVISIBLE);
        }

        ll_phone.removeAllViews();

        // Sizes the recording time to the reference text and test type, so longer passages get a
        // longer countdown.
        btnRecord.setCountdownTime(PhoneUtil.getInstance().getCountTime(refText, pass.getType()));

        if (TextUtils.equals(pass.getType(), "word")){

            ll_phone.setVisibility(View.VISIBLE);
            coretype = CoreType.en_word_score;

            // Both phonetic spellings are drawn when present (the boolean tells appendPhoneStr
            // which one it is). The score grid uses the symbols of the first non-empty one. If
            // both are empty, the grid has no entries.
            String phone = pass.getAlphabet();
            String phoneUs = pass.getAlphabetUs();
            phoneList = new ArrayList<>();
            if (!TextUtils.isEmpty(phone)){
                PhoneUtil.getInstance().appendPhoneStr(mContext, phone, ll_phone, true);
                phoneList = PhoneUtil.getInstance().getPhoneList(phone);
            }
            if (!TextUtils.isEmpty(phoneUs)){
                PhoneUtil.getInstance().appendPhoneStr(mContext, phoneUs, ll_phone, false);
                if (phoneList.isEmpty()){
                    phoneList = PhoneUtil.getInstance().getPhoneList(phoneUs);
                }
            }

            datas.clear();
            for (PhoneCode code : phoneList){
                // Each entry starts with only a symbol image and no score; dealWord later replaces
                // the entries with scored ones.
                datas.add(new CheckEntity("", code.getResId()));
            }
            adapter.setInit(true);
            adapter.setWord(true);
            adapter.setDatas(datas);
        }else if (TextUtils.equals(pass.getType(), "sentence")){

            ll_phone.setVisibility(View.GONE);
            // Sentence and paragraph tests share the three-item score grid; they differ only in
            // engine core type and result parsing.
            coretype = CoreType.en_sent_score;
            initResultView();

        }else if (TextUtils.equals(pass.getType(), "paragraph")){
            ll_phone.setVisibility(View.GONE);
            coretype = CoreType.en_pred_score;
            // Any other type string leaves coretype and the grid as they were before.
            initResultView();
        }
    }

    /**
     * Fills the grid with the pronunciation, completeness and fluency labels at 0. setInit(true)
     * marks the grid as unscored until a result arrives.
     */
    private void initResultView() {
        datas.clear();
        datas.add(new CheckEntity("发音得分",0));
        datas.add(new CheckEntity("完整度", 0));
        datas.add(new CheckEntity("流利度", 0));

        adapter.setInit(true);
        adapter.setWord(false);
        adapter.setDatas(datas);
    }

    /**
     * 默认按单词评测
     */
    @Override
    protected void setCoreType() {
        coretype = CoreType.en_word_score;
    }

    /**
     * 设置显示文字
     */
    @Override
    protected void setRefText() {
        // A random word from Config.refTextWord is used only when no reference text came with the
        // intent. The index is drawn from 0 to length minus 1.
        if (!TextUtils.isEmpty(refText)) {
            tvReftext.setText(refText);
        } else {
            //随机获取一条refText
            int index = new Random().nextInt(Config.refTextWord.length);
            tvReftext.setText(Config.refTextWord[index]);
        }
    }

    @Override
    protected void initCore(CoreCreateParam coreCreateParam) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");
        // The error toast is posted to the UI thread. On completion, the engine instance is kept
        // for recordStart and recordStop, and the controls disabled in initView are enabled.
        service.initCore(WordSentPred.this, coreCreateParam, new OnCreateProcessListener() {
            @Override
            public void onError(int errorCode, final ErrorCode.ErrorMsg errMSG) {
                Log.d("inside initCore", errMSG.getReason());
                WordSentPred.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showShortToast(errMSG.getReason());
                    }
                });
            }

            @Override
            public void onCompletion(int resultCode, Engine aiengine) {
                engine = aiengine;
                btnRecord.setClickable(true);
                btnReplay.setClickable(true);
                imv_raw.setClickable(true);
            }
        });
    }


    @Override
    public void onClick(View v) {
        // Switching tests is blocked during recording. The next id is ids.get(sort) because sort
        // is the 1-based position of the current test; when sort already reaches the list size,
        // nothing happens.
        if (v==tv_next){
            if (isRecording){
                return;
            }

            int size=ids.size();
            if (size>sort){
                String nextId=ids.get(sort);
                getDatas(nextId);
            }
        }else if (v==btnRecord) {

            // The flag is flipped before record() runs, so record() reads the new state: true
            // starts a recording and false stops it. The replay branch below works the same way.
            isRecording=isRecording?false:true;
            record();

        } else if (v == btnReplay) {

            isReplaying = isReplaying ? false : true;
            replay();

        } else if (v==imv_back){
            PointUtils.recordPage("speechevaluation", "stop");
            WordSentPred.this.finish();
        } else if (v==imv_raw){

            // Sample audio is played only when not recording, so it is not captured by the
            // microphone.
            if (!isRecording){
                startVoice();
            }
        }
    }

    /**
     * Shows the playing icon and starts async playback of the sample. The completion listener
     * restores the static icon when playback ends; onDestroy removes it again.
     */
    private void startVoice() {
        if (!TextUtils.isEmpty(currentUrl)){
            imv_raw.setImageResource(R.mipmap.edu_voice_playing);
            InstancePlayer.getInstance().playUrlAsync(currentUrl);
        }

        InstancePlayer.getInstance().getMediaPlayer().setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                imv_raw.setImageResource(R.mipmap.edu_voice_static);
            }
        });
    }


    @Override
    protected void record() {
        if (isRecording) {

            btnRecord.start();
            recordStart();
        } else {
            btnRecord.cancel();
            recordStop();
        }
    }

    public void recordStart() {
        // The text is read from the view rather than from refText, so the engine always scores
        // whatever is shown, including a random fallback text.
        String currentReftext = tvReftext.getText().toString();
        CoreLaunchParam coreLaunchParam = new CoreLaunchParam(isOnline, coretype, currentReftext, isVadLoad);
        // rank100 puts overall scores on a 0 to 100 scale, which is the range getScoreRating
        // expects.
        coreLaunchParam.getRequest().setRank(Rank.rank100);
        coreLaunchParam.setVadEnable(true);
        // Each core type asks for the detail that its handler reads back. Paragraphs get phone and
        // word details with 4-level sub-item ranks. Sentences get full precision and phone
        // details. Words get phone details.
        if (coretype == CoreType.en_pred_score) {
            coreLaunchParam.setClientParamsExtPhnDetailsForEnPredScore(true);
            coreLaunchParam.setClientParamsExtWordDetailsForEnPredScore(true);
            coreLaunchParam.setClientParamsExtSubitemRank4ForEnPredScore(true);
        } else if (coretype == CoreType.en_sent_score) {
            coreLaunchParam.setPrecision(1.0F);
            coreLaunchParam.getRequest().setResultDetailsPhoneForEnSentScore(true);
        } else {
            coreLaunchParam.getRequest().setResultDetailsPhoneForEnWordScore(true);
        }

        service.recordStart(WordSentPred.this, engine, -1L, coreLaunchParam, new OnLaunchProcessListener() {
            @Override
            public void onError(int errorCode, final ErrorCode.ErrorMsg errMsg) {
                // On failure, the record view and isRecording are reset on the UI thread, so the
                // next tap starts a new recording.
                WordSentPred.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        btnRecord.cancel();
                        isRecording = false;
                        ToastUtil.showShortToast(errMsg.getReason());
                    }
                });
            }

            @Override
            public void onBeforeLaunch(long l) {

            }

            @Override
            public void onAfterLaunch(int i, final JsonResult jsonResult, RecordFile recordfile) {
                // Kept for replay(), which does nothing until a recording exists.
                lastRecordFile = recordfile;
                WordSentPred.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The handler is chosen by the coretype set in dealDatas for the current
                        // test.
                        if (coretype == CoreType.en_pred_score){
                            dealParagraph(jsonResult);
                        }else if (coretype == CoreType.en_sent_score){
                            dealSentence(jsonResult);
                        }else if (coretype == CoreType.en_word_score){
                            dealWord(jsonResult);
                        }
                    }
                });
            }

            @Override
            public void onRealTimeVolume(double v) {

            }
        });
    }

    /**
     * 处理单词
     */
    private void dealWord(JsonResult jsonResult) {

        // A result with a non-empty error field, or without a result body, is dropped and leaves
        // the screen unchanged.
        VoiceResult result = Convert.fromJson(jsonResult.toString(), VoiceResult.class);
        if (result != null){
            String error = result.getError();
            if (!TextUtils.isEmpty(error)) {
                return;
            }

            VoiceAttResult result2 = result.getResult();
            if (result2 == null) {
                return;
            }
            int total = result2.getOverall();

            int pron;
            List<VoiceDetail> detailList = result2.getDetails();
            datas.clear();
            if (detailList != null && !detailList.isEmpty()){
                // Only the first detail is read, since a word test scores a single word. Each of
                // its phones becomes a symbol image with that phone's score.
                List<VoicePhone> list = detailList.get(0).getPhone();
                if (list != null){
                    for (VoicePhone temp : list){
                        pron = temp.getScore();
                        String charStr = temp.getCharStr();
                        int resId = PhoneUtil.getInstance().getResId(charStr);
                        CheckEntity entity = new CheckEntity("", resId);
                        entity.setScore(pron);
                        datas.add(entity);
                    }
                }
            }

            adapter.setInit(false);
            adapter.setWord(true);
            adapter.setDatas(datas);

            tv_total.setText(""+total);

            btnReplay.setVisibility(View.VISIBLE);
            btnReplay.setClickable(true);

            // A failure while building or sending the answer is only logged, so the scores still
            // appear and the rating is still set.
            try {
                String objStr = getWordJson(result2);
                saveResult(objStr);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // getScoreRating also shows or hides the next button, so the rating is set after every
            // other update.
            rating.setRating(getScoreRating(total));


        }

    }


    /**
     * 处理句子
     */
    private void dealSentence(JsonResult jsonResult) {

        String string = jsonResult.toString();
        // The engine can send an empty object for phone where the model expects a list, so every
        // "phone":{}, is rewritten to "phone":[], before parsing. Only occurrences followed by a
        // comma are matched.
        String phone = "\"phone\":{},";
        if (string.contains(phone)){
            String pp = "\"phone\":[],";
            string = string.replace(phone, pp);
        }

        VoiceResult result = Convert.fromJson(string, VoiceResult.class);
        if (result != null){

            String error = result.getError();
            if (!TextUtils.isEmpty(error)) {
                return;
            }

            VoiceAttResult result2 = result.getResult();
            if (result2 == null) {
                return;
            }

            // Sentence scores fill the same three labels that initResultView set up:
            // pronunciation, completeness and fluency. The overall score goes to the total and the
            // rating.
            int total = result2.getOverall();
            int integer = result2.getIntegrity();
            int pron = result2.getPron();
            int fluency = result2.getFluencyScore();

            datas.clear();
            datas.add(new CheckEntity("发音得分", (float) pron));
            datas.add(new CheckEntity("完整度", (float) integer));
            datas.add(new CheckEntity("流利度", (float) fluency));

            adapter.setInit(false);
            adapter.setWord(false);
            adapter.setDatas(datas);

            tv_total.setText("" + total);

            btnReplay.setVisibility(View.VISIBLE);
            btnReplay.setClickable(true);

            try {
                String objStr = getSentenceJson(result2);
                saveResult(objStr);
            } catch (Exception e) {
                e.printStackTrace();
            }
            rating.setRating(getScoreRating(result2.getOverall()));


        }
    }

    /**
     * 处理段落
     */
    private void dealParagraph(JsonResult jsonResult) {
        // Scores are shown only when the result text contains both applicationId and recordId. Any
        // other result goes through the VoiceParaChild branch, which changes no view.
        if (!jsonResult.toString().contains("applicationId") || !jsonResult.toString().contains("recordId")){

            VoiceParaChild result = Convert.fromJson(jsonResult.toString(), VoiceParaChild.class);
            if (result != null){
                String text = result.getText();
                if (!TextUtils.isEmpty(tvReftext.getText())){
                    String refText = tvReftext.getText().toString().toLowerCase();
                }
            }


        }else {
            VoiceParaResult result = Convert.fromJson(jsonResult.toString(), VoiceParaResult.class);
            if (result != null){

                String error = result.getError();
                if (!TextUtils.isEmpty(error)) {
                    return;
                }

                VoicePaResult result2 = result.getResult();
                if (result2 == null) {
                    return;
                }

                // Paragraph results use their own model (VoicePaResult with getFluency), but they
                // fill the grid the same way dealSentence does.
                int total = result2.getOverall();
                int integrity = result2.getIntegrity();
                int pron = result2.getPron();
                int fluency = result2.getFluency();

                datas.clear();
                datas.add(new CheckEntity("发音得分", (float) pron));
                datas.add(new CheckEntity("完整度", (float) integrity));
                datas.add(new CheckEntity("流利度", (float) fluency));

                adapter.setInit(false);
                adapter.setWord(false);
                adapter.setDatas(datas);

                tv_total.setText("" + total);

                btnReplay.setVisibility(View.VISIBLE);
                btnReplay.setClickable(true);

                try {
                    String objStr = getParaJson(result2);
                    saveResult(objStr);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                rating.setRating(getScoreRating(result2.getOverall()));


            }

        }
    }

    /**
     * Colours each word of the paragraph reference text by its score on the 4-level scale. The
     * engine's end index is inclusive, so the span ends at endIndex + 1; for example, a word at 0
     * to 4 spans characters 0 up to 5. Words with an end index of 0 are skipped.
     */
    private void dealWithRefText(final VoiceParaResult result) {

        String string = result.getRefText();
        SpannableString sStr = new SpannableString(string);
        VoicePaResult result2 = result.getResult();

        if (result2 == null){
            return;
        }

        List<VoiceDetail> details = result2.getDetails();
        if (details == null){
            return;
        }
        for (VoiceDetail detail : details){
            List<VoiceWord> list = detail.getWords();
            if (list == null){
                continue;
            }
            for (VoiceWord word : list){

                int score = word.getScore();

                int color = ContextCompat.getColor(mContext, Dictionary.getScoreColor4(score));

                int beginindex = word.getBeginindex();
                int endIndex = word.getEndindex();

                if (endIndex == 0){
                    continue;
                }

                sStr.setSpan(new ForegroundColorSpan(color), beginindex, endIndex + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            }
        }
        tvReftext.setText(sStr);
    }

    /**
     * Same colouring for word and sentence results, but it works per detail entry and uses the 0
     * to 100 colour scale instead of the 4-level one.
     */
    private void dealWithRefText(final VoiceResult result) {

        String string = result.getRefText();
        SpannableString sStr = new SpannableString(string);
        VoiceAttResult result2 = result.getResult();

        if (result2 == null){
            return;
        }

        List<VoiceDetail> details = result2.getDetails();
        if (details == null){
            return;
        }
        int score;
        for (VoiceDetail detail : details){
            score = detail.getScore();
            int color = ContextCompat.getColor(mContext, Dictionary.getScoreColor100(score));

            int beginindex = detail.getBeginindex();
            int endIndex = detail.getEndindex();

            if (endIndex == 0){
                continue;
            }

            sStr.setSpan(new ForegroundColorSpan(color), beginindex, endIndex + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        }
        tvReftext.setText(sStr);
    }

    /**
     * Maps a 0 to 100 score to stars and, as a side effect, sets the next button. 0 to 54 gives 0
     * stars, 55 to 69 gives 1, 70 to 84 gives 2, and 85 to 100 gives 3. Next is enabled only at 70
     * or above and only while ids.size() > sort. For example, 78 with five ids and sort 2 gives 2
     * stars and a visible next button. A score outside 0 to 100 returns 0 and leaves the button
     * unchanged.
     */
    public float getScoreRating(int score) {

        if (score >= 0 && score < 55) {
            tv_next.setVisibility(View.INVISIBLE);
            tv_next.setClickable(false);
            return 0;

        } else if (score >= 55 && score < 70) {

            tv_next.setVisibility(View.INVISIBLE);
            tv_next.setClickable(false);
            return 1;

        } else if (score >= 70 && score < 85) {

            if (ids.size()>sort){
                tv_next.setVisibility(View.VISIBLE);
                tv_next.setClickable(true);
            }else {
                tv_next.setVisibility(View.INVISIBLE);
                tv_next.setClickable(false);
            }

            return 2;

        } else if (score >= 85 && score <= 100) {

            if (ids.size()>sort){
                tv_next.setVisibility(View.VISIBLE);
                tv_next.setClickable(true);
            }else {
                tv_next.setVisibility(View.INVISIBLE);
                tv_next.setClickable(false);
            }

            return 3;
        }
        return 0;
    }

    //单词用checkedEntity
    //句子流利度  完整度  准确度  流利度  节奏
    //段落流利度  完整度  准确度  流利度  节奏
    private String getParaJson(VoicePaResult result2) {

        // Builds a four-level answer tree: the paragraph root holds sentence nodes, which hold
        // word nodes, which hold phone nodes. The root uses a 100 scale, and the children use 4,
        // matching the rank4 sub-item scores requested in recordStart.
        List<VoiceChild> children3 = null;

        List<VoiceDetail> details = result2.getDetails();
        VoiceTestStudent student = new VoiceTestStudent("", "paragraph", 100, refText,result2.getOverall(),
                result2.getPron(), result2.getIntegrity(), result2.getAccuracy(), result2.getFluency(), result2.getRhythm(), true, 1.0F);

        List<VoiceChild> children = new ArrayList<>();
        for (VoiceDetail detail : details){
            VoiceChild child = new VoiceChild("", "sentence", 4, detail.getText(), detail.getScore());
            List<VoiceChild> children2 = new ArrayList<>();
            List<VoiceWord> words = detail.getWords();
            for (VoiceWord word : words){
                VoiceChild child2 = new VoiceChild("", "word", 4, word.getText(), word.getScore());
                children3 = new ArrayList<>();

                List<VoicePhone> phones = word.getPhns();
                for (VoicePhone phone : phones){
                    VoiceChild child3 = new VoiceChild("", "phone", 4, phone.getCharStr(), phone.getScore());
                    children3.add(child3);
                }

                child2.setChildren(children3);
                children2.add(child2);
            }

            child.setChildren(children2);
            children.add(child);
        }
        student.setChildren(children);

        // HTML escaping is disabled, so characters such as <, >, &, = and ' are written literally
        // in the answer rather than as unicode escapes.
        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        String josnStr = gson.toJson(student);
        return josnStr;
    }

    /**
     * Builds a three-level tree: the sentence root holds one word node per detail, and each word
     * node holds its phones. Every level uses the 100 scale.
     */
    private String getSentenceJson(VoiceAttResult result2) {

        List<VoiceChild> children3 = null;

        List<VoiceDetail> details = result2.getDetails();
        VoiceTestStudent student = new VoiceTestStudent("", "sentence", 100, refText,result2.getOverall(),
                result2.getPron(), result2.getIntegrity(), result2.getAccuracy(), result2.getFluencyScore(), result2.getRhythmScore(), true, 1.0F);

        List<VoiceChild> children = new ArrayList<>();
        for (VoiceDetail detail : details){
            VoiceChild child = new VoiceChild("", "word", 100, detail.getCharStr(), detail.getScore());
            children3 = new ArrayList<>();
            List<VoicePhone> phones = detail.getPhone();
            for (VoicePhone phone : phones){
                VoiceChild child3 = new VoiceChild("", "phone", 100, phone.getCharStr(), phone.getScore());
                children3.add(child3);
            }

            child.setChildren(children3);
            children.add(child);
        }
        student.setChildren(children);

        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        String josnStr = gson.toJson(student);
        return josnStr;
    }

    /**
     * Builds a word root holding only the phones of the first detail. If the details or phones are
     * missing, the catch leaves the root without children, and it is still serialized and
     * uploaded.
     */
    private String getWordJson(VoiceAttResult result2) {

        List<VoiceChild> children3 = null;

        VoiceTestStudent student = new VoiceTestStudent("", "word", 100, refText,result2.getOverall(),
                result2.getPron(), result2.getIntegrity(), result2.getAccuracy(), result2.getFluencyScore(), result2.getRhythmScore(), true, 1.0F);

        try {
            List<VoicePhone> phones = result2.getDetails().get(0).getPhone();
            children3 = new ArrayList<>();
            for (VoicePhone phone : phones){
                VoiceChild child3 = new VoiceChild("", "phone", 100, phone.getCharStr(), phone.getScore());
                children3.add(child3);
            }
            student.setChildren(children3);

        } catch (Exception e) {
            e.printStackTrace();
        }
        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        String josnStr = gson.toJson(student);
        return josnStr;
    }

    /**
     * Uploads the answer tree for the current passId. After a successful parse, a
     * RefreshVoiceEvent is posted on the default EventBus so subscribers can reload their test
     * data. Upload failures show no message.
     */
    private void saveResult(String objStr) {

        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return ;
        }

        HttpParams params=new HttpParams();
        params.put("testId", passId, new boolean[0]);
        params.put("answer", objStr, new boolean[0]);
        OkGo.<String>post("https://www.eduapp.example/api/voice/test/answer").cacheMode(CacheMode.NO_CACHE).params(params).execute(new EduCallback<String>() {
            @Override
            public void onSuccess(Response<String> response) {
                String json= response.body();

                boolean check = ConnectUtil.checkError(mContext, json, "");
                if (check){
                    return;
                }

                VoiceTestStudent model= Convert.fromJson(json, VoiceTestStudent.class);
                if (model!=null){
                    EventBus.getDefault().post(new RefreshVoiceEvent(true, 0));
                }

            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
            }
        });
    }


    @Override
    protected void recordStop() {
        // The engine is stopped only while running, because both the countdown and a second tap
        // can call this. isRecording is cleared in either case.
        if (engine.isRunning()) {
            service.recordStop(engine);
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");
        }
        isRecording=false;
    }


    /**
     * Plays or stops the last recording according to isReplaying, which onClick has already
     * flipped. Without a recording, nothing happens.
     */
    private void replay() {
        if (lastRecordFile != null) {
            if (isReplaying) {
                btnReplay.setImageResource(R.mipmap.edu_replay_playing);
                replayStart();
            } else {
                replayStop();
            }
        }
    }


    private void replayStart() {
        File audioFile = lastRecordFile.getRecordFile();
        service.replayStart(WordSentPred.this, audioFile, new OnReplayListener() {

            @Override
            public void onError(int i, ErrorCode.ErrorMsg errMsg) {

            }

            @Override
            public void onBeforeReplay(long l) {

            }

            // When playback ends, the flag and icon are reset so the next tap starts playback
            // again.
            @Override
            public void onAfterReplay(int i) {
                isReplaying = false;
                btnReplay.setImageResource(R.mipmap.edu_replay_stop);
            }
        });
    }

    private void replayStop() {
        service.replayStop();
        btnReplay.setImageResource(R.mipmap.edu_replay_stop);
    }

    @Override
    protected void onDestroy() {
        // Clears the completion listener that startVoice set on the shared player, so the player
        // stops referring to this activity's view.
        InstancePlayer.getInstance().getMediaPlayer().setOnCompletionListener(null);
        super.onDestroy();
    }



}
