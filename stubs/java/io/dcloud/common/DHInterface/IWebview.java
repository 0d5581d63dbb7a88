// Stands in for the 5+ runtime's web view handle, which plug-ins and hosts get.
package io.dcloud.common.DHInterface;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.webkit.WebView;

public interface IWebview {
    Activity getActivity();

    Context getContext();

    WebView obtainWebview();

    IFrameView obtainFrameView();

    void onRootViewGlobalLayout(View rootView);

    /** "noCache" loads everything from the network; anything else uses the default cache. */
    void setWebViewCacheMode(String mode);

    void reload();
}
