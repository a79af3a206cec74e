/*
 * Drives one IM account through init, login, token renewal and a chat-room join against a
 * SessionBackend. Public calls become task objects on the single scheduler, and backend answers
 * come back through retryConnect, reportFailure and the join callback, each carrying the account
 * generation and a sequence captured when the request went out. A result is applied only if those
 * values still match, so a reset, a newer login or a stop voids older work without cancelling it.
 * Every state change is rebuilt into an immutable RoomSnapshot by notifyStateChanged and pushed to
 * onSnapshotChanged.
 */
package app.chat.connection;

import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
 * The IM coordinator: account login and chat-room join state. Every field is read and written on
 * the coordinator thread ("live-im-coordinator"); SDK callbacks and bridge calls reach it through
 * enqueue. Each change is published as a RoomSnapshot.
 */
public final class ChatRoomSession implements ImConnection {
    /** Logged in elsewhere, removed, kicked or barred: the account stops until new credentials. */
    public static final Set<Integer> FATAL_CODES = Set.of(206, 207, 216, 217, 305);
    /**
     * Each login and renewal is followed by a scheduled check (LoginTimeoutCheck, ErrorReport)
     * carrying the same generation and sequence, so the check is ignored once the real answer has
     * already moved the state on.
     */
    private static final long LOGIN_TIMEOUT_MS = 15_000L;
    private static final long RENEW_TIMEOUT_MS = 15_000L;
    /**
     * Login backoff in scheduleReconnect: the first retry uses base 0, later ones start at 1 s and
     * double, capped at 30 s; RETRY_BASE_MS also scales join retries and is the default disconnect
     * wait.
     */
    private static final long RETRY_BASE_MS = 1_000L;
    private static final long RETRY_MAX_MS = 30_000L;
    /**
     * Wait used instead of RETRY_BASE_MS when a disconnect is reported with reason TOKEN.
     */
    private static final long TOKEN_WAIT_MS = 5_000L;
    /**
     * The third failed join ends the room with FAILED; the attempt count is cleared only by reset.
     */
    private static final int MAX_JOIN_ATTEMPTS = 3;

    public final SessionBackend environment;
    public final Function1<String, kotlin.Unit> logger;
    /**
     * One thread runs both immediate and delayed tasks, so coordinator fields need no locks, but
     * delayed tasks must still check their captured counters because state may have moved while
     * they waited.
     */
    public final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor(new CoordinatorThreadFactory(0));
    /**
     * Volatile because these are set or read off the coordinator thread; each callback is read
     * once into a local before it is invoked.
     */
    public volatile Function1<Boolean, kotlin.Unit> onTokenExpiry;
    public volatile Function1<Integer, kotlin.Unit> onTerminalLogout;
    public volatile Function1<RoomSnapshot, kotlin.Unit> onSnapshotChanged;
    public volatile RoomSnapshot snapshot = new RoomSnapshot(null, null, null, 0L, Status.IDLE, JoinState.NONE, null, null, false);
    public volatile boolean disposed;

    public Status connectionState = Status.IDLE;
    public Credentials task;
    public String token;
    public String queuedToken;
    public boolean initInFlight;
    public boolean autoJoinEnabled = true;
    public boolean paused;
    public boolean transientDisconnect;
    public boolean listenerRegistered;
    /**
     * Staleness counters: accountGeneration changes only in reset, loginSequence on each login,
     * stopConnection and resetRetry, connectSeq and disconnectSeq on each scheduled join retry or
     * disconnect check; a task or callback acts only if its captured value still matches.
     */
    public long accountGeneration;
    public long connectGeneration;
    public long listenerGeneration;
    public long loginSequence;
    public int loginAttempts;
    /**
     * Incremented on each accepted login or renewal, and captured together with the token by each
     * join retry.
     */
    public long tokenGeneration;
    public long connectSeq;
    public boolean connectScheduled;
    public long disconnectSeq;
    public boolean disconnectScheduled;
    public long resetGeneration;
    public long updateSequence;
    public long switchSequence;
    public long joinSequence;
    public int joinAttempts;
    /**
     * Published as the snapshot's generation; reset increments it, so observers can tell a new
     * account's state from the previous one.
     */
    public long roomEpoch;
    public boolean rejoinPending;
    public JoinRequest currentJoin;
    public String targetRoomId;
    public String pendingRoomId;
    public String joinedRoomId;
    public JoinState joinState = JoinState.NONE;
    /**
     * Sequence of the latest token renewal; together with roomTaskPending it decides whether a
     * renewal result still counts.
     */
    public long lastRoomSequence;
    public boolean roomTaskPending;
    public Integer errorCode;
    public FailureSource errorKind;
    public boolean recoverable;

    public ChatRoomSession(SessionBackend backend, Function1<String, kotlin.Unit> logger) {
        this.environment = backend;
        this.logger = logger;
    }

    /** Runs the action on the coordinator thread, after those queued before it. */
    public void enqueue(Function0<?> action) {
        schedule(action, 0L);
    }

    private void schedule(Function0<?> action, long delayMs) {
        try {
            // The disposed check happens when the task runs, so work queued before disposal is
            // dropped rather than reaching the backend.
            scheduler.schedule(() -> {
                if (!disposed) {
                    action.invoke();
                }
            }, delayMs, TimeUnit.MILLISECONDS);
        } catch (RejectedExecutionException ignored) {
            // disposed
        }
    }

    @Override
    public RoomSnapshot getSnapshot() {
        // Returns the last published snapshot without queueing, so it does not yet reflect calls
        // still waiting on the coordinator.
        return snapshot;
    }

    @Override
    public void connect(Credentials credentials) {
        // Each entry point only queues a task object and returns; any effect happens later on the
        // coordinator thread.
        enqueue(new SequenceBumpTask(this, credentials));
    }

    @Override
    public void connect(Credentials credentials, long version) {
        enqueue(new SequenceUpdateTask(version, this, credentials));
    }

    @Override
    public void updateToken(String token) {
        enqueue(new AccountUpdateTask(this, token));
    }

    @Override
    public void joinRoom(String roomId, long version) {
        enqueue(new RoomSwitchTask(version, this, roomId));
    }

    @Override
    public void applyFence(long version) {
        enqueue(new StateResetTask(version, this));
    }

    @Override
    public void setForeground(boolean foreground) {
        enqueue(new AutoLoginFlagSetter(this, foreground));
    }

    /** New credentials: the same account only takes the token; another account starts over with init. */
    public static void dispatchTask(ChatRoomSession session, Credentials credentials) {
        Credentials old = session.task;
        // Fast path: a live session (not paused, IDLE or TERMINAL) of the same appKey and userId
        // only takes the new token, run directly rather than queued; another user, or a session
        // paused by a failed init, goes through reset and init instead.
        if (old != null && !session.paused && session.connectionState != Status.TERMINAL && session.connectionState != Status.IDLE
                && kotlin.jvm.internal.Intrinsics.areEqual(old.appKey, credentials.appKey)
                && kotlin.jvm.internal.Intrinsics.areEqual(old.userId, credentials.userId)) {
            new AccountUpdateTask(session, credentials.token).invoke();
            return;
        }
        // reset(false) keeps targetRoomId so the room is joined again after the new login, and
        // bumps accountGeneration so callbacks of the old account are ignored.
        session.reset(false);
        session.task = credentials;
        session.connectionState = Status.INITIALIZING;
        // The init callback carries the post-reset accountGeneration and this connectGeneration.
        long connectGeneration = ++session.connectGeneration;
        session.notifyStateChanged();
        session.environment.initialize(credentials.appKey,
                new ReconnectRetryCallback(0, session.accountGeneration, connectGeneration, session));
    }

    /** Renews the token on a live login of this user, otherwise logs in with it. */
    public void startInit(String token, long generation) {
        Credentials task = this.task;
        // Tokens are ignored before credentials exist, during init or after a terminal loss; a
        // different generation means the token belongs to a replaced account.
        if (task == null || generation != accountGeneration || connectionState == Status.TERMINAL
                || connectionState == Status.INITIALIZING || connectionState == Status.IDLE) {
            return;
        }
        // While connected as this user the token is renewed in place: lastRoomSequence tags the
        // request, roomTaskPending marks it awaited, and ErrorReport fires after RENEW_TIMEOUT_MS
        // with the same tags.
        if (connectionState == Status.CONNECTED && environment.isLoggedIn(task.userId)) {
            long sequence = ++lastRoomSequence;
            roomTaskPending = true;
            environment.renewToken(token, new ReconnectTokenCallback(generation, sequence, this, token));
            schedule(new ErrorReport(generation, sequence, this, token), RENEW_TIMEOUT_MS);
            return;
        }
        // Otherwise (DISCONNECTED, LOGGING_IN, or connected but not logged in as this user) a
        // fresh login supersedes any login in flight.
        login(token, generation);
    }

    private void login(String token, long generation) {
        initInFlight = true;
        queuedToken = null;
        // Incrementing loginSequence makes any earlier login's result and its timeout check stale.
        long sequence = ++loginSequence;
        connectionState = Status.LOGGING_IN;
        notifyStateChanged();
        environment.login(task.userId, token, new ReconnectRetryCallback(1, generation, sequence, this));
        schedule(new LoginTimeoutCheck(generation, this, sequence), LOGIN_TIMEOUT_MS);
    }

    /** Login result (or -2 on timeout). */
    public static void retryConnect(int code, long generation, long sequence, ChatRoomSession session) {
        // Only the newest login of the current account counts, and only while still LOGGING_IN; a
        // timeout and a real answer can both arrive, and whichever comes second finds the state
        // already changed.
        if (generation != session.accountGeneration || sequence != session.loginSequence
                || session.connectionState != Status.LOGGING_IN || session.task == null) {
            return;
        }
        session.initInFlight = false;
        if (code == 0) {
            session.token = session.task.token;
            session.tokenGeneration++;
            session.connectionState = Status.CONNECTED;
            session.transientDisconnect = false;
            session.notifyConnected();
            // With a room target and no join in flight, the join state restarts at
            // WAITING_FOR_ACCOUNT.
            if (session.targetRoomId != null && session.currentJoin == null && !session.isSessionDisabled()) {
                session.joinedRoomId = null;
                session.joinState = JoinState.WAITING_FOR_ACCOUNT;
            }
            session.notifyStateChanged();
            String queued = session.queuedToken;
            session.queuedToken = null;
            // A token queued during login that differs from the one in use is applied first, as a
            // renewal since the state is now CONNECTED, and no join is started from here. Example:
            // login with A, B queued, A succeeds, so startInit(B) renews.
            if (queued != null && !queued.equals(session.token)) {
                session.startInit(queued, generation);
            } else if (session.autoJoinEnabled && !session.isJoinPending()) {
                session.joinPendingRoom();
            }
        } else if (FATAL_CODES.contains(code)) {
            session.failJoin(code, false);
        } else {
            session.logger.invoke("login failed code=" + code);
            // Other codes are recoverable: the state drops to DISCONNECTED, then a queued token
            // starts a new login at once, else a backoff retry is scheduled.
            session.reportFailure(code, FailureSource.LOGIN, true);
            session.connectionState = Status.DISCONNECTED;
            session.notifyStateChanged();
            String queued = session.queuedToken;
            session.queuedToken = null;
            if (queued != null) {
                session.startInit(queued, generation);
            } else {
                session.scheduleReconnect(generation);
            }
        }
    }

    /** Token renewal result (or -2 on timeout): a refused token falls back to a new login. */
    public static void reportFailure(int code, long generation, long sequence, ChatRoomSession session, String token) {
        // Only the latest renewal of the current account counts, and only once: roomTaskPending is
        // cleared by the first result, so whichever of the timeout report and the real answer
        // comes second is ignored.
        if (generation != session.accountGeneration || sequence != session.lastRoomSequence || !session.roomTaskPending) {
            return;
        }
        session.roomTaskPending = false;
        if (code == 0) {
            session.token = token;
            session.tokenGeneration++;
            session.errorCode = null;
            session.errorKind = null;
            session.notifyStateChanged();
        } else if (session.task != null && session.connectionState != Status.TERMINAL && !session.initInFlight) {
            session.reportFailure(code, FailureSource.TOKEN, true);
            session.login(token, generation);
        }
    }

    /**
     * Records the error for the next snapshot only; callers publish it with notifyStateChanged.
     */
    public void reportFailure(int code, FailureSource source, boolean recoverable) {
        errorCode = code;
        errorKind = source;
        this.recoverable = recoverable;
    }

    /** Init failed: no reconnect until new credentials arrive. */
    public void completeInit(int code, boolean recoverable) {
        initInFlight = false;
        // paused also turns off the same-account fast path in dispatchTask, so even identical
        // credentials rerun init.
        paused = true;
        connectionState = Status.DISCONNECTED;
        reportFailure(code, FailureSource.CONFIG, recoverable);
        notifyStateChanged();
    }

    /** Forgets the account's login and join progress; tasks captured before it become stale. */
    public void reset(boolean clearRoom) {
        // Every counter is bumped, so each task or callback captured earlier fails its match.
        accountGeneration++;
        loginSequence++;
        connectSeq++;
        disconnectSeq++;
        connectScheduled = false;
        disconnectScheduled = false;
        initInFlight = false;
        roomTaskPending = false;
        queuedToken = null;
        token = null;
        paused = false;
        loginAttempts = 0;
        joinAttempts = 0;
        currentJoin = null;
        joinedRoomId = null;
        pendingRoomId = null;
        roomEpoch++;
        errorCode = null;
        errorKind = null;
        recoverable = false;
        if (clearRoom) {
            targetRoomId = null;
        }
        joinState = targetRoomId != null ? JoinState.WAITING_FOR_ACCOUNT : JoinState.NONE;
    }

    /** The room target is dropped (a join in flight is answered and left by RoomJoinResult). */
    public void clearTask() {
        targetRoomId = null;
        joinedRoomId = null;
        joinSequence++;
    }

    public boolean isJoinPending() {
        return currentJoin != null;
    }

    public boolean isSessionDisabled() {
        return disposed || task == null || connectionState == Status.TERMINAL;
    }

    /** Joins the target room when connected and no join is in flight. */
    public void joinPendingRoom() {
        String roomId = targetRoomId;
        if (roomId == null || connectionState != Status.CONNECTED || currentJoin != null || isSessionDisabled()
                || (joinState == JoinState.JOINED && roomId.equals(joinedRoomId))) {
            return;
        }
        // The request captures accountGeneration and joinSequence so its result can be checked
        // against the current values.
        JoinRequest request = new JoinRequest(accountGeneration, joinSequence, roomId);
        currentJoin = request;
        joinState = JoinState.JOINING;
        notifyStateChanged();
        environment.joinRoom(roomId, new ActiveReconnectCallback(this, request));
    }

    public void handleJoinFailure(JoinRequest request, int code) {
        // Retry delays grow with attempts: the first failure waits RETRY_BASE_MS, the second twice
        // that, both through RandomDelayFunction; the third failure or any fatal code ends the
        // room via failRoomJoin.
        joinAttempts++;
        logger.invoke("join failed room=" + request.roomId + " code=" + code + " attempt=" + joinAttempts);
        if (FATAL_CODES.contains(code) || joinAttempts >= MAX_JOIN_ATTEMPTS) {
            failRoomJoin(code);
            return;
        }
        joinState = JoinState.WAITING_FOR_ACCOUNT;
        reportFailure(code, FailureSource.ROOM, true);
        notifyStateChanged();
        // connectSeq tags this retry, and resetJoinState or reset bumps it to cancel the retry;
        // the task also carries accountGeneration, tokenGeneration and the token.
        long sequence = ++connectSeq;
        connectScheduled = true;
        schedule(new ReconnectIfStaleTask(sequence, this, accountGeneration, tokenGeneration, token),
                (Long) RandomDelayFunction.INSTANCE.invoke(RETRY_BASE_MS * joinAttempts));
    }

    /** The room is lost for good until the next switch. */
    public void failRoomJoin(int code) {
        currentJoin = null;
        joinedRoomId = null;
        joinState = JoinState.FAILED;
        reportFailure(code, FailureSource.ROOM, false);
        notifyStateChanged();
    }

    /** The account is lost (logout, fatal code): TERMINAL until new credentials. */
    public void failJoin(int code, boolean recoverable) {
        // In-flight login, renewal and join results are voided first so none can revive the
        // account; the room target survives for the next credentials.
        stopConnection(true);
        connectionState = Status.TERMINAL;
        joinedRoomId = null;
        pendingRoomId = null;
        joinState = targetRoomId != null ? JoinState.WAITING_FOR_ACCOUNT : JoinState.NONE;
        reportFailure(code, FailureSource.ACCOUNT, recoverable);
        notifyStateChanged();
        Function1<Integer, kotlin.Unit> callback = onTerminalLogout;
        if (callback != null) {
            callback.invoke(code);
        }
    }

    /** Results of a login, renewal or join still in flight are no longer awaited. */
    public void stopConnection(boolean dropJoin) {
        initInFlight = false;
        roomTaskPending = false;
        // Bumping loginSequence voids a pending login result and clearing roomTaskPending voids a
        // pending renewal result, since both result handlers check these values.
        loginSequence++;
        if (dropJoin) {
            currentJoin = null;
            // Only JOINING or JOINED fall back to WAITING_FOR_ACCOUNT; FAILED and NONE stay as
            // they are.
            if (targetRoomId != null && (joinState == JoinState.JOINING || joinState == JoinState.JOINED)) {
                joinState = JoinState.WAITING_FOR_ACCOUNT;
            }
        }
    }

    public void resetJoinState() {
        // Bumping connectSeq cancels a scheduled join retry; the recorded error is cleared but not
        // published here.
        connectSeq++;
        connectScheduled = false;
        errorCode = null;
        errorKind = null;
        recoverable = false;
    }

    /** After a stale join result: the state follows what is in flight or joined. */
    public void refreshJoinState() {
        // A join in flight wins over an existing join, then comes a target already joined, else
        // waiting or none.
        if (currentJoin != null) {
            joinState = JoinState.JOINING;
        } else if (targetRoomId != null && targetRoomId.equals(joinedRoomId)) {
            joinState = JoinState.JOINED;
        } else {
            joinState = targetRoomId != null ? JoinState.WAITING_FOR_ACCOUNT : JoinState.NONE;
        }
        notifyStateChanged();
        // Only WAITING_FOR_ACCOUNT starts a join, and joinPendingRoom rechecks the connection.
        if (autoJoinEnabled && joinState == JoinState.WAITING_FOR_ACCOUNT) {
            joinPendingRoom();
        }
    }

    public void leaveRoom(String roomId) {
        // The pending id is cleared only when it names this room; the backend leave is sent either
        // way.
        if (kotlin.jvm.internal.Intrinsics.areEqual(pendingRoomId, roomId)) {
            pendingRoomId = null;
        }
        environment.leaveRoom(roomId);
    }

    /** Connected: the login errors and retry counts are over. */
    public void notifyConnected() {
        // Clearing paused re-enables the dispatchTask fast path, and a zero loginAttempts makes
        // the next reconnect immediate.
        paused = false;
        loginAttempts = 0;
        errorCode = null;
        errorKind = null;
        recoverable = false;
    }

    public void resetRetry() {
        // Voids the pending login result and the scheduled disconnect check.
        loginSequence++;
        clearPendingRetry();
    }

    public void clearPendingRetry() {
        disconnectSeq++;
        disconnectScheduled = false;
    }

    /** A login retry for this account, after a growing, jittered delay. */
    public void scheduleReconnect(long generation) {
        Credentials task = this.task;
        if (task == null || disposed || generation != accountGeneration) {
            return;
        }
        // Worked values: attempts 0 gives 0, 1 gives 1000, 2 gives 2000, 3 gives 4000; from 6 on
        // the shift stops at 5 (32000) and the cap gives 30000. The base then goes through
        // RandomDelayFunction.
        long base = loginAttempts == 0 ? 0L : Math.min(RETRY_MAX_MS, RETRY_BASE_MS << Math.min(loginAttempts - 1, 5));
        loginAttempts++;
        // The task captures the current loginSequence and the credentials' token, so a login or
        // stop in between makes it stale.
        schedule(new ReconnectFromAccountTask(loginSequence, generation, this, task.token),
                (Long) RandomDelayFunction.INSTANCE.invoke(base));
    }

    /** After a disconnect: checks later whether the SDK came back by itself, else logs in again. */
    public void scheduleReconnect(int code, DisconnectReason reason, boolean jitter) {
        logger.invoke("disconnected code=" + code + " reason=" + reason);
        // Each disconnect supersedes any earlier check; the wait is TOKEN_WAIT_MS for token
        // reasons and RETRY_BASE_MS otherwise, optionally passed through RandomDelayFunction.
        long sequence = ++disconnectSeq;
        disconnectScheduled = true;
        long delay = reason == DisconnectReason.TOKEN ? TOKEN_WAIT_MS : RETRY_BASE_MS;
        schedule(new DisconnectCheckTask(sequence, this, accountGeneration),
                jitter ? (Long) RandomDelayFunction.INSTANCE.invoke(delay) : delay);
    }

    public void notifyStateChanged() {
        Credentials task = this.task;
        // The joined room is published only in state JOINED, so a leftover id from a lost join is
        // not shown.
        RoomSnapshot state = new RoomSnapshot(task != null ? task.userId : null, targetRoomId,
                joinState == JoinState.JOINED ? joinedRoomId : null, roomEpoch, connectionState, joinState,
                errorCode, errorKind, recoverable);
        snapshot = state;
        Function1<RoomSnapshot, kotlin.Unit> listener = onSnapshotChanged;
        if (listener != null) {
            // The listener runs synchronously inside notifyStateChanged, so a slow listener holds
            // up the coordinator thread.
            listener.invoke(state);
        }
    }

    public enum JoinState {
        NONE, WAITING_FOR_ACCOUNT, JOINING, JOINED, FAILED
    }

    public enum DisconnectReason {
        TOKEN, TRANSIENT
    }

    public enum FailureSource {
        CONFIG, LOGIN, TOKEN, ROOM, ACCOUNT
    }

    public static final class JoinRequest {
        public final long generation;
        public final long sequence;
        public final String roomId;

        public JoinRequest(long generation, long sequence, String roomId) {
            this.generation = generation;
            this.sequence = sequence;
            this.roomId = roomId;
        }
    }

    public static final class RoomSnapshot {
        public final String userId;
        public final String desiredRoomId;
        public final String joinedRoomId;
        public final long generation;
        public final Status status;
        public final JoinState roomState;
        public final Integer errorCode;
        public final FailureSource errorKind;
        public final boolean recoverable;

        public RoomSnapshot(String userId, String desiredRoomId, String joinedRoomId, long generation, Status status,
                JoinState roomState, Integer errorCode, FailureSource errorKind, boolean recoverable) {
            this.userId = userId;
            this.desiredRoomId = desiredRoomId;
            this.joinedRoomId = joinedRoomId;
            this.generation = generation;
            this.status = status;
            this.roomState = roomState;
            this.errorCode = errorCode;
            this.errorKind = errorKind;
            this.recoverable = recoverable;
        }
    }

    public interface ResultCallback {
        void onResult(int code);
    }

    public interface ConnectionCallbacks {
        void onConnected();

        void onDisconnected(int code);

        void onLogout(int code);

        void onTokenExpired();

        void onTokenWillExpire();

        void onRoomRemoved(int reason, String roomId);

        void onRoomExited(String roomId);
    }

    /** The SDK side, implemented by ImManager.HistoryFetcher. */
    public interface SessionBackend {
        void initialize(String appKey, ReconnectRetryCallback callback);

        void login(String userId, String token, ReconnectRetryCallback callback);

        void logout();

        boolean isLoggedIn(String userId);

        void renewToken(String token, ReconnectTokenCallback callback);

        void joinRoom(String roomId, ActiveReconnectCallback callback);

        void leaveRoom(String roomId);

        void attachListeners(ConnectionEventBridge callback);

        void unregisterListeners();
    }
}
