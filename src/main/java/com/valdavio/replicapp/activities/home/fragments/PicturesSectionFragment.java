/*
 * Shows the section's photo galleries as a two-column grid of captioned pictures and opens a
 * detail fragment when one is tapped. On the first activity creation it registers with PhotosDAO,
 * creates the empty gallery list, sets the title and starts the request. The DAO answers through
 * the listener callbacks, which refill the list and rebuild the grid. Ads are launched from
 * onActivityCreated and statistics are sent from onResume, both gated by the inherited showAds
 * flag. The instance is retained, so fields such as the gallery list and firstExecution outlive
 * activity recreation.
 */
package com.valdavio.replicapp.activities.home.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.valdavio.replicapp.R;
import com.valdavio.replicapp.activities.home.HomePageActivity;
import com.valdavio.replicapp.dao.model.picture.Gallery;
import com.valdavio.replicapp.dao.reader.AdsDAO;
import com.valdavio.replicapp.dao.reader.ImageDAO;
import com.valdavio.replicapp.dao.reader.OmnitureDAO;
import com.valdavio.replicapp.dao.reader.PhotosDAO;
import com.valdavio.replicapp.utils.FontUtils;
import com.valdavio.replicapp.utils.image.bitmapfun.RecyclingImageView;

import java.util.ArrayList;

public class PicturesSectionFragment extends GeneralFragment implements PhotosDAO.RequestGalleriesListener {

    //Data
    private ArrayList<Gallery> galleries;

    //Utils
    private boolean firstExecution = true;


    //Metodos de Ciclo de Vida
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Inicializamos variables
        firstExecution = true;

        //Now the data will be retained
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        generalView = inflater.inflate(R.layout.fragment_pictures_section, container, false);
        return generalView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        //Cargamos vistas
        if(savedInstanceState == null && firstExecution) {
            //Registramos el listener de galerias
            configureListeners();

            //Configuramos vistca
            configureView();

            //Iniciamos peticion
            requestGalleries();

            firstExecution = false;
        }

        //Ahora se conserva la información
        setRetainInstance(true);

        // callToAds clears showAds, so whenever this branch runs, the onResume that follows skips
        // the statistics call.
        if (showAds) {
           onShowInterstitial();
        }
    }

    /**
     * Launches the interstitial and resets the activity's current detail tag to empty, the
     * counterpart of the PICTURE_DETAIL tag set by openGalleryDetail. It does nothing while the
     * fragment has no activity.
     */
    private void onShowInterstitial() {
        HomePageActivity parentActivity = (HomePageActivity) getActivity();
        if (parentActivity != null) {
            callToAds(parentActivity);
            parentActivity.setCurrentDetailFragmentTag("");
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (showAds) {
            onShowFragmentReloadData();
        }
    }

    /**
     * Sends the screen statistics and clears the detail tag, but only while an activity is
     * attached.
     */
    @Override
    public void onShowFragmentReloadData() {
        HomePageActivity parentActivity = (HomePageActivity) getActivity();
        if (parentActivity != null) {
            callToOmniture(parentActivity);
            parentActivity.setCurrentDetailFragmentTag("");
        }
    }

    private void callToOmniture(HomePageActivity parentActivity) {
        String title = "";
        if (stationItem != null) {
            title = stationItem.getTitle();
        }
        // Screen and list names are read from the properties omniture_pictures and
        // omniture_pictures_list, the type comes from OmnitureDAO, and anonimo is passed as a
        // fixed value.
        OmnitureDAO.sendStaticsWithScreen(
                OmnitureDAO.getProperty("omniture_pictures"),
                null,
                null,
                OmnitureDAO.getOmnitureType(),
                OmnitureDAO.getProperty("omniture_pictures_list"),
                null,
                "anonimo");
    }


    /**
     * Requests the ad for key adFotosPortada, then clears showAds so the ad is shown once until
     * the flag is set again.
     */
    private void callToAds(HomePageActivity parentActivity) {
        if (parentActivity != null) {
            String adTag = AdsDAO.getInstance().getAdTag("adFotosPortada");
            parentActivity.launchAdserver(adTag, true);
            showAds = false;
        }
    }


    @Override
    public View getViewToAdjustBanner() {
        // Looks the scroll view up in the inflated layout, so this requires onCreateView to have
        // run.
        return generalView.findViewById(R.id.picturesScrollView);
    }

    @Override
    public void removeListeners() {
        // Counterpart of configureListeners; after this call the fragment stops receiving gallery
        // results.
        PhotosDAO.getInstance(mContext).removeRequestGalleriesListener(this);
    }

    //Metodos de configuracion
    private void configureListeners() {
        PhotosDAO.getInstance(mContext).addRequestGalleriesListener(this);
    }

    private void configureView() {
        galleries = new ArrayList<Gallery>();

        //Titulo de seccion
        configureSectionTitle();
    }


    private void configureSectionTitle() {
        // Posted to the UI thread because it touches views; the title text comes from stationItem.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final TextView sectionTitleView = (TextView) generalView.findViewById(R.id.sectionTitle);
                sectionTitleView.setText(stationItem.getTitle());
                FontUtils.setCustomfont(mContext, sectionTitleView, "RobotoLight");
            }
        });
    }

    /**
     * Rebuilds the whole grid from galleries. A horizontal container holds two vertical columns
     * with width 0 and weight 1 each, so each column takes half the width.
     */
    private void configurePicturesScrollView() {
        //Cogemos la vista de scroll
        ScrollView pictureScrollView = (ScrollView) generalView.findViewById(R.id.picturesScrollView);
        // A ScrollView accepts a single child, so the previous container must be removed before a
        // repeated result adds a new one.
        pictureScrollView.removeAllViews();

        //Creamos la vista con las dos columnas
        LinearLayout scrollLinearContainer = new LinearLayout(mContext);
        LinearLayout.LayoutParams scrollLinearContainerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        scrollLinearContainer.setLayoutParams(scrollLinearContainerParams);
        scrollLinearContainer.setOrientation(LinearLayout.HORIZONTAL);

        //Creamos las dos columnas de la vista
        LinearLayout leftColumn = new LinearLayout(mContext);
        LinearLayout.LayoutParams leftColumnParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
        leftColumn.setLayoutParams(leftColumnParams);
        leftColumn.setOrientation(LinearLayout.VERTICAL);
        LinearLayout rightColumn = new LinearLayout(mContext);
        LinearLayout.LayoutParams rightColumnParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
        rightColumn.setLayoutParams(rightColumnParams);
        rightColumn.setOrientation(LinearLayout.VERTICAL);

        //Recorremos todas las fotos
        int galleriesCount = galleries.size();
        for(int i = 0; i < galleriesCount; i++){
            //Obtenemos galeria
            final Gallery gallery = galleries.get(i);

            //Creamos contenedor
            RelativeLayout imageRelativeLayout = new RelativeLayout(mContext);
            LinearLayout.LayoutParams relativeLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
            // Margins are given in raw pixels: 5 on every side of each cell.
            relativeLayoutParams.setMargins(5, 5, 5, 5);
            imageRelativeLayout.setLayoutParams(relativeLayoutParams);

            //Imagen
            RecyclingImageView imageView = new RecyclingImageView(mContext);

            // The loading drawable is passed for both drawable arguments while the picture loads
            // from the gallery URL.
            ImageDAO.getInstance().loadImageWithMask(gallery.getUrlPicture(), imageView, R.drawable.loading_fotos01, R.drawable.loading_fotos01);

            //Tamaño por defecto de la imagen
            LinearLayout.LayoutParams imageViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            imageView.setLayoutParams(imageViewParams);
            // CENTER_CROP fills the cell and trims the overflow instead of distorting the picture.
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);


            imageRelativeLayout.addView(imageView);

            //Texto
            RelativeLayout textRelativeLayout = new RelativeLayout(mContext);
            // Black caption strip, stretched to the cell width and aligned to the bottom of the
            // cell above the image.
            RelativeLayout.LayoutParams textRelativeLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            textRelativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, textRelativeLayout.getId());
            textRelativeLayout.setLayoutParams(textRelativeLayoutParams);
            textRelativeLayout.setBackgroundColor(Color.BLACK);


            final TextView imageText = new TextView(mContext);
            imageText.setText(gallery.getTitle());
            imageText.setTextColor(Color.WHITE);

            RelativeLayout.LayoutParams imageTextParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            imageTextParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            imageTextParams.addRule(RelativeLayout.CENTER_VERTICAL);
            imageTextParams.setMargins(5, 5, 5, 5);
            // The dimension resource is already converted to pixels, so it is applied with
            // COMPLEX_UNIT_PX to avoid scaling it twice.
            imageText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.picture_title_size));
            imageText.setLayoutParams(imageTextParams);

            FontUtils.setCustomfont(mContext, imageText, "RobotoLight");

            textRelativeLayout.addView(imageText);
            imageRelativeLayout.addView(textRelativeLayout);

            //Acción al hacer click
            imageRelativeLayout.setOnClickListener(new View.OnClickListener() {
                // Each listener captures its own final gallery, so a tap opens the gallery of the
                // cell it belongs to.
                @Override
                public void onClick(View view) {

                    HomePageActivity parentActivity = (HomePageActivity) getActivity();

                    //Comprobamos que el click está disponible
                    if ((parentActivity != null) && (parentActivity instanceof HomePageActivity)) {
                        // Clicks are throttled through the activity: a tap that arrives before
                        // clickIsAvailable allows it is dropped, and an accepted tap records its
                        // time.
                        if (!parentActivity.clickIsAvailable()) {
                            return;
                        }
                        parentActivity.updateLastClickTime();
                    }


                    //Sacamos siguiente pantalla de detalle de la galería
                    openGalleryDetail(gallery);
                }
            });

            // Cells alternate between the columns by index. With five galleries, indices 0, 2 and
            // 4 go to the left column and 1 and 3 go to the right.
            if(i % 2 == 0){
                leftColumn.addView(imageRelativeLayout);
            } else {
                rightColumn.addView(imageRelativeLayout);
            }
        }
        scrollLinearContainer.addView(leftColumn);
        scrollLinearContainer.addView(rightColumn);
        pictureScrollView.addView(scrollLinearContainer);

    }

    /**
     * Opens the detail for one gallery, passing the gallery serialized under the key gallery.
     */
    protected void openGalleryDetail(Gallery gallery) {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        PictureDetailFragment fragment =  new PictureDetailFragment();

        Bundle args = new Bundle();
        args.putSerializable("gallery", gallery);
        fragment.setArguments(args);

        // Animations are given as enter, exit, pop enter and pop exit, so going back plays the
        // reverse slide.
        fragmentTransaction.setCustomAnimations(R.anim.push_right_in, R.anim.push_left_out, R.anim.push_left_in, R.anim.push_right_out);
        // The detail is added on top and this fragment is only hidden, so the grid stays in place
        // underneath. addToBackStack makes Back remove the detail and show this fragment again.
        fragmentTransaction.add(R.id.section_fragment, fragment, "PICTURE_DETAIL");
        fragmentTransaction.hide(this);

        fragmentTransaction.addToBackStack(null);
        // commitAllowingStateLoss lets the transaction run even after the activity has saved its
        // state, though that change may then not be restored. The same PICTURE_DETAIL tag is
        // recorded on the activity next.
        fragmentTransaction.commitAllowingStateLoss();

        ((HomePageActivity)getActivity()).setCurrentDetailFragmentTag("PICTURE_DETAIL");
    }

    //Peticion de fotos y listener de resultados
    public void requestGalleries() {
        //Iniciamos peticion
        showLoadingView();
        // Results arrive later through onSuccessRequestGalleries or onFailureRequestGalleries,
        // each of which hides the loading view again.
        PhotosDAO.getInstance(mContext).requestGalleries();
    }

    @Override
    public void onSuccessRequestGalleries(ArrayList<Gallery> galleries) {
        //Actualizamos la variable de galerías
        this.galleries.clear();
        // A null or empty result leaves the list empty. That yields an empty grid, not the error
        // view.
        if((galleries != null) && (galleries.size() > 0)){
            this.galleries.addAll(galleries);
        }

        //Sacamos la lista
        configurePicturesScrollView();

        hideLoadingView();
    }

    @Override
    public void onFailureRequestGalleries() {
        // Shows the generic error view; a grid built by an earlier success is not cleared here.
        showErrorView(R.drawable.error02, R.string.error_unknown);
        hideLoadingView();
    }

    @Override
    public void onFailureNoNetworkNews() {
    }

}
