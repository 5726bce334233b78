/*
 * Shows a RecyclerView whose adapter gets the host activity as its listener, so taps on procedure
 * entries reach the activity's onClickProcedure. Documents come in from outside through addList
 * and are grouped into folders by ProcedureTree before they reach the adapter.
 */
package com.dalviren.eot.view.document;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalviren.eot.R;
import com.dalviren.eot.adapter.ProceduresAdapter;
import com.dalviren.eot.model.Document;
import com.dalviren.eot.model.ProcedureNode;
import com.dalviren.eot.model.ProcedureTree;

import java.util.List;

/**
 * Tab page listing the top level of the company procedures' folder tree. The host activity must
 * implement OnProcedureFragmentListener or onAttach throws.
 */
public class PagerProcedureFragment extends Fragment {

    private OnProcedureFragmentListener mListener;

    private ProceduresAdapter mAdapter;

    /**
     * Builds the folder tree from the documents' paths and appends its top level to the adapter,
     * which exists only after onCreateView.
     */
    public void addList(List<Document> list) {
        // Each call builds a fresh tree, so documents passed in separate calls are never grouped
        // together. Because the adapter appends, repeated calls add entries instead of replacing
        // them.
        ProcedureTree tree = new ProcedureTree();
        for (Document document : list) {
            tree.addElement(document);
        }
        mAdapter.addList(tree.getAllElements());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener is taken here, before onCreateView hands it to the adapter. A host without
        // the interface fails at once.
        if (context instanceof OnProcedureFragmentListener) {
            mListener = (OnProcedureFragmentListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnProcedureFragmentListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pager_procedure, container, false);

        RecyclerView recyclerView = view.findViewById(R.id.recyclerView_pagerProcedure);
        // A fixed size lets the list skip measuring itself again when its items change.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));
        mAdapter = new ProceduresAdapter(mListener);
        recyclerView.setAdapter(mAdapter);

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment no longer refers to the activity once detached.
        mListener = null;
    }

    public interface OnProcedureFragmentListener {
        void onClickProcedure(ProcedureNode procedureNode);
    }
}
