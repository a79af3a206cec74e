package tasks;

import app.rtc.LiveRtcManager;

/**
 * Posted 15 s after a join or promotion. If that join is still current and no host video has
 * arrived, the host counts as lost.
 */
public final class LeaveTimeoutTask implements Runnable {
    public final int generation;
    public final LiveRtcManager manager;

    public LeaveTimeoutTask(int generation, LiveRtcManager manager) {
        this.generation = generation;
        this.manager = manager;
    }

    @Override
    public final void run() {
        LiveRtcManager m = this.manager;
        if (m.leaveTimeout == this && m.joinGeneration.get() == this.generation && !m.hostActive) {
            m.onHostStreamLost("timeout");
        }
    }
}
