/*
 * Shows favorites read from a local FavoriteDao store for UserSession.uid, with no network
 * request, in a RecyclerView with an empty placeholder. onCreateView creates the store and the
 * list, then calls loadFavorites, which reads every stored favorite in one call. clearFavorites
 * and removeById change both the store and items, and the adapter is notified whenever items
 * changes.
 */
package com.telvivia.eask.fav;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.telvivia.eask.R;
import com.telvivia.eask.adapter.FavListAdapter;
import com.telvivia.eask.database.FavoriteDao;
import com.telvivia.eask.model.EventRecord;
import com.telvivia.eask.session.UserSession;
import com.telvivia.eask.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class FavSearchFragment extends Fragment {
    @Bind(R.id.listview)
    RecyclerView listview;
    @Bind(R.id.ll_wushuju)
    LinearLayout ll_wushuju;
    FavListAdapter adapter;
    public LinearLayoutManager layoutManager;
    public List<EventRecord> items = new ArrayList<>();
    FavoriteDao favStore;
    int pageSize = 10;
    private View rootView;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fav_fragment, container, false);
        ButterKnife.bind(this, rootView);
        adapter = new FavListAdapter(this);
        // Created here, so loadFavorites and the other methods must not run before onCreateView.
        favStore = new FavoriteDao(getActivity());
        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        listview.setLayoutManager(layoutManager);
        listview.setItemAnimator(new DefaultItemAnimator());
        listview.setAdapter(adapter);
        loadFavorites();

        return rootView;
    }

    public void loadFavorites() {
        items.clear();
        // The count is passed to getFavorites together with 1. For example, 23 stored favorites
        // gives getFavorites(1, 23, uid).
        int length = favStore.countFavorites(UserSession.uid);
        if(length > 0) {
            ll_wushuju.setVisibility(View.GONE);
            listview.setVisibility(View.VISIBLE);

            List<EventRecord> favs = favStore.getFavorites(1, length, UserSession.uid);
            Logger.logDebugValue(this, favs);

            items.addAll(favs);
        }else{
            ll_wushuju.setVisibility(View.VISIBLE);
            listview.setVisibility(View.GONE);
        }
        adapter.notifyDataSetChanged();
    }

    public void clearFavorites() {
        if (items.size() == 0) return;
        items.clear();
        adapter.notifyDataSetChanged();
        // The store is cleared right after the list, without waiting for any reply.
        favStore.removeAllFavorites(UserSession.uid);
        ll_wushuju.setVisibility(View.VISIBLE);
        listview.setVisibility(View.GONE);
    }

    /**
     * The stored favorite is removed by id, passed as a string, before the list is searched, so it
     * is removed even if no list entry matches. List entries match when their createdAt value
     * equals id.
     */
    public void removeById(long id) {
        int s = items.size();
        if (s == 0) return;
        favStore.removeFavorite("" + id, UserSession.uid);
        for (int i = 0; i < s; i++) {
            EventRecord data = items.get(i);
            if (data.getCreatedAt().longValue() == id) {
                items.remove(i);
                break;
            }
        }
        int news = items.size();
        // An unchanged size means no entry matched, so nothing is redrawn.
        if (news == s) return;
        adapter.notifyDataSetChanged();
        if (news == 0) {
            ll_wushuju.setVisibility(View.VISIBLE);
            listview.setVisibility(View.GONE);
        }
    }
}
