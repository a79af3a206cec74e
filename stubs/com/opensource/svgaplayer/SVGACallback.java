// Stand-in for the SVGA player 2.x (com.opensource.svgaplayer.SVGACallback), written from the project's calls.
package com.opensource.svgaplayer;

public interface SVGACallback {
    void onPause();

    void onFinished();

    void onRepeat();

    void onStep(int frame, double percentage);
}
