package com.sina.wabei.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sina.wabei.R;
import com.sina.wabei.model.Article;
import com.sina.wabei.model.ShareInfo;
import com.sina.wabei.util.WebViewUtil;

/**
 * 文章详情: the page of the Article under "item" below a title bar; the bar's share item opens
 * the share list for the article, and a long press on an image of the page opens it in the image
 * viewer.
 */
@TitleBarActivity.ToolBar(title = R.string.article_detail)
public class ArticleDetailFragment extends TitleBarFragment {
    private Article mArticle;
    private WebView mWebView;

    @Override
    public View onCreateView(Context context, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mArticle = getArguments().getParcelable("item");
        mWebView = new WebView(context);
        WebViewUtil.init(mWebView);
        // links open in this view, not in a browser
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.setOnLongClickListener(v -> {
            WebView.HitTestResult hit = mWebView.getHitTestResult();
            if (hit.getType() != WebView.HitTestResult.IMAGE_TYPE && hit.getType() != WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                return false;
            }
            startActivity(new Intent(getActivity(), WebImageActivity.class)
                    .putExtra("urls", new String[]{hit.getExtra()}).putExtra("position", 0));
            return true;
        });
        mWebView.loadUrl(mArticle.url);
        return mWebView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setTitle(mArticle.title);
        getTitleBar().addMenu(R.id.menu_share, R.string.share, v -> {
            // no url: the share list makes each platform's share link from the id
            ShareInfo info = new ShareInfo(null, mArticle.title, mArticle.thumb, mArticle.description);
            info.id = mArticle.id;
            startActivity(new Intent(getActivity(), ShareListActivity.class).putExtra("share_info", info));
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mWebView.destroy();
    }
}
