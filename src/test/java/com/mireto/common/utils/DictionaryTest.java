/*
 * Fixes the 0–100 score bands of Dictionary, whose edges are 55, 70 and 85. The text, colour,
 * background and badge lookups all follow the same edges. 101 gets an empty text and -1 gets
 * colour 0.
 */
package com.mireto.common.utils;

import static org.junit.Assert.assertEquals;

import com.mireto.R;

import org.junit.Test;

/** Score bands shared by the follow-read and speech-test screens (text, colour, badge). */
public class DictionaryTest {

    @Test
    public void scoreBandsSplitAt55_70_85() {
        assertEquals("差", Dictionary.getScoreTxt100(54));
        assertEquals("中", Dictionary.getScoreTxt100(55));
        assertEquals("良", Dictionary.getScoreTxt100(70));
        assertEquals("优", Dictionary.getScoreTxt100(85));
        assertEquals("优", Dictionary.getScoreTxt100(100));
        assertEquals("", Dictionary.getScoreTxt100(101));
        // colour and badge follow the same bands
        assertEquals(R.color.subbad, Dictionary.getScoreColor100(54));
        assertEquals(R.color.subGood, Dictionary.getScoreColor100(85));
        assertEquals(R.drawable.edu_single_soso, Dictionary.getScorebg100(69));
        assertEquals(R.mipmap.edu_fllowread_fine, Dictionary.getScoreDrawable100(70));
        // 0 is never a valid Android resource id, so it marks "no colour" for a score outside the
        // bands.
        assertEquals(0, Dictionary.getScoreColor100(-1));
    }
}
