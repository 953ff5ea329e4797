/*
 * Lists route rows vertically. Each constructor installs a linear layout manager and a
 * MultilegRouteAdapter. setRouteLegs forwards the list to that adapter and does nothing if the
 * adapter is of another type.
 */
package via.rider.activities.multileg

import android.content.Context
import android.util.AttributeSet

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import via.rider.frontend.model.route.RouteLegItem

class MultilegRouteRecyclerView : RecyclerView {

    constructor(context: Context) : super(context) {

        setup()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {

        setup()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {

        setup()
    }

    fun setup() {
        this.layoutManager = LinearLayoutManager(context)
        this.adapter = MultilegRouteAdapter()
    }

    fun setRouteLegs(routeLegs: List<RouteLegItem>?) {
        (adapter as? MultilegRouteAdapter)?.setRouteLegs(routeLegs)
    }
}
