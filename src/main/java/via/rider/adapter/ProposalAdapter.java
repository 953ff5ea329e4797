/*
 * Binds a list of ride proposals and unavailable-provider notices to RecyclerView rows and turns
 * taps into select and confirm callbacks on a ProposalListener. Three lists hold their own copies
 * of the rows: initialItems keeps the order given to the constructor, sortedItems is the collapsed
 * order (a selection past collapsedCount is moved to the front), and items is what the
 * RecyclerView shows. A tap re-marks the selection in initialItems and sortedItems. setExpanded
 * then diffs items against one of those lists, dispatches the changes and copies that list into
 * items. The three-argument onBindViewHolder runs the full bind first, then animates a selection
 * payload.
 */
package via.rider.adapter;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.accessibility.AccessibilityManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieProperty;
import com.airbnb.lottie.model.KeyPath;
import com.airbnb.lottie.value.LottieValueCallback;
import com.mparticle.MParticle;

import dc.micro_transit.R;

import io.reactivex.functions.Function;
import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.Observable;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import via.rider.AppConstants;
import via.rider.ViaRiderApplication;
import via.rider.bus.AppConfig;
import via.rider.components.CustomTextView;
import via.rider.components.MultipleFamilyTypeface;
import via.rider.components.icon.AnimatedProposalIcon;
import via.rider.components.icon.DrawableProposalIcon;
import via.rider.components.icon.ProposalIcon;
import via.rider.components.icon.ProposalIconType;
import via.rider.controllers.SuggestedProposalPresenter;
import via.rider.diff.ProposalDiffCallback;
import via.rider.frontend.ride.model.DoEtaText;
import via.rider.frontend.ride.model.RideProposal;
import via.rider.frontend.ride.model.DropoffEtaInfo;
import via.rider.frontend.ride.model.RideSupplier;
import via.rider.frontend.ride.model.RideInfo;
import via.rider.frontend.ride.model.UnavailableProvider;
import via.rider.frontend.ride.model.UnavailableProvidersAction;
import via.rider.infra.analytics.EventsLogger;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ObjectUtils;
import via.rider.infra.utils.Optional;
import via.rider.model.ProposalListItem;
import via.rider.repository.ABTestingRepository;
import via.rider.util.TypefaceUtils;
import via.rider.util.ProposalIconUtils;
import via.rider.util.TextViewUtils;

import static android.view.View.GONE;
import static android.view.View.INVISIBLE;
import static android.view.View.VISIBLE;

/***
 * Important! Don't forget to check these methods that might set parameters on the ImageView:
 * {@link ProposalAdapter.ProposalViewHolder#setIcon}
 */

public class ProposalAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final ViaLogger LOGGER = ViaLogger.getLogger(ProposalAdapter.class);
    /**
     * Row kinds returned by getItemViewType: 0 for an unavailable-provider notice, 1 for a
     * proposal row; onCreateViewHolder inflates a different layout for each.
     */
    private static int VIEW_TYPE_UNAVAILABLE = 0, VIEW_TYPE_PROPOSAL = 1;
    /**
     * Set in onAttachedToRecyclerView; row click handlers use it to turn a row view back into its
     * current adapter position.
     */
    private RecyclerView recyclerView;
    /**
     * Checked on bind so that, when touch exploration is on, the selected row takes focus.
     */
    private AccessibilityManager accessibilityManager;
    private ProposalListener listener;
    /**
     * Rows shown by the adapter; setExpanded replaces its contents with clones of initialItems or
     * sortedItems.
     */
    private List<ProposalListItem> items =  new ArrayList<>();
    /**
     * Proposals in the order given to the constructor; shown while expanded and used to rebuild
     * sortedItems.
     */
    private List<ProposalListItem> initialItems =  new ArrayList<>();
    /**
     * Collapsed order: the same rows as initialItems, except that a selection at index
     * collapsedCount or later is moved to index 0 by the click handler.
     */
    private List<ProposalListItem> sortedItems =  new ArrayList<>();
    private boolean outOfZone = false;
    /**
     * Which list setExpanded last showed; the click handler reads it to decide whether sortedItems
     * must be reordered.
     */
    private boolean expanded = false;
    /**
     * Gates the listener calls only. It is cleared after a confirm and set again through
     * setClickEnabled, while selection marking still runs.
     */
    private boolean clickEnabled = true;
    /**
     * Position bound to the row tapped last. A tap on the same position while its arrow is visible
     * is read as a confirm. Because it starts at 0, a first tap on row 0 with a visible arrow
     * confirms at once.
     */
    private int lastClickedPosition = 0;
    /**
     * Index threshold: a selection at this index or later is moved to the front of sortedItems; an
     * earlier one leaves sortedItems in initial order.
     */
    private int collapsedCount;
    /**
     * When true the arrow stays hidden, so a second tap never confirms.
     */
    private boolean hideRideCost;
    protected Activity activity;

    /**
     * Keeps the passed items as initialItems and gives items and sortedItems their own clones, so
     * re-marking selection in one list does not touch the others. proposalCount becomes
     * collapsedCount.
     */
    public ProposalAdapter(Activity activity, List<ProposalListItem> items, ProposalListener listener, boolean outOfZone, int proposalCount, boolean hideRideCost) {
        this.activity = activity;
        Set<String> toCache = new HashSet<>();
        this.accessibilityManager = (AccessibilityManager) ViaRiderApplication.getInstance().getSystemService(Context.ACCESSIBILITY_SERVICE);
        this.collapsedCount = proposalCount;
        this.listener = listener;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        this.outOfZone = outOfZone;
        this.hideRideCost = hideRideCost;
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // The passed list's elements go into initialItems as they are; only items and sortedItems
        // receive clones.
        initialItems.addAll(items);
        copyItems(initialItems, this.items);
        copyItems(initialItems, sortedItems);
    }

    public ProposalListItem getItem(int position) {
        return items == null ? null : items.get(position);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public long getItemId(int position) {
        // Uses the proposal id as the row id, or -1 for a row with no proposal container, such as
        // an unavailable-provider notice.
        return items.get(position) == null
                || items.get(position).getProposalContainer() == null
                ? -1 :
                items.get(position).getProposalContainer().getProposal().getProposalId();
    }

    @Override
    public int getItemViewType(int position) {
        // Decided per row by isUnavailableProvider, so one list can mix notices and proposals.
        return getItem(position).isUnavailableProvider() ? VIEW_TYPE_UNAVAILABLE : VIEW_TYPE_PROPOSAL;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Kept for the click handlers, which call getChildAdapterPosition on it.
        this.recyclerView = recyclerView;
    }

    @SuppressLint({"CheckResult", "RestrictedApi"})
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Proposal rows take this branch; anything else is bound as an UnavailableViewHolder.
        if (getItemViewType(position) == VIEW_TYPE_PROPOSAL) {
            final ProposalViewHolder proposalHolder = (ProposalViewHolder) holder;

            final RideProposal proposalContainer = getItem(position) != null ? getItem(position).getProposalContainer() : null;

            if (proposalContainer != null && proposalContainer.getProposal() != null) {
                // A lone proposal is never drawn as selected, even when its item is marked
                // selected.
                final boolean selected = getItem(position).isSelected() && getItemCount() > 1;
                final boolean isShared = proposalContainer.getRideSupplier() == RideSupplier.SHARED_TAXI;
                // Multi-leg public transport rows never show the arrow, so a tap on them can only
                // select, never confirm.
                final boolean isHybridMultiLeg = "multi_leg_public_transportation".equals(ObjectUtils.resolveOrNull(() -> proposalContainer.getProposal().getProposalType()));

                // With one row the row is tappable only for paid billing accounts; with more rows
                // it always is. The icon and content follow the parent's pressed and selected
                // state only when there are several rows; a lone icon is forced into the selected
                // state.
                proposalHolder.clickableArea.setEnabled(getItemCount() > 1 || AppConfig.AccountConfig.hasPaidBillingType());
                proposalHolder.icon.setDuplicateParentStateEnabled(getItemCount() > 1);
                if (getItemCount() == 1) proposalHolder.icon.setSelected(true);
                proposalHolder.content.setDuplicateParentStateEnabled(getItemCount() > 1);

                bindIcon(proposalContainer, proposalHolder);

                // Arrow visibility also drives the click handler: only a row with a visible arrow
                // can be confirmed by a second tap. It needs a paid billing account, shown ride
                // cost and a proposal that is not multi-leg. The count check holds for any row
                // being bound.
                proposalHolder.arrow.setVisibility(getItemCount() >= 1 && AppConfig.AccountConfig.hasPaidBillingType() && !hideRideCost && !isHybridMultiLeg  ? VISIBLE : INVISIBLE);

                // Shared-taxi proposals use their own background drawable; all other suppliers
                // share one.
                proposalHolder.clickableArea.setBackgroundResource(isShared ? R.drawable.proposal_background_st : R.drawable.proposal_background);

                proposalHolder.clickableArea.setSelected(selected);

                // The pickup ETA is written only when present; otherwise etaLabel keeps whatever
                // text it already had.
                String eta = ObjectUtils.resolveOrNull( () -> proposalContainer.getProposal().getRideInfo().getPickup().getEtaDescription() );

                if (!TextUtils.isEmpty(eta)) {
                    proposalHolder.etaLabel.setText(eta);
                }

                // The QR marker needs both a QR code on the van info and the badge flag; a missing
                // flag counts as false.
                Optional<Integer> qrCode = ObjectUtils.resolve( () -> this.getItem( position ).getProposalContainer().getProposal().getRideInfo().getVanInfo().getQrCode()  );
                Boolean hasQrCodeBadge = ObjectUtils.resolveOrElse( () -> this.getItem( position ).getProposalContainer().getProposal().isQrBadgeDisplayed(), false );

                proposalHolder.qrMarker.setVisibility( qrCode.isPresent() && hasQrCodeBadge ? VISIBLE : GONE );

                // Falls back to a formatted ride-cost number when the cost string is empty; see
                // buildCostText.
                final String cost = buildCostText(proposalContainer);

                String originalPriceText = ObjectUtils.resolveOrNull( () -> proposalContainer.getProposal().getRideInfo().getOriginalPriceAsString() );

                // Reads the "proposalOriginalPrice" A/B flag on every bind, defaulting to off.
                ABTestingRepository abTestingRepository = new ABTestingRepository(proposalHolder.priceLabel.getContext());
                boolean isOriginalPriceTestActivated =
                        abTestingRepository.isABBooleanEnabled(
                                "proposalOriginalPrice"
                                , false);

                Context context = proposalHolder.itemView.getContext();

                // Shows the struck-through original price next to the current cost only when both
                // an original price string and the A/B flag exist; otherwise only the cost is
                // shown, in the bold typeface.
                if (!TextUtils.isEmpty(originalPriceText) && isOriginalPriceTestActivated) {
                    SpannableString costAndOriginalPrice = new SpannableString(context.getString(R.string.pricing_view_cost, originalPriceText, cost));

                    // The spans assume the formatted string starts with the original price. For
                    // example, with a 6-character original price the first 6 characters get the
                    // strikethrough, light typeface, muted colour and smaller size, and the rest
                    // of the string is bold.
                    int originalPriceLength = originalPriceText.length();
                    int costLength = costAndOriginalPrice.length();

                    costAndOriginalPrice.setSpan(new StrikethroughSpan(), 0, originalPriceText.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    costAndOriginalPrice.setSpan(new MultipleFamilyTypeface(context.getString(R.string.typeface_light), TypefaceUtils.getTypeface(context, R.string.typeface_light)), 0, originalPriceLength, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    costAndOriginalPrice.setSpan(new ForegroundColorSpan(ContextCompat.getColor(holder.itemView.getContext(), R.color.proposal_distance_color)), 0, originalPriceLength, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    costAndOriginalPrice.setSpan(new AbsoluteSizeSpan(context.getResources().getDimensionPixelSize(R.dimen.original_price_text_size)), 0, originalPriceLength, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    costAndOriginalPrice.setSpan(new MultipleFamilyTypeface(context.getString(R.string.typeface_bold), TypefaceUtils.getTypeface(context, R.string.typeface_bold)), originalPriceLength, costLength, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

                    proposalHolder.priceLabel.setText(costAndOriginalPrice);

                    // Listen to the ellipsis count
                    proposalHolder.priceLabel.getViewTreeObserver().addOnGlobalLayoutListener( new ViewTreeObserver.OnGlobalLayoutListener() {
                        // Runs after every layout until the first line is ellipsized. At that
                        // point it removes itself, replaces the text with the bold cost alone and
                        // logs an "original_price_hidden" event with the proposal id.
                        public void onGlobalLayout() {
                            if (proposalHolder.priceLabel.getLayout() != null
                                    && proposalHolder.priceLabel.getLayout().getEllipsisCount(0) > 0) {
                                proposalHolder.priceLabel.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                // Original price is hidden
                                proposalHolder.priceLabel.setText(cost);
                                TypefaceUtils.applyTypeface(context, context.getString(R.string.typeface_bold), proposalHolder.priceLabel);
                                EventsLogger.logCustomProperty( "original_price_hidden", "proposal_id",
                                        String.valueOf( proposalContainer.getProposal().getProposalId()  ), MParticle.EventType.Other  );
                            }
                        }
                    });
                } else {
                    TypefaceUtils.applyTypeface(context, context.getString(R.string.typeface_bold), proposalHolder.priceLabel);
                    proposalHolder.priceLabel.setText(cost);
                }

                // The ride-category label is hidden with GONE when empty, so the layout closes up
                // the space.
                final String proposalTypeText = proposalContainer.getRideCategoryLabel();
                if (!TextUtils.isEmpty(proposalTypeText)) {

                    proposalHolder.typeLabel.setText(proposalTypeText);

                    proposalHolder.typeLabel.setVisibility(VISIBLE);
                } else {
                    proposalHolder.typeLabel.setVisibility(GONE);
                }

                // Tap handling. The position is looked up again at click time because the bound
                // position can go stale after diffs; NO_POSITION means the row is gone and the tap
                // is ignored.
                proposalHolder.clickableArea.setOnClickListener(v -> {
                    final int clickedPosition = recyclerView.getChildAdapterPosition(proposalHolder.itemView);
                    LOGGER.debug("clicked_pos = " + clickedPosition);
                    if (clickedPosition == RecyclerView.NO_POSITION) {
                        return;
                    }
                    if (clickEnabled && listener != null) {
                        // Second click to request the ride
                        if (proposalHolder.arrow.getVisibility() == VISIBLE
                                && position == lastClickedPosition) {
                            // Blocks further select and confirm calls until the owner calls
                            // setClickEnabled(true), so a double tap cannot confirm twice.
                            clickEnabled = false;
                            listener.onProposalConfirmed(proposalContainer, clickedPosition);
                        } else if (!selected) {
                            listener.onProposalSelected(proposalContainer, clickedPosition);
                        }
                        // Stores the position captured at bind time, not clickedPosition, and the
                        // confirm check compares against that same value.
                        lastClickedPosition = position;
                    }

                    // The id comes from the row at the click-time position, so it matches what is
                    // on screen even if the bound position is stale.
                    final Long selectedProposalId = items.get(clickedPosition).getProposalContainer().getProposal().getProposalId();
                    // Marks the tapped proposal selected and every other row unselected in both
                    // initialItems and sortedItems. No scheduler is used, so both updates finish
                    // on this thread before the completion callback runs.
                    Completable.mergeArray(
                            selectItems(initialItems, updated -> {
                                LOGGER.debug("UPDATE mInitialItems");
                                initialItems = updated;
                                return Completable.complete();
                            }, selectedProposalId),
                            selectItems(sortedItems, updated -> {
                                LOGGER.debug("UPDATE mSortedItems");
                                sortedItems = updated;
                                return Completable.complete();
                            }, selectedProposalId)
                    ).subscribe(() -> {
                        LOGGER.debug("UPDATE COMPLETED");
                        // Only while expanded does a tap reorder sortedItems. In collapsed mode
                        // items already mirrors sortedItems, and setExpanded simply re-diffs it.
                        if (expanded) {
                            // Example: collapsedCount 3 and a tap on row 4 of the expanded list
                            // turns sortedItems into the initial order with that row moved first:
                            // 4, 0, 1, 2, 3.
                            if (clickedPosition >= collapsedCount) {
                                copyItems(initialItems, sortedItems);
                                // While expanded, items is a clone of initialItems, so
                                // clickedPosition indexes the same row in the freshly copied
                                // sortedItems.
                                final ProposalListItem swap = sortedItems.get(clickedPosition);
                                sortedItems.remove(clickedPosition);
                                sortedItems.add(0, swap);
                                // Debug logging of the proposal ids in both orders, with "null"
                                // for missing rows.
                                Observable.fromIterable(initialItems).map( item -> Observable.just( item != null ? String.valueOf(item.getProposalContainer().getProposal().getProposalId())  : "null") ).toList().subscribe( result -> {
                                    LOGGER.debug("onBindViewHolder, initial = " + result.toString()  );
                                });
                                Observable.fromIterable(sortedItems).map( item -> Observable.just( item != null ? String.valueOf(item.getProposalContainer().getProposal().getProposalId())  : "null") ).toList().subscribe( result -> {
                                    LOGGER.debug("onBindViewHolder, sorted = " + result.toString()  );
                                });
                            } else {
                                // A selection inside the first collapsedCount rows puts
                                // sortedItems back to initial order.
                                copyItems(initialItems, sortedItems);
                            }
                        }
                        // Re-applies the current mode so DiffUtil pushes the new selection flags,
                        // and any reordering, to the visible rows.
                        setExpanded(expanded);
                    });
                });
                //TODO: put in layout xml
                if (selected) {
                    proposalHolder.clickableArea.setContentDescription(SuggestedProposalPresenter.getProposalAnnouncement(proposalContainer, false) + activity.getResources().getString(R.string.talkback_divider) + activity.getResources().getString(R.string.talkback_proposal_double_tap_to_book));
                } else {
                    proposalHolder.clickableArea.setContentDescription(SuggestedProposalPresenter.getProposalAnnouncement(proposalContainer, false) + activity.getResources().getString(R.string.talkback_divider) + activity.getResources().getString(R.string.talkback_proposal_select_and_then_book));
                }

                // The Lottie icon is tinted white on a selected row and with the default text
                // colour otherwise, applied to every layer under "animation_layer".
                final int colorValue = selected ? R.color.white : R.color.tipping_option_default_text_color;

                proposalHolder.iconAnimation.addValueCallback(new KeyPath("animation_layer", "**"), LottieProperty.COLOR_FILTER,
                    new LottieValueCallback<>(new PorterDuffColorFilter(
                            ContextCompat.getColor(proposalHolder.itemView.getContext(),
                                    colorValue), PorterDuff.Mode.SRC_ATOP)));

                // With touch exploration on, the selected row takes focus so the screen reader
                // announces it.
                if (selected && accessibilityManager.isTouchExplorationEnabled())
                {
                    proposalHolder.clickableArea.requestFocus();
                    proposalHolder.clickableArea.requestFocusFromTouch();
                }

                // Price, drop-off ETA and toll are bound once, after the first layout pass, then
                // the listener removes itself.
                proposalHolder.itemView.getViewTreeObserver().addOnGlobalLayoutListener( new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        proposalHolder.itemView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        bindPriceAndToll(proposalContainer, proposalHolder);
                    }
                });
            } else {
                // A row without a proposal is shown disabled with the default icon; the ETA text
                // depends on outOfZone, and both the arrow and type label are hidden.
                proposalHolder.clickableArea.setEnabled(false);
                LOGGER.debug("proposalContainer = " + proposalContainer);
                //TODO: show lock icon!?
                proposalHolder.setIcon( ProposalIconType.VIA_PROPOSAL.getIcon() );
                proposalHolder.icon.setEnabled(false);
                proposalHolder.etaLabel.setText(activity.getString(this.outOfZone ? R.string.proposal_out_of_via_zone : R.string.proposal_via_not_available));
                proposalHolder.priceLabel.setText(activity.getString(R.string.proposal_na));
                proposalHolder.arrow.setVisibility(INVISIBLE);
                proposalHolder.typeLabel.setVisibility(INVISIBLE);
            }
        } else {
            // Notice rows hide empty header, body or action texts through applyTextOrHide.
            final UnavailableViewHolder unavailableViewHolder = (UnavailableViewHolder) holder;
            final UnavailableProvider provider = getItem(position) != null ? getItem(position).getUnavailableProvider() : null;

            if (provider != null) {
                TextViewUtils.applyTextOrHide(provider.getHeader(), unavailableViewHolder.titleLabel);
                TextViewUtils.applyTextOrHide(provider.getBody(), unavailableViewHolder.bodyLabel);
                UnavailableProvidersAction action = provider.getAction();
                // With no action the action label is hidden and no click listener is installed.
                if (action == null) {
                    unavailableViewHolder.actionLabel.setVisibility(GONE);
                } else {
                    TextViewUtils.applyTextOrHide(action.getText(), unavailableViewHolder.actionLabel);
                    final String actionType = action.getType();
                    // Only a RETRY action gets a click handler, which forwards to onRetryClicked;
                    // other action types show their text but do nothing on tap.
                    if (UnavailableProvidersAction.ActionKind.RETRY.name().equals(actionType)) {
                        unavailableViewHolder.clickableArea.setOnClickListener(v -> {
                            if (listener != null) {
                                listener.onRetryClicked();
                            }
                        });
                    }
                }
                // A header shown alone may take three lines; when a body or action is also visible
                // it is limited to two.
                if (isVisible(unavailableViewHolder.titleLabel) && !isVisible(unavailableViewHolder.bodyLabel) && !isVisible(unavailableViewHolder.actionLabel)) {
                    unavailableViewHolder.titleLabel.setMaxLines(3);
                } else {
                    unavailableViewHolder.titleLabel.setMaxLines(2);
                }
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent,
                                                      int viewType) {
        // Inflates the notice layout for type 0 and the proposal layout for every other type.
        if (viewType == VIEW_TYPE_UNAVAILABLE) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.unavailable_provider_item, parent, false);
            return new UnavailableViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.proposal_item, parent, false);
            return new ProposalViewHolder(view);
        }
    }


    /**
     * Replaces dest with clones of each src element. No scheduler is involved, so dest is filled
     * before this method returns.
     */
    @SuppressLint("CheckResult")
    private void copyItems(List<ProposalListItem> src, List<ProposalListItem> dest) {
        dest.clear();
        Observable.fromIterable(src).map(ProposalListItem::clone).toList().subscribe(list -> dest.addAll(list));
    }

    private boolean isVisible(View view) {
        return view.getVisibility() == VISIBLE;
    }

    /**
     * Fills the drop-off ETA and toll labels beside the price. The drop-off text is chosen by the
     * name stored in the "proposalDropoffETA" A/B variable.
     */
    private void bindPriceAndToll(RideProposal proposalContainer, ProposalViewHolder holder) {

        final RideInfo rideInfo = proposalContainer.getProposal().getRideInfo();

        final String cost = rideInfo.getRideCostAsString();
        final String toll = rideInfo.getTollRoadText();

        String doEtaKey = new ABTestingRepository(activity).getABStringVariable(
                "proposalDropoffETA");

        String doEta = null;

        final DropoffEtaInfo dropoffEtaInfo = proposalContainer.getDoEtaInfo();
        List<DoEtaText> listDoEtaText = null;
        if(dropoffEtaInfo != null) {
            listDoEtaText = proposalContainer.getDoEtaInfo().getDoEtaTexts();
        }

        // Needs a non-empty A/B key and at least one drop-off text. The loop does not stop at a
        // match, so the last entry with that name wins.
        if (!TextUtils.isEmpty(doEtaKey) && listDoEtaText != null && !listDoEtaText.isEmpty()) {
            for (DoEtaText doEtaText : listDoEtaText) {
                if (doEtaText.getName().equals(doEtaKey)) {
                    doEta = doEtaText.getText();
                }
            }
        }

        // With no cost string, each label depends only on its own text. If buildCostText also
        // produces nothing, the price label is set to the empty cost.
        if (TextUtils.isEmpty(cost)) {
            if (!TextUtils.isEmpty(doEta)) {
                holder.doEtaLabel.setVisibility(View.VISIBLE);
                holder.doEtaLabel.setText(doEta);
            } else {
                if (TextUtils.isEmpty(buildCostText(proposalContainer))) {
                    holder.priceLabel.setText(cost);
                }
                holder.doEtaLabel.setVisibility(View.INVISIBLE);
            }

            if (!TextUtils.isEmpty(toll)) {
                holder.tollLabel.setVisibility(View.VISIBLE);
                holder.tollLabel.setText(toll);
            } else {
                holder.tollLabel.setVisibility(View.INVISIBLE);
            }
        } else {
            // With a cost string, each of the four combinations of toll and drop-off text shows
            // exactly the labels that have text and hides the others as INVISIBLE.
            if (!TextUtils.isEmpty(toll) && !TextUtils.isEmpty(doEta)) {
                holder.doEtaLabel.setVisibility(View.VISIBLE);
                holder.tollLabel.setVisibility(VISIBLE);
                holder.tollLabel.setText(toll);
                holder.doEtaLabel.setText(doEta);

            } else if (!TextUtils.isEmpty(doEta)) {
                holder.doEtaLabel.setVisibility(View.VISIBLE);
                holder.tollLabel.setVisibility(View.INVISIBLE);
                holder.doEtaLabel.setText(doEta);

            } else if (!TextUtils.isEmpty(toll)) {
                holder.doEtaLabel.setVisibility(View.INVISIBLE);
                holder.tollLabel.setVisibility(View.VISIBLE);
                holder.tollLabel.setText(toll);
            } else {
                holder.tollLabel.setVisibility(View.INVISIBLE);
                holder.doEtaLabel.setVisibility(View.INVISIBLE);
            }
        }

        // Judged by the labels' text rather than their visibility. The container is GONE only when
        // neither label holds any text, including text left from an earlier bind.
        boolean doEtaOrTollTextVisibility = !(TextUtils.isEmpty(holder.doEtaLabel.getText()) && TextUtils.isEmpty(holder.tollLabel.getText()));

        holder.doEtaAndTollContainer.setVisibility(doEtaOrTollTextVisibility ? View.VISIBLE : View.GONE);
    }

    /**
     * Runs markSelected over every element, which changes the elements in place, then hands the
     * collected list to setItems, which stores it in the matching field.
     */
    private Completable selectItems(List<ProposalListItem> items, Function<List<ProposalListItem>, CompletableSource> setItems, Long id) {
        return Observable
                .fromIterable(items)
                .flatMap(s -> markSelected(s, id))
                .toList()
                .flatMapCompletable(setItems);
    }

    /**
     * Switches between the expanded list (initialItems) and the collapsed list (sortedItems).
     */
    public void setExpanded(boolean isExpanded) {
        expanded = isExpanded;
        // The diff is computed and dispatched before items is overwritten, because the callback
        // compares the current items against the target list.
        DiffUtil.DiffResult result = DiffUtil.calculateDiff(new ProposalDiffCallback(items, isExpanded ? initialItems : sortedItems));
        LOGGER.debug("updateData, expanded = " + isExpanded);
        result.dispatchUpdatesTo(this);
        // After the dispatch, items becomes clones of the target list so later changes to it do
        // not touch initialItems or sortedItems.
        copyItems(isExpanded ? initialItems : sortedItems, items);
        // When expanding, finds the first selected row in initialItems, defaulting to index 0. If
        // it lies before collapsedCount, sortedItems is reset to initial order. For example, with
        // collapsedCount 3 a selection at index 1 undoes an earlier move to the front, while one
        // at index 4 keeps it.
        if (isExpanded) {
            int selected = 0;
            for (int i = 0; i < initialItems.size(); i++) {
                if (initialItems.get(i).isSelected()) {
                    selected = i;
                    break;
                }
            }
            if (selected < collapsedCount) {
                copyItems(initialItems, sortedItems);
            }
        }
    }


    /**
     * Sets the item's selected flag from an exact Long match on proposal id; rows without a
     * proposal container are always unselected. Returns the same item so it can sit inside
     * flatMap.
     */
    @SuppressLint("CheckResult")
    private Observable<ProposalListItem> markSelected(ProposalListItem item, Long id) {
        if (item.getProposalContainer() != null && item.getProposalContainer().getProposal().getProposalId().equals(id)) {
            item.setSelected(true);
        } else {
            item.setSelected(false);
        }
        return Observable.just(item);
    }

    /**
     * Callbacks for a first tap on an unselected row, a second tap that confirms, and a tap on a
     * RETRY notice.
     */
    public interface ProposalListener {
        void onProposalSelected(RideProposal proposal, int position);
        void onProposalConfirmed(RideProposal proposal, int position);
        void onRetryClicked();
    }

    /**
     * Views of an unavailable-provider row, looked up once when the holder is created.
     */
    public static class UnavailableViewHolder extends RecyclerView.ViewHolder {

        final RelativeLayout clickableArea;
        final CustomTextView titleLabel;
        final CustomTextView bodyLabel;
        final CustomTextView actionLabel;

        public UnavailableViewHolder(@NonNull View v) {
            super(v);
            clickableArea = v.findViewById(R.id.llClickableArea);
            titleLabel = v.findViewById(R.id.tvTitle);
            bodyLabel = v.findViewById(R.id.tvBody);
            actionLabel = v.findViewById(R.id.tvAction);
        }
    }

    //TODO: lazy loading?
    public static class ProposalViewHolder extends RecyclerView.ViewHolder {

        final ImageView icon;
        final LottieAnimationView iconAnimation;
        final ImageView arrow;
        final CustomTextView doEtaLabel;
        final CustomTextView typeLabel;
        final CustomTextView etaLabel;
        final CustomTextView priceLabel;
        final CustomTextView tollLabel;
        final RelativeLayout clickableArea;
        final RelativeLayout content;
        final AppCompatImageView qrMarker;
        final RelativeLayout doEtaAndTollContainer;

        /**
         * Looks up every proposal-row view once.
         */
        public ProposalViewHolder(View v) {
            super(v);
            // Proposal holders are marked non-recyclable, so a bound holder is never handed to a
            // different row. Listeners and texts set on it stay tied to that holder.
            setIsRecyclable(false);
            clickableArea = v.findViewById(R.id.llClickableArea);
            iconAnimation = v.findViewById(R.id.lottieProposalIcon);
            icon = v.findViewById(R.id.ivProposalIcon);
            typeLabel = v.findViewById(R.id.tvProposalType);
            etaLabel = v.findViewById(R.id.tvEtaTime);
            priceLabel = v.findViewById(R.id.tvPrice);
            tollLabel = v.findViewById(R.id.tvToll);
            arrow = v.findViewById(R.id.ivArrow);
            doEtaLabel = v.findViewById(R.id.tvDoEta);
            content = v.findViewById(R.id.rlContent);
            qrMarker = v.findViewById(R.id.ivQrProposalMarker);
            doEtaAndTollContainer = v.findViewById(R.id.rlDoEtaAndToll);
        }

        /**
         * Shows exactly one of the two icon views. A drawable icon, or an animated icon without
         * animation data, uses the ImageView. An animated icon with data plays in the Lottie view.
         * Any other icon type hides both views.
         */
        @SuppressLint("RestrictedApi")
        void setIcon(final ProposalIcon icon) {
            boolean isDrawable = false;
            boolean isAnimatedDrawable = false;

            if (icon instanceof DrawableProposalIcon) {
                this.icon.setImageResource(((DrawableProposalIcon)icon).getImageResource());
                isDrawable = true;
            } else if (icon instanceof AnimatedProposalIcon) {
                final AnimatedProposalIcon animatedIcon = (AnimatedProposalIcon)icon;
                if (animatedIcon.hasAnimation()) {
                    iconAnimation.setAnimation(animatedIcon.getAnimation());
                    iconAnimation.playAnimation();

                    isAnimatedDrawable = true;
                }
                else {
                    this.icon.setImageResource(animatedIcon.getImageResource());
                    isDrawable = true;
                }
            }

            this.icon.setVisibility(isDrawable ? VISIBLE : GONE);
            iconAnimation.setVisibility(isAnimatedDrawable ? VISIBLE : GONE);

        }
    }

    /**
     * Partial rebind used for DiffUtil payloads.
     */
    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder,
                                 final int position, @NonNull final List<Object> payloads) {
        // The default implementation calls the two-argument onBindViewHolder, so the full bind
        // always runs before the payload is handled.
        super.onBindViewHolder(holder, position, payloads);

        if (getItemViewType(position) == VIEW_TYPE_PROPOSAL) {
            final ProposalViewHolder proposalHolder = (ProposalViewHolder) holder;
            if (!payloads.isEmpty()) {
                // Only the first payload is read, and it is cast to a Bundle.
                Bundle bundle = (Bundle)payloads.get(0);
                for (String key : bundle.keySet()) {
                    if (key.equals("key_selected")) {
                        LOGGER.debug("onBindViewHolder, update2 = "+position+", "+bundle.getBoolean("key_selected"));
                        // A selection change fades the row from half to full alpha over 150 ms and
                        // then sets the new selected state.
                        ObjectAnimator.ofFloat(proposalHolder.clickableArea, "alpha", AppConstants.halfScale, AppConstants.unitScale).setDuration(150).start();
                        proposalHolder.clickableArea.setSelected(bundle.getBoolean("key_selected"));
                    }
                }
            }
        }
    }

    /**
     * Picks the row icon. A wheelchair-accessible (isWav) proposal wins over everything else;
     * otherwise the icon is chosen by ride supplier and then by proposal flags. A supplier missing
     * from the switch leaves the icon unchanged.
     */
    private void bindIcon(RideProposal proposalContainer, ProposalViewHolder proposalHolder) {
        if (proposalContainer.isWav()) {
            proposalHolder.setIcon(ProposalIconType.VIA_WAV_PROPOSAL.getIcon());
        } else {
            final String type = ObjectUtils.resolveOrNull( () -> proposalContainer.getProposal().getProposalType() );

            switch (proposalContainer.getRideSupplier()) {
                case VIA:
                case FLEX: {
                    final ProposalIcon proposalIcon = ProposalIconUtils.getCustomProposalIcon(activity, type);

                    // The custom icon is used only for these two proposal types and only when
                    // getCustomProposalIcon returns one. Otherwise the checks go on to airport
                    // express, booking confirmation and low emission, in that order.
                    if ("northwestern".equals(type) && proposalIcon != null) {
                        proposalHolder.setIcon(proposalIcon);
                    } else if ("Columbia_SafeRide".equals(type) && proposalIcon != null) {
                        proposalHolder.setIcon(proposalIcon);
                    } else if (proposalContainer.isAirportExpress()) {
                        proposalHolder.setIcon(ProposalIconType.AIRPORT_EXPRESS_PROPOSAL.getIcon());
                    } else if (proposalContainer.getProposal().getRideInfo().getShouldShowBookingConfirmation()) {
                        proposalHolder.setIcon(ProposalIconType.VIA_SHARED_PROPOSAL.getIcon());
                    } else if (proposalContainer.getProposal().isLowEmission()) {
                        proposalHolder.setIcon(ProposalIconType.EVIA_PROPOSAL.getIcon());
                    } else {
                        proposalHolder.setIcon(ProposalIconType.VIA_PROPOSAL.getIcon());
                    }
                    break;
                }
                case VIA_EXPRESS:
                    if (proposalContainer.isAirportExpress()) {
                        proposalHolder.setIcon(ProposalIconType.AIRPORT_EXPRESS_PROPOSAL.getIcon());
                    } else {
                        if (proposalContainer.getProposal().isNew()) {
                            // A missing highway flag is treated like true, so those proposals get
                            // the highway variant.
                            if (proposalContainer.getProposal().isHighWay() == null
                                    || proposalContainer.getProposal().isHighWay()) {
                                proposalHolder.setIcon(ProposalIconType.VIA_EXPRESS_PROPOSAL_BETA_HWY.getIcon());
                            } else {
                                proposalHolder.setIcon(ProposalIconType.VIA_EXPRESS_PROPOSAL_BETA.getIcon());
                            }
                        } else {
                            if (proposalContainer.getProposal().isHighWay() == null
                                    || proposalContainer.getProposal().isHighWay()) {
                                proposalHolder.setIcon(ProposalIconType.VIA_EXPRESS_PROPOSAL_HWY.getIcon());
                            } else {
                                proposalHolder.setIcon(ProposalIconType.VIA_EXPRESS_PROPOSAL.getIcon());
                            }
                        }
                    }
                    break;
                case VIA_PRIVATE:
                    // New private proposals get the beta icon.
                    if (proposalContainer.getProposal().isNew()) {
                        proposalHolder.setIcon( ProposalIconType.VIA_PRIVATE_PROPOSAL_BETA.getIcon() );
                    } else {
                        proposalHolder.setIcon(ProposalIconType.VIA_PRIVATE_PROPOSAL.getIcon());
                    }
                    break;
                case SHARED_TAXI:
                    // Shared-taxi proposals flagged as beta get the beta icon.
                    if (proposalContainer.getProposal().isSharedTaxiBeta()) {
                        proposalHolder.setIcon( ProposalIconType.SHARED_TAXI_PROPOSAL_BETA.getIcon() );
                    } else {
                        proposalHolder.setIcon(ProposalIconType.SHARED_TAXI_PROPOSAL.getIcon() );
                    }
                    break;
                case PUBLIC_TRANSPORT:
                    // Multi-leg public transport has its own icon; other public transport uses the
                    // plain one.
                    if ("multi_leg_public_transportation".equals(type)) {
                        proposalHolder.setIcon(ProposalIconType.PUBLIC_TRANSPORT_MULTI_LEG_PROPOSAL.getIcon() );
                    } else {
                        proposalHolder.setIcon(ProposalIconType.PUBLIC_TRANSPORT_PROPOSAL.getIcon() );
                    }
                    break;
            }

        }
    }

    /**
     * Returns the server's cost string if present. Otherwise, for suppliers other than shared
     * taxi, it formats a positive getRideCost divided by 100 with the currency. For example, 1250
     * becomes 12.5 before it goes through the cost formatter and cost templates. Shared taxi and
     * non-positive or null costs keep the empty string.
     */
    private String buildCostText(RideProposal proposalContainer) {

        String outCost = proposalContainer.getProposal().getRideInfo().getRideCostAsString();
        if (TextUtils.isEmpty(outCost)) {
            if(proposalContainer.getRideSupplier() == RideSupplier.SHARED_TAXI) {
            }  else {
                if (proposalContainer.getProposal().getRideInfo().getRideCost() != null && proposalContainer.getProposal().getRideInfo().getRideCost() > 0) {
                    double dollars = ((double) proposalContainer.getProposal().getRideInfo().getRideCost()) / 100;
                    BigDecimal bigDecimal = BigDecimal.valueOf(dollars);
                    outCost = String.format(activity.getString(R.string.proposal_cost), proposalContainer.getCurrency(),
                            String.format(activity.getResources().getString(R.string.proposal_cost_formatter), bigDecimal.doubleValue()));
                }
            }
        }

        return outCost;
    }

    /**
     * Lets the owner allow taps again after a confirm has cleared clickEnabled.
     */
    public void setClickEnabled(boolean clickEnabled) {
        this.clickEnabled = clickEnabled;
    }
}
