// Stand-in for the VAP player (com.tencent.qgame.animplayer.AnimConfig), written from the project's calls:
// only passed to IAnimListener.
package com.tencent.qgame.animplayer;

public class AnimConfig {}
