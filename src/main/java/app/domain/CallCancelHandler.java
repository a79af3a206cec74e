package app.domain;

public final class CallCancelHandler extends o4.k_2 implements n4.l_2 {
    public final f5.d_2 $call;

    public CallCancelHandler(j5.e_2 call) {
        super(1);
        this.$call = call;
    }

    /**
     * Cancels the held call whatever the cause; the cause argument is never read.
     */
    @Override
    public final Object invoke(Object cause) {
        this.$call.cancel();
        return a4.k_2.a;
    }
}
