/*
 * Creates named daemon threads: kind 0 gives "live-im-coordinator" and any other kind gives
 * "live-im-replacement-logout". Because they are daemon threads, they do not keep the JVM running
 * on their own.
 */
package app.chat.connection;

import java.util.concurrent.ThreadFactory;

public final class CoordinatorThreadFactory implements ThreadFactory {
    public final int kind;

    public CoordinatorThreadFactory(int kind) {
        this.kind = kind;
    }

    @Override // java.util.concurrent.ThreadFactory
    public final Thread newThread(Runnable runnable) {
        switch (this.kind) {
            case 0:
                Thread thread = new Thread(runnable, "live-im-coordinator");
                thread.setDaemon(true);
                return thread;
            // Every kind except 0 lands here, for example 1 or -5.
            default:
                Object lock = ImManager.logLock;
                Thread logoutThread = new Thread(runnable, "live-im-replacement-logout");
                logoutThread.setDaemon(true);
                return logoutThread;
        }
    }
}
