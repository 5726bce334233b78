/*
 * One pager page that lists shared files. The parent document screen feeds it through addFiles,
 * and a tapped file is reported through the adapter to the host activity, which must implement
 * OnSharedFileListener.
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
import com.dalviren.eot.adapter.SharedFileAdapter;
import com.dalviren.eot.model.Document;
import com.dalviren.eot.view.HomeActivity;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PagerSharedFileFragment extends Fragment {

    private View view;

    private HomeActivity activity;

    private OnSharedFileListener mListener;

    private RecyclerView mRecyclerView;

    private SharedFileAdapter mAdapter;

    /**
     * Sorts the given list in place by file name without extension, ignoring case, then adds it to
     * the adapter. For example, "budget.pdf" lands before "Report.docx". This only works after
     * onCreateView has created mAdapter.
     */
    public void addFiles(List<Document> list) {
        Collections.sort(list, new Comparator<Document>() {
            @Override
            public int compare(Document x, Document y) {
                return x.getFileNameWithoutExtension().compareToIgnoreCase(y.getFileNameWithoutExtension());
            }
        });
        mAdapter.addList(list);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The attaching context is the host activity, so the activity must implement the interface
        // or attaching throws.
        if (context instanceof OnSharedFileListener) {
            mListener = (OnSharedFileListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_pager_shared_file, container, false);
        setHasOptionsMenu(true);
        activity = (HomeActivity) getActivity();

        mRecyclerView = view.findViewById(R.id.recyclerView_pagerSharedFile);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));
        // mListener is already set here, because onAttach runs before onCreateView.
        mAdapter = new SharedFileAdapter(activity, mListener);
        mRecyclerView.setAdapter(mAdapter);

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * The adapter uses this callback to report a tapped file to the host.
     */
    public interface OnSharedFileListener {
        void onClickSharedFile(Document file);
    }
}
