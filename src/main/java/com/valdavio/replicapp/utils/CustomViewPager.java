package com.valdavio.replicapp.utils;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.valdavio.replicapp.R;

/**
 *
 * Custom View: Contiene un ViewPager con una vista para los indicadores de pagina
 * <b>CAUTION</b>: El hecho de ser vista personalizada hace que el listener de cambio de pagina
 * del ViewPager sea reemplazado por el listener OnCustomPageChangeListener
 */
public class CustomViewPager extends RelativeLayout implements
        android.support.v4.view.ViewPager.OnPageChangeListener {

    private static final int ID_SCROLL = 600;

    private MyViewPager mCustomViewPager;
    private OnCustomPageChangeListener listener;
    private LinearLayout scrollViewPager;

    /**
     * The float height is cast to int, so 120.7 becomes 120 pixels.
     */
    public CustomViewPager(Context context, float height) {
        super(context);
        init(height);
    }

    public CustomViewPager(Context context, int height, AttributeSet attrs) {
        super(context, attrs);
        init(height);
    }

    public CustomViewPager(Context context, int height, AttributeSet attrs,
                           int defStyle) {
        super(context, attrs, defStyle);
        init(height);
    }

    private void init(float height) {
        // The pager sets its id 500 in its own constructor. The ALIGN_BOTTOM rule below depends on
        // that id.
        mCustomViewPager = new MyViewPager(getContext(), (int) height);
        mCustomViewPager.setOnPageChangeListener(this);
        addView(mCustomViewPager);

        scrollViewPager = new LinearLayout(getContext());
        // This id must differ from the pager's id 500.
        scrollViewPager.setId(ID_SCROLL);
        scrollViewPager.setOrientation(LinearLayout.HORIZONTAL);
        scrollViewPager.setBackgroundResource(R.drawable.paginador_total);

        LinearLayout.LayoutParams paramsImage = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Equal weights split the indicator bar evenly across the four images. There are always
        // four, whatever the adapter's page count.
        paramsImage.weight = 1;

        ImageView paginador1 = new ImageView(getContext());
        scrollViewPager.addView(paginador1, paramsImage);
        ImageView paginador2 = new ImageView(getContext());
        scrollViewPager.addView(paginador2, paramsImage);
        ImageView paginador3 = new ImageView(getContext());
        scrollViewPager.addView(paginador3, paramsImage);
        ImageView paginador4 = new ImageView(getContext());
        scrollViewPager.addView(paginador4, paramsImage);

        RelativeLayout.LayoutParams paramsScroll = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        paramsScroll.addRule(RelativeLayout.ALIGN_BOTTOM,
                mCustomViewPager.getId());

        addView(scrollViewPager, paramsScroll);

    }

    /**
     * Touches reach the pager only through this method. Any exception from the pager is logged and
     * swallowed, and the method then returns true as if the event was consumed.
     */
    public boolean swiftTouchEvent(MotionEvent event) {
        boolean toReturn = true;

        try {
            toReturn = mCustomViewPager.swiftTouchEvent(event);
        } catch (IllegalArgumentException ex) {
            Log.e("CustomViewPager", "Error: " + ex.getMessage());
        } catch (Exception ex) {
            Log.e("CustomViewPager", "Error: " + ex.getMessage());
        }
        return toReturn;
    }

    /**
     * Establece el listener de Cambio de pagina
     *
     * @param listener
     */
    public void setOnPageChangeListener(OnCustomPageChangeListener listener) {
        // This does not replace the ViewPager's own listener, which stays this view. Only one
        // listener is held, and a new call replaces the old one.
        this.listener = listener;
    }

    /**
     * Establece el limite de paginas fuera de pantalla
     *
     * @param limit
     */
    public void setOffscreenPageLimit(int limit) {
        mCustomViewPager.setOffscreenPageLimit(limit);
    }

    /**
     * Establece que fragmento mostrar
     *
     * @param item
     * @param smoothScroll
     */
    public void setCurrentItem(int item, boolean smoothScroll) {
        mCustomViewPager.setCurrentItem(item, smoothScroll);
    }

    /**
     * Establece el adaptador
     *
     * @param fragmentAdapter
     */
    public void setAdapter(final FragmentAdapter fragmentAdapter) {
        mCustomViewPager.setAdapter(fragmentAdapter);
    }

    @Override
    public void onPageScrollStateChanged(int position) {

        if (listener != null) {
            listener.onPageScrollStateChanged(position);
        }
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

        if (listener != null) {
            listener.onPageScrolled(arg0, arg1, arg2);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Clears the background of every indicator except the one at position, which shows the
        // page indicator's "on" image. Positions of 4 or more clear all four.
        for (int i = 0; i < scrollViewPager.getChildCount(); i++) {
            if (i != position) {
                scrollViewPager.getChildAt(i).setBackgroundResource(0);
            } else {
                scrollViewPager.getChildAt(i).setBackgroundResource(R.drawable.home_icn_paginatoron);
            }
        }

        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    /**
     * Clase interior que hereda de la clase ViewPager e ignora los toques directos
     */
    class MyViewPager extends ViewPager {

        // IMPORTANTE: El id del ViewPager debe de hacerse visible si se utiliza
        // un findViewById en el padre de este Objeto
        private static final int ID_VIEWPAGER = 500;

        /**
         * altura is the fixed pager height in pixels, and the width always matches the parent.
         */
        public MyViewPager(Context context, int altura) {
            super(context);

            setId(ID_VIEWPAGER);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, altura);

            setLayoutParams(params);

        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            return false;
        }

        public boolean swiftTouchEvent(MotionEvent event) {
            return super.onTouchEvent(event);
        }

    }

    /**
     * Receives the page events forwarded by CustomViewPager, with the same arguments ViewPager
     * gives.
     */
    public interface OnCustomPageChangeListener {

        void onPageScrollStateChanged(int position);

        void onPageScrolled(int arg0, float arg1, int arg2);

        void onPageSelected(int position);
    }

}
