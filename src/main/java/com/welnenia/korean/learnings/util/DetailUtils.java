/*
 * Holds one phrase row for the list: category id, phrase id, English text, pronunciation, Korean
 * text, voice name and favourite flag. All are set once in the constructor and never changed. Only
 * the five string fields have getters.
 */
package com.welnenia.korean.learnings.util;

/**
 * One phrase row as CustomRecyclerAdapter shows it.
 */
public class DetailUtils {
    private int categoryId;
    private String phraseId;
    private String phrase;
    private String transP;
    private String transN;
    private String voice;
    /**
     * Kept as the int stored in the row; the tests treat a favourite as a row that
     * getListFavourite returns.
     */
    private int favorite;

    public DetailUtils(int categoryId, String phraseId, String phrase, String transP, String transN, String voice, int favorite) {
        this.categoryId = categoryId;
        this.phraseId = phraseId;
        this.phrase = phrase;
        this.transP = transP;
        this.transN = transN;
        this.voice = voice;
        this.favorite = favorite;
    }

    public String getPhraseId() {
        return phraseId;
    }

    public String getPhrase() {
        return phrase;
    }

    public String getTransP() {
        return transP;
    }

    public String getTransN() {
        return transN;
    }

    public String getVoice() {
        return voice;
    }
}
