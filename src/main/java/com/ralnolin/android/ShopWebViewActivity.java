/*
 * Shows a product's web page full screen: a WebView built in code becomes the content view and
 * loads the server's ProductContent page for the "id" extra.
 */
package com.ralnolin.android;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ralnolin.android.baseactivities.BaseActivity;
import com.ralnolin.android.utils.dt.Client;

/**
 * 商品图文详情: 按传入的商品 "id" 打开商品的网页
 */
public class ShopWebViewActivity extends BaseActivity {

	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		webView = new WebView(this);
		// 页面内的链接仍在本页打开
		webView.setWebViewClient(new WebViewClient());
		setContentView(webView);
		String id = getIntent().getStringExtra("id");
		webView.loadUrl(Client.SERVER + "ProductContent.aspx?id=" + id);
	}
}
