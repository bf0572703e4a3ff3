// Stand-in for AdvancedWebView (im.delight.android.webview), written from the app's callers: a
// WebView that reports its page, error and download events to a Listener and picks files for
// pages' file inputs through its Activity.
package im.delight.android.webview;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.PermissionRequest;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.lang.ref.WeakReference;

public class AdvancedWebView extends WebView {

    public interface Listener {
        void onPageStarted(String url, Bitmap favicon);

        void onPageFinished(String url);

        void onPageError(int errorCode, String description, String failingUrl);

        void onDownloadRequested(String url, String suggestedFilename, String mimeType, long contentLength, String contentDisposition, String userAgent);

        /** A link to a host other than the current page's; the load still goes on. */
        void onExternalPageRequest(String url);
    }

    private static final int REQUEST_CODE_FILE_PICKER = 51426;

    private WeakReference<Activity> activity = new WeakReference<>(null);
    private Listener listener;
    private WebViewClient client;
    private WebChromeClient chromeClient;
    private DownloadListener downloadListener;
    private ValueCallback<Uri[]> fileCallback;

    public AdvancedWebView(Context context) {
        super(context);
        init();
    }

    public AdvancedWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        super.setWebViewClient(new Client());
        super.setWebChromeClient(new ChromeClient());
        super.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
                if (listener != null) {
                    String name = URLUtil.guessFileName(url, contentDisposition, mimeType);
                    listener.onDownloadRequested(url, name, mimeType, contentLength, contentDisposition, userAgent);
                }
                if (downloadListener != null) downloadListener.onDownloadStart(url, userAgent, contentDisposition, mimeType, contentLength);
            }
        });
    }

    public void setListener(Activity activity, Listener listener) {
        this.activity = new WeakReference<>(activity);
        this.listener = listener;
    }

    /** The client gets every event after the Listener. */
    @Override
    public void setWebViewClient(WebViewClient client) {
        this.client = client;
    }

    @Override
    public WebViewClient getWebViewClient() {
        return client;
    }

    @Override
    public void setWebChromeClient(WebChromeClient client) {
        this.chromeClient = client;
    }

    @Override
    public WebChromeClient getWebChromeClient() {
        return chromeClient;
    }

    @Override
    public void setDownloadListener(DownloadListener listener) {
        this.downloadListener = listener;
    }

    public void onDestroy() {
        if (getParent() instanceof ViewGroup) ((ViewGroup) getParent()).removeView(this);
        removeAllViews();
        destroy();
    }

    /** Hands the picked file to the page that asked for one. */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode != REQUEST_CODE_FILE_PICKER || fileCallback == null) return;
        fileCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, intent));
        fileCallback = null;
    }

    /**
     * Unlike the library, which calls onExternalPageRequest only for hosts outside a
     * permitted-hostname list that a caller has set and then stops that load, this stub has no
     * such list and calls it whenever the link's host differs from the current page's.
     */
    private void checkExternal(String url) {
        if (listener == null || url == null || getUrl() == null) return;
        String host = Uri.parse(url).getHost();
        String current = Uri.parse(getUrl()).getHost();
        if (host != null && current != null && !host.equalsIgnoreCase(current)) listener.onExternalPageRequest(url);
    }

    private class Client extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (listener != null) listener.onPageStarted(url, favicon);
            if (client != null) client.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (listener != null) listener.onPageFinished(url);
            if (client != null) client.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            if (listener != null) listener.onPageError(errorCode, description, failingUrl);
            if (client != null) client.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            if (listener != null && request.isForMainFrame())
                listener.onPageError(error.getErrorCode(), String.valueOf(error.getDescription()), request.getUrl().toString());
            if (client != null) client.onReceivedError(view, request, error);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            checkExternal(url);
            return client != null && client.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            checkExternal(request.getUrl().toString());
            return client != null && client.shouldOverrideUrlLoading(view, request);
        }
    }

    private class ChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (chromeClient != null) chromeClient.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            if (chromeClient != null) chromeClient.onReceivedTitle(view, title);
        }

        @Override
        public void onPermissionRequest(PermissionRequest request) {
            if (chromeClient != null) chromeClient.onPermissionRequest(request);
            else request.deny();
        }

        @Override
        public void onPermissionRequestCanceled(PermissionRequest request) {
            if (chromeClient != null) chromeClient.onPermissionRequestCanceled(request);
        }

        @Override
        public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, FileChooserParams params) {
            if (chromeClient != null && chromeClient.onShowFileChooser(view, callback, params)) return true;
            Activity host = activity.get();
            if (host == null) return false;
            if (fileCallback != null) fileCallback.onReceiveValue(null);
            fileCallback = callback;
            try {
                // The library opens its own ACTION_GET_CONTENT chooser here, while this stub
                // starts whatever intent the page's FileChooserParams build and later lets
                // FileChooserParams.parseResult turn the result into URIs.
                host.startActivityForResult(params.createIntent(), REQUEST_CODE_FILE_PICKER);
            } catch (ActivityNotFoundException e) {
                fileCallback = null;
                return false;
            }
            return true;
        }
    }
}
