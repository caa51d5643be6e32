/*
 * Declares one handler method that takes a data string and a CallBackFunction for replying.
 */
package cn.calsania.common.plugin.jsbridge;

public interface BridgeHandler {
    void handler(String data, CallBackFunction function);
}
