/*
 * Receives the SVGA parser's result for one play item and posts the follow-up to the manager's
 * handler. Success becomes an SvgaStartTask carrying the parsed entity; failure becomes a kind-0
 * DeferredGiftAction. Both tasks carry the token captured when parsing began, so they can discard
 * results that arrive after the manager has moved on.
 */
package gift;

import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;

/** SVGA parse completion → main thread start. */
public final class SvgaParseListener implements SVGAParser.ParseCompletion {
    public final GiftManager manager;
    public final SVGAImageView view;
    public final int token;
    public final GiftManager.PlayItem item;
    public final String source;

    public SvgaParseListener(
            GiftManager manager,
            SVGAImageView view,
            int token,
            GiftManager.PlayItem item,
            String source) {
        this.manager = manager;
        this.view = view;
        this.token = token;
        this.item = item;
        this.source = source;
    }

    @Override
    public final void onComplete(SVGAVideoEntity videoItem) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(videoItem, "videoItem");
        final GiftManager h = this.manager;
        h.handler.post(new SvgaStartTask(h, view, token, item, videoItem, source));
    }

    @Override
    public final void onError() {
        final GiftManager h = this.manager;
        h.handler.post(new DeferredGiftAction(token, h, item, source));
    }
}
