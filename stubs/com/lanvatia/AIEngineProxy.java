/*
 * Stand-in for the speech vendor's engine bridge (its native library and cloud scoring service),
 * which cannot be had here. aiengineNew takes the SDK's config text; start() records the
 * microphone (AudioRecord, 16 kHz, 16 bit, mono) into a WAV file until stop() or the time limit,
 * then scores the recording against the reference text of the request. The scores are worked out
 * from the words of that text and the length of the recording (how much of the text the recording
 * could hold, and how far its pace is from a usual reading pace), and written in the result JSON
 * the app reads: overall, integrity, accuracy, pron, tone, fluency, rhythm and details with
 * per-word and per-phone scores. Phones are the word's letter groups, not a dictionary's.
 */
package com.lanvatia;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.lanvatia.core.CoreType;

import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AIEngineProxy {

    public interface Callback {
        void onVolume(double volume);

        void onResult(int code, String json);
    }

    private static final int SAMPLE_RATE = 16000;
    private static final int BYTES_PER_SECOND = SAMPLE_RATE * 2;
    private static final String[] GROUPS = {"igh", "th", "sh", "ch", "ph", "ng", "ck", "wh", "qu",
            "ee", "ea", "oo", "ou", "ow", "ai", "ay", "oa", "oi", "oy", "er", "ar", "or", "ir", "ur"};

    private final JSONObject cfg;
    private final List<CoreType> supportCoreTypes;
    private volatile boolean running;
    private volatile boolean stopRequested;

    private AIEngineProxy(JSONObject cfg, List<CoreType> supportCoreTypes) {
        this.cfg = cfg;
        this.supportCoreTypes = supportCoreTypes;
    }

    /**
     * Null when the config is not JSON.
     */
    public static AIEngineProxy aiengineNew(String cfgText, Context context, boolean online, boolean vad, List<CoreType> supportCoreTypes) {
        try {
            return new AIEngineProxy(new JSONObject(cfgText), supportCoreTypes);
        } catch (JSONException e) {
            return null;
        }
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * 0 when recording has started, -1 when the params are unreadable or the microphone can't be
     * opened. maxDurationMs above 0 stops the recording by itself.
     */
    public synchronized int start(String launchParams, final String wavPath, final long maxDurationMs, final Callback callback) {
        if (running) {
            return -1;
        }
        final JSONObject params;
        try {
            params = new JSONObject(launchParams);
        } catch (JSONException e) {
            return -1;
        }
        int bufSize = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT), BYTES_PER_SECOND / 10);
        final AudioRecord record;
        try {
            record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufSize);
            if (record.getState() != AudioRecord.STATE_INITIALIZED) {
                record.release();
                return -1;
            }
            record.startRecording();
        } catch (Exception e) {
            return -1;
        }
        stopRequested = false;
        running = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                String json;
                int code = 0;
                try {
                    long bytes = recordToWav(record, wavPath, maxDurationMs, callback);
                    json = score(params, bytes / (double) BYTES_PER_SECOND);
                } catch (Exception e) {
                    code = -1;
                    json = "{\"errId\":-1,\"error\":\"" + e.getClass().getSimpleName() + "\"}";
                } finally {
                    record.release();
                    running = false;
                }
                callback.onResult(code, json);
            }
        }, "AIEngineProxy-record").start();
        return 0;
    }

    public void stop() {
        stopRequested = true;
    }

    private long recordToWav(AudioRecord record, String wavPath, long maxDurationMs, Callback callback) throws Exception {
        RandomAccessFile out = new RandomAccessFile(wavPath, "rw");
        long bytes = 0;
        try {
            out.setLength(0);
            out.write(new byte[44]);
            byte[] buf = new byte[BYTES_PER_SECOND / 10];
            long t0 = System.nanoTime();
            while (!stopRequested) {
                int n = record.read(buf, 0, buf.length);
                if (n < 0) {
                    throw new IllegalStateException("microphone read " + n);
                }
                out.write(buf, 0, n);
                bytes += n;
                callback.onVolume(volumeDb(buf, n));
                long audioMs = bytes * 1000 / BYTES_PER_SECOND;
                if (maxDurationMs > 0 && audioMs >= maxDurationMs) {
                    break;
                }
                // a source that does not block (no real microphone) is held to real time
                long ahead = audioMs - (System.nanoTime() - t0) / 1000000;
                if (ahead > 0) {
                    Thread.sleep(ahead);
                }
            }
            record.stop();
            out.seek(0);
            out.write(wavHeader(bytes));
        } finally {
            out.close();
        }
        return bytes;
    }

    private static double volumeDb(byte[] buf, int n) {
        double sum = 0;
        int count = n / 2;
        for (int i = 0; i + 1 < n; i += 2) {
            short s = (short) ((buf[i] & 0xff) | (buf[i + 1] << 8));
            sum += s * (double) s;
        }
        double rms = count > 0 ? Math.sqrt(sum / count) : 0;
        return rms > 1 ? 20 * Math.log10(rms) : 0;
    }

    private static byte[] wavHeader(long dataLen) {
        byte[] h = new byte[44];
        putStr(h, 0, "RIFF");
        putInt(h, 4, (int) (dataLen + 36));
        putStr(h, 8, "WAVE");
        putStr(h, 12, "fmt ");
        putInt(h, 16, 16);
        h[20] = 1;                      // PCM
        h[22] = 1;                      // mono
        putInt(h, 24, SAMPLE_RATE);
        putInt(h, 28, BYTES_PER_SECOND);
        h[32] = 2;                      // block align
        h[34] = 16;                     // bits per sample
        putStr(h, 36, "data");
        putInt(h, 40, (int) dataLen);
        return h;
    }

    private static void putStr(byte[] b, int off, String s) {
        for (int i = 0; i < s.length(); i++) {
            b[off + i] = (byte) s.charAt(i);
        }
    }

    private static void putInt(byte[] b, int off, int v) {
        for (int i = 0; i < 4; i++) {
            b[off + i] = (byte) (v >> (8 * i));
        }
    }

    // ---- scoring ----

    private static class Token {
        final String text;
        final int begin;
        final int end;      // inclusive

        Token(String text, int begin, int end) {
            this.text = text;
            this.begin = begin;
            this.end = end;
        }
    }

    private String score(JSONObject params, double seconds) throws JSONException {
        JSONObject request = params.getJSONObject("request");
        String coreType = request.optString("coreType");
        String refText = refTextOf(request.opt("refText"));
        boolean chinese = coreType.startsWith("cn.");
        boolean word = coreType.contains(".word.");
        boolean paragraph = coreType.contains(".pred.");
        JSONObject details = request.optJSONObject("result");
        boolean phoneDetails = details != null && details.optJSONObject("details") != null
                && details.optJSONObject("details").optInt("phone") == 1;
        JSONObject ext = request.optJSONObject("client_params");

        String id = UUID.randomUUID().toString().replace("-", "");
        JSONObject json = new JSONObject();
        json.put("applicationId", cfg.optString("appKey"));
        json.put("recordId", id);
        json.put("tokenId", id);
        json.put("dtLastResponse", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS", java.util.Locale.US).format(new java.util.Date()));
        if (paragraph) {
            JSONObject ref = new JSONObject();
            ref.put("lm", refText);
            ref.put("qid", "");
            json.put("refText", ref);
        } else {
            json.put("refText", refText);
        }

        if (!supports(coreType)) {
            json.put("errId", 41032);
            json.put("error", "coreType " + coreType + " not supported");
            return json.toString();
        }
        List<Token> words = tokens(refText, chinese);
        int n = words.size();
        if (n == 0 || seconds < 0.2) {
            json.put("errId", n == 0 ? 41030 : 41031);
            json.put("error", n == 0 ? "refText is empty" : "no speech recorded");
            return json.toString();
        }

        // 朗读时长与文本字数比较：录音能容纳多少字（完整度），语速偏离常速多少（流利度）
        double perWord = chinese ? 0.32 : (word ? 0.9 : 0.42);
        double expected = 0.4 + n * perWord;
        double ratio = seconds / expected;
        int spoken = (int) Math.round(n * Math.min(1, ratio));
        int integrity = (int) Math.round(100.0 * spoken / n);
        int fluency = clamp(Math.round(100 - 70 * Math.abs(Math.log(ratio))));
        int speed = (int) Math.round(spoken * 60 / seconds);
        int pause = (int) Math.max(0, Math.round((seconds - expected) / 0.6));

        int[] wordScores = new int[n];
        List<List<String>> phones = new ArrayList<>();
        List<int[]> phoneScores = new ArrayList<>();
        int sum = 0;
        for (int i = 0; i < n; i++) {
            String w = words.get(i).text;
            List<String> ps = chinese ? new ArrayList<String>() : phonesOf(w);
            int[] pss = new int[ps.size()];
            int base = i < spoken ? 55 + fluency * 40 / 100 - Math.max(0, w.length() - 5) * 3 : 0;
            if (i < spoken) {
                base += hash(w) % 11 - 5;
            }
            int ws = clamp(base);
            if (i < spoken && pss.length > 0) {
                int psum = 0;
                for (int j = 0; j < pss.length; j++) {
                    pss[j] = clamp(base + (hash(ps.get(j)) + j * 7) % 13 - 6);
                    psum += pss[j];
                }
                ws = Math.round(psum / (float) pss.length);
            }
            wordScores[i] = ws;
            phones.add(ps);
            phoneScores.add(pss);
            sum += ws;
        }
        int accuracy = spoken > 0 ? Math.round(sum / (float) spoken) : 0;
        int pron = Math.round(sum / (float) n);
        int overall = word ? pron : clamp(Math.round(0.6f * pron + 0.25f * integrity + 0.15f * fluency));
        int rhythm = (fluency + pron) / 2;

        JSONObject result = new JSONObject();
        result.put("rank", request.optInt("rank", 100));
        result.put("overall", overall);
        result.put("integrity", integrity);
        result.put("accuracy", accuracy);
        result.put("pron", pron);
        if (chinese) {
            result.put("tone", clamp(pron - hash(refText) % 7));
        }
        JSONArray detailArr = new JSONArray();
        if (paragraph) {
            boolean rank4 = ext != null && ext.optInt("ext_subitem_rank4") == 1;
            boolean wordDetails = ext != null && ext.optInt("ext_word_details") == 1;
            boolean phnDetails = ext != null && ext.optInt("ext_phn_details") == 1;
            result.put("fluency", fluency);
            result.put("rhythm", rhythm);
            int s = 0;
            while (s < n) {
                int e = s;
                while (e < n - 1 && !endsSentence(refText, words.get(e), words.get(e + 1))) {
                    e++;
                }
                JSONObject sent = new JSONObject();
                JSONArray wordArr = new JSONArray();
                int ssum = 0;
                for (int i = s; i <= e; i++) {
                    ssum += wordScores[i];
                    JSONObject wj = new JSONObject();
                    wj.put("text", words.get(i).text);
                    wj.put("score", rank4 ? rank4(wordScores[i]) : wordScores[i]);
                    wj.put("beginindex", words.get(i).begin);
                    wj.put("endindex", words.get(i).end);
                    if (phnDetails) {
                        wj.put("phns", phoneArray(phones.get(i), phoneScores.get(i), rank4));
                    }
                    wordArr.put(wj);
                }
                int sscore = Math.round(ssum / (float) (e - s + 1));
                sent.put("text", refText.substring(words.get(s).begin, words.get(e).end + 1));
                sent.put("score", rank4 ? rank4(sscore) : sscore);
                sent.put("beginindex", words.get(s).begin);
                sent.put("endindex", words.get(e).end);
                if (wordDetails) {
                    sent.put("words", wordArr);
                }
                detailArr.put(sent);
                s = e + 1;
            }
        } else {
            JSONObject flu = new JSONObject();
            flu.put("overall", fluency);
            flu.put("pause", pause);
            flu.put("speed", speed);
            result.put("fluency", flu);
            JSONObject rhy = new JSONObject();
            rhy.put("overall", rhythm);
            rhy.put("sense", fluency);
            rhy.put("stress", clamp(pron - hash(refText) % 5));
            rhy.put("tone", clamp(pron - hash(refText) % 9));
            result.put("rhythm", rhy);
            for (int i = 0; i < n; i++) {
                JSONObject d = new JSONObject();
                d.put("charStr", words.get(i).text);
                d.put("text", words.get(i).text);
                d.put("score", wordScores[i]);
                d.put("beginindex", words.get(i).begin);
                d.put("endindex", words.get(i).end);
                if (phoneDetails || chinese) {
                    d.put("phone", phoneArray(phones.get(i), phoneScores.get(i), false));
                }
                detailArr.put(d);
            }
        }
        result.put("details", detailArr);
        json.put("result", result);
        return json.toString();
    }

    private boolean supports(String coreType) {
        for (CoreType type : supportCoreTypes) {
            if (type.name().equals(coreType.replace('.', '_'))) {
                return true;
            }
        }
        return false;
    }

    private static JSONArray phoneArray(List<String> ps, int[] scores, boolean rank4) throws JSONException {
        JSONArray arr = new JSONArray();
        for (int j = 0; j < ps.size(); j++) {
            JSONObject p = new JSONObject();
            p.put("charStr", ps.get(j));
            p.put("score", rank4 ? rank4(scores[j]) : scores[j]);
            arr.put(p);
        }
        return arr;
    }

    /**
     * The text of a request's refText: a plain string, or the text / para / lm texts / word list
     * of a RefText object.
     */
    private static String refTextOf(Object ref) {
        if (ref instanceof String) {
            return (String) ref;
        }
        if (!(ref instanceof JSONObject)) {
            return "";
        }
        JSONObject obj = (JSONObject) ref;
        if (obj.has("text")) {
            return obj.optString("text");
        }
        if (obj.has("para")) {
            return obj.optString("para");
        }
        StringBuilder sb = new StringBuilder();
        JSONArray arr = obj.optJSONArray(obj.has("lm") ? "lm" : "wordlist");
        for (int i = 0; arr != null && i < arr.length(); i++) {
            JSONObject item = arr.optJSONObject(i);
            if (item != null) {
                sb.append(sb.length() > 0 ? " " : "").append(item.optString(item.has("word") ? "word" : "text"));
            }
        }
        return sb.toString();
    }

    private static List<Token> tokens(String text, boolean chinese) {
        List<Token> list = new ArrayList<>();
        int i = 0;
        while (i < text.length()) {
            char c = text.charAt(i);
            if (chinese && Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN) {
                list.add(new Token(String.valueOf(c), i, i));
                i++;
            } else if (Character.isLetterOrDigit(c) && Character.UnicodeScript.of(c) != Character.UnicodeScript.HAN) {
                int b = i;
                while (i < text.length() && (Character.isLetterOrDigit(text.charAt(i)) || text.charAt(i) == '\'')
                        && Character.UnicodeScript.of(text.charAt(i)) != Character.UnicodeScript.HAN) {
                    i++;
                }
                list.add(new Token(text.substring(b, i), b, i - 1));
            } else {
                i++;
            }
        }
        return list;
    }

    private static boolean endsSentence(String text, Token cur, Token next) {
        for (int i = cur.end + 1; i < next.begin; i++) {
            char c = text.charAt(i);
            if (c == '.' || c == '!' || c == '?' || c == ';' || c == '。' || c == '！' || c == '？') {
                return true;
            }
        }
        return false;
    }

    /**
     * Letter groups of a word, longest known group first: "teacher" -> t ea ch er.
     */
    private static List<String> phonesOf(String word) {
        String w = word.toLowerCase(java.util.Locale.US).replace("'", "");
        List<String> list = new ArrayList<>();
        int i = 0;
        while (i < w.length()) {
            String found = w.substring(i, i + 1);
            for (String g : GROUPS) {
                if (g.length() > found.length() && w.startsWith(g, i)) {
                    found = g;
                }
            }
            list.add(found);
            i += found.length();
        }
        return list;
    }

    private static int hash(String s) {
        return s.hashCode() & 0x7fffffff;
    }

    private static int clamp(long v) {
        return (int) Math.max(0, Math.min(100, v));
    }

    private static int rank4(int score100) {
        return score100 >= 85 ? 4 : score100 >= 70 ? 3 : score100 >= 55 ? 2 : 1;
    }
}
