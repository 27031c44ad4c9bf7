// Stand-in for the handset's Nokia sound API, which no registry serves: it keeps the sound and its
// state but plays nothing. getState() is 0 from play() until stop(), as a playing sound's is.
package com.nokia.mid.sound;

public class Sound {

    private final byte[] data;
    private int state = 1;

    public Sound(byte[] data, int type) {
        this.data = data;
    }

    public void play(int loopCount) {
        state = 0;
    }

    public void stop() {
        state = 1;
    }

    public int getState() {
        return state;
    }
}
