/*
 * Builds the ProposalReceived analytics event, typed as an mParticle transaction, whose parameters
 * map is filled at construction from a uuid and two counts stored as strings.
 */
package via.rider.analytics.events

import com.mparticle.MParticle
import via.rider.infra.analytics.RiderAnalyticsEvent

class ProposalReceivedEvent(uuid: String?, proposalCounter: Int?, ridePoolPercentage: Int?) : RiderAnalyticsEvent() {

    init {
        parameters.putAll(ProposalParams(uuid, proposalCounter, ridePoolPercentage))
    }

    override fun getType(): String {
        return MParticle.EventType.Transaction.toString()
    }

    override fun getName(): String {
        return "ProposalReceived"
    }

    class ProposalParams internal constructor(uuid: String?, proposalCounter: Int?, ridePoolPercentage: Int?)
        : HashMap<String, String?>() {
        init {
            put("uuid", uuid)
            // A null count is stored as the text "null", whereas a null uuid stays null.
            put("total_proposal_ctr", proposalCounter.toString())
            put("total_pt_proposals", ridePoolPercentage.toString())
        }
    }
}
