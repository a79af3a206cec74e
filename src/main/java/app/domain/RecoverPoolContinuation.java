/*
 * Keeps the suspended state of DomainRouter.recoverPool between resumptions: the saved fields hold
 * its locals, label records where to continue, and result takes the value delivered on resume.
 */
package app.domain;

@kotlin.coroutines.jvm.internal.DebugMetadata(c = "com.zb.live.core.client.DomainRouter", f = "DomainRouter.kt", l = {277, 292, 303}, m = "recoverPool")
public final class RecoverPoolContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public Object savedValue;
    public DomainPoolClient savedClient;
    public ClientDomainsResponse savedSource;
    public DomainRouter savedRouter;
    public long savedLong;
    public Object result;
    public int label;
    public final DomainRouter router;

    public RecoverPoolContinuation(DomainRouter router, kotlin.coroutines.Continuation<? super RecoverPoolContinuation> continuation) {
        super((kotlin.coroutines.Continuation) continuation);
        this.router = router;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Sets the sign bit of label while keeping the lower bits that mark the resume point, then
        // re-enters recoverPool passing this object; the 0L and null arguments are not where its
        // saved state lives.
        this.label |= Integer.MIN_VALUE;
        return DomainRouter.recoverPool(this.router, 0L, null, this);
    }
}
