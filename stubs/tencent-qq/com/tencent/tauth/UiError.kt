// Stand-in for the QQ open SDK (com.tencent.tauth), which is not served: why a QQ request failed.
package com.tencent.tauth

class UiError(
        @JvmField val errorCode: Int,
        @JvmField val errorMessage: String?,
        @JvmField val errorDetail: String?
)
