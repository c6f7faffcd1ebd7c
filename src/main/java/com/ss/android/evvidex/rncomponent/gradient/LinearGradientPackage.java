/*
 * Registers one React Native view manager and no native or JavaScript modules. The manager creates
 * plain views with a GradientDrawable background. Each time the colors prop is set, it replaces
 * that background with a new top-to-bottom gradient of the given colours. Fewer than two colours
 * leave the current background as it is.
 */
package com.ss.android.evvidex.rncomponent.gradient;

import android.graphics.drawable.GradientDrawable;
import android.view.View;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;
import com.facebook.react.uimanager.annotations.ReactProp;

import java.util.Collections;
import java.util.List;

/**
 * The React Native "BVLinearGradient" component: a view filled top to bottom with a gradient
 * of the given colours.
 */
public class LinearGradientPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }

    @Override
    public List<Class<? extends JavaScriptModule>> createJSModules() {
        return Collections.emptyList();
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.<ViewManager>singletonList(new LinearGradientManager());
    }

    public static class LinearGradientManager extends SimpleViewManager<View> {
        @Override
        public String getName() {
            return "BVLinearGradient";
        }

        @Override
        protected View createViewInstance(ThemedReactContext context) {
            View view = new View(context);
            // Until colors is set, the view has an empty gradient as its background.
            view.setBackground(new GradientDrawable());
            return view;
        }

        @ReactProp(name = "colors")
        public void setColors(View view, ReadableArray colors) {
            // A gradient needs at least two stops; a null or one-colour array keeps the previous
            // background instead of clearing it.
            if (colors == null || colors.size() < 2) {
                return;
            }
            int[] values = new int[colors.size()];
            for (int i = 0; i < values.length; i++) {
                // Each entry is read as a packed ARGB integer as sent from JavaScript, for example
                // 0xFFFF0000 for opaque red.
                values[i] = colors.getInt(i);
            }
            // A new drawable is made on every change, and the colours are spread evenly from the
            // first at the top to the last at the bottom.
            view.setBackground(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, values));
        }
    }
}
