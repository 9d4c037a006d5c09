/*
 * Converts Chinese characters to unaccented lowercase pinyin, using one shared instance that is
 * created on first request and holds an ICU transliterator.
 */
package com.brarador.buddhas.utils;

import android.icu.text.Transliterator;

import java.util.Locale;

/**
 * 汉字转拼音 (城市列表索引用)
 */
public class CharacterParser {

    private static CharacterParser instance;
    private final Transliterator transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII");

    public static synchronized CharacterParser getInstance() {
        if (instance == null) {
            instance = new CharacterParser();
        }
        return instance;
    }

    public String getSelling(String chs) {
        if (chs == null) return "";
        // Han-Latin gives toned syllables, Latin-ASCII strips the tone marks, and spaces are then
        // removed, so 北京 becomes "beijing".
        return transliterator.transliterate(chs).replace(" ", "").toLowerCase(Locale.US);
    }
}
