package app.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import a4.Unit;
import com.zb.live.sdk.PayH5Activity;
import n4.Function1;
import o4.Intrinsics;

import java.lang.ref.Reference;

public final class PayLauncher extends o4.Lambda implements Function1 {
    public final Context $context;

    public PayLauncher(Context context) {
        super(1);
        $context = context;
    }

    @Override
    public final Object invoke(Object o) {
        String str2 = (String) o;
        Intrinsics.f(str2, "url");
        // Prefers the activity held by the runtime reference. Falls back to the application
        // context when no reference is held or it has been cleared.
        Reference activityRef = SdkRuntime.activityRef;
        Context activity;
        if (activityRef != null) {
            activity = (Activity) activityRef.get();
        } else {
            activity = null;
        }
        Context contextApplicationContext;
        if (activity != null) {
            contextApplicationContext = activity;
        } else {
            contextApplicationContext = $context.getApplicationContext();
        }
        int companionMarker = PayH5Activity.companionMarker;
        Intrinsics.checkNotNull(contextApplicationContext);
        Intent intent = new Intent(contextApplicationContext, PayH5Activity.class);
        intent.putExtra("extra_pay_url", str2);
        // Android requires NEW_TASK when an activity is started from a non-Activity context. That
        // is the case whenever the application-context fallback is used.
        if (!(contextApplicationContext instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (activity == null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        contextApplicationContext.startActivity(intent);
        return Unit.INSTANCE;
    }
}
