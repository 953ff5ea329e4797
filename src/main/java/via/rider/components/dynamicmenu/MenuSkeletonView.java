/*
 * A placeholder shown while the menu loads. It inflates a skeleton layout, collects every
 * LottieAnimationView in it and plays one downloaded animation in all of them. show does anything
 * only when the animation file is available, and then makes the view visible. hide stops the
 * animations and removes the view from layout.
 */
package via.rider.components.dynamicmenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.airbnb.lottie.LottieAnimationView;

import dc.micro_transit.R;

import java.util.ArrayList;

import via.rider.components.lottie.LottieDownloader;

public class MenuSkeletonView extends RelativeLayout {

    private ArrayList<LottieAnimationView> lottieViews;

    public MenuSkeletonView(Context context) {
        super(context);
        init();
    }

    /**
     * The walk is depth-first in layout order. A LottieAnimationView is added but not searched
     * further, and other container views are searched recursively.
     */
    private void collectLottieViews(ViewGroup parent) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (child instanceof LottieAnimationView) {
                lottieViews.add((LottieAnimationView) child);
            } else if (child instanceof ViewGroup) {
                collectLottieViews((ViewGroup) child);
            }
        }
    }

    private void init() {
        inflate(getContext(), R.layout.menu_skeleton_layout, this);
        // The list has to exist before the walk, and the walk must follow inflation so that the
        // skeleton's children are present.
        lottieViews = new ArrayList<>();
        collectLottieViews(this);
    }

    public void show() {
        String menuAnimationFileName = "dynamic_menu_skeleton.json";
        LottieDownloader lottieDownloader
                = new LottieDownloader(menuAnimationFileName);
        // When the file is not available, nothing plays and the view's visibility is left
        // unchanged.
        if (lottieDownloader.isAvailable()) {
            for (LottieAnimationView lottieAnimationView : lottieViews) {
                lottieAnimationView.setAnimation(lottieDownloader.getAnimation());
                lottieAnimationView.playAnimation();
            }
            setVisibility(VISIBLE);
        }
    }

    public MenuSkeletonView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MenuSkeletonView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public MenuSkeletonView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    public void hide() {
        // This works whether or not show succeeded, because cancelling an animation that is not
        // playing has no effect on it.
        for (LottieAnimationView lottieAnimationView : lottieViews) {
            lottieAnimationView.cancelAnimation();
        }
        setVisibility(GONE);
    }
}
