// Stand-in for the VAP player (com.tencent.qgame.animplayer.util.ScaleType), written from the project's calls.
package com.tencent.qgame.animplayer.util;

public enum ScaleType { FIT_CENTER, CENTER_CROP }
