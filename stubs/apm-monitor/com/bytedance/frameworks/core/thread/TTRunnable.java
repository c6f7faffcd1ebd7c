// Stand-in for the ByteDance APM monitor SDK, not served: the pieces that the app's monitor code calls; there is no
// monitor server here, so file fetches, cloud commands and dynamic logs do nothing.
package com.bytedance.frameworks.core.thread;

public abstract class TTRunnable implements Runnable {
}
