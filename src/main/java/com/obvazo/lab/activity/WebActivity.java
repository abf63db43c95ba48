package com.obvazo.lab.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.obvazo.lab.R;

/**
 * In-app browser. The String extra "payload" is either an address (http/https), loaded as a page,
 * or HTML text (e.g. a pay form), loaded as markup; the optional extra "name" is the title.
 */
public class WebActivity extends BaseActivity {
    private WebView webView;
    private ProgressBar progressBar;
    private TextView title;
    private ImageView back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_web);
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });
        initView();
        initListener();
        loadPayload();
    }

    private void initView() {
        webView = findViewById(R.id.webView);
        progressBar = findViewById(R.id.progressBar);
        title = findViewById(R.id.title);
        back = findViewById(R.id.back);

        String name = getIntent().getStringExtra("name");
        if (name != null) {
            title.setText(name);
        }

        WebSettings settings = webView.getSettings();
        // Pay pages and agreement pages rely on scripts and local storage.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Links open inside this view instead of an outside browser.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                progressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
            }
        });
    }

    private void initListener() {
        back.setOnClickListener(v -> onBackPressed());
    }

    private void loadPayload() {
        String payload = getIntent().getStringExtra("payload");
        if (payload == null) {
            return;
        }
        if (payload.startsWith("http://") || payload.startsWith("https://")) {
            webView.loadUrl(payload);
        } else {
            webView.loadDataWithBaseURL(null, payload, "text/html", "utf-8", null);
        }
    }

    @Override
    public void onBackPressed() {
        // Back walks the page history first and leaves the screen once there is none.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        webView.destroy();
        super.onDestroy();
    }
}
