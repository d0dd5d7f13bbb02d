/*
 * Provides a compound view that lets the user step a date by day, month or year with plus and
 * minus buttons, keeping the date in one Calendar that every step updates. Each tap posts a step
 * to run on the UI thread; a long press starts a Timer that repeats the same step every 200 ms
 * until the finger lifts or the gesture is cancelled. Each step clamps the date to an optional
 * maximum, redraws the three text views, rebuilds the day filter for the new month's length, and
 * passes the Calendar to any registered DateWatcher.
 */
package com.valdavio.replicapp.utils.datepicker;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valdavio.replicapp.R;
import com.valdavio.replicapp.utils.FontUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class CustomDatePicker extends LinearLayout {

    private Button date_plus, date_minus, month_plus, month_minus, year_plus, year_minus;
    private TextView date_display, month_display, year_display;
    /**
     * Root of the inflated datepicker layout; every display and button lookup searches inside it.
     */
    private View myPickerView;
    /**
     * Formats only the month abbreviation, in the default locale.
     */
    private SimpleDateFormat month_date;
    /**
     * Created in initData during construction; every step and getter reads or mutates this one
     * instance.
     */
    private Calendar cal;
    /**
     * Start date in milliseconds; 0 means "use the current time" when initData runs.
     */
    private long dateInit;
    /**
     * Upper bound only; null means no limit, and there is no lower bound.
     */
    private Date maxDate;

    /**
     * Repeat period in milliseconds for long-press stepping.
     */
    private static final int TIME_TO_UPDATE = 200;
    /**
     * Shared by all six buttons, so starting a long press on one cancels any repeat still running
     * from another.
     */
    protected Timer addDisplayValueTimer;

    private String TAG = "CUSTOMDATEPICKER";

    /**
     * Optional receiver for date changes; null turns notification off.
     */
    DateWatcher mDateWatcher = null;

    public CustomDatePicker(Context context, AttributeSet attrs){

        super(context, attrs);
        init(context);
    }

    /**
     * Inflates the layout and attaches it as this view's child before initializeReference looks up
     * views inside it.
     */
    private void init(Context mContext){
        LayoutInflater mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        myPickerView =  mInflater.inflate(R.layout.datepicker, null);
        addView(myPickerView);

        month_date = new SimpleDateFormat("MMM");
        initializeReference();
    }

    private void initializeReference(){

        // Stops any repeating step when the finger lifts or the gesture is cancelled. Returning
        // false leaves the event to the button, so its click and long-click listeners still run.
        View.OnTouchListener buttonOnTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    if (addDisplayValueTimer != null) {
                        addDisplayValueTimer.cancel();
                        addDisplayValueTimer = null;
                    }
                }
                return false;
            }
        };

        /**
         * DATE DISPLAY
         */
        date_display = (TextView)myPickerView.findViewById(R.id.date_display);

        //Plus Button
        date_plus = (Button)myPickerView.findViewById(R.id.date_plus);
        date_plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addOneDay();
            }
        });
        date_plus.setOnTouchListener(buttonOnTouchListener);
        date_plus.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (addDisplayValueTimer != null) addDisplayValueTimer.cancel();
                // Because onLongClick returns true the press is consumed and no extra click fires
                // on release; the Timer runs addOneDay at once and then every TIME_TO_UPDATE ms on
                // its own thread.
                addDisplayValueTimer = new Timer();
                addDisplayValueTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        addOneDay();
                    }
                }, 0, TIME_TO_UPDATE);
                return true;
            }
        });

        //Minus Button
        date_minus = (Button)myPickerView.findViewById(R.id.date_minus);
        date_minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeOneDay();
            }
        });
        date_minus.setOnTouchListener(buttonOnTouchListener);
        date_minus.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (addDisplayValueTimer != null) addDisplayValueTimer.cancel();
                addDisplayValueTimer = new Timer();
                addDisplayValueTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        removeOneDay();
                    }
                }, 0, TIME_TO_UPDATE);
                return true;
            }
        });

        /**
         * MONTH DISPLAY
         */
        month_display = (TextView)myPickerView.findViewById(R.id.month_display);

        //Plus Button
        month_plus = (Button)myPickerView.findViewById(R.id.month_plus);
        month_plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addOneMonth();
            }
        });
        month_plus.setOnTouchListener(buttonOnTouchListener);
        month_plus.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (addDisplayValueTimer != null) addDisplayValueTimer.cancel();
                addDisplayValueTimer = new Timer();
                addDisplayValueTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        addOneMonth();
                    }
                }, 0, TIME_TO_UPDATE);
                return true;
            }
        });

        //Minus Button
        month_minus = (Button)myPickerView.findViewById(R.id.month_minus);
        month_minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeOneMonth();
            }
        });
        month_minus.setOnTouchListener(buttonOnTouchListener);
        month_minus.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (addDisplayValueTimer != null) addDisplayValueTimer.cancel();
                addDisplayValueTimer = new Timer();
                addDisplayValueTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        removeOneMonth();
                    }
                }, 0, TIME_TO_UPDATE);
                return true;
            }
        });

        /**
         * YEAR DISPLAY
         */
        year_display = (TextView)myPickerView.findViewById(R.id.year_display);

        //Plus Button
        year_plus = (Button)myPickerView.findViewById(R.id.year_plus);
        year_plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addOneYear();
            }
        });
        year_plus.setOnTouchListener(buttonOnTouchListener);
        year_plus.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (addDisplayValueTimer != null) addDisplayValueTimer.cancel();
                addDisplayValueTimer = new Timer();
                addDisplayValueTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        addOneYear();
                    }
                }, 0, TIME_TO_UPDATE);
                return true;
            }
        });

        //Minus Button
        year_minus = (Button)myPickerView.findViewById(R.id.year_minus);
        year_minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeOneYear();
            }
        });
        year_minus.setOnTouchListener(buttonOnTouchListener);
        year_minus.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (addDisplayValueTimer != null) addDisplayValueTimer.cancel();
                addDisplayValueTimer = new Timer();
                addDisplayValueTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        removeOneYear();
                    }
                }, 0, TIME_TO_UPDATE);
                return true;
            }
        });

        FontUtils.setCustomfont(getContext(), date_display, "RobotoLight");
        FontUtils.setCustomfont(getContext(), month_display, "RobotoLight");
        FontUtils.setCustomfont(getContext(), year_display, "RobotoLight");

        // initData builds the Calendar and fills the displays, so it must run after all views are
        // found; the filter setup then reads the month length from that Calendar.
        initData();
        initFilterNumericDigit();
    }

    /**
     * Init data
     */
    private void initData(){
        cal = Calendar.getInstance();

        // During construction dateInit is still 0, so the picker starts on the current date;
        // reset() reruns this after setInitDate and then uses the stored start date.
        if(dateInit != 0) {
            cal.setTimeInMillis(dateInit);
        }
        // Example: with a maximum of 10 March and a start of 15 March, the Calendar is pulled back
        // to the maximum's exact milliseconds, including its time of day.
        if(maxDate != null && cal.getTimeInMillis() > maxDate.getTime()) {
            cal.setTimeInMillis(maxDate.getTime());
        }
        changeFilter();
        month_display.setText(getMonthOfYear());
        date_display.setText(String.valueOf(cal.get(Calendar.DATE)));
        year_display.setText(String.valueOf(cal.get(Calendar.YEAR)));
    }

    private String getMonthOfYear(){
        // A date in March gives "MAR" in an English locale; the abbreviation follows the device's
        // default locale.
        return month_date.format(cal.getTime()).toUpperCase();
    }

    /**
     * Init filters: day within the month's range, year limited to 4 digits
     */
    private void initFilterNumericDigit(){
        try {
            InputFilter[] filterArray_date = new InputFilter[1];
            // For February in a non-leap year the day accepts 1 to 28.
            filterArray_date[0] = new InputFilterMinMax(1, cal.getActualMaximum(Calendar.DATE));
            date_display.setFilters(filterArray_date);

            InputFilter[] filterArray_year = new InputFilter[1];
            filterArray_year[0] = new InputFilter.LengthFilter(4);
            year_display.setFilters(filterArray_year);

        }catch (Exception ignore){ignore.printStackTrace();}
    }

    /**
     * Change filter date when change month
     */
    private void changeFilter(){
        try{
            InputFilter[] filterArray_date = new InputFilter[1];
            // Re-run after every step because the month's length may change.
            filterArray_date[0] = new InputFilterMinMax(1, cal.getActualMaximum(Calendar.DATE));
            date_display.setFilters(filterArray_date);
        }catch(Exception ignore){
            // If building the filter fails, the day text is still refreshed from the Calendar.
            date_display.setText(""+cal.get(Calendar.DATE));
            ignore.printStackTrace();
        }
    }

    /**
     * Rebuilds the Calendar from dateInit and maxDate, which is how a maximum set after
     * construction gets applied to the current date.
     */
    public void reset(){
        initData();
    }

    //----LISTENER - BEGIN
    public void setDateChangedListener(DateWatcher listener) {
        mDateWatcher = listener;
    }
    public void removeDateChangedListener() {
        mDateWatcher = null;
    }

    /**
     * Passes the picker's own Calendar, not a copy, so a listener that keeps it sees later steps,
     * and any change it makes alters the picker's date.
     */
    private void sendToListener() {
        if (mDateWatcher != null)
            mDateWatcher.onDateChanged(cal);
    }

    /**
     * Add one day
     */
    protected void addOneDay(){
        // Posted to the view because the long-press Timer calls this from its own background
        // thread and Android views may only be changed on the UI thread; posting also means taps
        // and timer steps change the Calendar one at a time there.
        final Runnable runable = new Runnable() {
            @Override
            public void run() {
                try{
                    cal.add(Calendar.DATE, 1);
                    // Stepping forward past the maximum pins the date there, so holding plus at
                    // the limit keeps showing the maximum.
                    if(maxDate != null && cal.getTimeInMillis() > maxDate.getTime())
                        cal.setTimeInMillis(maxDate.getTime());
                    changeFilter();
                    month_display.setText(getMonthOfYear());
                    year_display.setText(String.valueOf(cal.get(Calendar.YEAR)));
                    date_display.setText(String.valueOf(cal.get(Calendar.DATE)));
                    sendToListener();
                }catch(Exception ignore){
                    Log.e(TAG, ignore.toString());
                }
            }
        };
        date_display.post(runable);
    }

    /**
     * Remove one day from display
     */
    protected void removeOneDay(){

        final Runnable runable = new Runnable() {
            @Override
            public void run() {
                try {
                    cal.add(Calendar.DATE, -1);
                    // Going backward cannot pass the maximum unless the date was already beyond
                    // it, for example after setInitDate, in which case this pins it back.
                    if(maxDate != null && cal.getTimeInMillis() > maxDate.getTime())
                        cal.setTimeInMillis(maxDate.getTime());
                    changeFilter();
                    month_display.setText(getMonthOfYear());
                    year_display.setText(String.valueOf(cal.get(Calendar.YEAR)));
                    date_display.setText(String.valueOf(cal.get(Calendar.DATE)));
                    sendToListener();
                }catch(Exception ignore){
                    Log.e(TAG, ignore.toString());
                }
            }
        };
        date_display.post(runable);
    }

    /**
     * Add one Month
     */
    protected void addOneMonth(){
        final Runnable runable = new Runnable() {
            @Override
            public void run() {
                try{
                    // Calendar keeps the day valid for the new month: 31 January plus one month
                    // becomes 28 February, or 29 in a leap year, and stepping on to March keeps
                    // that lowered day.
                    cal.add(Calendar.MONTH, 1);
                    if(maxDate != null && cal.getTimeInMillis() > maxDate.getTime())
                        cal.setTimeInMillis(maxDate.getTime());
                    month_display.setText(getMonthOfYear());
                    year_display.setText(String.valueOf(cal.get(Calendar.YEAR)));
                    date_display.setText(String.valueOf(cal.get(Calendar.DATE)));
                    changeFilter();
                    sendToListener();
                }catch(Exception ignore){
                    Log.e(TAG, ignore.toString());
                }
            }
        };
        month_display.post(runable);
    }

    /**
     * Remove one Month from display
     */
    protected void removeOneMonth(){
        final Runnable runable = new Runnable() {
            @Override
            public void run() {
                try{
                    // Stepping back from 31 March gives 28 or 29 February; the day is lowered,
                    // never rolled into the next month.
                    cal.add(Calendar.MONTH, -1);
                    if(maxDate != null && cal.getTimeInMillis() > maxDate.getTime())
                        cal.setTimeInMillis(maxDate.getTime());
                    month_display.setText(getMonthOfYear());
                    year_display.setText(String.valueOf(cal.get(Calendar.YEAR)));
                    date_display.setText(String.valueOf(cal.get(Calendar.DATE)));
                    changeFilter();
                    sendToListener();
                }catch(Exception ignore){
                    Log.e(TAG, ignore.toString());
                }
            }
        };
        month_display.post(runable);
    }

    /**
     * Add one Year
     */
    protected void addOneYear(){
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try{
                    // From 29 February a year step lands on 28 February, since the neighbouring
                    // year has no 29th.
                    cal.add(Calendar.YEAR, 1);
                    if(maxDate != null && cal.getTimeInMillis() > maxDate.getTime())
                        cal.setTimeInMillis(maxDate.getTime());

                    month_display.setText(getMonthOfYear());
                    year_display.setText(String.valueOf(cal.get(Calendar.YEAR)));
                    date_display.setText(String.valueOf(cal.get(Calendar.DATE)));
                    changeFilter();
                    sendToListener();
                }catch (Exception e){e.printStackTrace();}
            }
        };
        year_display.post(runnable);
    }

    /**
     * Remove one Year
     */
    protected void removeOneYear(){
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try{
                    cal.add(Calendar.YEAR, -1);
                    if(maxDate != null && cal.getTimeInMillis() > maxDate.getTime())
                        cal.setTimeInMillis(maxDate.getTime());
                    month_display.setText(getMonthOfYear());
                    year_display.setText(String.valueOf(cal.get(Calendar.YEAR)));
                    date_display.setText(String.valueOf(cal.get(Calendar.DATE)));
                    changeFilter();
                    sendToListener();
                }catch (Exception ignore){Log.e(TAG, ignore.toString());}
            }
        };
        year_display.post(runnable);
    }

    /**
     * Sets the latest date the picker can reach.
     *
     * @param currentTimeMillis max date in milliseconds
     */
    public void setMaxDate(long currentTimeMillis) {
        // Only stores the limit; the current date is not checked against it until the next step or
        // reset().
        maxDate = new Date(currentTimeMillis);
    }

    /**
     * Unlike initData this applies no maximum, so a start after maxDate stays shown until a step
     * or reset() pulls it back; the value is also kept in dateInit for later resets.
     */
    public void setInitDate(long currentTimeMillis) {
        dateInit = currentTimeMillis;
        cal.setTimeInMillis(currentTimeMillis);
        changeFilter();
        month_display.setText(getMonthOfYear());
        date_display.setText(String.valueOf(cal.get(Calendar.DATE)));
        year_display.setText(String.valueOf(cal.get(Calendar.YEAR)));
    }

    /**
     * Pads single-digit days with a leading zero, so 5 shows as "05".
     */
    private void initDisplay(){
        int currentDay = cal.get(Calendar.DATE);
        if (currentDay < 10)
            date_display.setText("0"+String.valueOf(currentDay));
        else
            date_display.setText(String.valueOf(currentDay));

        month_display.setText(getMonthOfYear());
        year_display.setText(String.valueOf(cal.get(Calendar.YEAR)));
    }

    public int getYear(){
        return cal.get(Calendar.YEAR);
    }

    public int getMonth(){
        // Calendar.MONTH is zero-based, so January returns 0 and December returns 11.
        return cal.get(Calendar.MONTH);
    }

    public int getDayOfMonth(){
        return cal.get(Calendar.DAY_OF_MONTH);
    }

	/*----------CLASSES------------*/

    /**
     * Input filter that only accepts numbers within a range
     */
    class InputFilterMinMax implements InputFilter
    {

        /**
         * Bounds are inclusive and may be given in either order; isInRange accepts any value
         * between them.
         */
        private final int min;
        private final int max;

        public InputFilterMinMax(int min, int max)
        {
            this.min = min;
            this.max = max;
        }

        /**
         * Throws NumberFormatException if either string is not a plain integer.
         */
        public InputFilterMinMax(String min, String max)
        {
            this.min = Integer.parseInt(min);
            this.max = Integer.parseInt(max);
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
        {
            try
            {
                // The candidate is the existing text with the new input appended, wherever it is
                // inserted: with "3" present, typing "1" tests 31 and passes in a 31-day month.
                // Returning null keeps the input unchanged; returning "" drops it, which also
                // happens for non-digits or empty text.
                int input = Integer.parseInt(dest.toString() + source.toString());
                if (isInRange(min, max, input))
                    return null;
            }
            catch (NumberFormatException e) { }
            return "";
        }

        private boolean isInRange(int a, int b, int c) {
            // When max is below min the bounds are swapped, so (31, 1) still accepts 15.
            return b > a ? c >= a && c <= b : c >= b && c <= a;
        }
    }

	/*----------INTERFACE------------*/

    public interface DateWatcher {
        /**
         * Called on the UI thread after every step, with the picker's live Calendar.
         */
        void onDateChanged(Calendar c);
    }

}
