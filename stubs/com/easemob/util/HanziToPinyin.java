// Stands in for the chat SDK's pinyin helper (com.easemob.util.HanziToPinyin), which is not
// available here. The app only takes the first letter of Token.target for the A-Z index.
// A run of ASCII letters/digits becomes one LATIN token whose target is the text itself.
// No pinyin table is included: each CJK character becomes a PINYIN token whose target is the
// character's own text (so the app files it under "#"); any other character is an UNKNOWN token.
package com.easemob.util;

import java.util.ArrayList;

public class HanziToPinyin {
    private static final HanziToPinyin instance = new HanziToPinyin();

    public static HanziToPinyin getInstance() {
        return instance;
    }

    public ArrayList<Token> get(String input) {
        ArrayList<Token> tokens = new ArrayList<Token>();
        if (input == null) {
            return tokens;
        }
        StringBuilder latin = new StringBuilder();
        for (int i = 0; i < input.length(); i++) {
            char c = input.charAt(i);
            if (c < 128 && Character.isLetterOrDigit(c)) {
                latin.append(c);
                continue;
            }
            if (latin.length() > 0) {
                tokens.add(new Token(Token.LATIN, latin.toString(), latin.toString()));
                latin.setLength(0);
            }
            if (Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN) {
                tokens.add(new Token(Token.PINYIN, String.valueOf(c), String.valueOf(c)));
            } else if (!Character.isWhitespace(c)) {
                tokens.add(new Token(Token.UNKNOWN, String.valueOf(c), String.valueOf(c)));
            }
        }
        if (latin.length() > 0) {
            tokens.add(new Token(Token.LATIN, latin.toString(), latin.toString()));
        }
        return tokens;
    }

    public static class Token {
        public static final int LATIN = 1;
        public static final int PINYIN = 2;
        public static final int UNKNOWN = 3;

        public int type;
        public String source;
        public String target;

        public Token() {
        }

        public Token(int type, String source, String target) {
            this.type = type;
            this.source = source;
            this.target = target;
        }
    }
}
