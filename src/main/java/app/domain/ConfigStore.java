/*
 * Storage contract for the domain snapshot, the pool endpoint snapshot and the active API and
 * resource base URLs; saveDomainsAndActiveBaseUrl updates the snapshot and the API URL in one
 * call.
 */
package app.domain;

public interface ConfigStore {
    PoolEndpointState getPoolEndpoints();

    void savePoolEndpoints(PoolEndpointState poolEndpointState);

    void saveDomains(ClientDomainsResponse clientDomainsResponse);

    void saveDomainsAndActiveBaseUrl(ClientDomainsResponse clientDomainsResponse, String activeBaseUrl);

    ClientDomainsResponse getDomains();

    void setActiveBaseUrl(String baseUrl);

    String getActiveBaseUrl();

    void setActiveResourceBaseUrl(String baseUrl);

    String getActiveResourceBaseUrl();
}
