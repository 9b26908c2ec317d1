/*
 * Breaks a string into Token runs: each Han character becomes its own PINYIN token through an ICU
 * transliterator, and all other characters are grouped into runs of LATIN (ASCII) or UNKNOWN
 * (non-ASCII) text. One shared instance is built lazily by getInstance. get walks the input once,
 * and addOther flushes the pending run whenever a Han character or a change of run type interrupts
 * it.
 */
package com.talletia.heartyservice.common.utils;

import android.icu.text.Transliterator;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Splits a name into tokens: runs of Chinese characters become one pinyin token per character,
 * anything else stays as it is.
 */
public class HanziToPinyin {
    private static HanziToPinyin sInstance;
    /**
     * Null when the ICU rules could not be loaded; get then treats Han characters like any other
     * non-ASCII character.
     */
    private final Transliterator mTransliterator;

    public static class Token {
        public static final int LATIN = 1;
        public static final int PINYIN = 2;
        public static final int UNKNOWN = 3;

        public int type;
        /** The original text. */
        public String source;
        /** The pinyin for PINYIN tokens, else the source. */
        public String target;

        public Token(int type, String source, String target) {
            this.type = type;
            this.source = source;
            this.target = target;
        }
    }

    private HanziToPinyin() {
        Transliterator t = null;
        try {
            // The chain turns Han into Latin letters using name readings, strips accents down to
            // plain ASCII and lowercases the result.
            t = Transliterator.getInstance("Han-Latin/Names; Latin-Ascii; Any-Lower");
        } catch (RuntimeException e) {
            // no transliteration data: every character stays as it is
        }
        mTransliterator = t;
    }

    public static synchronized HanziToPinyin getInstance() {
        if (sInstance == null) {
            sInstance = new HanziToPinyin();
        }
        return sInstance;
    }

    public ArrayList<Token> get(String input) {
        ArrayList<Token> tokens = new ArrayList<Token>();
        if (TextUtils.isEmpty(input)) {
            return tokens;
        }
        StringBuilder other = new StringBuilder();
        int otherType = Token.LATIN;
        for (int i = 0; i < input.length(); i++) {
            char c = input.charAt(i);
            if (Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN && mTransliterator != null) {
                // Flushing the pending run first keeps the tokens in input order.
                addOther(tokens, other, otherType);
                // An empty result after trimming marks a character the rules could not read; it is
                // kept as an UNKNOWN token whose target is the character itself.
                String pinyin = mTransliterator.transliterate(String.valueOf(c)).trim();
                if (TextUtils.isEmpty(pinyin)) {
                    tokens.add(new Token(Token.UNKNOWN, String.valueOf(c), String.valueOf(c)));
                } else {
                    tokens.add(new Token(Token.PINYIN, String.valueOf(c), pinyin.toLowerCase(Locale.ROOT)));
                }
            } else {
                // Example: "ab明é" gives LATIN "ab", a PINYIN token for 明 and UNKNOWN "é"; with no
                // transliterator, "明é" becomes one UNKNOWN token.
                int type = c < 0x80 ? Token.LATIN : Token.UNKNOWN;
                // A switch between ASCII and non-ASCII closes the current run, so a run never
                // mixes LATIN and UNKNOWN characters.
                if (other.length() > 0 && type != otherType) {
                    addOther(tokens, other, otherType);
                }
                otherType = type;
                other.append(c);
            }
        }
        // Flushes the run still pending at the end of the input, such as the "é" above.
        addOther(tokens, other, otherType);
        return tokens;
    }

    /**
     * Emits the buffered run as one token whose source and target are equal, then empties the
     * shared builder so it can collect the next run; an empty buffer adds nothing.
     */
    private static void addOther(ArrayList<Token> tokens, StringBuilder other, int type) {
        if (other.length() > 0) {
            tokens.add(new Token(type, other.toString(), other.toString()));
            other.setLength(0);
        }
    }
}
