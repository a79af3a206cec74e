/*
 * Decides whether a page name may open as a secondary page by checking it against a fixed set of
 * restricted names.
 */
package app.live.container;

import java.util.Locale;
import java.util.Set;

import kotlin.jvm.internal.Intrinsics;

public final class SecondaryPageFilter {
    public static final Set<String> RESTRICTED_PAGES = kotlin.collections.SetsKt.setOf(new String[]{"profile", "edit-profile", "edit-nickname", "following", "level", "consumption", "recharge", "exchange", "recharge-records", "exchange-records"});

    // 列表中的页面返回 false；"following" 在 allowFollowing 为 true 时例外。
    public static boolean isPageAllowed(String page, boolean allowFollowing) {
        Intrinsics.checkNotNullParameter(page, "page");
        String lowerCase = kotlin.text.StringsKt.trim(page).toString().toLowerCase(Locale.ROOT);
        Intrinsics.checkNotNullExpressionValue(lowerCase, "toLowerCase(...)");
        // Examples: ' Following ' passes when allowFollowing is true; 'Recharge' fails; 'room'
        // passes because it is not in the set.
        if (Intrinsics.areEqual(lowerCase, "following") && allowFollowing) {
            return true;
        }
        return !RESTRICTED_PAGES.contains(lowerCase);
    }
}
