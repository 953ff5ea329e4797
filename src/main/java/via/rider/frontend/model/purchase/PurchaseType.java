/*
 * Lists the two kinds of credit purchase that the code tells apart.
 */
package via.rider.frontend.model.purchase;

public enum PurchaseType {
    PURCHASE_CREDIT, FIRST_RECURRING_PURCHASE_CREDIT
}
