/*
 * Lists the host's contacts and filters them live by name. onAttach requires the host to implement
 * OnListContactListener and passes it to the adapter, so a tapped contact reaches the host.
 * onActivityCreated asks HomeActivity to fetch contacts, and the list arrives through
 * addContactsList. That method sorts the list, fills the adapter and keeps the list as the master
 * copy for searching. Text typed into the action-bar SearchView filters the master list into the
 * adapter; when nothing matches, a not-found message replaces the list.
 */
package com.dalviren.eot.view.business_card;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalviren.eot.R;
import com.dalviren.eot.adapter.ContactAdapter;
import com.dalviren.eot.model.UserInfo;
import com.dalviren.eot.view.HomeActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import me.anwarshahriar.calligrapher.Calligrapher;

public class ContactFragment extends Fragment {

    private OnListContactListener mListener;

    private View view;

    private HomeActivity activity;

    private RecyclerView mRecyclerView;
    private ContactAdapter mAdapter;
    private TextView textNotFound;

    /**
     * The full sorted list, null until addContactsList runs. Both search paths check for null
     * before filtering.
     */
    private List<UserInfo> mContactList;

    public interface OnListContactListener {
        void onContactSelected(UserInfo contact);
    }

    /**
     * Does a case-insensitive substring match on the full name and keeps the sorted order. For
     * example, "an" matches "Anna Lee" and "Dan Ho" but not "Eve Moss". When nothing matches, the
     * list is hidden and the message reads, for example, "xyz is not found", while the adapter
     * keeps its previous items.
     */
    private void searchContact(String newText) {
        if ( mContactList != null ) {
            // Resetting visibility first brings the list back after an earlier search found
            // nothing.
            textNotFound.setVisibility(View.INVISIBLE);
            mRecyclerView.setVisibility(View.VISIBLE);
            List<UserInfo> temp = new ArrayList<>();
            String query = newText.toLowerCase();
            for ( UserInfo u : mContactList ) {
                if ( u.getFullname().toLowerCase().contains(query) ) {
                    temp.add(u);
                }
            }
            if ( temp.isEmpty() ) {
                mRecyclerView.setVisibility(View.INVISIBLE);
                textNotFound.setVisibility(View.VISIBLE);
                textNotFound.setText(query + " is not found");
            } else {
                mAdapter.setNewList(temp);
            }
        }
    }

    public void addContactsList(List<UserInfo> list) {
        // Sorts the caller's own list in place, ignoring case, so the adapter and the search
        // master share one order.
        Collections.sort(list, new Comparator<UserInfo>() {
            @Override
            public int compare(UserInfo x, UserInfo y) {
                return x.getFullname().compareToIgnoreCase(y.getFullname());
            }
        });
        mAdapter.addList(list);
        mContactList = list;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The fragment's views are in the activity's tree by now, so they get the font too.
        new Calligrapher(getContext()).setFont(getActivity(), "pier-regular.otf", true);
        // addContactsList needs mAdapter, and onCreateView has already built it by this point.
        activity.retrieveContacts();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnListContactListener) {
            mListener = (OnListContactListener) context;
        } else {
            // A host without the interface fails at attach time, before any view exists.
            throw new RuntimeException(context.toString() + " must implement OnListContactListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        activity.setTitle("");
        activity.setTitle("Contacts");

        SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_searchContact));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting runs the same filter; returning true marks the submit as handled.
                searchContact(query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Clearing the query restores the full master list and shows it again. Returning
                // false leaves the SearchView's default handling in place.
                if (newText.isEmpty() ) {
                    if ( mContactList != null ) {
                        mAdapter.setNewList(mContactList);
                        textNotFound.setVisibility(View.INVISIBLE);
                        mRecyclerView.setVisibility(View.VISIBLE);
                    }
                } else {
                    searchContact(newText);
                }

                return false;
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_contact, container, false);
        activity = (HomeActivity) getActivity();

        mRecyclerView = view.findViewById(R.id.recyclerView_contacts);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));
        // The adapter gets the listener captured in onAttach, which runs before onCreateView.
        mAdapter = new ContactAdapter(activity, mListener);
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
    public void onPrepareOptionsMenu(Menu menu) {
        // Makes the search action visible while this fragment contributes to the options menu.
        menu.findItem(R.id.action_searchContact).setVisible(true);
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
