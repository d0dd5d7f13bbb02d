/*
 * Shows one native ad that arrives inside a NewsElement passed in the fragment arguments under
 * "NewsElement". onCreateView picks the install-ad or content-ad layout from the element's object
 * type and looks up the views that layout has. onActivityCreated, which runs after those lookups,
 * fills them with configureInstallView or configureContentView according to the same type test.
 * Each configure method casts the element's ad and the root view to the matching ad classes and
 * registers the ad with the view last.
 */
package com.valdavio.replicapp.activities.home.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.valdavio.replicapp.R;
import com.valdavio.replicapp.dao.model.ads.ObjectType;
import com.valdavio.replicapp.dao.model.news.NewsElement;
import com.valdavio.replicapp.utils.BannerUtils;

import java.util.List;

public class NewsDetailNativeAdFragment extends GeneralFragment {

    //UI
    private View view;
    //DATA
    protected NewsElement newsElement;
    private ImageView image;
    private ImageView icon;
    private ImageView stars;
    private TextView companyName;
    private TextView appName;
    private TextView appDescription;
    private TextView offertText;
    private TextView bodyText;
    private TextView callToActionButton;
    private TextView priceText;
    private TextView storeText;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
       // The caller must supply the element under this key, since the type checks below
       // dereference newsElement without a null test.
       if (getArguments().containsKey("NewsElement")) {
            newsElement = (NewsElement) getArguments().getSerializable("NewsElement");
        }

        // The null parent with attachToRoot false makes the returned view the layout's own root;
        // the configure methods cast it to NativeAppInstallAdView or NativeContentAdView, so each
        // layout's root must be of that class.
        view = inflater.inflate(newsElement.getObjectType().equals(ObjectType.AD_INSTALL_BANNER) ? R.layout.fragment_native_add : R.layout.fragment_native_content_ad,null,false);

        // These three views are looked up in both layouts.
        image = (ImageView) view.findViewById(R.id.image);
        icon = (ImageView) view.findViewById(R.id.icon);
        appDescription = (TextView) view.findViewById(R.id.app_description);


        // The same test as the layout choice, so only IDs present in the inflated layout are
        // looked up; the other branch's fields stay null.
        if(newsElement.getObjectType().equals(ObjectType.AD_INSTALL_BANNER)){
            stars = (ImageView) view.findViewById(R.id.stars);
            appName = (TextView) view.findViewById(R.id.app_name);
            callToActionButton = (TextView) view.findViewById(R.id.call_to_action_button);
            priceText = (TextView) view.findViewById(R.id.price_app);
            storeText = (TextView) view.findViewById(R.id.store_text);

        }else {
            companyName = (TextView) view.findViewById(R.id.company_name);
            offertText = (TextView) view.findViewById(R.id.offert);
            bodyText = (TextView) view.findViewById(R.id.body_text);
            callToActionButton = (TextView) view.findViewById(R.id.call_to_action_button);
        }

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if(newsElement.getObjectType().equals(ObjectType.AD_INSTALL_BANNER)) configureInstallView();
        else configureContentView();


    }

    @Override
    public void configureActionBarButtons() {
    }

    private void configureInstallView(){
        // The cast relies on the object type having been checked in onActivityCreated; an
        // install-banner element must carry a NativeAppInstallAd.
        NativeAppInstallAd app =(NativeAppInstallAd) newsElement.getNativeAd();

        // Only the first image is shown; with no images the image view keeps whatever the layout
        // gives it.
        if (app.getImages() != null && app.getImages().size() >0) {
            List<NativeAd.Image> images = app.getImages();
            image.setImageDrawable(images.get(0).getDrawable());
        }

        // Only the icon's drawable is tested, so install ads are expected to carry an icon object.
        if (app.getIcon().getDrawable() != null ) {
            icon.setImageDrawable(app.getIcon().getDrawable());
        }


        // BannerUtils builds the rating drawable from the ad's star rating and the placement key
        // passed as the third argument.
        stars.setImageDrawable(BannerUtils.getStarsRatingDrawable(getActivity(), app.getStarRating(), "adNoticiasDetalle"));

        appName.setText(app.getHeadline());
        appDescription.setText(app.getBody());
        ((NativeAppInstallAdView)view).setCallToActionView(callToActionButton);
        // Only an exact, case-sensitive "Free" is swapped for the localized free-price string; any
        // other price string is shown unchanged.
        priceText.setText("Free".equals(app.getPrice()) ? getString(R.string.app_free_price): app.getPrice());
        storeText.setText(app.getStore());

        // After all are set, register NativeAppInstallAdView
        ((NativeAppInstallAdView)view).setNativeAd(app);
    }

    private void configureContentView(){
        // This cast must match the non-install branch chosen in onActivityCreated.
        NativeContentAd content = (NativeContentAd) newsElement.getNativeAd();

        if (content.getImages() != null && content.getImages().size() >0) {
            List<NativeAd.Image> images = content.getImages();
            image.setImageDrawable(images.get(0).getDrawable());
        }

        // Content ads may lack a logo, so both the logo and its drawable are checked before
        // replacing the icon.
        if (content.getLogo() != null && content.getLogo().getDrawable() != null ) {
            icon.setImageDrawable(content.getLogo().getDrawable());
        }

        companyName.setText(content.getHeadline());
        // The offer line shows the ad's call-to-action text, while the button view below is only
        // registered, not filled.
        offertText.setText(content.getCallToAction());
        bodyText.setText(content.getBody());
        ((NativeContentAdView)view).setCallToActionView(callToActionButton);
        ((NativeContentAdView)view).setNativeAd(content);
    }

}
