/*
 * Packs an id, a target and a payload into a Runnable that forwards the id and payload to the
 * target, chosen by kind. Kinds 0 and 1 both report a result to a profile-installer diagnostics
 * callback, and any other kind hands them to LiveContainerFragment.onResult.
 */
package tasks;

import com.zb.live.sdk.LiveContainerFragment;

import java.io.Serializable;

public final class ArgTask implements Runnable {
    public final int kind;
    public final Object target;
    public final int id;
    public final Object payload;

    public ArgTask(int id, int kind, Object target, Serializable payload) {
        this.kind = kind;
        this.target = target;
        this.id = id;
        this.payload = payload;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int kind = this.kind;
        int id = this.id;
        Object payload = this.payload;
        Object target = this.target;
        switch (kind) {
            case 0:
                ((androidx.profileinstaller.ProfileInstaller.DiagnosticsCallback) target).onResultReceived(id, payload);
                return;
            case 1:
                ((androidx.profileinstaller.ProfileInstaller.DiagnosticsCallback) target).onResultReceived(id, payload);
                return;
            default:
                LiveContainerFragment.onResult(id, (LiveContainerFragment) target, (String) payload);
                return;
        }
    }

    /**
     * Always sets kind 2, so running this task reaches the LiveContainerFragment.onResult branch
     * with message as the string payload.
     */
    public ArgTask(int id, LiveContainerFragment liveContainerFragment, String message) {
        this.kind = 2;
        this.id = id;
        this.target = liveContainerFragment;
        this.payload = message;
    }
}
