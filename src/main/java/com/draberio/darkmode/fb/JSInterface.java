/*
 * A WebView JavaScript bridge: page script calls its annotated methods. ready() tells the static
 * MainActivity reference to makeVisible, and the other methods only log.
 */
package com.draberio.darkmode.fb;

import android.webkit.JavascriptInterface;

public class JSInterface {

    static MainActivity ma;
    public JSInterface(MainActivity ma) {
        this.ma = ma;
    }

    @JavascriptInterface
    public void textFromWeb(String fromWeb) {
        System.out.println("fromWeb: " + fromWeb);
    }

    @JavascriptInterface
    @Override
    public String toString() {
        System.out.println("toString called!");
        return "jsinterface";
    }

    @JavascriptInterface
    public void ready() {
        System.out.println("ready called from js!");
        ma.makeVisible();
    }
}
