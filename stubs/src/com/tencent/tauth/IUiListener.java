/*
 * Stand-in for the QQ open SDK's callback (see Tencent).
 */
package com.tencent.tauth;

public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError uiError);

    void onCancel();
}
