// Stand-in for the Tencent QQ SDK's IUiListener. The QQ app and its service are not rebuilt here.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
