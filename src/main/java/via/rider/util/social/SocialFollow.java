/*
 * Opens a brand's social page for one network each: Twitter, Instagram or Facebook, built from a
 * PageInfo. All three follow one rule. Without a page id, they view the page URL. With an id and
 * the app installed, they send a deep link bound to that app's package. Otherwise they view the
 * URL. openPage declares Throwable, so startActivity failures go to the caller.
 * SocialFollowFactory chooses the subclass.
 */
package via.rider.util.social;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.DrawableRes;

import dc.micro_transit.R;

import via.rider.activities.ViaRiderActivity;
import via.rider.frontend.share.PageInfo;
import via.rider.util.AppInstallChecker;

/**
 * Base logic for "OpenSocialPage" specific action<br/>
 */
public abstract class SocialFollow {
    /**
     * Supplies the page id and web URL that openPage reads.
     */
    final PageInfo item;

    SocialFollow(PageInfo item) {
        this.item = item;
    }

    /**
     * Perform the action, as part of the "OpenSocialPage button"
     * @param target - target activity to perform the action on
     */
    public abstract void openPage(ViaRiderActivity target) throws Throwable;

    public abstract String getName();

    @DrawableRes
    public abstract int getIconRes();

    /**
     * Like getIconRes, each subclass returns a fixed R.id constant.
     */
    public abstract int getViewId();

    /**
     * Specific implementation of the "OpenSocialPage" for Twitter
     */
    public static class TwitterFollow extends SocialFollow {

        public TwitterFollow(PageInfo item) {
            super(item);
        }

        @Override
        public void openPage(ViaRiderActivity target) throws Throwable {
            // An empty or null page id skips the app check entirely and uses the URL.
            if (TextUtils.isEmpty(item.getPageId())) {
                Uri webpage = Uri.parse(item.getUrl());
                target.startActivity(new Intent(Intent.ACTION_VIEW, webpage));
            } else {
                if (AppInstallChecker.isAppLaunchable(target, "com.twitter.android")){
                    Intent nativeAppIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("twitter://user?user_id="+item.getPageId()));
                    // Setting the package keeps other apps from handling this deep link.
                    nativeAppIntent.setPackage("com.twitter.android");
                    target.startActivity(nativeAppIntent);
                }else{
                    target.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(item.getUrl())));
                }
            }
        }

        @Override
        public int getIconRes(){
            return R.drawable.ic_support_follow_twitter;
        }

        @Override
        public String getName() {
            return "Twitter";
        }

        @Override
        public int getViewId() {
            return R.id.ivFollowTwitter;
        }
    }


    /**
     * Specific implementation of the "OpenSocialPage" for Instagram
     */
    public static class InstagramFollow extends SocialFollow {

        public InstagramFollow(PageInfo item) {
            super(item);
        }

        @Override
        public void openPage(ViaRiderActivity target) throws Throwable {
            if (TextUtils.isEmpty(item.getPageId())) {
                Uri webpage = Uri.parse(item.getUrl());
                target.startActivity(new Intent(Intent.ACTION_VIEW, webpage));
            } else {
                if (AppInstallChecker.isAppLaunchable(target, "com.instagram.android")){
                    Intent nativeAppIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://instagram.com/_u/"+item.getPageId()));
                    nativeAppIntent.setPackage("com.instagram.android");
                    target.startActivity(nativeAppIntent);
                }else{
                    target.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(item.getUrl())));
                }
            }
        }

        @Override
        public int getIconRes(){
            return R.drawable.ic_support_follow_instagram;
        }

        @Override
        public String getName() {
            return "Instagram";
        }

        @Override
        public int getViewId() {
            return R.id.ivFollowInstagram;
        }
    }

    /**
     * Specific implementation of the "OpenSocialPage" for Facebook
     */
    public static class FacebookFollow extends SocialFollow {

        public FacebookFollow(PageInfo item) {
            super(item);
        }

        @Override
        public void openPage(ViaRiderActivity target) throws Throwable {
            if (TextUtils.isEmpty(item.getPageId())) {
                Uri webpage = Uri.parse(item.getUrl());
                target.startActivity(new Intent(Intent.ACTION_VIEW, webpage));
            } else {
                if (AppInstallChecker.isAppLaunchable(target, "com.facebook.katana")){
                    Intent nativeAppIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/"+item.getPageId()));
                    nativeAppIntent.setPackage("com.facebook.katana");
                    target.startActivity(nativeAppIntent);
                }else{
                    target.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(item.getUrl())));
                }
            }
        }

        @Override
        public int getIconRes(){
            return R.drawable.ic_support_follow_facebook;
        }

        @Override
        public String getName() {
            return "Facebook";
        }

        @Override
        public int getViewId() {
            return R.id.ivFollowFacebook;
        }
    }


}
