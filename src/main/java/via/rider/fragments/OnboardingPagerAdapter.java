package via.rider.fragments;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

/**
 * The welcome pager's pages, one per {@link OnboardingPage}. Each page is an empty view the rider
 * swipes; the texts, indicators and pictures over it are set by OnboardingFragment's page change
 * listener.
 */
class OnboardingPagerAdapter extends PagerAdapter {

    @Override
    public int getCount() {
        return OnboardingPage.values().length;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // Pages carry no content; a plain View just gives the pager something to swipe.
        View page = new View(container.getContext());
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object page) {
        container.removeView((View) page);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object page) {
        // The object from instantiateItem is the view itself, so an identity check suffices.
        return view == page;
    }
}
