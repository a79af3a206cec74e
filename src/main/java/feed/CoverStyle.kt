package feed

/** How the pager covers a page while its stream is not ready. */
enum class CoverStyle { BLANK_LOADING }
