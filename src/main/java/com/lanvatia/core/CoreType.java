package com.lanvatia.core;

/**
 * Evaluation kernels. The value selects the request class in RequestWrapper; the name is the key
 * of a native resource entry.
 */
public enum CoreType {
    en_word_child(176),
    en_sent_child(177),
    cn_sent_raw_new(178),
    cn_word_raw_new(179),
    en_word_pron(181),
    en_scneex_score(182),
    cn_pred_raw(183),
    cn_pred_score(184),
    en_word_score(192),
    en_sent_score(193),
    en_pred_score(194),
    cn_word_score(195),
    cn_sent_score(196),
    en_sent_rec(197),
    en_sent_recscore(198),
    en_comm_cont(199),
    cn_sent_rec(200),
    en_sent_synth(213),
    cn_sent_synth(214),
    cn_word_raw(215),
    cn_sent_raw(216),
    en_strn_score(225),
    en_scne_score(226),
    en_pqan_score(227),
    en_q3a5_score(228),
    en_osey_score(229),
    en_pict_score(230),
    en_prtl_score(231),
    en_prtlex_score(232);

    private final int value;

    CoreType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
