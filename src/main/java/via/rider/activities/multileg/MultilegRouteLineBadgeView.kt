/*
 * Renders a transit line's name as a badge. Each constructor applies the shared line-badge
 * background and white text. setBackgroundTint recolours that background with SRC_ATOP, so only
 * the drawable's painted pixels take the tint and its shape stays.
 */
package via.rider.activities.multileg

import android.content.Context
import android.graphics.PorterDuff
import android.util.AttributeSet

import androidx.core.content.ContextCompat

import dc.micro_transit.R

import via.rider.components.CustomTextView

class MultilegRouteLineBadgeView : CustomTextView {


    constructor(context: Context?) : super(context) {
        init()
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        init()
    }

    private fun init() {
        setBackgroundResource(R.drawable.public_transport_line_badge)
        setTextColor(ContextCompat.getColor(context, R.color.white))
    }

    fun setBackgroundTint(tint: Int) {
        background.setColorFilter(tint, PorterDuff.Mode.SRC_ATOP)
    }
}
