package via.rider.repository;

import android.content.Context;

import via.rider.infra.repository.BaseRepository;

/**
 * Remembers the id of the proposal being booked and when it was saved.
 */
public class RideProposalRepository extends BaseRepository {

    private static final String RIDE_PROPOSAL_PREFS = "via.rider.repository.RIDE_PROPOSAL_PREFS";
    private static final String RIDE_PROPOSAL_ID = "via.rider.repository.RIDE_PROPOSAL_ID";
    private static final String RIDE_PROPOSAL_TIMESTAMP = "via.rider.repository.RIDE_PROPOSAL_TIMESTAMP";

    public RideProposalRepository(Context context) {
        super(context, RIDE_PROPOSAL_PREFS);
    }

    /**
     * Null when no proposal id is saved.
     */
    public Long getRideProposalId() {
        long proposalId = getLong(RIDE_PROPOSAL_ID, 0L);
        // 0 stands for "none", so a proposal id of 0 reads back as null.
        return proposalId == 0L ? null : proposalId;
    }

    /**
     * When the proposal id was saved, in milliseconds since the epoch; 0 when none is saved.
     */
    public long getRideProposalTimestamp() {
        return getLong(RIDE_PROPOSAL_TIMESTAMP, 0L);
    }

    /**
     * Saves a non-null id with the current time and returns it; for null, returns the saved id
     * (or null).
     */
    public Long updateProposalId(Long proposalId) {
        if (proposalId == null) {
            // A null id leaves both the saved id and the timestamp unchanged.
            return getRideProposalId();
        }
        // Id and time are written together, so the timestamp always goes with the saved id.
        setLong(RIDE_PROPOSAL_ID, proposalId);
        setLong(RIDE_PROPOSAL_TIMESTAMP, System.currentTimeMillis());
        return proposalId;
    }
}
