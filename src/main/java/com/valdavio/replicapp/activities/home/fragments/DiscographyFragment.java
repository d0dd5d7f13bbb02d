/*
 * Lists the albums passed in the "discography" argument, showing each album's year, title and
 * image in a ListView through an inner BaseAdapter. On first creation only, showData reads the
 * list and gives it to a new adapter. getView inflates item_album rows with the inflater kept from
 * onCreateView, sets their fonts once per inflated row, and fills the fields on every call.
 */
package com.valdavio.replicapp.activities.home.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valdavio.replicapp.R;
import com.valdavio.replicapp.dao.model.ranking.Album;
import com.valdavio.replicapp.dao.reader.ImageDAO;
import com.valdavio.replicapp.utils.FontUtils;
import com.valdavio.replicapp.utils.image.bitmapfun.RecyclingImageView;

import java.util.ArrayList;

public class DiscographyFragment extends Fragment {

    private LayoutInflater inflater;

    protected View generalView;

    protected Context mContext;

    /**
     * ON CREATE Metodo para cargar todos los parametros necesarios una vez se
     * llama al fragment
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Application context, used for font setup in the adapter's rows.
        mContext = getActivity().getApplicationContext();

    }

    /**
     * ON CREATE VIEW Metodo para inflar la vista del fragment
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        this.inflater = inflater;
        generalView = inflater.inflate(R.layout.fragment_discography,
                container, false);
        return generalView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        // Binds data only on fresh creation; after a restore the list is left without an adapter.
        if (savedInstanceState == null) {

            configureView();
        }
    }


    private void configureView() {

        showData();
    }


    private void showData() {

        // getParcelableArrayList returns null when the key is missing, and getCount would then
        // throw on items.size().
        ArrayList<Album> discography = getArguments().
                getParcelableArrayList("discography");

        ListView contentRanking = (ListView) generalView.findViewById(R.id.listAlbum);
        contentRanking.setDivider(null);
        contentRanking.setClickable(false);
        contentRanking.setCacheColorHint(0);

        AlbumAdapter albumAdapter = new AlbumAdapter();
        // The adapter is set while empty; addItems then notifies the list so it redraws with the
        // albums.
        contentRanking.setAdapter(albumAdapter);

        albumAdapter.addItems(discography);


    }


    /*************************** ADAPTERs *************************/

    /**
     * Adapter class
     */
    class AlbumAdapter extends BaseAdapter {

        private ArrayList<Album> items = new ArrayList<Album>();

        public AlbumAdapter() {

        }

        public void addItems(ArrayList<Album> items) {
            // Keeps the caller's list itself, replacing rather than appending to earlier items.
            this.items = items;
            notifyDataSetChanged();
        }


        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Album getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so item ids cannot tell rows apart.
            return 0;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            Album item = getItem(position);

            // Recycled rows skip inflation and font setup, keeping the fonts set when they were
            // first inflated.
            if (convertView == null) {

                //item_album.xml

                convertView = inflater.inflate(R.layout.item_album, null);


                FontUtils.setCustomfont(mContext, convertView.findViewById(R.id.year), "RobotoLight");
                FontUtils.setCustomfont(mContext, convertView.findViewById(R.id.title), "RobotoBold");

            }

            ((TextView) convertView.findViewById(R.id.year)).setText(String.valueOf(item.getAnioPub()));
            ((TextView) convertView.findViewById(R.id.title)).setText(item.getTitle());

            RecyclingImageView currentImage = null;

            currentImage = (RecyclingImageView) convertView.findViewById(R.id.image);

            // The image is requested only for a non-empty url, passing numero_loading for both
            // drawable arguments of loadSmallImageWithMask.
            if (item.getUrl() != null && !item.getUrl().equalsIgnoreCase(""))
                ImageDAO.getInstance().loadSmallImageWithMask(item.getUrl(),
                        currentImage, R.drawable.numero_loading, R.drawable.numero_loading);

            return convertView;
        }

    }

}
