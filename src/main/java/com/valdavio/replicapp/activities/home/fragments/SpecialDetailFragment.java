/*
 * Inflates a special-section detail layout into generalView, then fills its title from the
 * fragment arguments and asks HomePageActivity which top bar buttons to show.
 */
package com.valdavio.replicapp.activities.home.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valdavio.replicapp.R;
import com.valdavio.replicapp.activities.home.HomePageActivity;
import com.valdavio.replicapp.utils.FontUtils;

public class SpecialDetailFragment extends SpecialSectionFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		generalView = inflater.inflate(
				R.layout.fragment_special_detail, container, false);

		return generalView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Keeps this fragment instance across configuration changes such as rotation instead of
		// recreating it.
		setRetainInstance(true);
	}

	@Override
	public void configureActionBarButtons() {
		// Bit mask of the top bar buttons to show
		int topSectionButtons = 14;
		((HomePageActivity) getActivity()).configureSectionButtons(topSectionButtons);
	}

	@Override
	public void configureSectionTitle() {
		TextView sectionTitleView;
		// Relies on onCreateView having already stored the inflated layout in generalView.
		sectionTitleView = (TextView) generalView.findViewById(R.id.sectionTitle);
        sectionTitleView.setText(this.getArguments().getString("special_screen_title"));
		FontUtils.setCustomfont(mContext, sectionTitleView, "RobotoLight");
	}

	public void openNewsDetail(int position) {

	}
}
