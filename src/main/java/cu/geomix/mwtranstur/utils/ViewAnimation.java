/*
 * Static helpers that slide views in and out with fades and rotate a button, all through
 * View.animate(). init sets the start state that showIn expects: gone, transparent and shifted
 * down by the view's own height. showIn and showOut move between that state and the resting
 * position, and showOut sets GONE when it finishes. The varargs overloads apply a 200 ms duration
 * to each view.
 */
package cu.geomix.mwtranstur.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.animation.AnimationUtils;

public class ViewAnimation {

    /**
     * Rotates to 135 degrees when rotate is true and back to 0 otherwise, over 200 ms, and returns
     * the argument so the caller can store the new state.
     */
    public static  boolean rotateFab(final View v, boolean rotate) {
        v.animate().setDuration(200)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                    }
                })
                .rotation(rotate ? 135F : 0F);
        return rotate;
    }

    public static  void showIn(View... v) {
        for (View item : v)
            showIn(item, 200);
    }

    public static  void showIn(final View v, long dur) {
        v.setVisibility(View.VISIBLE);
        v.setAlpha(0f);
        // getHeight is 0 before layout, so a view not yet measured only fades in without sliding.
        v.setTranslationY(v.getHeight());
        v.animate()
                .setDuration(dur)
                .translationY(0)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                    }
                })
                .alpha(1f)
                .start();
    }

    public static  void showOut(final View... v) {
        for (View item : v) {
            showOut(item, 200);
        }
    }

    /**
     * VISIBLE is set first so the view can be seen while it leaves; the bounce interpolator makes
     * the slide bounce near its end.
     */
    public static  void showOut(final View v, long  dur) {
        v.setVisibility(View.VISIBLE);
        v.setAlpha(1f);
        v.setTranslationY(0);
        v.animate()
                .setInterpolator(AnimationUtils.loadInterpolator(v.getContext(), android.R.anim.bounce_interpolator))
                .setDuration(dur)
                .translationY(v.getHeight())
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // GONE is set only after the animation, so the view stays visible while
                        // moving and then takes no layout space.
                        v.setVisibility(View.GONE);
                        super.onAnimationEnd(animation);
                    }
                })
                .alpha(0f)
                .start();
    }

    public static  void init(View... v) {
        for (View item : v)
            init(item);
    }

    public static  void init(final View v) {
        v.setVisibility(View.GONE);
        // Uses the current height, so before layout the offset is 0.
        v.setTranslationY(v.getHeight());
        v.setAlpha(0f);
    }
}
