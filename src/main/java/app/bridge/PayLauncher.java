/*
 * Opens PayH5Activity with the given payment URL in the "extra_pay_url" extra. It starts from the
 * foreground activity in SdkRuntime.activityRef while that activity is still reachable, and
 * otherwise from the application context.
 */
package app.bridge;

import kotlin.Unit;

import kotlin.jvm.internal.Intrinsics;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.zb.live.sdk.PayH5Activity;
import kotlin.jvm.functions.Function1;

import java.lang.ref.Reference;

public final class PayLauncher extends kotlin.jvm.internal.Lambda implements Function1 {
    public final Context $context;

    public PayLauncher(Context context) {
        super(1);
        $context = context;
    }

    @Override
    public final Object invoke(Object o) {
        String url = (String) o;
        Intrinsics.checkNotNullParameter(url, "url");
        // Reference.get() returns null once the referent is cleared, which sends the launch
        // through the application context.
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
        // Both branches produce a context, so this check only guards against a null application
        // context.
        Intrinsics.checkNotNull(contextApplicationContext);
        Intent intent = new Intent(contextApplicationContext, PayH5Activity.class);
        intent.putExtra("extra_pay_url", url);
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK. When no
        // activity was found, the flag is added again below; adding it twice has no further effect
        // because flags are OR-ed together.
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
