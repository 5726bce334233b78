/*
 * Shows contacts as rows of a full name and a circular profile picture loaded from the contact's
 * URL into a Fresco SimpleDraweeView. Rows are inflated in onCreateViewHolder and filled in
 * onBindViewHolder, and a tap hands the row's UserInfo to the listener given at construction. The
 * list starts empty and is either appended to with addList or swapped with setNewList, and each is
 * followed by a full refresh.
 */
package com.dalviren.eot.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalviren.eot.R;
import com.dalviren.eot.model.UserInfo;
import com.dalviren.eot.view.HomeActivity;
import com.dalviren.eot.view.business_card.ContactFragment;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

import me.anwarshahriar.calligrapher.Calligrapher;

public class ContactAdapter extends RecyclerView.Adapter<ContactAdapter.ViewHolder> {

    private Context mContext;
    private List<UserInfo> contactList;
    /**
     * May be null, in which case taps are ignored.
     */
    private final ContactFragment.OnListContactListener mListener;

    public ContactAdapter(Context context, ContactFragment.OnListContactListener listener) {
        mContext = context;
        contactList = new ArrayList<>();
        mListener = listener;
    }

    public void addList(List<UserInfo> itemList) {
        // Appends after the existing rows; after setNewList this adds into the caller's own list,
        // because that list was stored without a copy.
        contactList.addAll(itemList);
        notifyDataSetChanged();
    }

    @Override public int getItemCount() {
        return contactList.size();
    }

    /**
     * Each bind sets a new click listener, so a recycled row reports the contact it shows now.
     */
    @Override public void onBindViewHolder(final ViewHolder holder, int position) {
        final UserInfo userInfo = contactList.get(position);
        holder.nameText.setText(userInfo.getFullname());
        holder.contactImage.setImageURI(userInfo.getProfilePictureUrl());

        holder.rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(null != mListener) {
                    mListener.onContactSelected(userInfo);
                }
            }
        });
    }

    @Override public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.contacts_row_list, parent, false);

        Calligrapher calligrapher = new Calligrapher(context);
        // The parent's context must be a HomeActivity, or this cast throws ClassCastException.
        calligrapher.setFont((HomeActivity) context, "pier-regular.otf", true);

        return new ViewHolder(view);
    }

    public void setNewList(List<UserInfo> newList) {
        // Kept by reference; newList must not be null, since getItemCount calls size() on it.
        contactList = newList;
        notifyDataSetChanged();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        final View rowView;
        final TextView nameText;
        final SimpleDraweeView contactImage;

        ViewHolder(View view) {
            super(view);
            rowView = view;
            nameText = rowView.findViewById(R.id.text_contactFullName);
            contactImage = rowView.findViewById(R.id.img_contactImg);

            RoundingParams roundingParams = RoundingParams.fromCornersRadius(7f);
            roundingParams.setRoundAsCircle(true);
            // Built for each holder from the outer adapter's mContext, so every row gets its own
            // circular-crop hierarchy.
            GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(mContext.getResources())
                    .setRoundingParams(roundingParams)
                    .build();
            contactImage.setHierarchy(hierarchy);
        }
    }
}
