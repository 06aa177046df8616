// Stands in for the chat SDK's pinyin helper (com.easemob.util.HanziToPinyin), which is not
// available here. The app only takes the first letter of Token.target for the A-Z index.
// A run of ASCII letters/digits becomes one token whose target is the text itself.
// No pinyin table is included: any other character (other than white space) becomes a token
// whose target is the character's own text (so the app files a CJK name under "#").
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
                tokens.add(new Token(latin.toString()));
                latin.setLength(0);
            }
            if (!Character.isWhitespace(c)) {
                tokens.add(new Token(String.valueOf(c)));
            }
        }
        if (latin.length() > 0) {
            tokens.add(new Token(latin.toString()));
        }
        return tokens;
    }

    public static class Token {
        public String target;

        public Token(String target) {
            this.target = target;
        }
    }
}
