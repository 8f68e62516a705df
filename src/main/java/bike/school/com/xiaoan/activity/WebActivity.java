/*
 * Loads the server page HttpUitls.weburl, with the "urls" extra as its code query parameter, in a
 * WebView that keeps navigation inside the app.
 */
package bike.school.com.xiaoan.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import bike.school.com.xiaoan.R;
import bike.school.com.xiaoan.utils.HttpUitls;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Help and rule pages: shows the server's problem page for the code passed as "urls".
 */
@ContentView(R.layout.activity_web)
public class WebActivity extends AppCompatActivity {
    @ViewInject(R.id.web)
    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        // Without a WebViewClient, following a link would hand the URL to an external browser
        // instead of loading it in this view.
        webView.setWebViewClient(new WebViewClient());
        // A missing extra is joined in as the text "null", giving "code=null" in the URL.
        webView.loadUrl(HttpUitls.weburl + "?code=" + getIntent().getStringExtra("urls"));
    }

    public void finish(View view) {
        finish();
    }
}
