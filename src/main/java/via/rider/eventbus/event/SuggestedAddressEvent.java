/*
 * Describes an address choice: the AddressModel, a favourite id, flags for how the address was
 * picked, and the text the user typed. Values are set once and exposed through getters and
 * toString.
 */
package via.rider.eventbus.event;

import via.rider.model.AddressModel;

public class SuggestedAddressEvent {

  private AddressModel address;

  /**
   * Has no getter; it can only be seen through toString.
   */
  private int selectedFavId;

  private boolean selectedFav;

  private boolean selectedSuggestion;

  private boolean selected;

  private String userInputAddress;

  private boolean manuallySelected;

  /**
   * selectedSuggestion comes before selected, and selectedFav and manuallySelected are booleans
   * too, so swapped arguments compile without any error.
   */
  public SuggestedAddressEvent(
      AddressModel address,
      int selectedFavId,
      boolean selectedFav,
      boolean selectedSuggestion,
      boolean selected,
      String userInputAddress,
      boolean manuallySelected) {
    this.address = address;
    this.selectedFavId = selectedFavId;
    this.selectedFav = selectedFav;
    this.selected = selected;
    this.selectedSuggestion = selectedSuggestion;
    this.userInputAddress = userInputAddress;
    this.manuallySelected = manuallySelected;
  }

  public AddressModel getAddress() {
    return address;
  }

  public String getUserInputAddress() {
    return userInputAddress;
  }

  public boolean isManuallySelected() {
    return manuallySelected;
  }

  public boolean isSelected() {
    return selected;
  }

  public boolean isSelectedFav() {
    return selectedFav;
  }

  public boolean isSelectedSuggestion() {
    return selectedSuggestion;
  }

  @Override
  public String toString() {
    // Wraps userInputAddress in single quotes so leading or trailing spaces in the typed text stay
    // visible in logs.
    return "SuggestedAddressEvent{"
        + "address="
        + address
        + ", selectedFavId="
        + selectedFavId
        + ", isSelectedFav="
        + selectedFav
        + ", selected="
        + selected
        + ", isSelectedSuggestion="
        + selectedSuggestion
        + ", userInputAddress='"
        + userInputAddress
        + '\''
        + ", isManuallySelected="
        + manuallySelected
        + '}';
  }
}
