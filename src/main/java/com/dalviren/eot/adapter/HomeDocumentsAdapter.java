/*
 * Lists documents as rows of a file name and an icon that GeneralMethods.getIcon picks from the
 * file's extension. Unlike the other adapters, it can only change its data by replacing the whole
 * list through setNewList. A tap passes the row's Document to the listener given at construction.
 */
package com.dalviren.eot.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalviren.eot.R;
import com.dalviren.eot.model.Document;
import com.dalviren.eot.utils.GeneralMethods;
import com.dalviren.eot.view.HomeActivity;
import com.dalviren.eot.view.HomeFragment;

import java.util.ArrayList;
import java.util.List;

import me.anwarshahriar.calligrapher.Calligrapher;

public class HomeDocumentsAdapter extends RecyclerView.Adapter<HomeDocumentsAdapter.ViewHolder> {

    private List<Document> documentList;
    /**
     * May be null, in which case row taps do nothing.
     */
    private HomeFragment.OnListDocumentListener mListener;

    public HomeDocumentsAdapter(HomeFragment.OnListDocumentListener listener) {
        documentList = new ArrayList<>();
        mListener = listener;
    }

    @Override public int getItemCount() {
        return documentList.size();
    }

    @Override public void onBindViewHolder(final ViewHolder holder, int position) {
        final Document document = documentList.get(position);
        holder.titleText.setText(document.getFileName());
        // The icon is looked up from the extension alone, not from the file name.
        holder.iconView.setImageResource(GeneralMethods.getIcon(document.getFileExtension()));

        // Rebinding replaces the previous listener, so a recycled row reports the document it now
        // shows.
        holder.rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(null != mListener) {
                    mListener.onHomeDocumentSelected(document);
                }
            }
        });
    }

    @Override public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.home_docs_row_list, parent, false);

        Calligrapher calligrapher = new Calligrapher(context);
        // Requires the parent's context to be a HomeActivity; any other context makes this cast
        // throw.
        calligrapher.setFont((HomeActivity) context, "pier-regular.otf", true);

        return new ViewHolder(view);
    }

    public void setNewList(List<Document> newList) {
        // The list is kept by reference, not copied; a null list would make getItemCount throw.
        this.documentList = newList;
        notifyDataSetChanged();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        final View rowView;
        final TextView titleText;
        final ImageView iconView;

        ViewHolder(View view) {
            super(view);
            rowView = view;
            titleText = rowView.findViewById(R.id.text_homeDocs_title);
            iconView = rowView.findViewById(R.id.icon_homeDocs);
        }
    }
}
