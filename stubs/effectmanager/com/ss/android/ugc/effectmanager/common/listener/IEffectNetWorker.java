// Stand-in for the effect resource manager SDK (com.ss.android.ugc.effectmanager), not served: the classes that the
// app's effect pieces use.
package com.ss.android.ugc.effectmanager.common.listener;

import com.ss.android.ugc.effectmanager.common.EffectRequest;

import java.io.InputStream;

public interface IEffectNetWorker {
    InputStream execute(EffectRequest request) throws Exception;
}
