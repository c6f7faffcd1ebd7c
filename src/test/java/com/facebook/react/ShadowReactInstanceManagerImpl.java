package com.facebook.react;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric, the host here, can't run React Native's JavaScript engine (native JSC, see ShadowSoLoader): building
 * the React context in the background would fail on a worker thread and end the process. Here no context is built,
 * so a React Native screen opens with an empty root view.
 */
@Implements(className = "com.facebook.react.ReactInstanceManagerImpl")
public class ShadowReactInstanceManagerImpl {

    @Implementation
    protected void createReactContextInBackground() {
    }

    @Implementation
    protected void recreateReactContextInBackground() {
    }
}
