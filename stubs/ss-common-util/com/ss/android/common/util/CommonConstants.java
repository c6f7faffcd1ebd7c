// Stand-in for ByteDance's common library (com.ss.android.common.util.CommonConstants): the base of the app's URL
// constants, which defines all that the app reads itself.
package com.ss.android.common.util;

public class CommonConstants {
}
