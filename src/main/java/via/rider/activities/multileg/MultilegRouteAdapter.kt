/*
 * Shows a multileg route as a flat list where each RouteLegItem becomes a header, a footer or a
 * leg row, chosen by its isHeader and isFooter flags. setRouteLegs replaces the backing list and
 * forces a full rebind. getItemViewType picks the type that onCreateViewHolder inflates a layout
 * for, and onBindViewHolder fills the matching holder. Leg rows derive one line color from the
 * leg's color string, falling back to colorPrimary. That color goes to the destination text, the
 * line badge or icon, and the vertical connector; walking legs get a dashed connector without an
 * icon or bottom divider.
 */
package via.rider.activities.multileg

import android.graphics.Color
import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.DrawableRequestBuilder
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import dc.micro_transit.R
import via.rider.ViaRiderApplication
import via.rider.ViewIds
import via.rider.components.CustomTextView
import via.rider.fragments.TintedImageViewTarget
import via.rider.frontend.model.route.MultiLeg
import via.rider.frontend.model.route.RouteLegItem
import via.rider.util.DateTimeUtils
import via.rider.util.TextViewUtils

/**
 * RecyclerView adapter for the multileg route recycler view.
 */
class MultilegRouteAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Backs every position; only setRouteLegs changes it, and notifyDataSetChanged there keeps the
     * RecyclerView in step.
     */
    private val routeLegs = ArrayList<RouteLegItem>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Header and footer share TitleViewHolder but inflate different layouts; any other type,
        // including TYPE_LEG, gets a leg holder.
        val holder: RecyclerView.ViewHolder = when (viewType) {
            TYPE_HEADER -> {
                val view = LayoutInflater.from(parent.context)
                        .inflate(R.layout.list_item_multileg_route_header, parent, false)
                TitleViewHolder(view)
            }
            TYPE_FOOTER -> {
                val view = LayoutInflater.from(parent.context)
                        .inflate(R.layout.list_item_multileg_route_footer, parent, false)
                TitleViewHolder(view)
            }
            else -> {
                val view = LayoutInflater.from(parent.context)
                        .inflate(R.layout.list_item_multileg_route, parent, false)
                MultilegLegViewHolder(view)
            }
        }
        return holder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Read before the type switch because all three branches need the item.
        val item = routeLegs[position]
        when (getItemViewType(position)) {
            TYPE_LEG -> {
                val multiLeg = item.multiLeg
                // A leg item without a MultiLeg, or a holder of the wrong kind, gets no binding at
                // all in this branch.
                if (multiLeg != null && holder is MultilegLegViewHolder) {
                    val iconView = holder.iconView
                    iconView.setImageResource(iconForType(multiLeg.type))
                    // MULTIPLY with black keeps the icon's shape and darkens its colored pixels.
                    iconView.setColorFilter(ContextCompat.getColor(iconView.context, R.color.black), PorterDuff.Mode.MULTIPLY)
                    TextViewUtils.setTextOrHide(holder.instructionsView, multiLeg.legInstructions)
                    TextViewUtils.setTextOrHide(holder.titleView, multiLeg.destinationTitle)
                    var lineDestinationText: String? = if (!multiLeg.pickupDescription.isNullOrEmpty()) multiLeg.pickupDescription else null
                    if (!multiLeg.legDescription.isNullOrEmpty()) {
                        if (!lineDestinationText.isNullOrEmpty()) {
                            lineDestinationText = "$lineDestinationText | ${multiLeg.legDescription}"
                        } else {
                            lineDestinationText = multiLeg.legDescription
                        }
                    }

                    TextViewUtils.setTextOrHide(holder.legIdView, lineDestinationText)

                    TextViewUtils.setTextOrHide(holder.lineDestinationView, multiLeg.finalDestination)
                    TextViewUtils.setTextOrHide(holder.legSecInstructionsView, multiLeg.legSecInstructions)
                    // The time is shown only when both the pickup time and its timestamp exist,
                    // and is formatted in the pickup's own timezone.
                    val pickupTime = multiLeg.pickupTime
                    if (pickupTime == null) {
                        holder.timeView.visibility = View.GONE
                    } else {
                        val timestamp = pickupTime.timestamp
                        if (timestamp == null) {
                            holder.timeView.visibility = View.GONE
                        } else {
                            holder.timeView.visibility = View.VISIBLE
                            holder.timeView.setText(DateTimeUtils.formatTimeInZone(timestamp, pickupTime.timezone))
                        }
                    }

                    // Null only when the line-and-destination block is hidden; below, that null
                    // picks the separator color for the vertical connector.
                    val lineColor: Int?

                    if (multiLeg.lineIconUrl.isNullOrEmpty() && multiLeg.lineName.isNullOrEmpty() && multiLeg.finalDestination.isNullOrEmpty()) {
                        holder.lineAndDestinationLayout.visibility = View.GONE
                        lineColor = null
                    } else {
                        holder.lineAndDestinationLayout.visibility = View.VISIBLE

                        val isDefaultColor: Boolean
                        // An empty color string uses colorPrimary and sets isDefaultColor to
                        // false. A parsable string sets it to true. An unparsable one falls back
                        // to colorPrimary with false.
                        if (multiLeg.lineColor.isNullOrEmpty()) {
                            lineColor = ContextCompat.getColor(holder.lineDestinationView.context, R.color.colorPrimary)
                            isDefaultColor = false
                        } else {
                            // Color.parseColor throws IllegalArgumentException on a string it
                            // cannot parse; such a color is treated like a missing one.
                            val parsedColor = try {
                                Color.parseColor(multiLeg.lineColor)
                            } catch (e: IllegalArgumentException) {
                                null
                            }
                            lineColor = parsedColor ?: ContextCompat.getColor(holder.lineDestinationView.context, R.color.colorPrimary)
                            isDefaultColor = parsedColor != null
                        }

                        // Sets the destination text again, already set at the top of the bind, so
                        // that it also takes the line color.
                        if (!multiLeg.finalDestination.isNullOrEmpty()) {
                            holder.lineDestinationView.setText(multiLeg.finalDestination)
                            holder.lineDestinationView.setTextColor(lineColor)
                        }

                        // Without an icon URL the line shows as a text badge tinted with the line
                        // color, and even the badge is hidden when the line name is empty; the
                        // block can still show just the destination.
                        if (multiLeg.lineIconUrl.isNullOrEmpty()) {
                            holder.lineImageView.visibility = View.GONE
                            holder.lineBadgeView.visibility = View.VISIBLE

                            if (multiLeg.lineName.isNullOrEmpty()) {
                                holder.lineBadgeView.visibility = View.GONE
                            } else {
                                holder.lineBadgeView.visibility = View.VISIBLE
                                holder.lineBadgeView.setText(multiLeg.lineName)
                                holder.lineBadgeView.setBackgroundTint(lineColor)
                            }
                        } else {
                            holder.lineImageView.visibility = View.VISIBLE
                            holder.lineBadgeView.visibility = View.GONE

                            // When the leg's own color parsed, the loaded icon goes through
                            // TintedImageViewTarget with that color; otherwise Glide loads it
                            // straight into the image view untinted.
                            if (isDefaultColor) {
                                // The cast lets the custom target be passed where Glide's into()
                                // expects a Target of GlideDrawable.
                                loadLineIcon(multiLeg).into(TintedImageViewTarget(holder.lineImageView, lineColor, isDefaultColor) as com.bumptech.glide.request.target.Target<com.bumptech.glide.load.resource.drawable.GlideDrawable>)
                            } else {
                                loadLineIcon(multiLeg).into(holder.lineImageView)
                            }
                        }
                    }

                    // The connector is made visible on every leg bind; only its color and mode
                    // vary.
                    holder.verticalLineView.visibility = View.VISIBLE
                    if (lineColor != null) {
                        holder.verticalLineView.setLineColor(lineColor)
                        holder.verticalLineIconView.setColorFilter(lineColor, PorterDuff.Mode.MULTIPLY)
                    } else {
                        holder.verticalLineView.updatePaintColor()
                        holder.verticalLineIconView.setColorFilter(ContextCompat.getColor(holder.verticalLineView.context, R.color.main_separator_color), PorterDuff.Mode.MULTIPLY)
                    }

                    holder.verticalLineView.setMode(MultilegVerticalLineView.LineMode.Default)
                    // The leg's type string is compared with the walking key, so a missing or
                    // unknown type takes the transit branch.
                    if (multiLeg.type == LegType.WALKING.key) {
                        holder.verticalLineView.setMode(MultilegVerticalLineView.LineMode.Dashed)
                        holder.verticalLineIconView.visibility = View.GONE
                        holder.bottomDividerLayout.visibility = View.GONE
                        holder.gapView.visibility = View.VISIBLE
                    } else {
                        holder.verticalLineView.setMode(MultilegVerticalLineView.LineMode.Default)
                        holder.verticalLineIconView.visibility = View.VISIBLE
                        holder.bottomDividerLayout.visibility = View.VISIBLE
                        holder.gapView.visibility = View.GONE
                    }
                }
            }
            TYPE_HEADER -> {
                holder as TitleViewHolder
                // Header and footer rows both show only requestedTitle.
                holder.titleView.text = item.requestedTitle
            }
            TYPE_FOOTER -> {
                holder as TitleViewHolder
                holder.titleView.text = item.requestedTitle
            }
        }
    }

    /**
     * The header flag is tested first, so an item flagged as both header and footer renders as a
     * header; items with neither flag are legs.
     */
    override fun getItemViewType(position: Int): Int {
        return when {
            getItem(position).isHeader -> {
                TYPE_HEADER
            }
            getItem(position).isFooter -> {
                TYPE_FOOTER
            }
            else -> {
                TYPE_LEG
            }
        }
    }

    override fun getItemCount(): Int {
        return routeLegs.size
    }

    // Line icon request: result disk cache, without animation
    private fun loadLineIcon(multiLeg: MultiLeg): DrawableRequestBuilder<String> {
        // Loads through the application instance, not the row's view; the request only starts when
        // the caller passes a target to into().
        val requestBuilder = Glide.with(ViaRiderApplication.getInstance()).load(multiLeg.lineIconUrl)
        // RESULT caches the transformed image, here the center-cropped result, rather than the
        // downloaded source.
        requestBuilder.diskCacheStrategy(DiskCacheStrategy.RESULT)
        requestBuilder.centerCrop()
        requestBuilder.dontAnimate()
        return requestBuilder
    }

    private fun getItem(position: Int): RouteLegItem {
        return routeLegs[position]
    }

    /**
     * Both header and footer layouts must contain tvRequestedTitle as a CustomTextView, or the
     * cast fails when the holder is created.
     */
    class TitleViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val titleView: CustomTextView = view.findViewById<View>(ViewIds.tvRequestedTitle) as CustomTextView
    }

    /**
     * Compares the raw type string with each LegType key. Null or an unlisted value such as
     * "ferry" falls through to the default journey icon.
     */
    private fun iconForType(type: String?): Int {

        return if (type == LegType.BUS.key) {
            LegType.BUS.iconRes
        }else if (type == LegType.TRAIN.key) {
            LegType.TRAIN.iconRes
        }else if (type == LegType.TRAM.key) {
            LegType.TRAM.iconRes
        }else if (type == LegType.SUBWAY.key) {
            LegType.SUBWAY.iconRes
        }else if (type == LegType.WALKING.key) {
            LegType.WALKING.iconRes
        }else {
            R.drawable.ic_default_journey
        }
    }

    /**
     * The items are copied into the adapter's own list, so later changes to the passed list are
     * not seen. A null argument leaves the current items in place but still triggers a full
     * rebind.
     */
    fun setRouteLegs(routeLegItems: List<RouteLegItem>?) {
        if (routeLegItems != null) {
            routeLegs.clear()
            routeLegs.addAll(routeLegItems)
        }
        notifyDataSetChanged()
    }

    companion object {
        /**
         * Only these three values come from getItemViewType, with TYPE_LEG as the fallback.
         */
        private const val TYPE_HEADER = 1
        private const val TYPE_LEG = 2
        private const val TYPE_FOOTER = 3
    }
}
