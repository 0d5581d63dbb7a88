// Stands in for the 5+ runtime's JS helpers: the JS value a plug-in returns, and callbacks run in the page.
package io.dcloud.common.util;

import org.json.JSONObject;

import io.dcloud.common.DHInterface.IWebview;

public class JSUtil {
    public static final int OK = 1;

    public static String wrapJsVar(boolean value) {
        return String.valueOf(value);
    }

    /** A quoted JS string; null gives "". */
    public static String wrapJsVar(String value) {
        return JSONObject.quote(value);
    }

    /** Runs plus.bridge.callbackFromNative(id, {status, message, keepCallback}) in the page; main thread only. */
    public static void execCallback(IWebview webview, String callbackId, String message, int status,
                                    boolean keepCallback) {
        String js = "plus.bridge.callbackFromNative(" + JSONObject.quote(callbackId) + ",{status:" + status
                + ",message:" + JSONObject.quote(message) + ",keepCallback:" + keepCallback + "});";
        webview.obtainWebview().evaluateJavascript(js, null);
    }
}
