/*
 * Shows one shared document, passed in as a Parcelable argument: newInstance stores it in the
 * arguments Bundle, onCreate reads it back into mDocument, and onCreateView inflates the layout
 * and calls initView, which picks how to render the file. If the full URL contains "http" and the
 * extension is listed in Constants.EXTENSION, the file is shown either as an image in a
 * SimpleDraweeView (for extensions in Constants.IMAGE_EXTENSION) or in a WebView through the
 * Google document viewer. Any other file is tried as an image, and a text message is shown if that
 * throws or the load later fails. The title and font callbacks use mActivity, which is assigned in
 * onCreateView.
 */
package com.dalviren.eot.view.document;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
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
import com.dalviren.eot.model.Document;
import com.dalviren.eot.utils.Constants;
import com.dalviren.eot.view.HomeActivity;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;

import java.util.Arrays;

import me.anwarshahriar.calligrapher.Calligrapher;

public class SharedFileDetailFragment extends Fragment {

    /**
     * Key under which newInstance stores the Document and onCreate reads it back, so both must use
     * this same constant.
     */
    private static final String ARG_SHARED_DETAIL = "shared_detail";

    /**
     * Looked up only on the failure paths of initView; it stays null while the file displays
     * normally.
     */
    private TextView text_sharedDetail;
    private Document mDocument;
    private HomeActivity mActivity;
    private View mView;

    private WebView mWebView;
    private ProgressBar mProgressBar;

    /**
     * Reveals the image view and hands the URL to Fresco, which loads it asynchronously, so a bad
     * URL does not throw here; load errors reach the controller listeners instead.
     */
    private void displayImage(String url) {
        SimpleDraweeView img = mView.findViewById(R.id.image_sharedFile);
        img.setVisibility(View.VISIBLE);
        img.setImageURI(url);
    }

    private void initView() {
        // The SAS value is appended straight onto the file URL, so the combined string is what
        // gets loaded; for example ".../a.pdf" plus "?sig" gives ".../a.pdf?sig".
        String urlFile = mDocument.getFileUrl() + mDocument.getSAS();
        // Both tests must pass; the extension is matched by exact string equality through
        // List.contains, so its case must match the entries in Constants.EXTENSION.
        if (urlFile.contains("http") &&
                Arrays.asList(Constants.EXTENSION).contains(mDocument.getFileExtension())) {

            // Within the supported set, image extensions are checked first so they go to Fresco
            // rather than to the viewer page.
            if (Arrays.asList(Constants.IMAGE_EXTENSION).contains(mDocument.getFileExtension())) {
                displayImage(urlFile);
            } else {
                // Init WebView and ProgressBar
                mProgressBar = mView.findViewById(R.id.progress_webView);
                mProgressBar.setVisibility(View.VISIBLE);

                mWebView = mView.findViewById(R.id.webView_sharedFile);
                mWebView.setVisibility(View.VISIBLE);
                // With a WebViewClient set, links on the viewer page load inside this WebView; the
                // only override here hides the spinner once a page has finished.
                mWebView.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        mProgressBar.setVisibility(View.GONE);
                    }
                });
                mWebView.getSettings().setLoadsImagesAutomatically(true);
                mWebView.getSettings().setJavaScriptEnabled(true);
                // The whole file URL, SAS included, is encoded with Uri.encode so its "?" and "&"
                // become part of the viewer's url parameter instead of being read as separate
                // viewer parameters.
                mWebView.loadUrl("https://docs.google.com/viewer?url=" + Uri.encode(urlFile));
            }
        } else {
            // Any exception thrown while showing the image, or a load that fails later, falls back
            // to a visible text message.
            try {
                // Try to open it as image; a failed load is reported to the listener, not thrown
                displayImage(urlFile);
                ((AbstractDraweeController) ((SimpleDraweeView) mView.findViewById(R.id.image_sharedFile))
                        .getController()).addControllerListener(new BaseControllerListener<ImageInfo>() {
                    @Override
                    public void onFailure(String id, Throwable throwable) {
                        text_sharedDetail = mView.findViewById(R.id.text_sharedDetail);
                        text_sharedDetail.setVisibility(View.VISIBLE);
                        text_sharedDetail.setText("Somethine is wrong and not handled - Cannot open file");
                    }
                });

            } catch (Exception ex) {
                text_sharedDetail = mView.findViewById(R.id.text_sharedDetail);
                text_sharedDetail.setVisibility(View.VISIBLE);
                text_sharedDetail.setText("Somethine is wrong and not handled - Cannot open file");
            }

        }
    }

    public SharedFileDetailFragment() {
        // Required empty public constructor
    }

    /**
     * Preferred way to create this fragment, since onCreate only reads mDocument from the
     * arguments set here.
     */
    public static SharedFileDetailFragment newInstance(Document sharedDetail) {
        SharedFileDetailFragment fragment = new SharedFileDetailFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_SHARED_DETAIL, sharedDetail);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mDocument is set only when arguments exist; initView and onCreateOptionsMenu both read
        // it.
        if (getArguments() != null) {
            mDocument = getArguments().getParcelable(ARG_SHARED_DETAIL);
        }
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        mActivity.setTitle("");
        mActivity.setTitle(mDocument.getFileNameWithoutExtension());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_shared_file_detail, container, false);
        // Stored here because onCreateOptionsMenu and onViewCreated both use mActivity; initView
        // itself does not need it.
        mActivity = (HomeActivity) getActivity();

        // Runs before the view is returned, so the choice between image, viewer page or message is
        // made on first layout.
        initView();
        return mView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Calligrapher calligrapher = new Calligrapher(getContext());
        // Applies the font asset from the app's assets to the host activity's views, not just this
        // fragment's layout.
        calligrapher.setFont(mActivity, "pier-regular.otf" ,true);

    }

}
