// Stand-in for ActionBar-PullToRefresh's PullToRefreshAttacher (not served by Maven Central),
// written from the app's callers: one attacher per Activity puts the header layout over the top
// of the screen. Pulling a refreshable view down while it is scrolled to its top shows the header
// and its progress; past refreshScrollDistance (a fraction of the view's height) the header
// shows refreshing and the view's listener is told, until setRefreshComplete or
// setRefreshing(false) hides it again. A pull starts from the first event the view gets, the down
// or, when a child took the down and the view took over the drag, the first move.
package uk.co.senab.actionbarpulltorefresh.library;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.Map;
import java.util.WeakHashMap;

public class PullToRefreshAttacher {

    private static final long MINIMIZE_DELAY_MS = 1000;

    public static class Options {
        public int headerLayout;
        public DefaultHeaderTransformer headerTransformer;
        public float refreshScrollDistance = 0.5f;
    }

    public interface OnRefreshListener {
        void onRefreshStarted(View view);
    }

    private static final Map<Activity, PullToRefreshAttacher> ATTACHERS =
            new WeakHashMap<Activity, PullToRefreshAttacher>();

    private final DefaultHeaderTransformer headerTransformer;
    private final View headerView;
    private final float refreshScrollDistance;
    private final int touchSlop;
    private boolean refreshing;

    private final Runnable minimizeRunnable = new Runnable() {
        @Override
        public void run() {
            if (refreshing) {
                headerTransformer.onRefreshMinimized();
            }
        }
    };

    /** The attacher of this Activity, made with the options on the first call. */
    public static PullToRefreshAttacher get(Activity activity, Options options) {
        PullToRefreshAttacher attacher = ATTACHERS.get(activity);
        if (attacher == null) {
            attacher = new PullToRefreshAttacher(activity, options != null ? options : new Options());
            ATTACHERS.put(activity, attacher);
        }
        return attacher;
    }

    protected PullToRefreshAttacher(Activity activity, Options options) {
        headerTransformer = options.headerTransformer != null
                ? options.headerTransformer : new DefaultHeaderTransformer();
        refreshScrollDistance = options.refreshScrollDistance;
        touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();

        ViewGroup root = (ViewGroup) activity.findViewById(android.R.id.content);
        headerView = LayoutInflater.from(activity).inflate(options.headerLayout, root, false);
        headerView.setVisibility(View.GONE);
        // The header goes into the content view, below the action bar, with the height
        // getActionBarSize gives. The ActionBar-PullToRefresh library that this stub imitates
        // shows its header over the action bar itself.
        root.addView(headerView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                headerTransformer.getActionBarSize(activity), Gravity.TOP));
        headerTransformer.onViewCreated(activity, headerView);
    }

    public DefaultHeaderTransformer getHeaderTransformer() {
        return headerTransformer;
    }

    /** Lets a pull down on view, when it is at its top, start a refresh that listener is told of. */
    public void addRefreshableView(View view, OnRefreshListener listener) {
        if (view != null) {
            view.setOnTouchListener(new PullTouchListener(listener));
        }
    }

    /** Shows the header refreshing, or hides it. The listeners are not called. */
    public void setRefreshing(boolean refreshing) {
        if (this.refreshing == refreshing) {
            return;
        }
        this.refreshing = refreshing;
        headerView.removeCallbacks(minimizeRunnable);
        if (refreshing) {
            headerTransformer.showHeaderView();
            headerTransformer.onRefreshStarted();
        } else {
            headerTransformer.hideHeaderView();
        }
    }

    public void setRefreshComplete() {
        setRefreshing(false);
    }

    private class PullTouchListener implements View.OnTouchListener {

        private final OnRefreshListener listener;
        private float downY;
        private boolean tracking;
        private boolean canPull;
        private boolean pulling;

        PullTouchListener(OnRefreshListener listener) {
            this.listener = listener;
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    startTracking(view, event);
                    return false;
                case MotionEvent.ACTION_MOVE:
                    if (!tracking) {
                        startTracking(view, event);
                    }
                    if (!canPull) {
                        return false;
                    }
                    float dy = event.getY() - downY;
                    if (!pulling) {
                        if (dy <= touchSlop) {
                            if (dy < -touchSlop) {
                                canPull = false;
                            }
                            return false;
                        }
                        pulling = true;
                        downY += touchSlop;
                        dy -= touchSlop;
                        headerTransformer.showHeaderView();
                        view.getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    float distance = view.getHeight() * refreshScrollDistance;
                    float progress = distance > 0 ? Math.max(0f, dy) / distance : 1f;
                    if (progress >= 1f) {
                        startRefresh(view);
                    } else {
                        headerTransformer.onPulled(progress);
                    }
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    boolean consumed = pulling;
                    if (pulling && !refreshing) {
                        headerTransformer.hideHeaderView();
                    }
                    pulling = false;
                    canPull = false;
                    tracking = false;
                    return consumed;
                default:
                    return pulling;
            }
        }

        private void startTracking(View view, MotionEvent event) {
            tracking = true;
            downY = event.getY();
            canPull = !refreshing && !view.canScrollVertically(-1);
            pulling = false;
        }

        private void startRefresh(View view) {
            pulling = false;
            canPull = false;
            refreshing = true;
            headerTransformer.onRefreshStarted();
            headerView.postDelayed(minimizeRunnable, MINIMIZE_DELAY_MS);
            if (listener != null) {
                listener.onRefreshStarted(view);
            }
        }
    }
}
