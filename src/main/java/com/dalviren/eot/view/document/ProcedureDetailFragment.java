/*
 * Shows one node of a procedure tree. newInstance packs the ProcedureNode as an argument, onCreate
 * restores it, and initView chooses how to show it. A branch node lists its children through
 * ProceduresAdapter, whose taps go to the host's OnProcedureDetailListener. A leaf node shows its
 * document either as an image or in a WebView through the Google Docs viewer. The title is the
 * node's folder name.
 */
package com.dalviren.eot.view.document;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalviren.eot.R;
import com.dalviren.eot.adapter.ProceduresAdapter;
import com.dalviren.eot.model.Document;
import com.dalviren.eot.model.ProcedureNode;
import com.dalviren.eot.utils.Constants;
import com.dalviren.eot.view.HomeActivity;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;

import java.util.Arrays;

import me.anwarshahriar.calligrapher.Calligrapher;

public class ProcedureDetailFragment extends Fragment {

    private static final String ARG_PROCEDURE = "single_procedure";

    /**
     * Null if the fragment was built without arguments, yet initView and onCreateOptionsMenu both
     * call methods on it.
     */
    private ProcedureNode mProcedureNode;

    private HomeActivity mActivity;

    private View mView;

    private ProgressBar mProgressBar;

    private Document mDocument;

    private RecyclerView mRecyclerView;
    private ProceduresAdapter mAdapter;

    private TextView mText_procedure;
    private WebView mWebView;
    private OnProcedureDetailListener mListener;

    /**
     * Makes the image view visible and lets Fresco fetch the URL in the background.
     */
    private void displayImage(final String url) {
        SimpleDraweeView image_sharedFile = mView.findViewById(R.id.image_sharedFile);
        image_sharedFile.setVisibility(View.VISIBLE);
        image_sharedFile.setImageURI(url);
    }

    private void initView() {
        if ( mProcedureNode.isLeaf() ) {
            // A leaf takes one of three routes. If the URL lacks "http" or the extension is not in
            // Constants.EXTENSION, it is tried as an image with an error message on failure. A
            // listed image extension is shown as an image. Any other listed extension goes to the
            // web viewer.
            mDocument = mProcedureNode.getDocument();
            // The address is the file URL followed directly by the getSAS value, with no separator
            // added.
            final String url = mDocument.getFileUrl() + mDocument.getSAS();
            // Check if the file is not supported yet
            if ( !url.contains("http") || !Arrays.asList(Constants.EXTENSION).contains(mDocument.getFileExtension()) ) {
                // The catch only sees exceptions thrown while setting up the image view; a load
                // that fails later is reported to the listener.
                try {
                    // setImageURI installs a new controller, so the controller fetched next
                    // belongs to this load. Its failure callback swaps in the error text.
                    displayImage(url);
                    ((AbstractDraweeController) ((SimpleDraweeView) mView.findViewById(R.id.image_sharedFile))
                            .getController()).addControllerListener(new BaseControllerListener<ImageInfo>() {
                        @Override
                        public void onFailure(String id, Throwable throwable) {
                            mText_procedure = mView.findViewById(R.id.text_procedure);
                            mText_procedure.setVisibility(View.VISIBLE);
                            mText_procedure.setText("Somethine is wrong and not handled - Cannot open file");
                        }
                    });
                } catch (Exception e) {
                    mText_procedure = mView.findViewById(R.id.text_procedure);
                    mText_procedure.setVisibility(View.VISIBLE);
                    mText_procedure.setText("Somethine is wrong and not handled - Cannot open file");
                }

            } else {
                // Among supported extensions, those in Constants.IMAGE_EXTENSION render directly
                // through Fresco.
                if ( Arrays.asList(Constants.IMAGE_EXTENSION).contains(mDocument.getFileExtension()) ) {
                    displayImage(url);
                } else {
                    mProgressBar = mView.findViewById(R.id.progress_webView2);
                    // The spinner stays up until the client below reports that the page has
                    // finished.
                    mProgressBar.setVisibility(View.VISIBLE);

                    mWebView = mView.findViewById(R.id.webView_procedure);
                    mWebView.setVisibility(View.VISIBLE);

                    mWebView.setWebViewClient(new WebViewClient() {
                        @Override
                        public void onPageFinished(WebView view, String url) {
                            mProgressBar.setVisibility(View.GONE);
                        }
                    });

                    mWebView.getSettings().setLoadsImagesAutomatically(true);
                    mWebView.getSettings().setJavaScriptEnabled(true);

                    // Uri.encode escapes the whole address, so its query travels as the viewer's
                    // single url parameter. For example, "a?b=c" becomes "a%3Fb%3Dc".
                    mWebView.loadUrl("https://docs.google.com/viewer?url=" + Uri.encode(url));
                }
            }
        } else {
            mRecyclerView = mView.findViewById(R.id.recyclerView_docsProcedure);
            mRecyclerView.setVisibility(View.VISIBLE);
            mRecyclerView.setHasFixedSize(true);
            mRecyclerView.setLayoutManager(new LinearLayoutManager(mView.getContext()));
            // Choosing a child node is handled by the host through this listener, not by this
            // fragment.
            mAdapter = new ProceduresAdapter(mListener);
            mAdapter.addList(mProcedureNode.getAllElements());
            mRecyclerView.setAdapter(mAdapter);
        }
    }

    public interface OnProcedureDetailListener {
        void onClickProcedure(ProcedureNode node);
    }

    /**
     * Stores the node as a Parcelable argument so onCreate can restore it after recreation.
     */
    public static ProcedureDetailFragment newInstance(ProcedureNode node) {
        ProcedureDetailFragment fragment = new ProcedureDetailFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_PROCEDURE, node);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnProcedureDetailListener) {
            mListener = (OnProcedureDetailListener) context;
        } else {
            // A host that doesn't implement OnProcedureDetailListener fails immediately at attach
            // time.
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mProcedureNode = getArguments().getParcelable(ARG_PROCEDURE);
        }
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        mActivity.setTitle("");
        // Relies on mActivity having been recorded in onCreateView.
        mActivity.setTitle(mProcedureNode.getFolderName());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_procedure, container, false);
        mActivity = (HomeActivity) getActivity();

        initView();

        return mView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        new Calligrapher(getContext()).setFont(mActivity, "pier-regular.otf", true);
    }
}
