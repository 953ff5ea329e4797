/*
 * Wraps an optional MultiLeg with mutable header, footer and title fields.
 */
package via.rider.frontend.model.route

data class MultiLegViewWrapper(
    val multiLeg: MultiLeg? = null,
    var isHeader: Boolean = false,
    var isFooter: Boolean = false,
    var requestedTitle: String? = null
)
