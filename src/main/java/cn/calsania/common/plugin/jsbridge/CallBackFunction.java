/*
 * Declares a single callback method that receives a response string.
 */
package cn.calsania.common.plugin.jsbridge;

public interface CallBackFunction {
    void onCallBack(String data);
}
