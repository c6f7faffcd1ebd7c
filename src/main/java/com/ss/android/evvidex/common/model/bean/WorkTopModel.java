package com.ss.android.evvidex.common.model.bean;

import java.io.Serializable;

/**
 * The result of pinning or unpinning one of the user's works.
 */
public class WorkTopModel implements Serializable {
}
