package kr.ac.daldator.attendance.ui.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import kr.ac.daldator.attendance.R;
import kr.ac.daldator.attendance.ui.component.ActionBar;

/**
 * Shows the server's web page given under "url" in the arguments (objection, device, notice, guide, timetable).
 */
public class WebContainerFragment extends ActionBarFragment {

	private String tag = WebContainerFragment.class.getSimpleName();

	private WebView webView;

	/**
	 * The page's URL is part of the tag, so each side-menu page gets its own back stack entry
	 * instead of refreshing whichever web page is already there.
	 */
	@Override
	public String getCustomTag() {
		return super.getCustomTag() + ":" + getUrl();
	}

	private String getUrl() {
		Bundle args = getArguments();
		return args == null ? null : args.getString("url");
	}

	@Override
	protected View getView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_web_container, container, false);

		webView = (WebView) view.findViewById(R.id.WEB_CONTAINER_WEBVIEW);
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		// Links stay in this view rather than opening a browser.
		webView.setWebViewClient(webViewClient);

		String url = getUrl();
		// A user type without a page of its own gets no url, and the view stays empty.
		if (!TextUtils.isEmpty(url)) {
			webView.loadUrl(url);
		}

		return view;
	}

	private WebViewClient webViewClient = new WebViewClient() {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			showLoading(tag);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			hideLoading(tag);
		}

		@Override
		public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
			// Only a failed page load is reported, not a failed image or script inside it.
			if (request.isForMainFrame()) {
				hideLoading(tag);
				showToast(R.string.error_network);
			}
		}
	};

	/**
	 * Back first walks the page history; only at its first page does the fragment itself go back.
	 */
	@Override
	public boolean interruptBack() {
		if (webView != null && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return false;
	}

	@Override
	public void onDestroyView() {
		hideLoading(tag);
		if (webView != null) {
			webView.stopLoading();
			webView.destroy();
			webView = null;
		}
		super.onDestroyView();
	}

	@Override
	public void setActionBar(ActionBar actionBar) {
		actionBar.setBackVisible(true);
		actionBar.setMenuVisible(true);
	}

	@Override
	public void refresh() {
		if (webView != null) {
			webView.reload();
		}
	}
}
