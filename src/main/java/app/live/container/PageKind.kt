package app.live.container

/** Whether a page is the container's entry page or a secondary one (PageUtils.resolvePageType). */
enum class PageKind { PRIMARY, SECONDARY }
