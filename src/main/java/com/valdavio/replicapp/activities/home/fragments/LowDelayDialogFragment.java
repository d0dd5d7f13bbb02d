/*
 * Shows a dialog where the user switches a delay on or off and picks an integer delay between 1
 * and the selected station's maximum. The value starts from the one LowDelayDAO stored, or from
 * the station default when none is stored. Minus and plus areas step the value once per tap. A
 * long press starts RptUpdater, which steps every 100 ms until the finger lifts. Of the two
 * switches only the one matching the Android version is shown. Accept reads that switch, calls
 * HomePageActivity to set or stop the delay, and dismisses.
 */
package com.valdavio.replicapp.activities.home.fragments;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import com.kyleduo.switchbutton.SwitchButton;
import com.valdavio.replicapp.R;
import com.valdavio.replicapp.activities.home.HomePageActivity;
import com.valdavio.replicapp.dao.reader.LowDelayDAO;
import com.valdavio.replicapp.dao.reader.RemoteConfigDAO;

/**
 * <p>
 * Display a dialog containing differents option to configure low delay
 **/
public class LowDelayDialogFragment extends DialogFragment {

    public static String ACTION_EXTRA = "dialog_extra";

    private TextView delayText;

    private View acceptButton;
    private View cancelButton;
    private View lessButton;
    private View moreButton;
    private View controlContainer;

    private SwitchButton switchButton;
    private Switch nativeSwitch;

    private int defaultValue;

    /**
     * Current delay, shown in delayText. Steps stop when it equals minValue or maxValue.
     */
    private int delayValue;

    private int minValue;
    private int maxValue;

    /**
     * Built with the looper of the thread that creates the fragment. RptUpdater ticks are posted
     * through it.
     */
    private Handler repeatUpdateHandler = new Handler();
    /**
     * After a long click at most one of these flags is true. Each RptUpdater tick reads them, and
     * touchListener clears both.
     */
    private boolean mAutoIncrement = false;
    private boolean mAutoDecrement = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // A transparent window background leaves only the inflated layout visible.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Back and outside touches do not close the dialog, so only the cancel and accept buttons
        // dismiss it.
        this.setCancelable(false);
        View view = inflater.inflate(R.layout.fragment_dialog_lowdelay, null, false);

        delayText = (TextView) view.findViewById(R.id.delayText);
        acceptButton = view.findViewById(R.id.accept_button);
        cancelButton = view.findViewById(R.id.cancel_button);
        lessButton = view.findViewById(R.id.less_container);
        moreButton = view.findViewById(R.id.more_container);
        controlContainer = view.findViewById(R.id.controls_container);
        switchButton = (SwitchButton) view.findViewById(R.id.switch_button);
        nativeSwitch = (Switch) view.findViewById(R.id.switch_button_native);

        // Less and more each get three listeners: a tap steps once through clickListener, a long
        // press starts repeating, and the touch listener stops the repeat on release.
        acceptButton.setOnClickListener(this.clickListener);
        cancelButton.setOnClickListener(this.clickListener);
        switchButton.setOnClickListener(this.clickListener);
        nativeSwitch.setOnClickListener(this.clickListener);
        lessButton.setOnClickListener(this.clickListener);
        moreButton.setOnClickListener(this.clickListener);
        lessButton.setOnTouchListener(this.touchListener);
        moreButton.setOnTouchListener(this.touchListener);
        lessButton.setOnLongClickListener(this.longClickListener);
        moreButton.setOnLongClickListener(this.longClickListener);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // -1 means no stored value. For example, a stored -1 with a station default of 5 starts
        // the dialog at 5.
        if (LowDelayDAO.getInstance().getValueLowDelay() == -1) {
            this.delayValue = RemoteConfigDAO.getInstance().getSelectedStationDetail().getDefaultLowDelayValue();
        } else {
            this.delayValue = LowDelayDAO.getInstance().getValueLowDelay();
        }
        // The range is inclusive, from 1 to the station maximum.
        this.minValue = 1;
        this.maxValue = RemoteConfigDAO.getInstance().getSelectedStationDetail().getMaxLowDelayValue();
        this.configureView();
    }

    private void configureView() {
        // From Lollipop on the native Switch stays and the SwitchButton is hidden; on older
        // versions it is the other way round. Accept relies on this same check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.switchButton.setVisibility(View.GONE);
        } else {
            this.nativeSwitch.setVisibility(View.GONE);
        }
        this.delayText.setText(String.valueOf(this.delayValue) + getString(R.string.colon_up));
        // Only when the delay is both mounted and meant to appear are the switches checked and the
        // controls shown at full opacity. Otherwise the layout's initial state is kept.
        if (LowDelayDAO.getInstance().isLowDelayMounted() && LowDelayDAO.getInstance().shouldAppearLowDelay()) {
            this.switchButton.setChecked(true);
            this.nativeSwitch.setChecked(true);
            this.controlContainer.setVisibility(View.VISIBLE);
            this.controlContainer.setAlpha(1);
        }
    }

    private void expandCollapseControls() {

        // Unchecking hides the controls at once and resets alpha to 0, so the next check fades
        // them back in over 500 ms.
        if (!this.switchButton.isChecked()) {
            this.controlContainer.setVisibility(View.GONE);
            controlContainer.animate().alpha(0);
        } else {
            this.controlContainer.setVisibility(View.VISIBLE);
            controlContainer.animate().alpha(1).setDuration(500);
        }
    }

    private void expandCollapseControlsNative() {

        if (!this.nativeSwitch.isChecked()) {
            this.controlContainer.setVisibility(View.GONE);
            controlContainer.animate().alpha(0);
        } else {
            this.controlContainer.setVisibility(View.VISIBLE);
            controlContainer.animate().alpha(1).setDuration(500);
        }
    }

    /**
     * Used below Lollipop. The host activity must be a HomePageActivity, or the cast fails.
     */
    private void enableDisableLowDelay() {
        if (this.switchButton.isChecked()) {
            ((HomePageActivity) getActivity()).onSetDelayValue(this.delayValue);
            this.dismiss();
        } else {
            ((HomePageActivity) getActivity()).onStopDelayValue();
            this.dismiss();
        }
    }

    private void enableDisableLowDelayNative() {
        if (this.nativeSwitch.isChecked()) {
            ((HomePageActivity) getActivity()).onSetDelayValue(this.delayValue);
            this.dismiss();
        } else {
            ((HomePageActivity) getActivity()).onStopDelayValue();
            this.dismiss();
        }
    }

    private void incrementValue() {
        // With max 10, a value of 9 becomes 10 and the text shows 10 followed by the colon_up
        // string. A value of 10 stays unchanged.
        if (this.delayValue != this.maxValue) {
            this.delayValue++;
            this.delayText.setText(String.valueOf(this.delayValue) + getString(R.string.colon_up));
        }
    }

    private void decrementValue() {
        if (this.delayValue != this.minValue) {
            this.delayValue--;
            this.delayText.setText(String.valueOf(this.delayValue) + getString(R.string.colon_up));
        }
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Dispatches on the view id. Ids not listed here are ignored.
            switch (v.getId()) {
                case R.id.switch_button:
                    expandCollapseControls();
                    break;
                case R.id.switch_button_native:
                    expandCollapseControlsNative();
                    break;
                case R.id.less_container:
                    decrementValue();
                    break;
                case R.id.more_container:
                    incrementValue();
                    break;
                case R.id.cancel_button:
                    dismiss();
                    break;
                case R.id.accept_button:
                    // Reads whichever switch configureView left visible for this Android version.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        enableDisableLowDelayNative();
                    } else {
                        enableDisableLowDelay();
                    }
                    break;
            }
        }
    };

    View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Lifting the finger or cancelling the touch during a repeat clears both flags
            // whichever button was held. The next RptUpdater tick then does nothing and posts no
            // more ticks.
            if ((event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) && mAutoIncrement ||
                    (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) && mAutoDecrement) {
                switch (v.getId()) {
                    case R.id.less_container:
                        mAutoDecrement = false;
                        mAutoIncrement = false;
                        break;
                    case R.id.more_container:
                        mAutoIncrement = false;
                        mAutoDecrement = false;
                        break;
                }
            }
            // Returning false leaves the event to the view's default handling, which still detects
            // clicks and long clicks.
            return false;
        }
    };

    View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            // Sets one direction, clears the other, and posts the first tick at once rather than
            // after 100 ms.
            switch (v.getId()) {
                case R.id.less_container:
                    mAutoDecrement = true;
                    mAutoIncrement = false;
                    repeatUpdateHandler.post(new RptUpdater());
                    break;
                case R.id.more_container:
                    mAutoIncrement = true;
                    mAutoDecrement = false;
                    repeatUpdateHandler.post(new RptUpdater());
                    break;
            }
            return false;
        }
    };

    /**
     * Each run takes one step and, while a flag is set, posts a new instance 100 ms later. Held
     * for one second, it runs about ten more steps after the first. At a bound the steps do
     * nothing but ticks keep being posted until release.
     */
    class RptUpdater implements Runnable {
        public void run() {
            if (mAutoIncrement) {
                incrementValue();
                repeatUpdateHandler.postDelayed(new RptUpdater(), 100);
            } else if (mAutoDecrement) {
                decrementValue();
                repeatUpdateHandler.postDelayed(new RptUpdater(), 100);
            }
        }
    }

}
