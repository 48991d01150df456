/*
 * Stand-in for lzyzsd's JsBridge (not served by Maven Central): a WebView whose handlers, registered
 * with registerHandler(name, handler), are called by page script as
 * {@code WebViewJavascriptBridge.callHandler(name, data, callbackId)}. The bridge is a JavaScript
 * interface, so it works whatever WebViewClient is set. A handler's answer goes back to the page as
 * {@code WebViewJavascriptBridge_onResponse(callbackId, data)}.
 */
package com.github.lzyzsd.jsbridge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class BridgeWebView extends WebView {
    public interface BridgeHandler {
        void handler(String data, CallBackFunction function);
    }

    public interface CallBackFunction {
        void onCallBack(String data);
    }

    private final Map<String, BridgeHandler> handlers = new HashMap<>();
    private final Handler main = new Handler(Looper.getMainLooper());

    public BridgeWebView(Context context) {
        this(context, null);
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(this, "WebViewJavascriptBridge");
    }

    /** Registers the handler page script reaches under name. */
    public void registerHandler(String name, BridgeHandler handler) {
        handlers.put(name, handler);
    }

    /** Called by page script (on the bridge thread); the handler runs on the main thread. */
    @JavascriptInterface
    public void callHandler(String name, String data, String callbackId) {
        main.post(() -> {
            BridgeHandler handler = handlers.get(name);
            if (handler != null) {
                handler.handler(data, answer -> loadUrl("javascript:WebViewJavascriptBridge_onResponse("
                        + JSONObject.quote(callbackId) + "," + JSONObject.quote(answer) + ")"));
            }
        });
    }
}
