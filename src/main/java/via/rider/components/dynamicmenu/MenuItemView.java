/*
 * A navigation drawer row showing an icon, a title and a badge. bind copies the label from the
 * server's menu item, applies local overrides from its MenuItemType and reads the menu version.
 * loadIcon then fetches the remote icon with Glide and falls back to the local drawable. The
 * iconLoaded flag records whether reloadIconIfNeeded should try again. The constructor calls the
 * overridable initViews and getLayoutId, so subclasses change the layout or view lookup through
 * them.
 */
package via.rider.components.dynamicmenu;

import android.content.Context;
import android.text.Spannable;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import dc.micro_transit.R;

import via.rider.ViaRiderApplication;
import via.rider.fragments.ImageLoadPolicy;
import via.rider.fragments.TintedImageViewTarget;
import via.rider.frontend.account.menu.MenuItem;
import via.rider.frontend.account.menu.MenuMetadata;
import via.rider.infra.logging.ViaLogger;
import via.rider.model.MenuItemType;
import via.rider.repository.RiderConfigurationRepository;

public class MenuItemView extends RelativeLayout {

    private static final ViaLogger logger = ViaLogger.getLogger(MenuItemView.class);

    /**
     * Local drawable that resetIcon shows. It is used whenever the remote icon is skipped or
     * fails.
     */
    private int iconDrawableId;
    protected MenuItemType navigationDrawerItem;
    private TextView badgeTextView;
    protected TextView titleTextView;
    protected ImageView iconImageView;
    protected MenuItem menuItem;
    /**
     * The menu version as a string. It stays null until bind finds menu metadata.
     */
    private String menuVersion;
    /**
     * True after a successful load, or when no remote icon applies. False after a failed load, so
     * that reloadIconIfNeeded retries.
     */
    protected boolean iconLoaded;


    public MenuItemView(Context context) {
        super(context);
        initViews();
    }

    protected void initViews() {
        inflate(getContext(), getLayoutId(), this);
        iconImageView = findViewById(R.id.ivIcon);
        titleTextView = findViewById(R.id.tvTitle);
        badgeTextView = findViewById(R.id.tvBadge);
        setClickable(true);
    }

    protected int getLayoutId(){
        return R.layout.view_menu_item;
    }

    public void reloadIconIfNeeded() {
        if (!iconLoaded) {
            loadIcon(true);
        }
    }

    public void resetIcon() {
        iconImageView.setImageResource(iconDrawableId);
    }

    public ImageView getIconImageView() {
        return iconImageView;
    }

    public MenuItem getMenuItem() {
        return menuItem;
    }

    public MenuItemType getNavigationDrawerItem() {
        return navigationDrawerItem;
    }

    public void setBadgeText(Spannable badge) {
        badgeTextView.setText(badge);
    }

    public void setBadgeVisibility(int visibility) {
        badgeTextView.setVisibility(visibility);
    }

    public void setIconDrawableId(@DrawableRes int iconDrawableId) {
        this.iconDrawableId = iconDrawableId;
    }

    public void setTitleText(String titleText) {
        titleTextView.setText(titleText);
    }

    public void setTitleTextColor(@ColorInt int color) {
        titleTextView.setTextColor(color);
    }

    public void bind(MenuItem menuItem, MenuItemType menuItemType,
                        Context context, RiderConfigurationRepository riderConfigurationRepository) {
        this.menuItem = menuItem;
        titleTextView.setText(menuItem.getLabel());
        this.navigationDrawerItem = menuItemType;
        // A value of -1 in the type means "no override": the icon, title colour or view id is left
        // as it is. The tag is always set.
        if (menuItemType.getIconResId() != -1) {
            setIconDrawableId(menuItemType.getIconResId());
        }
        if (menuItemType.getTitleColorResId() != -1) {
            setTitleTextColor(ContextCompat.getColor(context, menuItemType.getTitleColorResId()));
        }
        if (menuItemType.getViewId() != -1) {
            setId(menuItemType.getViewId());
        }
        setTag(menuItemType.getTag());

        MenuMetadata menuMetadata = riderConfigurationRepository.getMenuMetadata();
        // Without metadata, menuVersion keeps whatever value it already had.
        if (menuMetadata != null) {
            this.menuVersion = String.valueOf(menuMetadata.getVersion());
        }
    }

    public void loadIcon(boolean tryReloadOnFailure) {
        // bind must run first, because the URL comes from the bound menu item.
        String iconUrl = menuItem.getIconUrl();
        // The remote load needs a non-empty URL and an image policy that is both enabled and
        // allowed. Otherwise the local drawable is shown and counted as loaded, so no reload is
        // attempted.
        if (!TextUtils.isEmpty(iconUrl) && ImageLoadPolicy.getInstance().isEnabled() && ImageLoadPolicy.getInstance().isAllowed()) {
            DrawableTypeRequest<String> request = Glide.with(ViaRiderApplication.getInstance()).load(iconUrl);
            if (menuVersion != null) {
                // The version becomes part of Glide's cache key. A new menu version therefore
                // fetches fresh icons, while the same version can reuse the disk cache.
                request.signature(new com.bumptech.glide.signature.StringSignature(menuVersion));
            }
            request.diskCacheStrategy(DiskCacheStrategy.ALL);
            request.listener(new RequestListener<String, com.bumptech.glide.load.resource.drawable.GlideDrawable>() {
                @Override
                public boolean onException(Exception e, String model, Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> target, boolean isFirstResource) {
                    logger.error("Glide Failed to load icon for iconUrl", e);
                    resetIcon();
                    // At most one retry: the retry passes false, so a second failure does not
                    // trigger another attempt. iconLoaded is set false afterwards, so a later
                    // reloadIconIfNeeded may still try again.
                    if (tryReloadOnFailure) {
                        loadIcon(false);
                    }
                    iconLoaded = false;
                    // Returning false lets Glide continue its normal failure handling for the
                    // target.
                    return false;
                }

                @Override
                public boolean onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable resource, String model, Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                    logger.debug("Glide onResourceReady for " + iconUrl);
                    iconLoaded = true;
                    return false;
                }
            });
            // The target applies the drawer icon colour, depending on the item's tintable flag.
            request.into(new TintedImageViewTarget(getIconImageView()
                    , ContextCompat.getColor(ViaRiderApplication.getInstance(), R.color.colorNavigationDrawerIcons), menuItem.isTintable()));

        } else {
            resetIcon();
            iconLoaded = true;
        }
    }
}
