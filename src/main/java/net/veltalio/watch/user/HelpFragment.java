package net.veltalio.watch.user;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import net.veltalio.watch.lib.base.BaseFragment;
import net.veltalio.watch.libwifi.api.BaseApi;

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
        // The help pages are on the app's cloud; "index" picks one when given.
        String url = getArguments().getString("index");
        ((WebView) view).loadUrl(BaseApi.getBaseUrl() + "/help" + (TextUtils.isEmpty(url) ? "" : "?index=" + url));
    }
}
