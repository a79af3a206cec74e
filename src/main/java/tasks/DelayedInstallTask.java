package tasks;

import android.content.Context;

import androidx.profileinstaller.ProfileInstaller;

/**
 * Kind 3: ProfileInstallerInitializer's write in the background, posted by CallbackTask kind 0.
 * GiftManager.postMainTask posts kind 8, which has no known body here.
 */
public final class DelayedInstallTask implements Runnable {
    public final int kind;
    public final Object target;

    public DelayedInstallTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override // java.lang.Runnable
    public final void run() {
        if (this.kind == 3) {
            Context context = (Context) this.target;
            new Thread(() -> ProfileInstaller.writeProfile(context)).start();
        }
    }
}
