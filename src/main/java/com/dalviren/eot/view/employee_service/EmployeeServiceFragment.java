/*
 * Hosts a web chat page in a WebView and sets the activity title. onCreateView inflates the
 * layout, configures the WebView with JavaScript enabled and a client that asks for the soft
 * keyboard each time a page finishes loading and sends later navigations to outside apps, then
 * loads the chat URL. onCreateOptionsMenu uses the activity field that onCreateView assigns.
 */
package com.dalviren.eot.view.employee_service;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dalviren.eot.R;
import com.dalviren.eot.view.HomeActivity;

import me.anwarshahriar.calligrapher.Calligrapher;

public class EmployeeServiceFragment extends Fragment{

    /**
     * Assigned in onCreateView and read in onCreateOptionsMenu to set the title.
     */
    private HomeActivity activity;
    private View mView;
    private WebView mWebView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this flag onCreateOptionsMenu would not be called, so the title would not be
        // set.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        activity.setTitle("");
        activity.setTitle("Employee Service");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_employeeservice, container, false);
        activity = (HomeActivity) getActivity();

        mWebView = mView.findViewById(R.id.webView_chat);
        mWebView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                // Bring up keyboard
                InputMethodManager imm = (InputMethodManager) mView.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                // SHOW_IMPLICIT marks the request as not directly asked for by the user, so the
                // system may decline to show the keyboard.
                imm.showSoftInput(mWebView, InputMethodManager.SHOW_IMPLICIT);
            }

            // Every navigation after the first load is handed to an external app through
            // ACTION_VIEW; a link that no app opens is dropped. Returning true keeps the WebView
            // on the chat page. The loadUrl call below does not go through this method.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                try {
                    startActivity(i);
                } catch (ActivityNotFoundException e) {
                    // A link that no installed app can handle is only logged; returning true below
                    // still keeps the WebView where it is.
                    e.printStackTrace();
                }
                return true;
            }
        });
        // Images load together with the page rather than on demand.
        mWebView.getSettings().setLoadsImagesAutomatically(true);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Loaded once per onCreateView, so the chat page is fetched again whenever the view is
        // recreated.
        mWebView.loadUrl("https://webchat.botframework.com/embed/YOUR_BOT_HANDLE?s=YOUR_WEBCHAT_SECRET");

        return mView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Calligrapher calligrapher = new Calligrapher(getContext());
        // Applies the font asset to the host activity's views.
        calligrapher.setFont(getActivity(), "pier-regular.otf", true);
    }
}
