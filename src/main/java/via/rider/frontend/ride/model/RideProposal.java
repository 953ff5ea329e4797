/*
 * Immutable ride proposal read from JSON: a booking mode, the Proposal, a supplier, an optional
 * announcement, a currency string, category labels, an info message, drop-off ETA info, a button
 * text and several display flags. The annotated constructor fills fourteen final fields once, and
 * each getter returns its value under the same key for output.
 */
package via.rider.frontend.ride.model;

import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.entity.ride.Proposal;
import via.rider.infra.entity.announcement.Announcement;

public class RideProposal {

  private final BookingMode proposalType;
  private final Proposal proposal;
  private final RideSupplier rideSupplier;
  private final Announcement announcement;
  /**
   * Four flags are primitive booleans: with Jackson's default settings a missing key becomes
   * false, so absent and false cannot be told apart, unlike the object fields.
   */
  private final boolean isSecondProposal;
  private final String currency;
  private final String categoryLabel;
  /**
   * Read from "is_wav_private"; the field and getter names differ from the key, so only the
   * annotations decide the wire name.
   */
  private final boolean isWav;
  /**
   * Kept apart from categoryLabel: they come from the distinct keys "ride_category_label" and
   * "category_label", and either may be null on its own.
   */
  private final String rideCategoryLabel;
  private final RideMessage proposalInfoText;
  /**
   * Read from "dropoff_eta_info" and returned by getDoEtaInfo, so the Java name and the JSON key
   * differ.
   */
  private final DropoffEtaInfo doEtaInfo;
  private final boolean isAirportExpress;
  private final boolean showPublicTransportWfr;
  private final String callToActionButtonText;

  @JsonCreator
  public RideProposal(@JsonProperty("proposal_type") BookingMode proposalType,
                      @JsonProperty("proposal") Proposal proposal,
                      @JsonProperty("ride_supplier") RideSupplier rideSupplier,
                      @JsonProperty("announcement") Announcement announcement,
                      @JsonProperty("is_2nd_proposal") boolean isSecondProposal,
                      @JsonProperty("currency") String currency,
                      @JsonProperty("category_label") String categoryLabel,
                      @JsonProperty("is_wav_private") boolean isWav,
                      @JsonProperty("ride_category_label") String rideCategoryLabel,
                      @JsonProperty("proposal_info_text") RideMessage proposalInfoText,
                      @JsonProperty("dropoff_eta_info") DropoffEtaInfo dropoffEtaInfo,
                      @JsonProperty("is_airport_express") boolean isAirportExpress,
                      @JsonProperty("show_public_transport_wfr") boolean showPublicTransportWfr,
                      @JsonProperty("call_to_action_button_text") String callToActionButtonText) {

    // Values are stored without null checks or copies, so each object field is null when its key
    // is missing.
    this.proposalType = proposalType;
    this.proposal = proposal;
    this.rideSupplier = rideSupplier;
    this.announcement = announcement;
    this.isSecondProposal = isSecondProposal;
    this.currency = currency;
    this.categoryLabel = categoryLabel;
    this.isWav = isWav;
    this.rideCategoryLabel = rideCategoryLabel;
    this.proposalInfoText = proposalInfoText;
    this.doEtaInfo = dropoffEtaInfo;
    this.isAirportExpress = isAirportExpress;
    this.showPublicTransportWfr = showPublicTransportWfr;
    this.callToActionButtonText = callToActionButtonText;
  }

  @JsonProperty("announcement")
  public Announcement getAnnouncement() {
    return announcement;
  }

  @JsonProperty("call_to_action_button_text")
  @Nullable
  public String getCallToActionButtonText() {
    return callToActionButtonText;
  }

  @JsonProperty("category_label")
  public String getCategoryLabel() {
    return categoryLabel;
  }

  @JsonProperty("currency")
  public String getCurrency() {
    return currency;
  }

  @JsonProperty("dropoff_eta_info")
  public DropoffEtaInfo getDoEtaInfo() {
    return doEtaInfo;
  }

  @JsonProperty("proposal")
  public Proposal getProposal() {
    return proposal;
  }

  @JsonProperty("proposal_info_text")
  public RideMessage getProposalInfoText() { return proposalInfoText; }

  @JsonProperty("proposal_type")
  public BookingMode getProposalType() {
    return proposalType;
  }

  @JsonProperty("ride_category_label")
  public String getRideCategoryLabel() {
    return rideCategoryLabel;
  }

  @JsonProperty("ride_supplier")
  @Nullable
  public RideSupplier getRideSupplier() {
    return rideSupplier;
  }

  @JsonProperty("is_airport_express")
  public boolean isAirportExpress() {
    return isAirportExpress;
  }

  /**
   * Reads "is_2nd_proposal"; false when the key is false and, under default settings, when it is
   * missing.
   */
  @JsonProperty("is_2nd_proposal")
  public boolean isSecondProposal() {
    return isSecondProposal;
  }

  @JsonProperty("show_public_transport_wfr")
  public boolean isShowPublicTransportWfr() {
    return showPublicTransportWfr;
  }

  @JsonProperty("is_wav_private")
  public boolean isWav() {
    return isWav;
  }
}
