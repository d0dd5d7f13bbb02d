/*
 * A lazily created singleton that starts background readers for one special or for the whole
 * specials list. It routes each reader's callback to a single registered listener. Screens
 * register through the add methods and must remove themselves, because the lists hold strong
 * references and the routing depends on registration order. requestSpecialDetail records its URL
 * so the success callback can stamp it onto the parsed Special. A result that arrives while no
 * listener of its kind is registered is dropped.
 */
package com.valdavio.replicapp.dao.reader;

import android.util.Log;

import com.valdavio.replicapp.dao.AbsSingleBase;
import com.valdavio.replicapp.dao.model.special.Special;
import com.valdavio.replicapp.dao.model.special.SpecialListItem;
import com.valdavio.replicapp.dao.reader.asyncparsers.AsyncSpecialReader;
import com.valdavio.replicapp.dao.reader.asyncparsers.AsyncSpecialsListReader;

import java.util.ArrayList;

/**
 * Singleton that loads specials and the specials list. A result goes to the screen that asked: a
 * special to the listener added last (the screen in front), since the home screen stays registered
 * while a special's screen, which it opened, asks for that special; a list to the listener added
 * first (the section screen), since a special's screen opened from the list registers for lists
 * too but never asks for one.
 */
public class SpecialsDAO extends AbsSingleBase<SpecialsDAO> implements AsyncSpecialReader.AsyncSpecialReaderListener,
        AsyncSpecialsListReader.AsyncSpecialsListReaderListener {

    /**
     * Created on the first getInstance call and reused afterwards; the listener lists are created
     * separately, in initialize.
     */
    private static SpecialsDAO INSTANCE = null;
    private static final String TAG = "SpecialsDAO";

    private ArrayList<RequestSpecialDetailListener> requestSpecialDetailListeners;
    private ArrayList<RequestSpecialsListListener> requestSpecialsListListeners;
    private String specialUrl;

    @Override
    public void initialize() {
        // The add and remove methods dereference these lists, so initialize must have run first;
        // otherwise they throw NullPointerException.
        requestSpecialDetailListeners = new ArrayList<RequestSpecialDetailListener>();
        requestSpecialsListListeners = new ArrayList<RequestSpecialsListListener>();
    }

    private SpecialsDAO() {
    }

    public static SpecialsDAO getInstance() {
        // Locking on the class ensures that concurrent first calls create only one instance. If
        // construction throws, INSTANCE stays null, the error is logged and null is returned, and
        // the next call tries again.
        synchronized (SpecialsDAO.class) {
            if (INSTANCE == null) {
                try {
                    INSTANCE = new SpecialsDAO();
                } catch (Exception e) {
                    INSTANCE = null;
                    Log.e(TAG, "SpecialsDAO.getInstance() @ " + e.getMessage());
                }
            }
        }
        return INSTANCE;
    }

    public void addRequestSpecialDetailListener(RequestSpecialDetailListener listener) {
        requestSpecialDetailListeners.add(listener);
    }

    public void removeRequestSpecialDetailListener(RequestSpecialDetailListener listener) {
        requestSpecialDetailListeners.remove(listener);
    }

    public void addRequestSpecialsListListener(RequestSpecialsListListener listener) {
        requestSpecialsListListeners.add(listener);
    }

    public void removeRequestSpecialsListListener(RequestSpecialsListListener listener) {
        requestSpecialsListListeners.remove(listener);
    }

    /**
     * Offline, the reader gives no special and the failure callback is called.
     */
    public void requestSpecialDetail(String url) {
        specialUrl = url;
        // mWeakContext is a weak reference, so get() yields null once the context has been
        // collected, and that null is what the reader receives.
        new AsyncSpecialReader(this, mWeakContext.get()).execute(url);
    }

    public void requestSpecialsList(String url) {
        new AsyncSpecialsListReader(this, mWeakContext.get()).execute(url);
    }

    @Override
    public void onSuccessfulExecuteSpecialReader(Special special) {
        // specialUrl holds only the latest request's URL, so when two detail requests overlap,
        // both results are stamped with the later URL.
        special.setSpecialUrl(specialUrl);
        if (!requestSpecialDetailListeners.isEmpty()) {
            requestSpecialDetailListeners.get(requestSpecialDetailListeners.size() - 1).onSuccessRequestSpecialDetail(special);
        }
    }

    @Override
    public void onFailureExecuteSpecialReader() {
        if (!requestSpecialDetailListeners.isEmpty()) {
            requestSpecialDetailListeners.get(requestSpecialDetailListeners.size() - 1).onFailureRequestSpecialDetail();
        }
    }

    @Override
    public void onSuccessfulExecuteSpecialsListReader(ArrayList<SpecialListItem> specialsList) {
        if (!requestSpecialsListListeners.isEmpty()) {
            // Index 0 is the earliest-registered list listener; once it is removed, the next one
            // in registration order receives results.
            requestSpecialsListListeners.get(0).onSuccessRequestSpecialsList(specialsList);
        }
    }

    @Override
    public void onFailureExecuteSpecialsListReader() {
        if (!requestSpecialsListListeners.isEmpty()) {
            requestSpecialsListListeners.get(0).onFailureRequestSpecialsList();
        }
    }

    public interface RequestSpecialDetailListener {
        void onSuccessRequestSpecialDetail(Special special);

        void onFailureRequestSpecialDetail();

        void onFailureNoNetworkNews();
    }

    public interface RequestSpecialsListListener {
        void onSuccessRequestSpecialsList(ArrayList<SpecialListItem> specials);

        void onFailureRequestSpecialsList();

        void onFailureNoNetworkNews();
    }
}
