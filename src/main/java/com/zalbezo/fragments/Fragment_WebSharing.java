/*
 * Shows a WebView loaded with the address from the fragment's "url" argument; the caller has to
 * supply that argument, because getArguments() is used without a check.
 */
package com.zalbezo.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalbezo.thegateconsult.R;

/**
 * Loads the share link given as the "url" argument.
 */
public class Fragment_WebSharing extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_web_sharing, container, false);
        WebView webView = (WebView) view.findViewById(R.id.webView);
        // JavaScript is switched on so that pages relying on scripts work inside the view.
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps followed links inside this WebView instead of handing them
        // to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getArguments().getString("url"));
        return view;
    }
}
