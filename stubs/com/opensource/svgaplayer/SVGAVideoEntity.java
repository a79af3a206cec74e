// Stand-in for the SVGA player 2.x (com.opensource.svgaplayer.SVGAVideoEntity), written from the project's
// calls: a parsed animation, only handed from SVGAParser to SVGAImageView.
package com.opensource.svgaplayer;

public class SVGAVideoEntity {
    SVGAVideoEntity() {}
}
