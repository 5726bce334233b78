/*
 * Lists procedure nodes as rows showing a folder name and an icon resource supplied by the node
 * itself. It serves two different screens, and the constructor used decides which listener
 * receives the tapped ProcedureNode. Rows only ever grow through addList; nothing here clears or
 * replaces them.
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
import com.dalviren.eot.model.ProcedureNode;
import com.dalviren.eot.view.HomeActivity;
import com.dalviren.eot.view.document.PagerProcedureFragment;
import com.dalviren.eot.view.document.ProcedureDetailFragment;

import java.util.ArrayList;
import java.util.List;

import me.anwarshahriar.calligrapher.Calligrapher;

public class ProceduresAdapter extends RecyclerView.Adapter<ProceduresAdapter.ViewHolder> {

    private List<ProcedureNode> procedureList;
    /**
     * Each constructor sets only one of these two listeners; the other stays null.
     */
    private PagerProcedureFragment.OnProcedureFragmentListener mListener;
    private ProcedureDetailFragment.OnProcedureDetailListener mDetailListener;

    public ProceduresAdapter(PagerProcedureFragment.OnProcedureFragmentListener listener) {
        mListener = listener;
        procedureList = new ArrayList<>();
    }

    public ProceduresAdapter(ProcedureDetailFragment.OnProcedureDetailListener listener) {
        mDetailListener = listener;
        procedureList = new ArrayList<>();
    }

    /**
     * Appends to the current rows and redraws the whole list; an empty itemList leaves the rows
     * unchanged but still triggers the refresh.
     */
    public void addList(List<ProcedureNode> itemList) {
        procedureList.addAll(itemList);
        notifyDataSetChanged();
    }

    @Override public int getItemCount() {
        return procedureList.size();
    }

    @Override public void onBindViewHolder(final ViewHolder holder, int position) {
        final ProcedureNode node = procedureList.get(position);

        holder.nameText.setText(node.getFolderName());
        // getIcon is passed straight to setImageResource, so it must return a valid drawable
        // resource id.
        holder.iconView.setImageResource(node.getIcon());

        holder.rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both checks run on every tap, but each constructor fills just one listener, so
                // the tap reaches at most one of them.
                if(null != mListener) {
                    mListener.onClickProcedure(node);
                }
                if(null != mDetailListener) {
                    mDetailListener.onClickProcedure(node);
                }
            }
        });
    }

    @Override public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.doc_procedure_row_list, parent, false);

        Calligrapher calligrapher = new Calligrapher(context);
        // The parent's context must be a HomeActivity, or this cast throws ClassCastException.
        calligrapher.setFont((HomeActivity) context, "pier-regular.otf", true);

        return new ViewHolder(view);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        View rowView;
        TextView nameText;
        ImageView iconView;

        ViewHolder(View view) {
            super(view);
            rowView = view;
            nameText = rowView.findViewById(R.id.text_docProcedure_name);
            iconView = rowView.findViewById(R.id.icon_docProcedure);
        }
    }

}
