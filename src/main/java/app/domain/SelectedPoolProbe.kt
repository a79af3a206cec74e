package app.domain

class SelectedPoolProbe(
    private val selector: DomainPoolClient,
    private val candidate: ClientDomainsResponse,
    private val router: DomainRouter,
) {
    /**
     * The preferred origin (the stored active API base) is read on each call, not at construction.
     */
    suspend operator fun invoke() = selector.select(candidate, router.domainStore?.activeBaseUrl)
}
