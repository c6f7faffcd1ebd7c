// Stand-in for the QQ open SDK (com.tencent.tauth), which is not served: the callback of a QQ
// sign-in or share.
package com.tencent.tauth

interface IUiListener {
    fun onComplete(response: Any?)

    fun onError(uiError: UiError)

    fun onCancel()
}
