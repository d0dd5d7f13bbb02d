/*
 * Fragment that inflates the biography layout and, once its activity exists, sets the text from
 * the "biography" argument in the RobotoLight font. The view is kept from onCreateView for use in
 * onActivityCreated, and the context is the application context taken in onCreate.
 */
package com.valdavio.replicapp.activities.home.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valdavio.replicapp.R;
import com.valdavio.replicapp.utils.FontUtils;

/**
 * Shows the biography passed in the "biography" argument as scrollable text. Peer of
 * DiscographyFragment in the artist detail pager.
 */
public class BiographyFragment extends Fragment {

    protected View generalView;

    protected Context mContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The application context outlives the activity, so holding it in this field does not keep
        // the activity alive.
        mContext = getActivity().getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        generalView = inflater.inflate(R.layout.fragment_biography,
                container, false);
        return generalView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        TextView biography = (TextView) generalView.findViewById(R.id.biography);
        FontUtils.setCustomfont(mContext, biography, "RobotoLight");
        biography.setText(getArguments().getString("biography"));
    }
}
