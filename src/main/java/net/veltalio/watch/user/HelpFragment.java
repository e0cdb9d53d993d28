package net.veltalio.watch.user;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import net.veltalio.watch.lib.base.BaseFragment;

public class HelpFragment extends BaseFragment {

    public static HelpFragment newInstance(String url) {
        HelpFragment fragment = new HelpFragment();
        Bundle bundle = new Bundle();
        bundle.putString("index", url);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        WebView webView = new WebView(getActivity());
        webView.setWebViewClient(new WebViewClient());
        return webView;
    }

    @Override
    protected void onViewInflated(View view) {
        super.onViewInflated(view);
        String url = getArguments().getString("index");
        if (!TextUtils.isEmpty(url)) {
            ((WebView) view).loadUrl(url);
        }
    }
}
