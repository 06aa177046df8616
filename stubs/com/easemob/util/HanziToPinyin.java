// Stands in for the chat SDK's pinyin helper (com.easemob.util.HanziToPinyin), which is not
// available here; pinyin4j (com.belerweb:pinyin4j) does the work. The app only takes the first
// letter of Token.target for the A-Z index.
package com.easemob.util;

import net.sourceforge.pinyin4j.PinyinHelper;

import java.util.ArrayList;

public class HanziToPinyin {
    private static final HanziToPinyin instance = new HanziToPinyin();

    public static HanziToPinyin getInstance() {
        return instance;
    }

    /**
     * A token for each character but white space: a Chinese character's pinyin with its tone
     * number (刘: "liu2"), any other character itself.
     */
    public ArrayList<Token> get(String input) {
        ArrayList<Token> tokens = new ArrayList<Token>();
        for (char c : input.toCharArray()) {
            if (!Character.isWhitespace(c)) {
                String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(c);
                tokens.add(new Token(pinyin != null && pinyin.length > 0 ? pinyin[0] : String.valueOf(c)));
            }
        }
        return tokens;
    }

    public static class Token {
        public String target;

        Token(String target) {
            this.target = target;
        }
    }
}
