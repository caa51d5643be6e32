/*
 * Declares two send methods; the second also takes a CallBackFunction for the response.
 */
package cn.calsania.common.plugin.jsbridge;

public interface WebViewJavascriptBridge {
    public void send(String data);

    public void send(String data, CallBackFunction responseCallback);
}
