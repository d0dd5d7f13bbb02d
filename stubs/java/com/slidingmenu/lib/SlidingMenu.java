// Stand-in for the SlidingMenu library's com.slidingmenu.lib.SlidingMenu (not served by Maven
// Central), written from the app's callers: a left (behind) menu and a right (secondary) menu
// that the content slides away from. They open and close by call or by a horizontal swipe
// (from the screen edge in margin touch mode), and the open and closed listeners the app sets
// are called. With animators off, or before the view has a size, a slide ends at once.
package com.slidingmenu.lib;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

    public static final int LEFT = 0;
    public static final int RIGHT = 1;
    public static final int LEFT_RIGHT = 2;

    public static final int TOUCHMODE_MARGIN = 0;
    public static final int TOUCHMODE_FULLSCREEN = 1;

    private static final int NONE = -1;
    private static final int SLIDE_DURATION_MS = 250;
    private static final int MARGIN_DP = 48;
    private static final float DEFAULT_BEHIND_FRACTION = 0.8f;

    public interface OnOpenListener {
        void onOpen();
    }

    public interface OnClosedListener {
        void onClosed();
    }

    private final FrameLayout menuFrame;
    private final FrameLayout secondaryFrame;
    private final FrameLayout contentFrame;
    private View secondaryMenu;

    private int mode = LEFT;
    private int touchModeAbove = TOUCHMODE_MARGIN;
    private int behindWidth = 0;
    private int shownSide = NONE;

    private OnOpenListener openListener;
    private OnOpenListener secondaryOpenListener;
    private OnClosedListener closedListener;

    private ValueAnimator slideAnimator;

    private final int touchSlop;
    private final int marginPx;
    private float downX;
    private float downY;
    private float downTranslation;
    private int dragSide = NONE;
    private boolean dragging;
    private boolean tracking;

    public SlidingMenu(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        marginPx = (int) (MARGIN_DP * context.getResources().getDisplayMetrics().density);

        menuFrame = new FrameLayout(context);
        secondaryFrame = new FrameLayout(context);
        contentFrame = new FrameLayout(context);
        menuFrame.setVisibility(INVISIBLE);
        secondaryFrame.setVisibility(INVISIBLE);

        // The content hides the menus behind it, so it needs the window's opaque background.
        TypedArray a = context.getTheme().obtainStyledAttributes(new int[]{android.R.attr.windowBackground});
        contentFrame.setBackground(a.getDrawable(0));
        a.recycle();

        addView(menuFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.LEFT));
        addView(secondaryFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.RIGHT));
        addView(contentFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Sets the view that the menus slide out from under. */
    public void setContent(View content) {
        contentFrame.removeAllViews();
        contentFrame.addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Sets the left (behind) menu. */
    public void setMenu(View menu) {
        menuFrame.removeAllViews();
        menuFrame.addView(menu, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Inflates the right (secondary) menu. */
    public void setSecondaryMenu(int layoutResId) {
        secondaryMenu = LayoutInflater.from(getContext()).inflate(layoutResId, secondaryFrame, false);
        secondaryFrame.removeAllViews();
        secondaryFrame.addView(secondaryMenu, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public View getSecondaryMenu() {
        return secondaryMenu;
    }

    /** LEFT, RIGHT or LEFT_RIGHT: which menus can be shown. */
    public void setMode(int mode) {
        // Throws IllegalArgumentException here, where the library throws IllegalStateException for
        // an unknown mode.
        if (mode != LEFT && mode != RIGHT && mode != LEFT_RIGHT) {
            throw new IllegalArgumentException("Mode must be LEFT, RIGHT or LEFT_RIGHT");
        }
        if (shownSide != NONE && !allows(shownSide)) {
            showContent();
        }
        this.mode = mode;
    }

    /** TOUCHMODE_MARGIN: a swipe opens a menu only from the screen edge; TOUCHMODE_FULLSCREEN: from anywhere. */
    public void setTouchModeAbove(int touchMode) {
        // Not checked, unlike the library: any value but TOUCHMODE_FULLSCREEN acts as
        // TOUCHMODE_MARGIN, and there is no TOUCHMODE_NONE, so edge swipes cannot be turned off.
        this.touchModeAbove = touchMode;
    }

    /** Width in pixels of the shown part of a menu. */
    public void setBehindWidth(int width) {
        behindWidth = width;
        requestLayout();
    }

    public void setOnOpenListener(OnOpenListener listener) {
        openListener = listener;
    }

    public void setSecondaryOnOpenListner(OnOpenListener listener) {
        secondaryOpenListener = listener;
    }

    public void setOnClosedListener(OnClosedListener listener) {
        closedListener = listener;
    }

    public boolean isMenuShowing() {
        return shownSide != NONE;
    }

    public void showMenu() {
        open(LEFT);
    }

    public void showSecondaryMenu() {
        open(RIGHT);
    }

    public void showContent() {
        if (shownSide == NONE) {
            return;
        }
        shownSide = NONE;
        slideContent(0, new Runnable() {
            @Override
            public void run() {
                menuFrame.setVisibility(INVISIBLE);
                secondaryFrame.setVisibility(INVISIBLE);
                if (closedListener != null) {
                    closedListener.onClosed();
                }
            }
        });
    }

    /** Closes the shown menu, or opens the left one. */
    public void toggle() {
        if (isMenuShowing()) {
            showContent();
        } else {
            showMenu();
        }
    }

    private boolean allows(int side) {
        return mode == LEFT_RIGHT || mode == side;
    }

    private void open(int side) {
        if (!allows(side) || shownSide == side) {
            return;
        }
        shownSide = side;
        menuFrame.setVisibility(side == LEFT ? VISIBLE : INVISIBLE);
        secondaryFrame.setVisibility(side == RIGHT ? VISIBLE : INVISIBLE);
        OnOpenListener listener = side == LEFT ? openListener : secondaryOpenListener;
        if (listener != null) {
            listener.onOpen();
        }
        slideContent(targetTranslation(side), null);
    }

    private int menuWidth() {
        return behindWidth > 0 ? behindWidth : (int) (getWidth() * DEFAULT_BEHIND_FRACTION);
    }

    private float targetTranslation(int side) {
        if (side == LEFT) {
            return menuWidth();
        } else if (side == RIGHT) {
            return -menuWidth();
        }
        return 0;
    }

    private void slideContent(float target, final Runnable onEnd) {
        if (slideAnimator != null) {
            slideAnimator.cancel();
            slideAnimator = null;
        }
        float start = contentFrame.getTranslationX();
        if (start == target || getWidth() == 0 || !ValueAnimator.areAnimatorsEnabled()) {
            contentFrame.setTranslationX(target);
            if (onEnd != null) {
                onEnd.run();
            }
            return;
        }
        final ValueAnimator animator = ValueAnimator.ofFloat(start, target);
        // Every slide takes 250 ms whatever its distance, where the library scales the settle time
        // with distance and fling speed.
        animator.setDuration(SLIDE_DURATION_MS);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                contentFrame.setTranslationX((Float) animation.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (slideAnimator == animator) {
                    slideAnimator = null;
                }
                if (!cancelled && onEnd != null) {
                    onEnd.run();
                }
            }
        });
        slideAnimator = animator;
        animator.start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = behindWidth > 0 ? behindWidth
                : (int) (MeasureSpec.getSize(widthMeasureSpec) * DEFAULT_BEHIND_FRACTION);
        menuFrame.getLayoutParams().width = width;
        secondaryFrame.getLayoutParams().width = width;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (slideAnimator == null && !dragging) {
            contentFrame.setTranslationX(targetTranslation(shownSide));
        }
    }

    // Touch: a horizontal drag moves the content with the finger; on release it settles open
    // past half the menu width, else closed. A tap on the content beside an open menu closes it.

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return startTracking(event);
            case MotionEvent.ACTION_MOVE:
                return tracking && checkDragStart(event);
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startTracking(event);
                return tracking;
            case MotionEvent.ACTION_MOVE:
                if (!tracking) {
                    return false;
                }
                if (!dragging) {
                    checkDragStart(event);
                }
                if (dragging) {
                    float translation = downTranslation + event.getX() - downX;
                    float width = menuWidth();
                    float min = dragSide == RIGHT ? -width : 0;
                    float max = dragSide == LEFT ? width : 0;
                    contentFrame.setTranslationX(Math.max(min, Math.min(max, translation)));
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (tracking) {
                    finishTouch(true);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (tracking) {
                    finishTouch(false);
                }
                return true;
            default:
                return tracking;
        }
    }

    private boolean startTracking(MotionEvent event) {
        tracking = false;
        dragging = false;
        dragSide = NONE;
        downX = event.getX();
        downY = event.getY();
        downTranslation = contentFrame.getTranslationX();
        if (shownSide != NONE) {
            // Only touches on the content beside the open menu: the menu itself keeps its own.
            float contentLeft = contentFrame.getLeft() + downTranslation;
            float contentRight = contentFrame.getRight() + downTranslation;
            if (downX >= contentLeft && downX <= contentRight) {
                tracking = true;
                dragSide = shownSide;
            }
            // A touch on the content of an open menu is taken from the content.
            return tracking;
        }
        boolean fromAnywhere = touchModeAbove == TOUCHMODE_FULLSCREEN;
        boolean leftEdge = fromAnywhere || downX <= marginPx;
        boolean rightEdge = fromAnywhere || downX >= getWidth() - marginPx;
        tracking = (leftEdge && allows(LEFT)) || (rightEdge && allows(RIGHT));
        return false;
    }

    private boolean checkDragStart(MotionEvent event) {
        float dx = event.getX() - downX;
        float dy = event.getY() - downY;
        if (Math.abs(dx) <= touchSlop || Math.abs(dx) <= Math.abs(dy)) {
            return false;
        }
        if (shownSide == NONE) {
            int side = dx > 0 ? LEFT : RIGHT;
            boolean fromAnywhere = touchModeAbove == TOUCHMODE_FULLSCREEN;
            boolean edge = side == LEFT ? downX <= marginPx : downX >= getWidth() - marginPx;
            if (!allows(side) || !(fromAnywhere || edge)) {
                tracking = false;
                return false;
            }
            dragSide = side;
            menuFrame.setVisibility(side == LEFT ? VISIBLE : INVISIBLE);
            secondaryFrame.setVisibility(side == RIGHT ? VISIBLE : INVISIBLE);
        }
        if (slideAnimator != null) {
            slideAnimator.cancel();
            slideAnimator = null;
        }
        dragging = true;
        getParent().requestDisallowInterceptTouchEvent(true);
        return true;
    }

    private void finishTouch(boolean released) {
        tracking = false;
        if (!dragging) {
            // A tap on the content beside an open menu closes it.
            if (released && shownSide != NONE) {
                showContent();
            }
            return;
        }
        dragging = false;
        // Position alone decides. A fast fling released short of half the menu width still falls
        // back, where the library also turns by fling velocity. With a 400 px menu, a release at
        // 190 px closes and one at 210 px opens.
        boolean open = Math.abs(contentFrame.getTranslationX()) > menuWidth() / 2f;
        if (open) {
            if (shownSide == dragSide) {
                slideContent(targetTranslation(dragSide), null);
            } else {
                open(dragSide);
            }
        } else if (shownSide != NONE) {
            showContent();
        } else {
            slideContent(0, new Runnable() {
                @Override
                public void run() {
                    menuFrame.setVisibility(INVISIBLE);
                    secondaryFrame.setVisibility(INVISIBLE);
                }
            });
        }
    }
}
