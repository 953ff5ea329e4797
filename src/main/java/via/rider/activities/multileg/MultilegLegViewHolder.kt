/*
 * Holds the views of one leg row in the multileg route list, looked up once when the holder is
 * created so that each bind in the adapter only sets text, visibility and colors on these
 * references.
 */
package via.rider.activities.multileg

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import via.rider.ViewIds
import via.rider.components.CustomTextView

/**
 * Each lookup runs at construction; an id absent from the inflated layout gives null, which fails
 * when assigned to these non-null properties.
 */
class MultilegLegViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val iconView: ImageView = view.findViewById(ViewIds.ivRouteLegIcon)
    val instructionsView: CustomTextView = view.findViewById(ViewIds.tvInstructions)
    val titleView: CustomTextView = view.findViewById(ViewIds.tvRouteLegTitle)
    val legSecInstructionsView: CustomTextView = view.findViewById(ViewIds.tvLegSecInstructions)
    val legIdView: CustomTextView = view.findViewById(ViewIds.tvRouteLegId)
    val lineDestinationView: CustomTextView = view.findViewById(ViewIds.tvRouteLegLineBoundDestination)
    val timeView: CustomTextView = view.findViewById(ViewIds.tvRouteLegTime)
    val verticalLineView: MultilegVerticalLineView = view.findViewById(ViewIds.multilegVerticalLineView)
    val verticalLineIconView: ImageView = view.findViewById(ViewIds.multilegVerticalLineIcon)
    /**
     * Found as a LinearLayout but kept as a plain View, since the adapter only toggles its
     * visibility.
     */
    val lineAndDestinationLayout: View = view.findViewById<LinearLayout>(ViewIds.llLineAndDestination)
    val lineBadgeView: MultilegRouteLineBadgeView = view.findViewById(ViewIds.tvRouteLegLineTitle)
    val lineImageView: ImageView = view.findViewById(ViewIds.tvRouteLegLineImage)
    /**
     * Shown under transit legs and hidden for walking legs, where gapView takes its place.
     */
    val bottomDividerLayout: ViewGroup = view.findViewById<LinearLayout>(ViewIds.llBottomDivider)
    val gapView: View = view.findViewById(ViewIds.gapView)
}
