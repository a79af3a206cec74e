/*
 * Normalizes page identifiers so they can be compared; resolvePageType uses this to decide whether
 * the current page is the entry page.
 */
package app.live.container;

import java.util.Locale;

import kotlin.jvm.internal.Intrinsics;

public final class PageUtils {
    // 规范化页面标识以便比较；结果为空时视为 "home"。
    public static String normalizePage(String page) {
        String lowerCase = kotlin.text.StringsKt.trim(page).toString().toLowerCase(Locale.ROOT);
        Intrinsics.checkNotNullExpressionValue(lowerCase, "toLowerCase(...)");
        String base = kotlin.text.StringsKt.substringAfter(lowerCase, "#", lowerCase);
        // Example: ' /#/Room/Live?id=3 ' becomes '/#/room/live?id=3', then '/room/live?id=3', then
        // 'room/live'. An input such as '/#/' ends up empty and maps to home.
        String path = kotlin.text.StringsKt.trim(kotlin.text.StringsKt.substringBefore(base, '?', base), new char[]{'/'});
        return path.length() == 0 ? "home" : path;
    }

    public static PageKind resolvePageType(EntryPage entryPage, String currentPage, boolean forceSecondary, boolean keepSecondary) {
        Intrinsics.checkNotNullParameter(entryPage, "entryPage");
        Intrinsics.checkNotNullParameter(currentPage, "currentPage");
        // Either flag forces SECONDARY before any string comparison, so even equal pages count as
        // secondary then.
        if (forceSecondary || keepSecondary) {
            return PageKind.SECONDARY;
        }
        return Intrinsics.areEqual(normalizePage(currentPage), normalizePage(entryPage.getPage())) ? PageKind.PRIMARY : PageKind.SECONDARY;
    }
}
