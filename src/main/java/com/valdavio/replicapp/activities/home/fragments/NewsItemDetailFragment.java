/*
 * Shows a news article from a NewsElement argument (date and source line, title, description, body
 * and header image) and lets the user pinch to resize the body text. onActivityCreated builds the
 * scale detector, reads the element, turns off the scroll container's own scrolling, fills the
 * views through configureView and then sends every touch on the root view to touchScreen.
 * touchScreen decides per event whether the touch goes to the selectable body text or to the
 * scroll container and the scale detector. ScaleListener updates mNewScaleFactor, which
 * touchScreen turns into a pixel size that it applies and stores through RemoteConfigDAO, and
 * configureView reapplies that stored size the next time the article opens.
 */
package com.valdavio.replicapp.activities.home.fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdavio.replicapp.R;
import com.valdavio.replicapp.dao.model.news.NewsElement;
import com.valdavio.replicapp.dao.reader.ImageDAO;
import com.valdavio.replicapp.dao.reader.RemoteConfigDAO;
import com.valdavio.replicapp.utils.CustomSelectableTextView;
import com.valdavio.replicapp.utils.FontUtils;
import com.valdavio.replicapp.utils.scroll.ScrollIntercept;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

public class NewsItemDetailFragment extends GeneralFragment implements View.OnTouchListener  {
	
	//UI
	protected View generalView;
	private CustomSelectableTextView bodyText;

	//DATA
	protected NewsElement newsElement;
	/**
	 * Formats the update time as day/month/year and 24-hour hour:minute in the default locale.
	 */
	private DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm");

	// SCALE DETECTOR
	private ScaleGestureDetector mScaleDetector;
	/**
	 * Factor committed at the last accepted size change; each pinch step multiplies it by the
	 * detector's step factor into mNewScaleFactor.
	 */
	private float mOldScaleFactor;
	private float mNewScaleFactor;
	/**
	 * Body text size in pixels as laid out, captured before any stored size is applied; every
	 * pinch size is this value times mNewScaleFactor.
	 */
	private float defaultSize;
	private Context mContext;

	/**
	 * True from a down event until a move or scroll arrives; it decides whether the rest of the
	 * gesture goes to the body text.
	 */
	private boolean bodySelect = true;
	private ScrollIntercept scrollDetail;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Application context used for fonts and the scale detector.
		mContext = getActivity().getApplicationContext();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		generalView = inflater.inflate(R.layout.fragment_news_item_detail,container,false);

		return generalView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Setup runs on every creation, including restore, so the new view and the touch
		// listener are always bound.
		{

			// Created before the touch listener is attached below, because touchScreen feeds every
			// event to it.
			mScaleDetector = new ScaleGestureDetector(mContext, new ScaleListener());

			if (getArguments().containsKey("NewsElement")) {
				newsElement = (NewsElement) getArguments().getSerializable("NewsElement");
			}

			scrollDetail = (ScrollIntercept) generalView.findViewById(R.id.scrollDetail);
			// Its own scrolling is turned off; touchScreen passes events to it through touchEvent
			// instead.
			scrollDetail.setScrollingEnabled(false);

			configureView();

			generalView.setOnTouchListener(this);



		}
	}

	@Override
	public View getViewToAdjustBanner() {
		View view = null;
		// Banner adjustment is applied to the scroll container rather than to the whole root view.
		view = generalView.findViewById(R.id.scrollDetail);
		return view;
	}

	protected void configureView() {
		//Get UI
		ImageView image = (ImageView) generalView.findViewById(R.id.image);
		ImageView imageBack = (ImageView) generalView.findViewById(R.id.imageBack);
		TextView dateText = (TextView) generalView.findViewById(R.id.date);
		FontUtils.setCustomfont(mContext, dateText, "RobotoRegular");
		
		TextView title = (TextView) generalView.findViewById(R.id.title);
		FontUtils.setCustomfont(mContext, title, "RobotoRegular");
		
		TextView description = (TextView) generalView.findViewById(R.id.description);
		FontUtils.setCustomfont(mContext, description, "RobotoBold");

		bodyText = (CustomSelectableTextView) generalView.findViewById(R.id.body);

		FontUtils.setCustomfont(mContext, bodyText, "RobotoRegular");

		// Reads the size after the custom font is set but before any stored size is applied, so
		// defaultSize is the layout size and both factors start at 1.
		resetValues(bodyText.getTextSize());

		if (newsElement != null) {
			
			//Set date info
			if (newsElement.getDateUpdated() != null) {
                // Date and source name are joined with " - "; with no date only the name is shown,
                // and with neither the line is hidden.
                String stringDate = dateFormat.format(newsElement.getDateUpdated()) + " - " + newsElement.getName();
                dateText.setText(stringDate);
                dateText.setVisibility(View.VISIBLE);
			} else if (newsElement.getName() != null){
				String stringDate = newsElement.getName();
                dateText.setText(stringDate);
                dateText.setVisibility(View.VISIBLE);
			} else {
				dateText.setVisibility(View.GONE);
			}
			
			//Set title info
			String titleText = normalizeText(newsElement.getTitle());
			
			// normalizeText strips leading spaces and newlines, so a title made only of those ends
			// up empty and is hidden.
			if (titleText != null && !titleText.equalsIgnoreCase("")) {
				title.setVisibility(View.VISIBLE);
				title.setText(titleText);
			} else {
				title.setVisibility(View.GONE);
			}
			
			//Set description info
			String descriptionText = newsElement.getDescription();
			
			if (descriptionText != null && !descriptionText.equalsIgnoreCase("")) {
				description.setVisibility(View.VISIBLE);
				description.setText(descriptionText);
			} else {
				description.setVisibility(View.GONE);
			}
			
			//Set body info
			float previousSelectedTextSize = RemoteConfigDAO.getInstance().getNewsDetailTextSize();
			// A stored size of 0 is skipped and the layout size stays; otherwise the stored pixel
			// size replaces it.
			if(previousSelectedTextSize != 0){
				changeSize(previousSelectedTextSize);
			}
			String newsText = normalizeText(newsElement.getText());


			bodyText.setText(newsText);
			bodyText.setFocusable(false);

			//Set image info
			String urlImage = newsElement.getEnclosureUrl();
			
			if (urlImage != null && !urlImage.equalsIgnoreCase("")) {
				image.setVisibility(View.VISIBLE);
				imageBack.setVisibility(View.GONE);
				// The given drawable is passed to ImageDAO along with the URL and target view.
				ImageDAO.getInstance().loadImage(urlImage, image, R.drawable.img_carga_seccionnoticias);
			} else {
				// INVISIBLE keeps the image's space in the layout while the fallback image is
				// shown.
				image.setVisibility(View.INVISIBLE);
				imageBack.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void configureActionBarButtons() { }

	/**
	 * Drops leading newlines, tabs and spaces one character at a time and, if any dropped
	 * character was a tab, puts back a single tab: "\n\t Hello" becomes "\tHello" and "  Hello"
	 * becomes "Hello". A null input is returned as null.
	 */
	private String normalizeText(String htmlText){
		if(htmlText != null){
			boolean tab = false;
			while (htmlText.startsWith("\n") || htmlText.startsWith("\t") || htmlText.startsWith(" ")){
				if(htmlText.startsWith("\t"))
					tab= true;
				htmlText = htmlText.substring(1,htmlText.length());
			}
			if(tab){
				htmlText = "\t" + htmlText;
			}
		}
		return htmlText;
	}

	@SuppressWarnings("deprecation")
	protected void changeSize(float size)
	{
	    // COMPLEX_UNIT_PX matches the pixel value returned by getTextSize, so default, pinched and
	    // stored sizes all share one unit.
	    bodyText.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
	}


	private void resetValues(float textSize) {
		defaultSize= textSize;
		mOldScaleFactor = 1.f;
		mNewScaleFactor = 1.0f;

	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Every event is consumed, so the root view handles no touches on its own.
		return touchScreen(event);		
	}	


		private boolean touchScreen(MotionEvent ev) {

				Log.d("SCROLL", "Evento : " + ev.getAction() + " BodySelect: " + bodySelect);
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			bodySelect = true;
		}
		if (ev.getAction() == MotionEvent.ACTION_SCROLL ||
				ev.getAction() == MotionEvent.ACTION_MOVE ) {
			bodySelect = false;
		}
		// A gesture with no move, such as the up after a tap, is rewritten to ACTION_DOWN and sent
		// to the body text; the down itself and everything after a move go to the scroll container
		// and the scale detector.
		if (bodySelect && ev.getAction() != MotionEvent.ACTION_DOWN ) {
			ev.setAction(MotionEvent.ACTION_DOWN);
			bodyText.touchEvent(ev);
		} else {
			scrollDetail.touchEvent(ev);
			mScaleDetector.onTouchEvent(ev);

			// With defaultSize 30 px and a factor of 1.2 the size is 36 px, which lies strictly
			// between 20 and 50 and is applied and stored; 60 px would be ignored and the old
			// factor kept.
			float size = NewsItemDetailFragment.this.defaultSize * mNewScaleFactor;
			if (size > 20 && size < 50) {
				//Resolver diferencia por posible error en la validacion de doubles
				if ( size > (NewsItemDetailFragment.this.defaultSize + 0.02) || size < (NewsItemDetailFragment.this.defaultSize - 0.02)) {
					changeSize(size);
					RemoteConfigDAO.getInstance().setNewsDetailTextSize(size);
					// Committing the factor only when a size is applied means the next pinch step
					// builds on the last accepted size, not on a rejected one.
					mOldScaleFactor = mNewScaleFactor;
				}
			}
		}
		return true;
		}

	private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
		@Override
		public boolean onScale(ScaleGestureDetector detector) {

			// The factor grows from the committed value, so mNewScaleFactor changes only after
			// touchScreen commits it in mOldScaleFactor.
			mNewScaleFactor = mOldScaleFactor * detector.getScaleFactor();
			return true;
		}
	}
}
