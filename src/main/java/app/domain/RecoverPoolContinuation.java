package app.domain;

/**
 * Holds recoverPool's intermediate values between suspension points. label records which point to
 * resume at.
 */
@g4.e_2(c = "com.zb.live.core.client.DomainRouter", f = "DomainRouter.kt", l = {277, 292, 303}, m = "recoverPool")
public final class RecoverPoolContinuation extends g4.c_2 {
    public Object savedValue;
    public DomainPoolClient savedClient;
    public DomainSource savedSource;
    public DomainRouter savedRouter;
    public long savedLong;
    public Object result;
    public int label;
    public final DomainRouter router;

    public RecoverPoolContinuation(DomainRouter router, e4.d_2<? super RecoverPoolContinuation> continuation) {
        super((e4.d_2) continuation);
        this.router = router;
    }

    @Override
    public final Object h(Object result) {
        this.result = result;
        // Setting the sign bit marks the re-entry into recoverPool as a resume carrying result.
        this.label |= Integer.MIN_VALUE;
        return DomainRouter.recoverPool(this.router, 0L, null, this);
    }
}
