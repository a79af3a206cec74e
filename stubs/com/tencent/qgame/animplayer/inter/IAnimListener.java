// Stand-in for the VAP player (com.tencent.qgame.animplayer.inter.IAnimListener), written from the
// project's calls. AnimView calls it on its own play thread, as the library does.
package com.tencent.qgame.animplayer.inter;

import com.tencent.qgame.animplayer.AnimConfig;

public interface IAnimListener {
    /** false stops the play. */
    default boolean onVideoConfigReady(AnimConfig config) { return true; }

    void onVideoStart();

    void onVideoRender(int frameIndex, AnimConfig config);

    void onVideoComplete();

    void onVideoDestroy();

    void onFailed(int errorType, String errorMsg);
}
