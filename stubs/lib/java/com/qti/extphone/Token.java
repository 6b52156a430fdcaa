// Stand-in for the vendor's extphone Token, which cannot be had here: a request token that
// holds its number.
package com.qti.extphone;

public class Token {
    private final int mKey;

    public Token(int key) {
        mKey = key;
    }

    public int get() {
        return mKey;
    }
}
