// Stands in for the 5+ runtime's SDK: its web views are plain android.webkit.WebViews; exec does the JS bridge's part,
// creating the plug-in that the app registers for a feature name in assets/data/dcloud_properties.xml.
package io.dcloud.feature.internal.sdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.Xml;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import io.dcloud.common.DHInterface.ICore;
import io.dcloud.common.DHInterface.IFrameView;
import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.DHInterface.IWebviewStateListener;
import io.dcloud.common.DHInterface.StandardFeature;

import org.json.JSONArray;
import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class SDK {
    private static final int CREATED = -1;
    private static final int PAGE_STARTED = 0;
    private static final int PAGE_FINISHED = 1;
    private static final int LOAD_ERROR = 5;

    public enum IntegratedMode {
        WEBVIEW
    }

    /** Nothing to set up: there are no features to load here. */
    public static void initSDK(ICore core) {
    }

    public static void requestAllFeature() {
    }

    /** Reports CREATED at once; the url loads after the caller has configured the web view. */
    public static IWebview createWebview(Activity activity, final String url, String appId,
                                         IWebviewStateListener listener) {
        final Webview webview = new Webview(activity, listener);
        listener.onCallBack(CREATED, webview);
        new Handler(Looper.getMainLooper()).post(() -> webview.webView.loadUrl(url));
        return webview;
    }

    public static void attach(ViewGroup rootView, IWebview webview) {
        rootView.addView(webview.obtainFrameView().obtainMainView(),
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** One plug-in a feature name, created at its first call. */
    private static final Map<String, StandardFeature> features = new HashMap<>();

    /**
     * What plus.bridge.exec in the page does: runs the method by name on the plug-in registered for
     * the feature, for that page, giving its JS value. An unregistered feature runs nothing.
     */
    public static Object exec(WebView page, String feature, String method, Object... args) throws Exception {
        StandardFeature plugin = features.get(feature);
        if (plugin == null) {
            plugin = (StandardFeature) Class.forName(registered(page.getContext(), feature)).newInstance();
            features.put(feature, plugin);
        }
        return plugin.getClass().getMethod(method, IWebview.class, JSONArray.class)
                .invoke(plugin, page.getTag(), new JSONArray(Arrays.asList(args)));
    }

    /** The class that the app's data/dcloud_properties.xml names for the feature. */
    private static String registered(Context context, String feature) throws Exception {
        try (InputStream in = context.getAssets().open("data/dcloud_properties.xml")) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && "feature".equals(parser.getName())
                        && feature.equals(parser.getAttributeValue(null, "name"))) {
                    return parser.getAttributeValue(null, "value");
                }
            }
        }
        throw new ClassNotFoundException("no plug-in registered for feature " + feature);
    }

    private static class Webview extends WebViewClient implements IWebview, IFrameView {
        private final Activity activity;
        private final IWebviewStateListener listener;
        final WebView webView;

        Webview(Activity activity, IWebviewStateListener listener) {
            this.activity = activity;
            this.listener = listener;
            webView = new WebView(activity);
            webView.setTag(this);
            webView.setWebViewClient(this);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            listener.onCallBack(PAGE_STARTED, this);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            listener.onCallBack(PAGE_FINISHED, this);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            if (request.isForMainFrame()) {
                listener.onCallBack(LOAD_ERROR, this);
            }
        }

        @Override
        public Activity getActivity() {
            return activity;
        }

        @Override
        public Context getContext() {
            return activity;
        }

        @Override
        public WebView obtainWebview() {
            return webView;
        }

        @Override
        public IFrameView obtainFrameView() {
            return this;
        }

        @Override
        public View obtainMainView() {
            return webView;
        }

        /** The web view already fills the root it is attached to. */
        @Override
        public void onRootViewGlobalLayout(View rootView) {
        }

        @Override
        public void setWebViewCacheMode(String mode) {
            webView.getSettings().setCacheMode("noCache".equals(mode) ? WebSettings.LOAD_NO_CACHE
                    : WebSettings.LOAD_DEFAULT);
        }

        @Override
        public void reload() {
            webView.reload();
        }
    }
}
