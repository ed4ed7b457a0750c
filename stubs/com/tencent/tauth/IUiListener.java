/* Stand-in for the QQ SDK (no registry serves it): how a request's outcome comes back. */
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
