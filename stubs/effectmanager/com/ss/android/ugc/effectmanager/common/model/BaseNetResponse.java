// Stand-in for the effect resource manager SDK (com.ss.android.ugc.effectmanager), not served: the classes that the
// app's effect pieces use.
package com.ss.android.ugc.effectmanager.common.model;

public abstract class BaseNetResponse {
    public int status_code;
    public String message;

    public abstract boolean checkValued();
}
