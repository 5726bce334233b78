/*
 * Hosts two ViewPager tabs, one for shared files and one for procedures, plus a button that opens
 * a system file chooser. onCreateView links the tabs to the pager and builds both pages in setup.
 * It then asks HomeActivity to fetch procedures and shared files. Those results come back through
 * addProcedures and addSharedFiles, which forward them to the matching page and also collect them
 * in mDocumentList. Both methods need setup to have created the page fragments first.
 */
package com.dalviren.eot.view.document;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.dalviren.eot.R;
import com.dalviren.eot.adapter.ViewPagerAdapter;
import com.dalviren.eot.model.Document;
import com.dalviren.eot.utils.Constants;
import com.dalviren.eot.view.HomeActivity;

import java.util.ArrayList;
import java.util.List;

import me.anwarshahriar.calligrapher.Calligrapher;

public class DocumentFragment extends Fragment {

    private View view;

    private HomeActivity activity;

    private RecyclerView mRecyclerView;
    private ImageButton fabUploadFile;

    private List<Document> mDocumentList;

    private ViewPager viewPager;
    private TabLayout tabLayout;

    private ViewPagerAdapter adapter;

    private PagerProcedureFragment procedureFragment;

    private PagerSharedFileFragment sharedFileFragment;

    private void pickFile() {
        if ( ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{ Manifest.permission.READ_EXTERNAL_STORAGE , Manifest.permission.WRITE_EXTERNAL_STORAGE }, 200 );
        } else {
            Intent intent = new Intent()
                    .setType("*/*")
                    .setAction(Intent.ACTION_GET_CONTENT);

            // The chooser is started on the activity, so the picked file returns to the activity's
            // onActivityResult under Constants.FILE_UPLOAD, not to this fragment.
            activity.startActivityForResult(Intent.createChooser(intent, "Select a file"), Constants.FILE_UPLOAD);
        }
    }

    private void setup() {
        // Using the child fragment manager makes this fragment, not the activity, the owner of the
        // pages.
        adapter = new ViewPagerAdapter(getChildFragmentManager());
        sharedFileFragment = new PagerSharedFileFragment();
        procedureFragment = new PagerProcedureFragment();
        // Insertion order sets the tab order: index 0 is shared files and index 1 is procedures,
        // matching the labels below.
        adapter.addFragment(sharedFileFragment);
        adapter.addFragment(procedureFragment);

        adapter.notifyDataSetChanged();
        viewPager.setAdapter(adapter);
        // Tabs only exist once the adapter is set on a pager already linked to the TabLayout.
        // getTabAt returns null for an index past the page count.
        tabLayout.getTabAt(0).setText("Shared Files");
        tabLayout.getTabAt(1).setText("Procedures");

        fabUploadFile = view.findViewById(R.id.fab_uploadFile);
        fabUploadFile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pickFile();
            }
        });
    }

    public void addProcedures(List<Document> list) {
        // Forwards the list to the procedure page, then adds it to the combined list of every
        // document received.
        procedureFragment.addList(list);
        mDocumentList.addAll(list);
    }

    public void addSharedFiles(List<Document> list) {
        sharedFileFragment.addFiles(list);
        mDocumentList.addAll(list);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_document, container, false);
        activity = (HomeActivity) getActivity();

        activity.setTitle("");
        activity.setTitle("Document");

        viewPager = view.findViewById(R.id.viewpager);
        tabLayout = view.findViewById(R.id.tabs);
        // Linking before setup means the tabs are created as soon as setup attaches the adapter.
        tabLayout.setupWithViewPager(viewPager);

        setup();

        activity.retrieveProcedures();
        activity.retrieveSharedFiles(false);

        mRecyclerView = view.findViewById(R.id.recyclerView_docs2);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));
        mDocumentList = new ArrayList<>();

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        new Calligrapher(getContext()).setFont(getActivity(), "pier-regular.otf", true);
        setHasOptionsMenu(true);
    }
}
