/*
 * Builds RequestWrapper objects and checks what toJsonObject gives. The CoreType turns into a
 * dotted coreType string, and plain reference text is sent unchanged as refText. The rank and any
 * appended key appear as top-level fields. A RefText written as word:phonemes turns refText into
 * an object that holds a wordlist.
 */
package com.lanvatia.cube.pattern;

import static org.junit.Assert.assertEquals;

import com.lanvatia.core.CoreType;

import org.json.JSONObject;
import org.junit.Test;

/** The request part of a speech-evaluation launch, as the level screen builds it. */
public class RequestWrapperTest {

    @Test
    public void coreTypePicksTheKernelAndPlainTextIsSentAsIs() throws Exception {
        RequestWrapper word = new RequestWrapper(CoreType.en_word_score, "apple");
        // Rank.rank100 comes out as the integer 100 under "rank".
        word.getRequest().setRank(Rank.rank100);
        JSONObject json = word.toJsonObject();
        assertEquals("en.word.score", json.getString("coreType"));
        assertEquals("apple", json.getString("refText"));
        assertEquals(100, json.getInt("rank"));

        RequestWrapper para = new RequestWrapper(CoreType.en_pred_score, "I like it.");
        // appendRequest puts any extra key into the request JSON alongside coreType and refText.
        para.appendRequest("precision", 0.5);
        json = para.toJsonObject();
        assertEquals("en.pred.score", json.getString("coreType"));
        assertEquals(0.5, json.getDouble("precision"), 0);
    }

    @Test
    public void pronunciationTextBecomesAWordList() throws Exception {
        // Trace: "hello:h-e_h-ax" gives word "hello", split at '_' into two syllables and at '-'
        // into phonemes, giving [["h","e"],["h","ax"]].
        RequestWrapper sent = new RequestWrapper(CoreType.en_sent_score, new RefText("hello:h-e_h-ax world:w-er-l-d"));
        JSONObject json = sent.toJsonObject();
        assertEquals("en.sent.score", json.getString("coreType"));
        assertEquals("{\"wordlist\":[{\"word\":\"hello\",\"pron\":[[\"h\",\"e\"],[\"h\",\"ax\"]]},"
                + "{\"word\":\"world\",\"pron\":[[\"w\",\"er\",\"l\",\"d\"]]}]}", json.getJSONObject("refText").toString());

        // a word without its pronunciation stops the parse: no word list at all
        assertEquals("{}", new RefText("hello world:w-er").toJsonObject().toString());
    }
}
