/*
 * Holds the state of one IM session slot, scoped to a generation and guarded by the instance
 * monitor, since every accessor and mutator is synchronized. Callers pass a generation, and
 * sometimes a reservation that snapshots one of several token counters; a call whose generation or
 * token no longer matches returns false or null, or does nothing. detach moves the slot to a
 * strictly larger generation, hands back the manager, jobs and home query held until then, and
 * bumps every token, so that no reservation or lease issued earlier can succeed. The small nested
 * classes are value results with field-wise equals and hashCode.
 */
package app.bridge;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.CompletableDeferred;
import kotlinx.coroutines.Deferred;
import kotlinx.coroutines.Job;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SessionSlot<M, R, J, Q> {
    /**
     * Holds the references the slot had when detach ran; any of them may be null. The jobs and the
     * query are handed to the caller of detach to deal with, since the slot forgets them.
     */
    public static final class Detachment<M, J, Q> {
        @Nullable public final M manager;
        @Nullable public final J homeJob;
        @Nullable public final J roomJob;
        @Nullable public final J tokenJob;
        @Nullable public final Q homeQuery;

        public Detachment(
                @Nullable M manager,
                @Nullable J homeJob,
                @Nullable J roomJob,
                @Nullable J tokenJob,
                @Nullable Q homeQuery) {
            this.manager = manager;
            this.homeJob = homeJob;
            this.roomJob = roomJob;
            this.tokenJob = tokenJob;
            this.homeQuery = homeQuery;
        }

        public boolean equals(Object object) {
            if (this == object) {
                return true;
            }
            if (!(object instanceof Detachment)) {
                return false;
            }
            Detachment<?, ?, ?> other = (Detachment<?, ?, ?>) object;
            return Intrinsics.areEqual(manager, other.manager)
                    && Intrinsics.areEqual(homeJob, other.homeJob)
                    && Intrinsics.areEqual(roomJob, other.roomJob)
                    && Intrinsics.areEqual(tokenJob, other.tokenJob)
                    && Intrinsics.areEqual(homeQuery, other.homeQuery);
        }

        public int hashCode() {
            int result = manager == null ? 0 : manager.hashCode();
            result = 31 * result + (homeJob == null ? 0 : homeJob.hashCode());
            result = 31 * result + (roomJob == null ? 0 : roomJob.hashCode());
            result = 31 * result + (tokenJob == null ? 0 : tokenJob.hashCode());
            result = 31 * result + (homeQuery == null ? 0 : homeQuery.hashCode());
            return result;
        }

        @NotNull
        public String toString() {
            return "Detach("
                    + "manager=" + manager
                    + ", homeJob=" + homeJob
                    + ", roomJob=" + roomJob
                    + ", tokenJob=" + tokenJob
                    + ", homeQuery=" + homeQuery
                    + ")";
        }
    }

    /**
     * Pairs an accepted flag with a manager and a room job; equals and hashCode cover all three
     * fields, and null is allowed.
     */
    public static final class LeaveRegistration<M, J> {
        public final boolean accepted;
        @Nullable public final M manager;
        @Nullable public final J roomJob;

        public LeaveRegistration(boolean accepted, @Nullable M manager, @Nullable J roomJob) {
            this.accepted = accepted;
            this.manager = manager;
            this.roomJob = roomJob;
        }

        public boolean equals(Object object) {
            if (this == object) {
                return true;
            }
            if (!(object instanceof LeaveRegistration)) {
                return false;
            }
            LeaveRegistration<?, ?> other = (LeaveRegistration<?, ?>) object;
            return accepted == other.accepted
                    && Intrinsics.areEqual(manager, other.manager)
                    && Intrinsics.areEqual(roomJob, other.roomJob);
        }

        public int hashCode() {
            int result = accepted ? 1231 : 1237;
            result = 31 * result + (manager == null ? 0 : manager.hashCode());
            result = 31 * result + (roomJob == null ? 0 : roomJob.hashCode());
            return result;
        }

        @NotNull
        public String toString() {
            return "LeaveRegistration(accepted=" + accepted + ", manager=" + manager + ", roomJob=" + roomJob + ")";
        }
    }

    /**
     * Snapshots the generation and reservationToken for publishManager; the reservation stays
     * valid only until detach bumps reservationToken.
     */
    public static final class PublicationReservation {
        public final long generation;
        public final long token;

        public PublicationReservation(long generation, long token) {
            this.generation = generation;
            this.token = token;
        }

        public boolean equals(Object object) {
            if (this == object) {
                return true;
            }
            if (!(object instanceof PublicationReservation)) {
                return false;
            }
            PublicationReservation other = (PublicationReservation) object;
            return generation == other.generation && token == other.token;
        }

        public int hashCode() {
            int result = Long.hashCode(generation);
            return 31 * result + Long.hashCode(token);
        }

        @NotNull
        public String toString() {
            return "PublicationReservation(generation=" + generation + ", token=" + token + ")";
        }
    }

    /**
     * The result of publishManager. A rejection always comes back as (false, false, null). On
     * acceptance, homePending reports the slot's ready flag and roomRequest reports the room
     * request pending at that moment.
     */
    public static final class Publication<R> {
        public final boolean accepted;
        public final boolean homePending;
        @Nullable public final R roomRequest;

        public Publication(boolean accepted, boolean homePending, @Nullable R roomRequest) {
            this.accepted = accepted;
            this.homePending = homePending;
            this.roomRequest = roomRequest;
        }

        public boolean equals(Object object) {
            if (this == object) {
                return true;
            }
            if (!(object instanceof Publication)) {
                return false;
            }
            Publication<?> other = (Publication<?>) object;
            return accepted == other.accepted
                    && homePending == other.homePending
                    && Intrinsics.areEqual(roomRequest, other.roomRequest);
        }

        public int hashCode() {
            int result = accepted ? 1231 : 1237;
            result = 31 * result + (homePending ? 1231 : 1237);
            result = 31 * result + (roomRequest == null ? 0 : roomRequest.hashCode());
            return result;
        }

        @NotNull
        public String toString() {
            return "Publication(accepted=" + accepted + ", homePending=" + homePending + ", roomRequest=" + roomRequest + ")";
        }
    }

    /**
     * Snapshots a generation and a token. The same type is checked against a different counter in
     * each method: ownerToken in attachHomeJob, workToken in attachRoomJob and registerToken in
     * attachTokenJob.
     */
    public static final class Reservation<J> {
        public final long generation;
        public final long token;
        @Nullable public final J previous;

        public Reservation(long generation, long token, @Nullable J previous) {
            this.generation = generation;
            this.token = token;
            this.previous = previous;
        }

        public boolean equals(Object object) {
            if (this == object) {
                return true;
            }
            if (!(object instanceof Reservation)) {
                return false;
            }
            Reservation<?> other = (Reservation<?>) object;
            return generation == other.generation
                    && token == other.token
                    && Intrinsics.areEqual(previous, other.previous);
        }

        public int hashCode() {
            int result = Long.hashCode(generation);
            result = 31 * result + Long.hashCode(token);
            result = 31 * result + (previous == null ? 0 : previous.hashCode());
            return result;
        }

        @NotNull
        public String toString() {
            return "Reservation(generation=" + generation + ", token=" + token + ", previous=" + previous + ")";
        }
    }

    /**
     * Snapshots the generation and queryToken for attachHomeQuery; releaseHomeQuery and detach
     * both bump queryToken, which turns the reservation stale.
     */
    public static final class QueryReservation<Q> {
        public final long generation;
        public final long token;
        @Nullable public final Q existing;

        public QueryReservation(long generation, long token, @Nullable Q existing) {
            this.generation = generation;
            this.token = token;
            this.existing = existing;
        }

        public boolean equals(Object object) {
            if (this == object) {
                return true;
            }
            if (!(object instanceof QueryReservation)) {
                return false;
            }
            QueryReservation<?> other = (QueryReservation<?>) object;
            return generation == other.generation
                    && token == other.token
                    && Intrinsics.areEqual(existing, other.existing);
        }

        public int hashCode() {
            int result = Long.hashCode(generation);
            result = 31 * result + Long.hashCode(token);
            result = 31 * result + (existing == null ? 0 : existing.hashCode());
            return result;
        }

        @NotNull
        public String toString() {
            return "QueryReservation(generation=" + generation + ", token=" + token + ", existing=" + existing + ")";
        }
    }

    /**
     * Holds the state runWithLease checks before it runs an action. Note that ownerToken here is
     * compared with the slot's commitToken, not with the slot's ownerToken field.
     */
    public static final class RoomCommitLease<R> {
        public final long generation;
        public final long ownerToken;
        public final long workToken;
        @Nullable public final R owner;

        public RoomCommitLease(long generation, long ownerToken, long workToken, @Nullable SdkRuntime.ImRoomIntentState owner) {
            this.generation = generation;
            this.ownerToken = ownerToken;
            this.workToken = workToken;
            // The room intent state passed in is cast to R without a check.
            this.owner = (R) owner;
        }

        public boolean equals(Object object) {
            if (this == object) {
                return true;
            }
            if (!(object instanceof RoomCommitLease)) {
                return false;
            }
            RoomCommitLease<?> other = (RoomCommitLease<?>) object;
            return generation == other.generation
                    && ownerToken == other.ownerToken
                    && workToken == other.workToken
                    && Intrinsics.areEqual(owner, other.owner);
        }

        public int hashCode() {
            int result = Long.hashCode(generation);
            result = 31 * result + Long.hashCode(ownerToken);
            result = 31 * result + Long.hashCode(workToken);
            result = 31 * result + (owner == null ? 0 : owner.hashCode());
            return result;
        }

        @NotNull
        public String toString() {
            return "RoomCommitLease(generation=" + generation
                    + ", ownerToken=" + ownerToken
                    + ", workToken=" + workToken
                    + ", owner=" + owner
                    + ")";
        }
    }

    /**
     * The constructor takes the manager first and the flag second, the reverse of the field order.
     */
    public static final class Registration<M> {
        public final boolean accepted;
        @Nullable public final M manager;

        public Registration(@Nullable M manager, boolean accepted) {
            this.accepted = accepted;
            this.manager = manager;
        }

        public boolean equals(Object object) {
            if (this == object) {
                return true;
            }
            if (!(object instanceof Registration)) {
                return false;
            }
            Registration<?> other = (Registration<?>) object;
            return accepted == other.accepted
                    && Intrinsics.areEqual(manager, other.manager);
        }

        public int hashCode() {
            int result = accepted ? 1231 : 1237;
            result = 31 * result + (manager == null ? 0 : manager.hashCode());
            return result;
        }

        @NotNull
        public String toString() {
            return "Registration(accepted=" + accepted + ", manager=" + manager + ")";
        }
    }

    @Nullable public M manager2;

    /**
     * Reported as Publication.homePending when a manager is published; setReady changes it and
     * detach clears it.
     */
    public boolean ready;

    @Nullable public J roomJob2;

    @Nullable public R roomRequest;

    /**
     * detach resets this to Long.MIN_VALUE.
     */
    public long lastToken;

    @Nullable public J tokenJob2;

    @Nullable public Q homeQuery2;

    public boolean active;

    
    /**
     * Starts at 0, and detach only accepts a strictly larger value, so generations only ever grow.
     */
    public long generation;

    
    /**
     * takeHomeJob and detach bump this; attachHomeJob requires a match.
     */
    public long ownerToken;

    
    /**
     * Only detach bumps this; attachRoomJob and runWithLease require a match.
     */
    public long workToken;

    
    /**
     * releaseRoomRequest, replaceRoomRequest and detach bump this, so any change to roomRequest
     * makes outstanding leases stale.
     */
    public long commitToken;

    
    /**
     * Only detach bumps this; attachTokenJob requires a match.
     */
    public long registerToken;

    
    /**
     * releaseHomeQuery and detach bump this; attachHomeQuery requires a match.
     */
    public long queryToken;

    
    /**
     * Only detach bumps this; publishManager requires a match.
     */
    public long reservationToken;

    @Nullable
    public J homeJob2;

    /**
     * Returns null both for a stale generation and when no manager has been published yet.
     */
    @Nullable
    public final synchronized M getManager(long generation) {
        if (generation != this.generation) return null;
        return manager2;
    }

    public final synchronized boolean isReady(long generation) {
        return generation == this.generation && ready;
    }

    // Stores the manager only while the reservation is current and no manager is set yet.
    @NotNull
    public final synchronized Publication<R> publishManager(@NotNull PublicationReservation reservation, @Nullable M manager) {
        // A second publish within the same generation is rejected because manager2 is already set.
        // For example, at generation 3 with reservationToken 0, publishing A with reservation (3,
        // 0) succeeds, and a later publish of B with the same reservation fails.
        if (reservation.generation != generation || reservation.token != reservationToken || manager2 != null) {
            return new Publication<>(false, false, null);
        } else {
            manager2 = manager;

            // Returning ready together with the pending room request, under the same lock as the
            // store, lets the caller act on both without them changing in between.
            return new Publication<>(true, ready, roomRequest);
        }
    }

    @Nullable
    public final synchronized R getRoomRequest(long generation) {
        if (generation != this.generation) return null;
        return roomRequest;
    }

    
    /**
     * A takeHomeJob call between the reservation and this attach makes the attach fail. For
     * example, with ownerToken 5, a reservation holding 5 attaches; after takeHomeJob bumps the
     * counter to 6, the same reservation is rejected.
     */
    public final synchronized boolean attachHomeJob(@NotNull Reservation<J> reservation, @NotNull Job job) {
        if (reservation.generation != generation || reservation.token != ownerToken) {
            return false;
        } else {
            homeJob2 = (J) job;

            return true;
        }
    }

    
    /**
     * A release or detach since the reservation was taken bumps queryToken, so a query from an
     * older reservation is refused.
     */
    public final synchronized boolean attachHomeQuery(@NotNull QueryReservation<Q> reservation, @NotNull Deferred<?> query) {
        if (reservation.generation != generation || reservation.token != queryToken) {
            return false;
        } else {
            homeQuery2 = (Q) query;

            return true;
        }
    }

    
    public final synchronized void releaseHomeQuery(long generation, @NotNull Deferred<?> query) {
        // The query is compared by identity, so only the exact Deferred stored in the slot is
        // cleared. Bumping queryToken makes any outstanding query reservation fail afterwards.
        if (generation != this.generation || homeQuery2 != query) return;
        queryToken += 1;
        homeQuery2 = null;
    }

    
    /**
     * Only detach bumps workToken, so within one generation a room job can be attached more than
     * once, and the last one replaces the earlier ones.
     */
    public final synchronized boolean attachRoomJob(@NotNull Reservation<J> reservation, @NotNull Job roomJob) {
        if (reservation.generation != generation || reservation.token != workToken) {
            return false;
        } else {
            roomJob2 = (J) roomJob;

            return true;
        }
    }

    
    public final synchronized void releaseRoomRequest(long generation, @Nullable SdkRuntime.ImRoomIntentState request) {
        if (generation != this.generation) {
            return;
        } else if (request != null && roomRequest != request) {
            return;
        }
        roomRequest = null;
        // The bump invalidates every RoomCommitLease taken before this release.
        commitToken += 1;
    }

    /**
     * The action runs while the slot's monitor is held, so other calls on this slot wait until it
     * returns. A null result can mean either a stale lease or an action that itself returned null.
     */
    public final synchronized <T> T runWithLease(@NotNull RoomCommitLease<R> lease, @NotNull Function0<? extends T> action) {
        Intrinsics.checkNotNullParameter(lease, "lease");
        if (lease.generation != generation
                || lease.ownerToken != commitToken
                || lease.workToken != workToken
                || roomRequest != lease.owner) {
            return null;
        } else {
            return action.invoke();
        }
    }

    
    /**
     * Only detach bumps registerToken, so within one generation a later token job replaces an
     * earlier one.
     */
    public final synchronized boolean attachTokenJob(@NotNull Reservation<J> reservation, @NotNull Job tokenJob) {
        if (reservation.generation != generation || reservation.token != registerToken) {
            return false;
        } else {
            tokenJob2 = (J) tokenJob;

            return true;
        }
    }

    /**
     * False for any generation other than the current one, whatever the flag says.
     */
    public final synchronized boolean isActive(long generation) {
        return generation == this.generation && active;
    }

    
    /**
     * A call with a stale generation is silently ignored.
     */
    public final synchronized void setReady(long generation, boolean ready) {
        if (generation != this.generation) return;
        this.ready = ready;
    }

    
    /**
     * A call with a stale generation is silently ignored, as in setReady.
     */
    public final synchronized void setActive(long generation, boolean active) {
        if (generation != this.generation) return;
        this.active = active;
    }

    /**
     * Hands the home job, which may be null, to the caller and forgets it. ownerToken is bumped
     * even when no job was held, so an attachHomeJob with an older reservation fails afterwards.
     */
    @Nullable
    public final synchronized J takeHomeJob(long generation) {
        if (generation != this.generation) return null;
        ownerToken += 1;
        J job = homeJob2;
        homeJob2 = null;
        return job;
    }

    public final synchronized boolean replaceRoomRequest(
            long generation,
            @Nullable SdkRuntime.ImRoomIntentState expected,
            @Nullable SdkRuntime.ImRoomIntentState replacement) {
        // This is a compare-and-set by identity. For example, passing null as expected succeeds
        // only when no room request is pending.
        if (generation != this.generation || roomRequest != expected) return false;
        roomRequest = (R) replacement;
        commitToken += 1;
        return true;
    }

    /**
     * An equal or smaller generation throws. With the slot at 2, detach(2) throws and detach(3)
     * succeeds. The snapshot is taken before any field is reset. No job is cancelled here; the
     * returned Detachment is the only remaining reference to them.
     */
    @NotNull
    public final synchronized Detachment<M, J, Q> detach(long generation) {
        if (generation <= this.generation) {
            throw new IllegalArgumentException("generation must increase");
        } else {
            Detachment<M, J, Q> detached = new Detachment<>(manager2, homeJob2, roomJob2, tokenJob2, homeQuery2);
            this.generation = generation;
            manager2 = null;
            ready = false;
            roomRequest = null;
            lastToken = Long.MIN_VALUE;
            homeJob2 = null;
            roomJob2 = null;
            tokenJob2 = null;
            homeQuery2 = null;
            active = false;
            // Every token is bumped, so any reservation or lease built from an earlier token value
            // no longer matches.
            ownerToken += 1;
            workToken += 1;
            commitToken += 1;
            registerToken += 1;
            queryToken += 1;
            reservationToken += 1;

            return detached;
        }
    }
}
