/*
 * Shows the home screen: a welcome line and round avatar built from the saved user profile, a
 * document list, and a search bar that filters the list. onCreateView reads UserInfo from the
 * "UserData" preference and creates the adapter, passing it the host activity as the selection
 * listener. onActivityCreated then asks HomeActivity to retrieveSharedFiles. addFiles sorts and
 * stores the full list that searchDocuments filters on each text change. Focusing the search bar
 * hides the toolbars until it loses focus, which onPause forces.
 */
package com.dalviren.eot.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalviren.eot.R;
import com.dalviren.eot.adapter.HomeDocumentsAdapter;
import com.dalviren.eot.model.Document;
import com.dalviren.eot.model.UserInfo;
import com.dalviren.eot.utils.FocusEditText;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import me.anwarshahriar.calligrapher.Calligrapher;

public class HomeFragment extends Fragment {
    private UserInfo userInfo;
    private FocusEditText mFocusEditText;
    private OnListDocumentListener mListener;
    private View view;
    /**
     * Full sorted list from the last addFiles call; searchDocuments filters it without changing
     * it, and does nothing while it is still null.
     */
    private List<Document> mDocumentList;
    private HomeDocumentsAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private TextView textNotFound;
    private HomeActivity activity;
    private TextView userName;
    public SimpleDraweeView imageAvatar;

    /**
     * Matches a lowercase substring against lowercased file names and keeps the sorted order of
     * mDocumentList; an empty query matches every document. Visibility is reset first, so an
     * earlier not-found state clears once a query matches again. Example: "Rep" over "report.pdf"
     * and "notes.txt" shows only report.pdf; "xyz" hides the list, shows "xyz is not found" and
     * leaves the adapter's previous list in place.
     */
    private void searchDocuments(String query) {
        if (mDocumentList != null) {
            textNotFound.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
            List<Document> documents = new ArrayList<>();
            query = query.toLowerCase();
            for (Document document : mDocumentList) {
                if (document.getFileName().toLowerCase().contains(query))
                    documents.add(document);
            }

            if (documents.isEmpty()) {
                mRecyclerView.setVisibility(View.INVISIBLE);
                textNotFound.setVisibility(View.VISIBLE);
                textNotFound.setText(query.concat(" is not found"));
            } else
                mAdapter.setNewList(documents);
        }
    }


    /**
     * Sorts the given list in place by name without extension, ignoring case, so the caller's list
     * is reordered too. It uses mAdapter, so it must be called after onCreateView has run.
     */
    public void addFiles(List<Document> documentList) {
        Collections.sort(documentList, new Comparator<Document>() {
            @Override
            public int compare(Document d1, Document d2) {
                return d1.getFileNameWithoutExtension().compareToIgnoreCase(d2.getFileNameWithoutExtension());
            }
        });

        mAdapter.setNewList(documentList);

        this.mDocumentList = documentList;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The activity field was set in onCreateView, which runs before this callback.
        activity.retrieveSharedFiles(true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement OnListDocumentListener because that instance is handed to the
        // adapter in onCreateView; any other host fails when the fragment attaches.
        if (context instanceof OnListDocumentListener) {
            mListener = (OnListDocumentListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        activity.setTitle("");
        activity.setTitle("Home");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_home, container, false);

        // Without this call, onCreateOptionsMenu and onPrepareOptionsMenu would not be called for
        // this fragment.
        setHasOptionsMenu(true);

        // The cast throws ClassCastException if this fragment is placed in any other activity.
        activity = (HomeActivity) getActivity();

        userInfo = new Gson().fromJson(getActivity()
                .getSharedPreferences("login", Context.MODE_PRIVATE)
                .getString("UserData", ""), UserInfo.class);

        userName = view.findViewById(R.id.text_profileHome);
        String welcome = getString(R.string.welcome) + " " + userInfo.getNickname() + "!";
        userName.setText(welcome);

        imageAvatar = view.findViewById(R.id.image_homeAvatar);
        RoundingParams roundingParams = RoundingParams.fromCornersRadius(7f);
        roundingParams.setRoundAsCircle(true);
        GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(getResources())
                .setRoundingParams(roundingParams)
                .build();

        imageAvatar.setHierarchy(hierarchy);
        imageAvatar.setImageURI(userInfo.getProfilePictureUrl());

        mRecyclerView = view.findViewById(R.id.recyclerView_docs);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));
        mAdapter = new HomeDocumentsAdapter(mListener);
        mRecyclerView.setAdapter(mAdapter);

        textNotFound = view.findViewById(R.id.text_notFound);

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Clearing focus fires the focus listener set in onViewCreated, which restores both
        // toolbars and the search icon before the fragment leaves the screen.
        mFocusEditText.clearFocus();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        menu.findItem(R.id.action_profileSettings).setVisible(true);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Calligrapher calligrapher = new Calligrapher(getContext());
        // Applies the named font file to the activity's views.
        calligrapher.setFont(getActivity(), "pier-regular.otf", true);

        final CollapsingToolbarLayout toolbarLayout = view.findViewById(R.id.collapsing_toolbar);
        mFocusEditText = view.findViewById(R.id.mysearch_bar);
        mFocusEditText.setClearIconFunction();


        // While the bar has focus, the activity toolbar and the collapsing toolbar are both hidden
        // and the end icon becomes a clear icon; losing focus reverses all three.
        mFocusEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    activity.setToolbarVisibility(View.GONE);
                    toolbarLayout.setVisibility(View.GONE);

                    mFocusEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_clear_black, 0);

                } else {
                    activity.setToolbarVisibility(View.VISIBLE);
                    toolbarLayout.setVisibility(View.VISIBLE);

                    mFocusEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_search_black, 0);
                }
            }
        });

        mFocusEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Filters on every change, deletions included, so clearing the text brings back
                // the full list.
                searchDocuments(charSequence.toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

    }

    /**
     * Implemented by the host activity; onAttach enforces it, and the instance is passed to
     * HomeDocumentsAdapter.
     */
    public interface OnListDocumentListener {
        void onHomeDocumentSelected(Document document);
    }
}
