package app.domain

class SelectedPoolProbe(
    private val selector: DomainPoolClient,
    private val candidate: ClientDomainsResponse,
    private val router: DomainRouter,
) {
    /**
     * The pool key is read from the router config on each call, not at construction.
     */
    suspend operator fun invoke() = selector.select(candidate, router.config.poolKey())
}
