package com.welnenia.korean.learnings.util;

/**
 * The app's stored phrase text is meant to be encrypted. This project ships no decoder: decrypt
 * hands the stored text back unchanged, and the sample database stores its phrases as they are.
 */
public class UtilEncrypt {

    public static String decrypt(String text) {
        return text;
    }
}
