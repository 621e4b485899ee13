/*
 * Full-screen preview that plays a PaintAnimation in a WebView page and returns the frame at which
 * the user paused. onCreate() requires the animation as an intent extra and then loads the page.
 * Once the page finishes loading, the activity injects the animation as JSON and starts playback
 * through javascript: URLs. Pressing pause stops playback and asks the page to call back through
 * JsInterface, which sets RESULT_OK with the frame position and finishes.
 */
package com.taltazo.tittle.android.paint;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.taltazo.tittle.android.R;
import com.taltazo.tittle.support.service.BundleArgument;
import com.google.gson.Gson;

public class FullscreenPaintPreviewActivity extends AppCompatActivity {
    public static final int REQUEST_FULL_SCREEN_PREVIEW = 1;
    private static final String TAG = FullscreenPaintPreviewActivity.class.getSimpleName();

    @BindView(R.id.webViewFullscreenPreview)
    WebView vWebPreview;
    @BindView(R.id.btnInAppPreviewPause)
    ImageView vBtnPreviewPause;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paint_preview);
        ButterKnife.bind(this);

        setupPaintWebPreview(vWebPreview, getPaintAnimation(getIntent()));
    }

    private PaintAnimation getPaintAnimation(Intent intent) {
        if (intent != null && intent.hasExtra(BundleArgument.PREVIEW_PAINT_ANIMATION)) {
            return intent.getParcelableExtra(BundleArgument.PREVIEW_PAINT_ANIMATION);
        } else {
            // Without the extra there is nothing to preview, so the activity fails at creation.
            throw new RuntimeException(TAG + " must have PaintAnimation pass in intent");
        }
    }

    @OnClick(R.id.btnInAppPreviewPause)
    public void onPausePreviewClick() {
        // The two URLs run in order: playback stops first, so the frame then passed to
        // receiveString is the one shown when paused.
        vWebPreview.loadUrl("javascript: TittleViewer.stopAnimation();");
        vWebPreview.loadUrl("javascript: Tittle.receiveString(TittleViewer.currentFrame);");
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void setupPaintWebPreview(WebView vWebPreview, final PaintAnimation animation) {
        // Exposes JsInterface to page scripts under the name the pause script calls.
        vWebPreview.addJavascriptInterface(new JsInterface(), "Tittle");
        vWebPreview.setBackgroundColor(Color.TRANSPARENT);
        vWebPreview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        vWebPreview.setWebChromeClient(new WebChromeClient());
        vWebPreview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Runs only after the page has loaded, so these scripts can reach the viewer
                // object the page defines; the data is set before playback starts.
                FullscreenPaintPreviewActivity.this.vWebPreview.loadUrl("javascript: TittleViewer.controls.internal.dollyIn(0.6);");
                view.loadUrl("javascript: document.body.style.margin = 0");
                view.loadUrl("javascript: document.body.style.padding = 0");
                updateAnimationToPreview(animation);
                playAnimation();
            }
        });
        vWebPreview.getSettings().setJavaScriptEnabled(true);

        vWebPreview.loadUrl("https://app.paintpreview.example/webgl_preview");
    }

    private void playAnimation() {
        vWebPreview.loadUrl("javascript: TittleViewer.startAnimation()");
    }

    private void updateAnimationToPreview(PaintAnimation animation) {
        // Escapes the JSON for the JavaScript string literal handed to JSON.parse. Backslashes are
        // doubled first, so the backslashes later added before quotes are not doubled again. For
        // example, Gson's {"n":"x"} becomes {\"n\":\"x\"}, which the literal turns back into
        // {"n":"x"}.
        String json = new Gson().toJson(animation)
                .replace("\\", "\\\\")
                .replace("\"", "\\\"");
        String setValue = "javascript: TittleViewer.setData(JSON.parse('" + json + "'))";
        Log.d(TAG, setValue);
        vWebPreview.loadUrl(setValue);
    }

    public class JsInterface {

        @JavascriptInterface
        public void receiveString(int value) {
            Intent data = new Intent();
            data.putExtra(BundleArgument.PREVIEW_PAUSE_FRAME_POS, value);
            setResult(Activity.RESULT_OK, data);
            finish();
        }
    }
}
