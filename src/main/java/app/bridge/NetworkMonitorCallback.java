/*
 * Network callback tied to one runtime generation, so events arriving under an older generation
 * are dropped. onAvailable records the default network, notifies the runtime on a change, and
 * schedules the recoveries and reconnects that the session slot's state calls for.
 * onCapabilitiesChanged resumes the HTTP gate once the tracked network is validated, and onLost
 * clears the tracked network only if it is the one lost. All three share SdkRuntime.currentNetwork
 * and update it under its lock.
 */
package app.bridge;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import app.chat.connection.ChatRoomSession;
import app.chat.connection.ConnectedStateUpdate;
import app.chat.connection.ImManager;
import logging.AppLog;
import kotlinx.coroutines.Job;

public final class NetworkMonitorCallback extends ConnectivityManager.NetworkCallback {

    public final long sessionId;

    public NetworkMonitorCallback(long sessionId) {
        this.sessionId = sessionId;
    }

    @Override
    public final void onAvailable(Network network) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(network, "network");
        long currentId = this.sessionId;
        // Compared with the live generation, so callbacks left over from a reset runtime do
        // nothing.
        if (currentId != SdkRuntime.runtimeGeneration.get()) {
            return;
        }
        kotlin.jvm.internal.Ref.ObjectRef<Network> networkState = SdkRuntime.currentNetwork;
        boolean changed = false;
        // Compare and swap under the holder's lock, so a repeated onAvailable for the same network
        // does not notify again.
        synchronized (networkState) {
            if (!kotlin.jvm.internal.Intrinsics.areEqual(networkState.element, network)) {
                networkState.element = network;
                changed = true;
            }
        }
        if (changed) {
            SdkRuntime.INSTANCE.onDefaultNetworkChanged("available");
        }
        SessionSlot<ImManager, SdkRuntime.ImRoomIntentState, Job, ?> sessionSlot = SdkRuntime.stateMachine;
        // A pending room credential request is scheduled for recovery on every current-generation
        // onAvailable, whether or not the network changed.
        SdkRuntime.ImRoomIntentState roomRequest = sessionSlot.getRoomRequest(currentId);
        if (roomRequest != null) {
            SdkRuntime.RoomCredentialRequest roomCredentialRequest = roomRequest.getRequest();
            if (roomCredentialRequest != null) {
                SdkRuntime.INSTANCE.getClass();
                SdkRuntime.INSTANCE.scheduleRoomCredentialRecovery(roomCredentialRequest, true);
            }
        }
        boolean active = sessionSlot.isActive(currentId);
        SdkRuntime sdkRuntime = SdkRuntime.INSTANCE;
        if (active) {
            // Reconnect is scheduled only while the slot is active for this generation.
            SdkRuntime.INSTANCE.scheduleReconnect();
        }
        ImManager manager = sessionSlot.getManager(currentId);
        // When the slot is ready with a manager but there is no active session, the method returns
        // here and skips the connected-state update and the replacement attempt below.
        if (sessionSlot.isReady(currentId) && manager != null) {
            SdkRuntime.ImRuntimeSession imRuntimeSession = SdkRuntime.activeSession;
            if (imRuntimeSession == null) {
                return;
            }
            sdkRuntime.getClass();
            SdkRuntime.INSTANCE.scheduleHomeExistingRecovery(currentId, imRuntimeSession, manager, true);
        }
        if (manager != null) {
            ChatRoomSession roomStateMachine = manager.roomStateMachine;
            // Runs whenever a manager exists, even when the slot is not ready.
            roomStateMachine.enqueue(new ConnectedStateUpdate(roomStateMachine));
        }
        if (SdkRuntime.replacementPending) {
            sdkRuntime.getClass();
            SdkRuntime.INSTANCE.scheduleReplacementAttempt(currentId, true);
        }
    }

    @Override
    public final void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(network, "network");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(networkCapabilities, "networkCapabilities");
        if (this.sessionId != SdkRuntime.runtimeGeneration.get()) {
            return;
        }
        kotlin.jvm.internal.Ref.ObjectRef<Network> networkState = SdkRuntime.currentNetwork;
        boolean sameNetwork;
        synchronized (networkState) {
            sameNetwork = kotlin.jvm.internal.Intrinsics.areEqual(networkState.element, network);
        }
        // Capability changes for any network other than the tracked one are ignored.
        if (!sameNetwork) {
            return;
        }
        // 12 = internet capability, 16 = validated capability
        if (networkCapabilities.hasCapability(12) && networkCapabilities.hasCapability(16)) {
            // The log line and domain warm-up happen only when resume() returns true.
            if (!SdkRuntime.INSTANCE.getNetworkGate().resume()) {
                return;
            }
            AppLog.INSTANCE.getClass();
            AppLog.info("SdkRuntime", "default network validated; HTTP requests resumed");
            SdkRuntime.INSTANCE.getClass();
            SdkRuntime.INSTANCE.warmDomains(SdkRuntime.domainRouter);
        }
    }

    @Override
    public final void onLost(Network network) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(network, "network");
        long currentId = this.sessionId;
        if (currentId != SdkRuntime.runtimeGeneration.get()) {
            return;
        }
        kotlin.jvm.internal.Ref.ObjectRef<Network> networkState = SdkRuntime.currentNetwork;
        synchronized (networkState) {
            // Losing a network that is not the tracked one leaves the state alone and sends no
            // lost notice.
            if (!kotlin.jvm.internal.Intrinsics.areEqual(networkState.element, network)) {
                return;
            }
            networkState.element = null;
        }
        SdkRuntime.INSTANCE.onDefaultNetworkChanged("lost");
    }
}
