// Stand-in for CircularAnim (top.wefor.circularanim), which no registry serves.
// fullActivity(...).go(...) covers the activity with a circular reveal of the colour (or image) resource,
// growing from the centre of the given view; at the end it calls the listener, then removes the cover.
package top.wefor.circularanim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;

public class CircularAnim {

    public interface OnAnimationEndListener {
        void onAnimationEnd();
    }

    public static FullActivityBuilder fullActivity(Activity activity, View triggerView) {
        return new FullActivityBuilder(activity, triggerView);
    }

    public static class FullActivityBuilder {
        private final Activity activity;
        private final View triggerView;
        private int colorOrImageRes;
        private long duration;

        FullActivityBuilder(Activity activity, View triggerView) {
            this.activity = activity;
            this.triggerView = triggerView;
        }

        public FullActivityBuilder colorOrImageRes(int colorOrImageRes) {
            this.colorOrImageRes = colorOrImageRes;
            return this;
        }

        public FullActivityBuilder duration(long duration) {
            this.duration = duration;
            return this;
        }

        public void go(final OnAnimationEndListener listener) {
            final ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
            final View cover = new View(activity);
            cover.setBackgroundResource(colorOrImageRes);
            decor.addView(cover, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            int[] location = new int[2];
            triggerView.getLocationInWindow(location);
            final int cx = location[0] + triggerView.getWidth() / 2;
            final int cy = location[1] + triggerView.getHeight() / 2;
            // Started once the cover is attached and laid out: a reveal cannot start on a detached view.
            cover.post(new Runnable() {
                @Override
                public void run() {
                    float radius = (float) Math.hypot(Math.max(cx, decor.getWidth() - cx),
                            Math.max(cy, decor.getHeight() - cy));
                    Animator reveal = ViewAnimationUtils.createCircularReveal(cover, cx, cy, 0, radius);
                    reveal.setDuration(duration);
                    reveal.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            listener.onAnimationEnd();
                            // Removed after what the listener posted (e.g. a fragment commit), so the
                            // old screen does not flash back.
                            decor.post(new Runnable() {
                                @Override
                                public void run() {
                                    decor.removeView(cover);
                                }
                            });
                        }
                    });
                    reveal.start();
                }
            });
        }
    }
}
