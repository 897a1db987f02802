/*
 * Holds a word's phonetic data as a serializable bean: its symbol, parts, American and English
 * phonetics and their audio addresses. Only the American audio getter applies a fallback.
 */
package com.mireto.student.entity;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

public class JinSymbol implements Serializable{
	private static final long serialVersionUID = 2857142176269308985L;
	
	private String word_symbol;
	private String symbol_mp3;
	private List<JinPart> parts;
	private String ph_am;
	private String ph_en;
	private String ph_am_mp3;
	private String ph_en_mp3;
	private String ph_tts_mp3;
	private String ph_other;


	public String getWord_symbol() {
		return word_symbol;
	}

	public String getSymbol_mp3() {
		return symbol_mp3;
	}

	@Override
	public String toString() {
		return "JinSymbol{" +
				"word_symbol='" + word_symbol + '\'' +
				", symbol_mp3='" + symbol_mp3 + '\'' +
				", parts=" + parts +
				", ph_am='" + ph_am + '\'' +
				", ph_en='" + ph_en + '\'' +
				", ph_am_mp3='" + ph_am_mp3 + '\'' +
				", ph_en_mp3='" + ph_en_mp3 + '\'' +
				", ph_tts_mp3='" + ph_tts_mp3 + '\'' +
				", ph_other='" + ph_other + '\'' +
				'}';
	}

	public List<JinPart> getParts() {
		return parts;
	}

	public String getPh_am() {
		return ph_am;
	}

	public String getPh_en() {
		return ph_en;
	}

	/**
	 * Uses ph_tts_mp3 when ph_am_mp3 is null or empty and ph_tts_mp3 is non-empty. If both are
	 * empty, the original ph_am_mp3 value, null or "", is returned.
	 */
	public String getPh_am_mp3() {
		String url = ph_am_mp3;
		if(TextUtils.isEmpty(url) && !TextUtils.isEmpty(ph_tts_mp3)){
			url = ph_tts_mp3;
		}
		return url;
	}

	/**
	 * There is no fallback here, so a missing ph_en_mp3 comes back as stored.
	 */
	public String getPh_en_mp3() {
		return ph_en_mp3;
	}
}
