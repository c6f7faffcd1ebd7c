package com.ss.android.evvidex.common.model.bean;

import java.io.Serializable;

/**
 * The feed card that asks the user to rate the app; it carries no data.
 */
public class ScoreCard implements Serializable {
}
