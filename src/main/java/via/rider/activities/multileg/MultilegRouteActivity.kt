/*
 * Shows a multi-leg route proposal and lets the rider confirm it. onCreate sets the layout and
 * puts the views in the LOADING state. It then gets the view model, copies the intent's proposal
 * id into its legId and registers three observers. Loading toggles the progress overlay, and an
 * error logs and shows a dialog that backs out. A route response binds the headers, legs and
 * action button, and switches to LOADED or, when no legs arrive, to ERROR. The default button
 * hands RESULT_OK with "CLOSE_PROPOSALS" back to the caller, while a call-to-action with a url or
 * package opens another app instead.
 */
package via.rider.activities.multileg

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.view.ViewCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import dc.micro_transit.R

import via.rider.ViewIds
import via.rider.activities.ViaRiderActivity
import via.rider.transit.events.TransportRouteConfirmEvent
import via.rider.transit.events.TransportRouteImpressionEvent
import via.rider.components.CustomButton
import via.rider.frontend.model.route.CallToAction
import via.rider.frontend.model.route.TimeAndZone as PickupTime
import via.rider.frontend.model.route.RouteLegItem
import via.rider.frontend.response.MultilegProposalResponse
import via.rider.infra.analytics.RiderAnalytics
import via.rider.infra.logging.ViaLogger
import via.rider.util.DateTimeUtils
import via.rider.util.EmailIntentBuilder
import via.rider.util.TextViewUtils

class MultilegRouteActivity : ViaRiderActivity() {

    /**
     * Selects which fixed set of views setViewState shows; initViews applies LOADING before any
     * response can arrive.
     */
    enum class ViewState {
        LOADING, LOADED, ERROR
    }

    companion object {

        private val LOGGER = ViaLogger.getLogger(MultilegRouteActivity::class.java)

        @JvmStatic
        fun createIntent(context: Context, proposalId: String?): Intent {
            val intent = Intent(context, MultilegRouteActivity::class.java)
            intent.putExtra("proposal_id", proposalId)

            return intent
        }
    }

    /**
     * Read once from the intent and passed as-is, possibly null or empty, to the confirm analytics
     * events.
     */
    private var proposalId: String? = null
    /**
     * Kept only in memory, so repeated responses on this instance, such as after a retry, record a
     * single impression.
     */
    private var analyticsTracked: Boolean = false
    private lateinit var viewModel: MultilegRouteViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_multileg_route)
        // Runs after setContentView because it looks up views, and before initViewModel so the
        // loading state is shown before any observer fires.
        initViews()
        initViewModel()
    }

    private fun initViewModel() {
        // Scoped to this activity, so the same view model instance is returned while the
        // activity's ViewModel store lives.
        viewModel = ViewModelProviders.of(this).get(MultilegRouteViewModel::class.java)
        findViewById<ImageView>(ViewIds.ivMultiLegCBack)
            .setOnClickListener { onBackPressed() }
        // Runs before observeViewModel, so legId is already set when observation starts.
        loadProposalFromIntent()
        observeViewModel()
    }

    private fun createRouteObserver(): Observer<MultilegProposalResponse> {
        return RouteResponseObserver(this)
    }

    private fun createLoadingObserver(): Observer<Boolean> {
        return Observer { isLoading -> setProgressVisible(isLoading) }
    }

    private fun createErrorObserver(): Observer<Exception> {
        return Observer { error ->
            LOGGER.error("Failed to get multi leg response", error)
            // Closing the dialog leaves the screen through onBackPressed rather than offering a
            // retry.
            showErrorDialog(error as Exception) { _, _ ->
                onBackPressed()
            }
        }
    }

    private fun observeViewModel() {
        // RetryClickListener calls this again, so each retry repeats the registration with newly
        // created observers.
        viewModel.observeRoute(
            credentials,
            cityId,
            createRequestHeaders(),
            this
        , createLoadingObserver()
            , createRouteObserver()
            , createErrorObserver()
        )
    }

    private fun loadProposalFromIntent() {
        // An empty or missing id is kept in proposalId but never set as legId.
        intent?.extras?.getString("proposal_id", null).let {
            proposalId = it
            if (!proposalId.isNullOrEmpty()) {
                viewModel.legId = proposalId
            }
        }
    }

    private fun initViews() {
        setViewState(ViewState.LOADING)
        findViewById<MultilegRouteRecyclerView>(ViewIds.recyclerView).apply {
            // With no item animator, changes to the adapter's rows appear without animation.
            itemAnimator = null
        }
    }

    private fun setProgressVisible(visible: Boolean) {
        findViewById<RelativeLayout>(ViewIds.rlProgressLayout).apply { this.visibility = if (visible) View.VISIBLE else View.GONE }
    }

    private fun trackRouteViewed(legCount:Int) {
        // The flag is set after the first call whatever the count, so a later call with a
        // different leg count tracks nothing.
        if(!analyticsTracked){
            RiderAnalytics.trackEvent(TransportRouteImpressionEvent(legCount))
        }
        analyticsTracked = true
    }
    /**
     * The top summary is flat (elevation 0) only while loading. ERROR keeps the back button
     * visible so the rider can leave, and shows the error page with its retry button.
     */
    private fun setViewState(viewState: ViewState) {
        when (viewState) {
            ViewState.LOADING -> {
                findViewById<View>(ViewIds.multiLegTopBarGroup).visibility = View.INVISIBLE
                findViewById<ImageView>(ViewIds.ivMultiLegCBack).visibility = View.INVISIBLE
                findViewById<MultilegRouteRecyclerView>(ViewIds.recyclerView).visibility =
                    View.GONE
                findViewById<RelativeLayout>(ViewIds.rlBtnAction).visibility = View.GONE
                findViewById<CustomButton>(ViewIds.btnAction).visibility = View.GONE
                findViewById<LinearLayout>(ViewIds.llErrorPage).visibility = View.GONE
                ViewCompat.setElevation(findViewById(ViewIds.clMultilegTopSummary), 0F)
            }
            ViewState.LOADED -> {
                findViewById<View>(ViewIds.multiLegTopBarGroup).visibility = View.VISIBLE
                findViewById<ImageView>(ViewIds.ivMultiLegCBack).visibility = View.VISIBLE
                findViewById<MultilegRouteRecyclerView>(ViewIds.recyclerView).visibility =
                    View.VISIBLE
                findViewById<RelativeLayout>(ViewIds.rlBtnAction).visibility = View.VISIBLE
                findViewById<CustomButton>(ViewIds.btnAction).visibility = View.VISIBLE
                findViewById<LinearLayout>(ViewIds.llErrorPage).visibility = View.GONE
                ViewCompat.setElevation(
                    findViewById(ViewIds.clMultilegTopSummary),
                    resources.getDimensionPixelSize(R.dimen.view_default_elevation).toFloat()
                )
            }
            ViewState.ERROR -> {
                findViewById<View>(ViewIds.multiLegTopBarGroup).visibility = View.INVISIBLE
                findViewById<ImageView>(ViewIds.ivMultiLegCBack).visibility = View.VISIBLE
                findViewById<MultilegRouteRecyclerView>(ViewIds.recyclerView).visibility =
                    View.GONE
                findViewById<RelativeLayout>(ViewIds.rlBtnAction).visibility = View.GONE
                findViewById<CustomButton>(ViewIds.btnAction).visibility = View.GONE
                findViewById<LinearLayout>(ViewIds.llErrorPage).visibility = View.VISIBLE
                ViewCompat.setElevation(
                    findViewById(ViewIds.clMultilegTopSummary),
                    resources.getDimensionPixelSize(R.dimen.view_default_elevation).toFloat()
                )
            }
        }
    }

    /**
     * The default confirm action tracks a confirm event flagged false and returns RESULT_OK with
     * "CLOSE_PROPOSALS" set to true before finishing.
     */
    private fun bindCallToAction(
        proposalId: String?,
        legCount: Int,
        callToActionText: String?
    ) {
        findViewById<CustomButton>(ViewIds.btnAction).setOnClickListener {
            RiderAnalytics.trackEvent(TransportRouteConfirmEvent(false, proposalId, legCount, callToActionText))
            val intent = Intent()
            intent.putExtra("CLOSE_PROPOSALS", true)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }

    private fun bindTime(time: PickupTime?, textView: TextView) {
        // The view is hidden when the time or its timestamp is null; otherwise the timestamp is
        // formatted in the time's own zone.
        when {
            time == null -> textView.visibility = View.GONE
            time.timestamp == null -> textView.visibility = View.GONE
            else -> {
                textView.text = DateTimeUtils.formatTimeInZone(time.timestamp!!, time.timezone)
            }
        }
    }

    /**
     * Holds the activity in a property named observer and reaches its private members through it;
     * the nested listeners reach the activity through this object.
     */
    private class RouteResponseObserver(private val observer: MultilegRouteActivity) :
        Observer<MultilegProposalResponse> {
        /**
         * Headers are bound first, then legs, which also set the view state and the button; the
         * impression is then tracked with the leg count, which is 0 when no legs came.
         */
        override fun onChanged(response: MultilegProposalResponse) {
            bindHeaders(response)
            val legCount = bindLegs(response)
            observer.trackRouteViewed(legCount)
        }

        /**
         * Each of the three headers is optional, and a missing header leaves its views as they
         * are; labels go through setTextOrHide.
         */
        private fun bindHeaders(response: MultilegProposalResponse) {
            val scheduledHeader = response.scheduledHeader
            if(scheduledHeader != null) {
                TextViewUtils.setTextOrHide(observer.findViewById(ViewIds.tvScheduledTitle), scheduledHeader.label)
                observer.bindTime(scheduledHeader.time , observer.findViewById(ViewIds.tvScheduledTime) )
            }

            val etadHeader = response.etadHeader
            if(etadHeader != null) {
                TextViewUtils.setTextOrHide(observer.findViewById(ViewIds.tvEtaTitle), etadHeader.label)
                observer.bindTime(etadHeader.time , observer.findViewById(ViewIds.tvArrivalEtaTime) )
            }

            val durationHeader = response.durationHeader
            if(durationHeader != null) {
                TextViewUtils.setTextOrHide(observer.findViewById(ViewIds.tvDurationTitle), durationHeader.label)
                TextViewUtils.setTextOrHide(observer.findViewById(ViewIds.tvDurationTime), durationHeader.text)
            }
        }

        /**
         * A non-empty buttonText replaces the button label. A non-empty url or packageName makes
         * the button open an external app; otherwise it is the default confirm. For example,
         * buttonText "Book" with neither url nor package gives the label "Book" and the default
         * confirm, reporting "Book" to analytics.
         */
        private fun bindCallToAction(response: MultilegProposalResponse, legCount:Int) {

            val callToAction = response.callToAction
            if(callToAction != null) {
                if (callToAction.buttonText.isNullOrEmpty() == false) {
                    observer.findViewById<Button>(ViewIds.btnAction).text =
                        callToAction.buttonText
                }
                if ((callToAction.url.isNullOrEmpty() == false) || (callToAction.packageName.isNullOrEmpty() == false)) {
                    observer.findViewById<CustomButton>(ViewIds.btnAction)
                        .setOnClickListener(CallToActionClickListener(callToAction, legCount, this))
                } else {
                    observer.bindCallToAction(
                        observer.proposalId,
                        legCount,
                        callToAction.buttonText
                    )
                }
            } else {
                observer.bindCallToAction(observer.proposalId, legCount, null)
            }
        }


        /**
         * Returns the number of route legs, or 0 on the error path. For example, 3 legs give a
         * count of 3 and a 5-row list: the header at 0, the legs at 1 to 3 and the footer at 4.
         */
        private fun bindLegs(response: MultilegProposalResponse): Int {

            val legItemsResponse = response.legs
            var legCount = 0
            if(legItemsResponse != null && legItemsResponse.isNotEmpty()) {
                val rv = legItemsResponse.map { leg -> RouteLegItem(leg) }.toMutableList()
                // Switching to LOADED here makes the recycler view and the action button visible
                // before they are bound.
                observer.setViewState(ViewState.LOADED)
                // Counts the route legs only, before the header and footer rows are added
                legCount = rv.size
                bindCallToAction(response, legCount)

                val headerItem = RouteLegItem()
                headerItem.isHeader = true
                headerItem.requestedTitle = response.requestedPickupTitle
                rv.add(0, headerItem)

                val footerItem = RouteLegItem()
                footerItem.isFooter = true
                footerItem.requestedTitle = response.requestedDropoffTitle
                rv.add(footerItem)

                observer.findViewById<MultilegRouteRecyclerView>(ViewIds.recyclerView)
                    .setRouteLegs(rv)
            } else {
                observer.setViewState(ViewState.ERROR)
                // On a null or empty leg list, the retry button re-runs observeViewModel through
                // this listener.
                observer.findViewById<TextView>(ViewIds.btnTryAgain).setOnClickListener(
                    RetryClickListener(this)
                )
            }

            return legCount
        }

        private class RetryClickListener(private val observer: RouteResponseObserver) : View.OnClickListener {
            override fun onClick(v: View?) {
                observer.observer.observeViewModel()
            }

        }

        /**
         * Tracks a confirm event flagged true, then opens the app for the package name or url;
         * unlike the default action, it neither sets a result nor finishes the activity.
         */
        private class CallToActionClickListener(private val callToAction: CallToAction, private val legCount: Int, private val observer:RouteResponseObserver) : View.OnClickListener {
                override fun onClick(v: View?) {

                    RiderAnalytics.trackEvent(TransportRouteConfirmEvent(true, observer.observer.proposalId , legCount, callToAction.buttonText))
                    EmailIntentBuilder.openApp(
                        observer.observer.applicationContext,
                        callToAction.packageName,
                        callToAction.url
                    )
                }
            }
    }
}
