/*
 * Reuses every row type and all binding of BbsNewAdapter and swaps only the thread list it reads,
 * so the ad banner row still leads whenever fragment.adThreads has items.
 */
package com.telvivia.eask.adapter;

import com.telvivia.eask.fragment.BbsFragment;

import java.util.List;

import org.json.JSONObject;

/**
 * The 精华 list of BbsFragment: the same rows as BbsNewAdapter over fragment.jingThreads.
 */
public class BbsJingAdapter extends BbsNewAdapter {

    public BbsJingAdapter(BbsFragment fragment) {
        super(fragment);
    }

    @Override
    protected List<JSONObject> getThreads() {
        return fragment.jingThreads;
    }
}
