/*
 * Shows one of the fragment's thread lists, with an optional leading banner row. Each count, type
 * and bind call reads the fragment's lists directly and copies nothing, so changes to them show
 * only after the adapter is notified. Thread rows are shifted by adRows() to index into
 * getThreads(), which subclasses override to show another list. A banner tap goes through openAd,
 * which opens either a thread detail screen or a web page.
 */
package com.telvivia.eask.adapter;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.telvivia.eask.R;
import com.telvivia.eask.activity.ThreadDetailActivity;
import com.telvivia.eask.activity.ViewSourcePageActivity;
import com.telvivia.eask.control.HackyViewPager;
import com.telvivia.eask.fragment.BbsFragment;
import com.telvivia.eask.threadlist.ThreadViewHolder;
import com.telvivia.eask.util.DensityUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The 最新 list of BbsFragment: when fragment.adThreads is not empty, row 0 is a banner pager of
 * the ads, then one ThreadViewHolder row per thread of fragment.newThreads.
 */
public class BbsNewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_AD = 0;
    private static final int TYPE_THREAD = 1;

    protected BbsFragment fragment;

    public BbsNewAdapter(BbsFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Every count and bind goes through this hook, so overriding it is enough to show a different
     * list.
     */
    protected List<JSONObject> getThreads() {
        return fragment.newThreads;
    }

    /**
     * Gives 1 when there is at least one ad and 0 otherwise, because the whole banner takes a
     * single row however many ads there are.
     */
    private int adRows() {
        return fragment.adThreads.size() > 0 ? 1 : 0;
    }

    @Override
    public int getItemCount() {
        // For example, 3 ads and 10 threads give 11 rows: the banner at 0 and the threads at 1 to
        // 10.
        return adRows() + getThreads().size();
    }

    @Override
    public int getItemViewType(int position) {
        return position < adRows() ? TYPE_AD : TYPE_THREAD;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_AD) {
            // The banner is a pager built in code, full width and 150dp high, so no layout file is
            // inflated for it.
            HackyViewPager pager = new HackyViewPager(fragment.getActivity());
            pager.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
                    DensityUtil.dpToPx(fragment.getActivity(), 150.0F)));
            return new AdHolder(pager);
        }
        return ThreadViewHolder.inflate2(fragment.getActivity());
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof AdHolder) {
            // The ads are copied into a fresh JSONArray and a new BannerAdapter is set on every
            // bind, so a rebind shows the current ads.
            JSONArray ads = new JSONArray();
            for (JSONObject ad : fragment.adThreads) {
                ads.put(ad);
            }
            BannerAdapter bannerAdapter = new BannerAdapter(fragment.getActivity(), ads);
            bannerAdapter.setOnBannerClickListener(new BannerAdapter.OnBannerClickListener() {
                @Override
                public void onBannerClick(int type, String target) {
                    openAd(type, target);
                }
            });
            ((AdHolder) holder).pager.setAdapter(bannerAdapter);
        } else if (holder instanceof ThreadViewHolder) {
            // Skips past the banner: with ads, row 1 binds thread 0; without ads, row 0 does.
            int index = position - adRows();
            ((ThreadViewHolder) holder).bind(getThreads().get(index), index);
        }
    }

    /** Type 0 carries a thread id, anything else a web page url. */
    private void openAd(int type, String target) {
        // A target that does not parse as an integer only prints the stack trace and opens
        // nothing.
        if (type == 0) {
            try {
                Intent intent = new Intent(fragment.getActivity(), ThreadDetailActivity.class);
                intent.putExtra("threadId", Integer.parseInt(target));
                intent.putExtra("from", 2);
                fragment.startActivity(intent);
                fragment.getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        } else {
            Intent intent = new Intent(fragment.getActivity(), ViewSourcePageActivity.class);
            intent.putExtra("sourceUrl", target);
            intent.putExtra("sourceName", "详情");
            fragment.startActivity(intent);
        }
    }

    static class AdHolder extends RecyclerView.ViewHolder {
        HackyViewPager pager;

        AdHolder(View itemView) {
            super(itemView);
            pager = (HackyViewPager) itemView;
        }
    }
}
