package app.domain

/** One routing decision: API base, healthy resource origin and the pool's API origin. */
data class RouteResult(val api: String, val resolved: String? = null, val fixed: String? = null)
