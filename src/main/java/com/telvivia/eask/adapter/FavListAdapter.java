/*
 * Shows a user's saved favourites, reading each EventRecord from the owning FavSearchFragment's
 * item list. The record's priority value drives both binding and tap handling: -1 marks an
 * encyclopedia entry, -2 marks a saved source page whose note holds JSON metadata, and any other
 * value is a normal item whose priority is turned into a category name. Tapping a row sends the
 * record to the matching screen, with the fields packed into intent extras.
 */
package com.telvivia.eask.adapter;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telvivia.eask.R;
import com.telvivia.eask.activity.ViewBaiKeActivity;
import com.telvivia.eask.activity.ViewDetailActivity;
import com.telvivia.eask.activity.ViewSourcePageActivity;
import com.telvivia.eask.fav.FavSearchFragment;
import com.telvivia.eask.model.EventRecord;
import com.telvivia.eask.model.UserProfile;
import com.telvivia.eask.util.AnalyticsHelper;
import com.telvivia.eask.util.JsonUtil;
import com.telvivia.eask.util.TextHelper;

import org.json.JSONObject;

public class FavListAdapter extends RecyclerView.Adapter {

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Creation and binding are passed to the public helpers below, which take the concrete
        // FavViewHolder type.
        return createFavViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindFavItem((FavViewHolder) holder, position);
    }

    FavSearchFragment fragment;
    public FavListAdapter(FavSearchFragment fragment) {
        this.fragment = fragment;
    }

    public FavViewHolder createFavViewHolder(ViewGroup parent, int viewType) {
        View root = LayoutInflater.from(fragment.getActivity()).inflate(R.layout.item_fav_one,null,false);
        FavViewHolder viewHolder = new FavViewHolder(root);
        return viewHolder;
    }

    public void bindFavItem(FavViewHolder holder, int position) {
        // The record is looked up by position in the fragment's list at bind time, so the fragment
        // must notify this adapter whenever it changes that list.
        final EventRecord record = fragment.items.get(position);

        holder.titleText.setText(record.getTitle());

        int priority = record.getPriority();
        // Priority -1 hides the source line and adds a suffix to the title, so a title "X" is
        // shown as "X_百科".
        if(priority == -1) {
            holder.sourceText.setVisibility(View.GONE);
            holder.typeText.setText("百科");
            holder.titleText.setText(record.getTitle() + "_百科");
        } else if(priority == -2) {
            holder.sourceText.setVisibility(View.VISIBLE);
            String note = record.getNote();
            holder.titleText.setText(record.getTitle());
            // If the note is not valid JSON, the error is printed and the source text keeps
            // whatever the recycled holder last showed.
            try {
                JSONObject meta = new JSONObject(note);
                String fav = JsonUtil.optString(meta, "favType");
                holder.sourceText.setText(fav);
            } catch (Exception e) {
                e.printStackTrace();
            }
            holder.typeText.setText("科普");
        } else {
            holder.sourceText.setVisibility(View.VISIBLE);

            holder.titleText.setText(record.getTitle());
            holder.sourceText.setText(record.getSummary());
            // Summary is used as the source text, and the priority is turned into a category label
            // by TextHelper.
            holder.typeText.setText(TextHelper.getCategoryName(record.getPriority()));
        }

        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openRecord(record);
            }
        });
    }

    @Override
    public long getItemId(int position) {
        // Item ids are just positions, so they do not stay with a record if the list is reordered.
        return position;
    }

    @Override
    public int getItemCount() {
        return fragment.items.size();
    }

    /**
     * Uses the same priority cases as bindFavItem, so every row opens the screen that matches its
     * label.
     */
    private void openRecord(EventRecord record) {
        int priority = record.getPriority();

        if(priority == -1) {
            openBaike(record);
        } else if(priority == -2) {
            openSourcePage(record);
        } else {
            openDetail(record);
        }
    }

    private void openSourcePage(EventRecord record) {
        Intent intent = new Intent(fragment.getActivity(), ViewSourcePageActivity.class);
        // Title, summary and creation time are sent as the source name, URL and share id; the JSON
        // note adds the description, type and flags. If the note fails to parse, those extras are
        // left out but the page still opens.
        intent.putExtra("sourceName", record.getTitle());
        intent.putExtra("sourceUrl", record.getSummary());
        intent.putExtra("shareId", "" + record.getCreatedAt());
        try {
            JSONObject meta = new JSONObject(record.getNote());
            intent.putExtra("sourceDesc", JsonUtil.optString(meta, "sourceDesc"));
            intent.putExtra("favType", JsonUtil.optString(meta, "favType"));
            intent.putExtra("isAddShareFlag", JsonUtil.optBoolean(meta, "isAddShareFlag"));
            intent.putExtra("isBaike", JsonUtil.optBoolean(meta, "isBaike"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        intent.putExtra("isShare", true);
        intent.putExtra("isFav", true);

        fragment.getActivity().startActivity(intent);
        fragment.getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    protected void openBaike(EventRecord record) {
        Intent intent = new Intent(fragment.getActivity(), ViewBaiKeActivity.class);
        Bundle bundle=new Bundle();
        // The encyclopedia screen reads a serialized UserProfile under the key "bk", so the
        // record's fields are placed into its setters: creation time as name, -1 as age, summary
        // as address, title as email and note as phone.
        UserProfile userProfile = new UserProfile();
        userProfile.setName(record.getCreatedAt() + "");
        userProfile.setAge(-1);
        userProfile.setAddress(record.getSummary());
        userProfile.setEmail(record.getTitle());
        userProfile.setPhone(record.getNote());

        bundle.putSerializable("bk",userProfile);
        intent.putExtras(bundle);
        fragment.getActivity().startActivity(intent);
        fragment.getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    protected void openDetail(EventRecord record) {
        if(record != null) {
            // The -1 check here sends encyclopedia entries to openBaike even when openDetail is
            // called directly.
            if(record.getPriority() == -1) {
                openBaike(record);
                return;
            }

            // The detail screen gets its share id from the record's creation time turned into a
            // string.
            String shareId = "" + record.getCreatedAt();

            if(!shareId.isEmpty()) {
                Intent intent = new Intent(fragment.getActivity(), ViewDetailActivity.class);
                intent.putExtra("shareId", shareId);

                fragment.getActivity().startActivity(intent);
                fragment.getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);

                AnalyticsHelper.onEvent(fragment.getActivity(), "15");
            }
        }
    }

    /**
     * Holds the title, source and type labels of one favourite row; rootView is the tap target.
     */
    class FavViewHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public TextView titleText;
        public TextView sourceText;
        public TextView typeText;

        public FavViewHolder(View itemView) {
            super(itemView);

            titleText = (TextView) itemView.findViewById(R.id.fav_title);
            sourceText = (TextView) itemView.findViewById(R.id.fav_source);
            typeText = (TextView) itemView.findViewById(R.id.fav_type);

            rootView = itemView;
        }
    }
}
