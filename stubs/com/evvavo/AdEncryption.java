// Stand-in for the audio-ad SDK's AdEncryption, which no registry serves: J returns its argument
// unchanged, so the hidden strings stay hidden.
package com.evvavo;

public class AdEncryption {

    public static String J(String s) {
        return s;
    }
}
