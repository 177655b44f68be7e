/*
 * Shows favorited threads fetched from the favlist endpoint in a paged RecyclerView, with loading,
 * error and empty placeholders. onCreateView binds the views, sets up the list and the loading
 * animation, then calls loadFavorites for the first page. Scrolling to the end calls loadMore,
 * which asks for 10 more entries after the last held entry's vi value and appends them. items is
 * the one list the adapter is notified about, and every method changes it in place. loaded gates
 * clearFavorites, while removeById, markLiked and incrementCommentCount edit entries matched by
 * their i field.
 */
package com.telvivia.eask.fav;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.telvivia.eask.R;
import com.telvivia.eask.adapter.FavBbsAdapter;
import com.telvivia.eask.control.GivView.GifView;
import com.telvivia.eask.callback.JsonCallback;
import com.telvivia.eask.swipelayoutcontrol.EndlessScrollListener;
import com.telvivia.eask.util.DensityUtil;
import com.telvivia.eask.util.JsonUtil;
import com.telvivia.eask.util.Logger;
import com.telvivia.eask.util.ResponseUtil;
import com.telvivia.eask.util.ToastUtil;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONObject;

public class FavBbsFragment extends Fragment {
    @Bind(R.id.listview)
    RecyclerView recyclerview;
    @Bind(R.id.ll_wushuju)
    LinearLayout ll_wushuju;
    @Bind(R.id.gif_loading)
    GifView gif_loading;
    @Bind(R.id.ll_loading)
    LinearLayout ll_loading;
    @Bind(R.id.ll_load_err)
    LinearLayout ll_load_err;
    private View rootView;
    /**
     * Receives this fragment and is notified after every change to items.
     */
    FavBbsAdapter adapter;
    public LinearLayoutManager layoutManager;
    /**
     * Filled by the two loaders, cleared by clearFavorites, and edited by the id-matching methods.
     */
    public List<JSONObject> items = new ArrayList<>();
    /**
     * Set to false when a page comes back short or empty, or when loadMore finds fewer than 10
     * held entries.
     */
    public boolean hasMore = true;
    //是否有被加载过
    public boolean loaded = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the returned view is added to container by the fragment
        // system.
        rootView = inflater.inflate(R.layout.fav_thread_fragment, container, false);
        // Must run before anything below, since it fills recyclerview, gif_loading and the
        // placeholder layouts.
        ButterKnife.bind(this, rootView);

        adapter = new FavBbsAdapter(this);
        recyclerview.setAdapter(adapter);
        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerview.setLayoutManager(layoutManager);
        recyclerview.setItemAnimator(new DefaultItemAnimator());
        recyclerview.setAdapter(adapter);
        // onLoadMore is invoked by EndlessScrollListener, which is driven by layoutManager; here
        // it only forwards to loadMore.
        recyclerview.setOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore() {
                loadMore();
            }
        });

        // 70dp is converted to pixels once, and the same value sizes both the layout params and
        // the gif, keeping the animation square.
        int size = DensityUtil.dpToPx(getActivity(), 70.0F);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        params.width = size;
        params.height = size;
        gif_loading.setGifImage(R.drawable.gif_loading);
        gif_loading.setGifSize(size, size);
        gif_loading.start();
        gif_loading.setLayoutParams(params);

        // The first page is requested every time the view is created, so recreating the view
        // reloads from scratch.
        loadFavorites();

        return rootView;
    }

    /**
     * Pages by cursor: the request sends l=10 and the vi value of the last held entry, and the
     * reply is appended to items.
     */
    private void loadMore() {
        final int s = items.size();
        // Fewer than 10 held entries means the first page was already short, so no request is
        // made. For example, with 7 entries it stops here.
        if (s < 10) {
            hasMore = false;
            return;
        }
        String i = JsonUtil.optString(items.get(s - 1), "vi");
        OkHttpUtils.post()
                .url("http://mobileapi.service.example/app/BBSV2?fn=favlist")
                .addParams("l", "10")
                .addParams("vi", i)
                .build().execute(new JsonCallback() {
            @Override
            public void onResponse(Object obj, int id) {
                handleResponse((JSONObject) obj, id);
            }

            @Override
            public void onError(Call call, Exception e, int id) {

            }

            // Runs with s captured before the request, so the inserted range starts where the list
            // ended.
            public void handleResponse(JSONObject jo, int id) {
                int status = ResponseUtil.checkResponse(getActivity(), jo);
                // Only status 0 is taken as success; any other status leaves items and hasMore
                // unchanged.
                if (status == 0) {
                    Logger.logDebug("BBSV2?fn=favlist(i=" + i + ")", jo.toString());
                    JSONArray pl = JsonUtil.optJSONArray(jo, "pl");
                    if(pl != null && pl.length() != 0) {
                        // A page shorter than 10 is the last one, but its entries are still
                        // appended.
                        if (pl.length() < 10) {
                            hasMore = false;
                        }
                        List<JSONObject> ret = parseThreads(pl);
                        if (ret != null) {
                            items.addAll(ret);
                        }
                        // For example, with 20 held and 8 returned, positions 20 to 27 are
                        // notified as inserted.
                        adapter.notifyItemRangeInserted(s, items.size() - s);
                        // Also refreshes position items.size(), which is one past the last entry.
                        adapter.notifyItemChanged(items.size());
                    }else{
                        // A missing or empty pl ends paging.
                        hasMore=false;
                    }
                }
            }
        });
    }

    /**
     * Requests the first page without a cursor and replaces items with the reply.
     */
    public void loadFavorites() {
        // Cleared before the request is sent; the adapter is only notified on a successful reply.
        items.clear();
        OkHttpUtils.post()
                .url("http://mobileapi.service.example/app/BBSV2?fn=favlist")
                .build().execute(new JsonCallback() {
            @Override
            public void onResponse(Object obj, int id) {
                handleResponse((JSONObject) obj, id);
            }

            @Override
            public void onError(Call string, Exception e, int id) {
                // The error view replaces the others, and resetting loaded keeps clearFavorites
                // from running.
                ll_load_err.setVisibility(View.VISIBLE);
                ll_wushuju.setVisibility(View.GONE);
                ll_loading.setVisibility(View.GONE);
                if (recyclerview != null)
                    recyclerview.setVisibility(View.GONE);
                loaded = false;
            }

            public void handleResponse(JSONObject jo, int id) {
                // Set before the status check, so a reply with a failing status still counts as
                // loaded.
                loaded = true;
                ll_loading.setVisibility(View.GONE);
                ll_load_err.setVisibility(View.GONE);
                Logger.logDebugValue("BBSV2?fn=favlist", jo);
                int status = ResponseUtil.checkResponse(getActivity(), jo);
                if (status == 0) {
                    JSONArray pl = JsonUtil.optJSONArray(jo, "pl");
                    // A missing or empty pl shows the empty view and leaves the list's visibility
                    // as it was.
                    if (pl == null || pl.length() == 0) {
                        ll_wushuju.setVisibility(View.VISIBLE);
                        return;
                    }
                    ll_wushuju.setVisibility(View.GONE);
                    recyclerview.setVisibility(View.VISIBLE);
                    // Cleared again so that items holds exactly this reply's entries.
                    items.clear();
                    List<JSONObject> ret = parseThreads(pl);
                    if (ret != null) {
                        items.addAll(ret);
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    ll_wushuju.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Rewrites each entry in place: ui gets the media host prefix, and each imgs name becomes the
     * prefix plus the name plus _thumb.webp. For example, a name a becomes the prefix followed by
     * a_thumb.webp.
     */
    private List<JSONObject> parseThreads(JSONArray pl) {
        // Returns null only when pl is null; both callers check for this.
        List<JSONObject> result = null;
        if (pl != null) {
            result = new ArrayList<>();
            int len = pl.length();
            for (int i = 0; i < len; i++) {
                try {
                    JSONObject data = pl.getJSONObject(i);
                    String ui = JsonUtil.optString(data, "ui");
                    // An empty ui is kept as it is, without the prefix.
                    if (!ui.isEmpty()) {
                        data.put("ui", "http://media.cdn.example/" + ui);
                    }
                    JSONArray arr = JsonUtil.optJSONArray(data, "imgs");
                    if (arr != null) {
                        int n = arr.length();
                        JSONArray imgs = new JSONArray();
                        for (int j = 0; j < n; j++) {
                            imgs.put("http://media.cdn.example/" + arr.getString(j) + "_thumb.webp");
                        }
                        data.put("imgs", imgs);
                    }
                    result.add(data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Asks the server to clear all favorites, and empties the local list only once the reply
     * carries status 0.
     */
    public void clearFavorites() {
        // Does nothing before a first-page reply has arrived, or when no entries are held.
        if (!loaded) return;
        if (items.size() == 0) return;
        OkHttpUtils.post()
                .url("http://mobileapi.service.example/app/BBSV2?fn=clearFav")
                .build().execute(new JsonCallback() {
            @Override
            public void onResponse(Object obj, int id) {
                handleResponse((JSONObject) obj, id);
            }

            @Override
            public void onError(Call string, Exception e, int id) {
                ToastUtil.showToast("网络请求失败");
            }

            public void handleResponse(JSONObject jo, int id) {
                int status = ResponseUtil.checkResponse(getActivity(), jo);
                if (status == 0) {
                    items.clear();
                    adapter.notifyDataSetChanged();
                    ll_wushuju.setVisibility(View.VISIBLE);
                    recyclerview.setVisibility(View.GONE);
                } else {
                    ToastUtil.showToast("清空收藏失败");
                }
            }
        });
    }

    /**
     * Removes only the first entry whose i equals id. This changes the local list only and sends
     * no request.
     */
    public void removeById(int id) {
        int s = items.size();
        if (s == 0) return;
        for (int i = 0; i < s; i++) {
            JSONObject data = items.get(i);
            if (JsonUtil.optInt(data, "i") == id) {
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
            recyclerview.setVisibility(View.GONE);
        }
    }

    /**
     * Raises ln by one and sets il to true on the first entry whose i equals id. For example, ln 4
     * becomes 5.
     */
    public void markLiked(int id) {
        int s = items.size();
        if (s == 0) return;
        for (int i = 0; i < s; i++) {
            JSONObject data = items.get(i);
            if (JsonUtil.optInt(data, "i") == id) {
                try {
                    data.put("ln", JsonUtil.optInt(data, "ln") + 1);
                    data.put("il", true);
                    items.set(i, data);
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
        }
    }

    /**
     * Uses the same lookup as markLiked and raises cn by one. For example, cn 2 becomes 3.
     */
    public void incrementCommentCount(int id) {
        int s = items.size();
        if (s == 0) return;
        for (int i = 0; i < s; i++) {
            JSONObject data = items.get(i);
            if (JsonUtil.optInt(data, "i") == id) {
                try {
                    data.put("cn", JsonUtil.optInt(data, "cn") + 1);
                    items.set(i, data);
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
        }
    }
}
