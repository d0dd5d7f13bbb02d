/*
 * Shows a swipeable pager of full-screen pictures for a news item, built from the "gallery",
 * "picture" and "NewsElement" fragment arguments. On first creation onActivityCreated reads those
 * arguments, wires the action bar share button and fills the pager with one
 * NewsPictureDetailPageFragment per picture, or with a single page for a lone picture or for the
 * news element. onResume requests an ad and sends an analytics screen event titled from the
 * picture, gallery or news item. onStop shows the action bar again if a page hid it, and sharing
 * uses the picture at the pager's current index.
 */
package com.valdavio.replicapp.activities.home.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valdavio.replicapp.R;
import com.valdavio.replicapp.activities.home.HomePageActivity;
import com.valdavio.replicapp.dao.model.news.NewsElement;
import com.valdavio.replicapp.dao.model.news.NewsRichElement;
import com.valdavio.replicapp.dao.model.news.NewsRichGalleryElement;
import com.valdavio.replicapp.dao.model.news.NewsRichPictureElement;
import com.valdavio.replicapp.dao.model.share.ShareItem;
import com.valdavio.replicapp.dao.reader.AdsDAO;
import com.valdavio.replicapp.dao.reader.OmnitureDAO;
import com.valdavio.replicapp.utils.FragmentAdapter;
import com.valdavio.replicapp.utils.SocialNetworkUtils;

import java.util.ArrayList;

public class NewsPictureDetailFragment extends GeneralFragment {

	/**
	 * Null until configureView runs, which the share click checks before sharing.
	 */
	private ViewPager photosViewPager;
    /**
     * Holds either a single NewsRichPictureElement or a NewsRichGalleryElement, so every read
     * branches on instanceof.
     */
    private NewsRichElement newsRichGalleryElement;
    private NewsElement newsElement;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		generalView = inflater.inflate(R.layout.fragment_picture_detail, container, false);
		return generalView;
	}

	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
        // When saved state is present, none of the argument reading or view setup below runs.
        if (savedInstanceState == null) {
        	if (getArguments().containsKey("gallery")) {
        		newsRichGalleryElement = (NewsRichElement) getArguments().getSerializable("gallery");
        	}
        	
        	// Read after "gallery", so if both keys are present the single picture wins.
        	if (getArguments().containsKey("picture")) {
        		newsRichGalleryElement = (NewsRichElement) getArguments().getSerializable("picture");
        	}
        	
        	if (getArguments().containsKey("NewsElement")) {
        		newsElement = (NewsElement) getArguments().getSerializable("NewsElement");
        	}
        	
        	configureActionBarButtons();
        	configureActionBar();
        	configureView();
        	
		} 
       
        setRetainInstance(true);
	}
	@Override
	public void onResume(){
		super.onResume();
		HomePageActivity parentActivity = (HomePageActivity) getActivity();
		if(parentActivity  != null){
			// Runs on every resume, so each return to this screen requests an ad with the
			// picture-detail tag.
			String adTag = AdsDAO.getInstance().getAdTag("adFotosDetalle");
			parentActivity.launchAdserver(adTag, false);
			callToOmniture(parentActivity);
		}
	}
	
    @Override
    public void onStop() {
    	 if (!((HomePageActivity)getActivity()).isShowingActionBar()){
    		 ((HomePageActivity)getActivity()).showActionBar();
    	   }
    	
           super.onStop();
    }
	private void callToOmniture(HomePageActivity parentActivity){
	
		String sectionTitle;

		// stationItem comes from the base class; without it the section falls back to the
		// configured news section name.
		if(stationItem != null){
			sectionTitle = stationItem.getTitle();
		}else{
			sectionTitle = OmnitureDAO.getProperty("omniture_news");
		}
		
		String title = null;
		// Title priority: the lone picture's text, else the gallery title, else the news title; if
		// all are null no event is sent.
		if(newsRichGalleryElement != null){
			if(newsRichGalleryElement instanceof  NewsRichPictureElement){
				title = ((NewsRichPictureElement)newsRichGalleryElement).getText();
			}else{
				title = ((NewsRichGalleryElement)newsRichGalleryElement).getTitle();
			}
		}else if (newsElement != null){
			title = newsElement.getTitle();
		}
		if(title != null){
			OmnitureDAO.sendStaticsWithScreen(sectionTitle,null,null , OmnitureDAO.getOmnitureType(), title, null,
					"anonimo");
		}
	}
	@Override
	public void configureActionBarButtons() {

		int topSectionButtons = 14;
		((HomePageActivity)getActivity()).configureSectionButtons(topSectionButtons);
	}
	
	private void configureActionBar(){
		
		((HomePageActivity)getActivity()).findViewById(R.id.rightMenuButtonShare).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				System.out.println("shareButton pressed");
				// Sharing needs the pager and a picture or gallery, so a page built only from a
				// NewsElement has nothing to share.
				if (newsRichGalleryElement != null && photosViewPager != null) {
					shareContent();
				}

			}
		});
		
	}
	
    private void configureView() {
    	
    	photosViewPager = (ViewPager) generalView.findViewById(R.id.viewPager);
    	
    	ArrayList<Fragment> fList = new ArrayList<Fragment>();

    	// A gallery gets one page per picture in getPictures order, so pager index equals list
    	// index, which shareContent relies on.
    	if (newsRichGalleryElement != null) {
	    	if (newsRichGalleryElement instanceof NewsRichPictureElement) {
	    		//-- Create an instance of a page and send info to it
	            Fragment pageFragment = new NewsPictureDetailPageFragment();
	            Bundle args = new Bundle();
	            args.putSerializable("photoItem", newsRichGalleryElement);
	            pageFragment.setArguments(args);
	            fList.add(pageFragment);
	
	    	} else {
	    		for (NewsRichPictureElement photoItem : ((NewsRichGalleryElement) newsRichGalleryElement).getPictures()) {
	    			//-- Create an instance of a page and send info to it
	    	    	Fragment pageFragment = new NewsPictureDetailPageFragment();
	    	        Bundle args = new Bundle();
	    	        args.putSerializable("photoItem", photoItem);
	    	        pageFragment.setArguments(args);
	    	        fList.add(pageFragment);
	    		}
	    	}
    	} else {
    		//-- Create an instance of a page and send info to it
        	Fragment pageFragment = new NewsPictureDetailPageFragment();
            Bundle args = new Bundle();
            // With no picture or gallery, the page shows the news element's own image and title.
            args.putSerializable("NewsElement", newsElement);
            pageFragment.setArguments(args);
            fList.add(pageFragment);
    	}
    
        photosViewPager.setAdapter(new FragmentAdapter(getChildFragmentManager(), fList));
        // Bundle.getInt returns 0 when "numElement" is missing, so the pager then opens on the
        // first page.
        photosViewPager.setCurrentItem(getArguments().getInt("numElement") , true);
        // Up to three pages on each side of the current one stay loaded.
        photosViewPager.setOffscreenPageLimit(3);
        
    }
    
	public void shareContent()  {

     NewsRichPictureElement photoItem;
     // For a gallery, the pager's current index picks the picture directly, e.g. page 2 shares
     // getPictures().get(2).
     if (newsRichGalleryElement instanceof NewsRichPictureElement) {
       photoItem = (NewsRichPictureElement) newsRichGalleryElement;
     } else {
       photoItem =((NewsRichGalleryElement) newsRichGalleryElement).getPictures().get(
       	               photosViewPager.getCurrentItem());
     }
       	           	    
       // Subject and message are both the news title, so this needs a non-null newsElement even
       // when sharing a gallery picture.
       String subjectToShare = newsElement.getTitle();
       String messageToShare = newsElement.getTitle();
       String imageToShare = photoItem.getPictureUrl();
       // The picture URL serves as both the shared link and the shared image.
       String urlToShare  = photoItem.getPictureUrl();
       ShareItem shareItem = new ShareItem(mContext,messageToShare,subjectToShare,urlToShare,imageToShare);
       SocialNetworkUtils.shareContent(getActivity(),shareItem);
       OmnitureDAO.sendShareRRSS(shareItem.getMessage(), null, "anonimo");
       
   }		
	 @Override
     public View getViewToAdjustBanner(){
     	// Gives the base class the container it adjusts when a banner is shown.
     	return generalView.findViewById(R.id.main_container);
     }
}
