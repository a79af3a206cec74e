/*
 * Carries the state of a suspended DomainRouter.resolvePool call between resumptions. label
 * records where to continue, and J$0 and the L$ fields hold a long plus the DomainRouter,
 * DomainPoolClient and ClientDomainsResponse values kept across a suspension. invokeSuspend stores
 * the delivered result and calls resolvePool again with this object.
 */
package app.domain;

import java.io.IOException;

@kotlin.coroutines.jvm.internal.DebugMetadata(c = "com.zb.live.core.client.DomainRouter", f = "DomainRouter.kt", l = {232, 237, 244}, m = "resolvePool")
public final class ResolvePoolContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public long J$0;
    public Object result;
    public final DomainRouter this$0;
    public int label;
    public DomainRouter L$0;
    public DomainPoolClient L$1;
    public ClientDomainsResponse L$2;

    public ResolvePoolContinuation(DomainRouter domainRouter, kotlin.coroutines.Continuation<? super ResolvePoolContinuation> continuation) {
        super((kotlin.coroutines.Continuation) continuation);
        this.this$0 = domainRouter;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // The sign bit tells resolvePool that it is being resumed.
        this.label |= Integer.MIN_VALUE;
        return DomainRouter.resolvePool(this.this$0, 0L, this);
    }
}
