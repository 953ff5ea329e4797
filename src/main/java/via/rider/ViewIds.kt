/*
 * Exposes the generated R.id view identifiers under the via.rider package as a Kotlin object, so
 * code can look up views with findViewById(ViewIds.x) without importing the generated R class.
 * Each property is read once, when the object is first used, and holds a plain Int resource id.
 */
package via.rider

import dc.micro_transit.R

/**
 * View ids of the multileg route screen and its list rows.
 */
object ViewIds {
    /**
     * Property names match the R.id names one for one, so if a layout id is renamed or removed,
     * the build fails here until this list is updated.
     */
    val btnAction = R.id.btnAction
    val btnTryAgain = R.id.btnTryAgain
    val clMultilegTopSummary = R.id.clMultilegTopSummary
    val gapView = R.id.gapView
    val ivMultiLegCBack = R.id.ivMultiLegCBack
    val ivRouteLegIcon = R.id.ivRouteLegIcon
    val llBottomDivider = R.id.llBottomDivider
    val llErrorPage = R.id.llErrorPage
    val llLineAndDestination = R.id.llLineAndDestination
    val multiLegTopBarGroup = R.id.multiLegTopBarGroup
    val multilegVerticalLineIcon = R.id.multilegVerticalLineIcon
    val multilegVerticalLineView = R.id.multilegVerticalLineView
    /**
     * Any layout that declares an id with this name shares this one value, so a lookup finds
     * whichever such view the searched hierarchy holds.
     */
    val recyclerView = R.id.recyclerView
    val rlBtnAction = R.id.rlBtnAction
    val rlProgressLayout = R.id.rlProgressLayout
    val tvArrivalEtaTime = R.id.tvArrivalEtaTime
    val tvDurationTime = R.id.tvDurationTime
    val tvDurationTitle = R.id.tvDurationTitle
    val tvEtaTitle = R.id.tvEtaTitle
    val tvInstructions = R.id.tvInstructions
    val tvLegSecInstructions = R.id.tvLegSecInstructions
    val tvRequestedTitle = R.id.tvRequestedTitle
    val tvRouteLegId = R.id.tvRouteLegId
    val tvRouteLegLineBoundDestination = R.id.tvRouteLegLineBoundDestination
    val tvRouteLegLineImage = R.id.tvRouteLegLineImage
    val tvRouteLegLineTitle = R.id.tvRouteLegLineTitle
    val tvRouteLegTime = R.id.tvRouteLegTime
    val tvRouteLegTitle = R.id.tvRouteLegTitle
    val tvScheduledTime = R.id.tvScheduledTime
    val tvScheduledTitle = R.id.tvScheduledTitle
}
