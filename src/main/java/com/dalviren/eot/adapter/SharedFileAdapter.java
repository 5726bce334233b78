/*
 * Lists shared documents; each row has a file name, an icon based on the extension, and a
 * more-options control. Tapping the row passes its Document to the listener. Tapping the options
 * control opens a popup menu. Its properties entry packs the file's name, id, permission and
 * company-procedure flag into a Bundle and asks the hosting HomeActivity to show dialog 902 with
 * it. Rows are only appended through addList, never replaced.
 */
package com.dalviren.eot.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalviren.eot.R;
import com.dalviren.eot.model.Document;
import com.dalviren.eot.utils.GeneralMethods;
import com.dalviren.eot.view.HomeActivity;
import com.dalviren.eot.view.document.PagerSharedFileFragment;

import java.util.ArrayList;
import java.util.List;

import me.anwarshahriar.calligrapher.Calligrapher;

public class SharedFileAdapter extends RecyclerView.Adapter<SharedFileAdapter.ViewHolder> {

    /**
     * Anchors the popup menu and receives the showDialog call for the properties entry.
     */
    private HomeActivity mActivity;
    private List<Document> documentList;
    private PagerSharedFileFragment.OnSharedFileListener mListener;

    public SharedFileAdapter(HomeActivity activity, PagerSharedFileFragment.OnSharedFileListener listener) {
        mActivity = activity;
        documentList = new ArrayList<>();
        mListener = listener;
    }

    /**
     * Appends to the existing rows and refreshes the whole list; earlier rows are kept.
     */
    public void addList(List<Document> itemList) {
        documentList.addAll(itemList);
        notifyDataSetChanged();
    }

    @Override public int getItemCount() {
        return documentList.size();
    }

    @Override public void onBindViewHolder(final ViewHolder holder, int position) {
        final Document document = documentList.get(position);
        holder.titleText.setText(document.getFileName());
        holder.iconView.setImageResource(GeneralMethods.getIcon(document.getFileExtension()));

        // This listener, like the row listener, is replaced on every bind, so the menu always
        // refers to the document the row currently shows.
        holder.moreOptionsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new PopupMenu is built on each tap and anchored to the options view, so it
                // opens beside that row.
                PopupMenu optionsMenu = new PopupMenu(mActivity, holder.moreOptionsText);
                optionsMenu.inflate(R.menu.doc_menu_options);
                optionsMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.menuDoc_properties:
                                // The four values travel under fixed string keys, so whatever
                                // handles id 902 must read the same keys to find them.
                                Bundle bundle = new Bundle();
                                bundle.putString("eot_selected_file_name", document.getFileName());
                                bundle.putString("eot_selected_file_id", document.getId());
                                bundle.putInt("eot_selected_file_permission", document.getFilePermission());
                                bundle.putBoolean("eot_selected_file_type", document.isCompanyProcedure());
                                mActivity.showDialog(902, bundle);
                                break;
                        }
                        // Returns false for every item, including the handled properties entry.
                        return false;
                    }
                });
                optionsMenu.show();
            }
        });

        holder.rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(null != mListener) {
                    mListener.onClickSharedFile(document);
                }
            }
        });
    }

    @Override public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.doc_shared_row_list, parent, false);

        Calligrapher calligrapher = new Calligrapher(context);
        // Requires the parent's context to be a HomeActivity, the same type as mActivity, or the
        // cast throws.
        calligrapher.setFont((HomeActivity) context, "pier-regular.otf", true);

        return new ViewHolder(view);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        final View rowView;
        final TextView titleText;
        final ImageView iconView;
        final TextView moreOptionsText;

        ViewHolder(View view) {
            super(view);
            rowView = view;
            titleText = rowView.findViewById(R.id.text_docShared_title);
            iconView = rowView.findViewById(R.id.icon_docShared);
            moreOptionsText = rowView.findViewById(R.id.text_moreOptions);
        }
    }
}
