/*
 * Ride suppliers, each tied to an Android string resource id that getTextId returns for display.
 */
package via.rider.frontend.ride.model;

import dc.micro_transit.R;

import java.io.Serializable;

public enum RideSupplier implements Serializable {
  VIA(R.string.ride_supplier_via),
  FLEX(R.string.ride_supplier_flex),
  SHARED_TAXI(R.string.ride_supplier_st),
  VIA_EXPRESS(R.string.ride_supplier_via_express),
  VIA_PRIVATE(R.string.ride_supplier_via_private),
  /**
   * Reuses VIA's string resource, so both suppliers show the same text.
   */
  VIA_TIMED(R.string.ride_supplier_via),
  PUBLIC_TRANSPORT(R.string.ride_supplier_public_transport);

  int mTextId;

  RideSupplier(int resId) {
    this.mTextId = resId;
  }

  public int getTextId() {
    return mTextId;
  }
}
