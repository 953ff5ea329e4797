package via.rider.frontend.model.route

/**
 * A row of the multileg route list: a leg, or the header or footer row with its requested title.
 */
typealias RouteLegItem = MultiLegViewWrapper
