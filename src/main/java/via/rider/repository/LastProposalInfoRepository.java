/*
 * Stores one ProposalInfo object under a single fixed key in its own named store and returns it
 * through getObject; every save and read uses that same key.
 */
package via.rider.repository;

import android.content.Context;

import via.rider.infra.repository.BaseRepository;
import via.rider.model.ProposalInfo;

/**
 * Persists the last proposal info.
 */
public class LastProposalInfoRepository extends BaseRepository {

    private static final String LAST_PROPOSAL_INFO =
            "via.rider.repository.LAST_PROPOSAL_INFO";

    private static final String LAST_PROPOSAL_INFO_PREFS =
            "via.rider.repository.LAST_PROPOSAL_INFO_PREFS";

    public LastProposalInfoRepository(Context context) {
        super(context, LAST_PROPOSAL_INFO_PREFS);
    }

    /**
     * Returns whatever getObject deserializes from LAST_PROPOSAL_INFO as a ProposalInfo.
     */
    public ProposalInfo getLastProposalInfo() {
        return getObject(LAST_PROPOSAL_INFO, ProposalInfo.class);
    }

    public void save(ProposalInfo rideStatus) {
        saveObject(LAST_PROPOSAL_INFO, rideStatus);
    }
}
