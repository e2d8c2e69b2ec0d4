/*
 * Loads a fixed privacy-policy page into a WebView with JavaScript, geolocation and multiple
 * windows enabled, and hides the progress bar once the page has finished loading.
 */
package com.quabefen.wetravel.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.quabefen.wetravel.R;

public class privacypolicy extends Fragment {
    WebView webview;
    ProgressBar progressBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_privacypolicy, container, false);


        webview=view.findViewById(R.id.ppwebview_id);
        progressBar=view.findViewById(R.id.progressid_id);


        codestart();
        return view;
    }




    private void codestart() {
        // The page loads asynchronously, so the settings and client applied below in the same call
        // are in place before the load completes.
        webview.loadUrl("https://apps.example/privacy-policy/");


        WebSettings webSettings=webview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setSupportMultipleWindows(true);


        // Installing a WebViewClient keeps link navigation inside this WebView instead of handing
        // it to an external browser.
        webview.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                // Runs after every finished page, including later navigations; nothing shows the
                // bar again.
                progressBar.setVisibility(View.GONE);

            }
        });


    }
}
