/*
 * Loads images with Glide only while the page that shows them is still alive. Every load starts by
 * asking genGlideRequests for the page's request manager, which returns null for a destroyed
 * lifecycle, a fragment with no activity or view, a finishing or destroyed activity, or a null
 * context; null means the load is dropped. Most display overloads pass through one private load
 * method, which builds RequestOptions from the placeholder, size and cache flags, bridges an
 * optional ImageLoadingListener to Glide's RequestListener, and hands the request to the view. The
 * only shared state is a main-looper Handler, which the cache clear and the file download use to
 * move work or callbacks onto the UI thread.
 */
package com.ss.android.evvidex.common.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.ss.android.evvidex.application.EvviDexApplication;
import com.ss.android.glide.GlideApp;
import com.ss.android.glide.GlideRequest;
import com.ss.android.glide.GlideRequests;

import java.io.File;
import java.util.Map;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;
import platform.http.PageLifecycle;

/**
 * Loads images into views through Glide, bound to the page (activity or fragment) that shows
 * them. A page that is no longer active loads nothing.
 */
public class ImageLoaderUtils {

    /**
     * Callbacks that load bridges from Glide: onLoadingStarted runs on the calling thread before
     * the request is handed to the view, onLoadingCancelled runs only when no page-bound requests
     * could be made, and onLoadingFailed gets the GlideException message, or null when Glide gives
     * no exception.
     */
    public interface ImageLoadingListener {
        void onLoadingStarted(String imageUri, View view);

        /** Returns true when the listener has set the image itself. */
        boolean onLoadingComplete(String imageUri, View view, Drawable loadedImage);

        void onLoadingFailed(String imageUri, View view, String failReason);

        void onLoadingCancelled(String imageUri, View view);
    }

    /**
     * Gets the result of getImageFromCacheOrRemote on the main thread; when a listener is given,
     * each call reports through exactly one of the two methods.
     */
    public interface DownloadImageLoaderListener {
        void onDownloadComplete(File file);

        void onDownloadFailed(Throwable e);
    }

    /**
     * Bound to the main looper, so runnables posted here from worker threads (memory clearing,
     * download callbacks) run on the UI thread.
     */
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    /** The page's Glide requests, or null when the page is gone. */
    @Nullable
    public static GlideRequests genGlideRequests(PageLifecycle lifecycle, Context context) {
        if (lifecycle == null || lifecycle.isDestroyed()) {
            return null;
        }
        // A fragment counts as gone while it has no activity or no view; otherwise the requests
        // follow the fragment's own lifecycle rather than its activity's.
        if (lifecycle instanceof Fragment) {
            Fragment fragment = (Fragment) lifecycle;
            if (fragment.getActivity() == null || fragment.getView() == null) {
                return null;
            }
            return GlideApp.with(fragment);
        }
        if (lifecycle instanceof FragmentActivity) {
            FragmentActivity activity = (FragmentActivity) lifecycle;
            if (activity.isFinishing() || activity.isDestroyed()) {
                return null;
            }
            return GlideApp.with(activity);
        }
        // A lifecycle that is neither a Fragment nor a FragmentActivity leaves the decision to the
        // context: a finishing or destroyed activity context gives null, and any other non-null
        // context, such as the application, is used as it is.
        if (context == null) {
            return null;
        }
        if (context instanceof Activity && (((Activity) context).isFinishing() || ((Activity) context).isDestroyed())) {
            return null;
        }
        return GlideApp.with(context);
    }

    /** The page's Glide requests for a view of it; null when the page is gone. */
    @Nullable
    public static GlideRequests genGlideRequests(PageLifecycle lifecycle, Context context, View view) {
        // The view's context takes precedence over the passed one, so a view hosted in another
        // activity binds to that activity.
        return genGlideRequests(lifecycle, view != null ? view.getContext() : context);
    }

    @Nullable
    private static GlideRequests requests(PageLifecycle lifecycle, View view) {
        // With a null view the context is null as well, so only a Fragment or FragmentActivity
        // lifecycle can produce requests in that case.
        return genGlideRequests(lifecycle, view == null ? null : view.getContext());
    }

    /**
     * Zero width and height mean no size override, and a zero placeholderRes means no placeholder
     * resource; the other URL overloads pass the same zero defaults for whatever they omit.
     */
    public static void displayImage(PageLifecycle lifecycle, String url, ImageView imageView) {
        load(lifecycle, url, imageView, 0, 0, null, 0, null, false);
    }

    public static void displayImage(PageLifecycle lifecycle, String url, ImageView imageView, int placeholderRes) {
        load(lifecycle, url, imageView, 0, 0, null, placeholderRes, null, false);
    }

    public static void displayImage(PageLifecycle lifecycle, String url, ImageView imageView, Drawable placeholder) {
        load(lifecycle, url, imageView, 0, 0, placeholder, 0, null, false);
    }

    public static void displayImage(PageLifecycle lifecycle, String url, ImageView imageView, ImageLoadingListener listener) {
        load(lifecycle, url, imageView, 0, 0, null, 0, listener, false);
    }

    public static void displayImage(PageLifecycle lifecycle, String url, ImageView imageView, int width, int height) {
        load(lifecycle, url, imageView, width, height, null, 0, null, false);
    }

    public static void displayImage(PageLifecycle lifecycle, String url, ImageView imageView, int width, int height,
                                    Drawable placeholder, ImageLoadingListener listener) {
        load(lifecycle, url, imageView, width, height, placeholder, 0, listener, false);
    }

    /** Shows a drawable or colour resource, without a page. */
    public static void displayImage(int resId, ImageView imageView) {
        if (imageView != null) {
            imageView.setImageResource(resId);
        }
    }

    /** Loads the image no larger than maxSize on its longer side. */
    public static void displayImageByMaxSize(PageLifecycle lifecycle, String url, ImageView imageView, int maxSize,
                                             ImageLoadingListener listener) {
        // maxSize goes in as both bounds of override; a maxSize of 0 or less fails load's
        // positivity check, so no override is applied.
        load(lifecycle, url, imageView, maxSize, maxSize, null, 0, listener, false);
    }

    /** Loads again from the network, skipping the caches. */
    public static void displayImageForceLoad(PageLifecycle lifecycle, String url, ImageView imageView, Drawable placeholder) {
        // force turns off both the memory cache and the disk cache, so the image is neither read
        // from nor written to either cache.
        load(lifecycle, url, imageView, 0, 0, placeholder, 0, null, true);
    }

    /**
     * Rounded corners of radius pixels, over a centre crop when centerCrop. The thumbnail, when
     * given, shows until the image has loaded.
     */
    public static void displayRoundedImage(PageLifecycle lifecycle, String url, String thumbnailUrl, ImageView imageView,
                                           int radius, Drawable placeholder, boolean centerCrop) {
        GlideRequests requests = requests(lifecycle, imageView);
        // Unlike load, a null view or a gone page returns silently, and no listener is involved.
        if (requests == null || imageView == null) {
            return;
        }
        // The second argument is the margin; the corners are cut at the bitmap's edge.
        RoundedCornersTransformation corners = new RoundedCornersTransformation(radius, 0);
        // With centerCrop, transforms runs CenterCrop first so the corners are rounded on the
        // cropped bitmap; without it, bitmapTransform rounds the image at its own aspect ratio.
        RequestOptions options = centerCrop
                ? new RequestOptions().transforms(new CenterCrop(), corners)
                : RequestOptions.bitmapTransform(corners);
        options = options.placeholder(placeholder);
        RequestBuilder<Drawable> builder = requests.load(url).apply(options);
        // The thumbnail reuses the same options, so it gets the same corners, crop and placeholder
        // while the full image loads.
        if (thumbnailUrl != null && !thumbnailUrl.isEmpty()) {
            builder = builder.thumbnail(requests.load(thumbnailUrl).apply(options));
        }
        builder.into(imageView);
    }

    private static void load(PageLifecycle lifecycle, final String url, final ImageView imageView, int width, int height,
                             Drawable placeholder, int placeholderRes, final ImageLoadingListener listener,
                             boolean force) {
        // A null view returns before the listener hears anything, while a gone page reports
        // onLoadingCancelled.
        if (imageView == null) {
            return;
        }
        GlideRequests requests = requests(lifecycle, imageView);
        if (requests == null) {
            if (listener != null) {
                listener.onLoadingCancelled(url, imageView);
            }
            return;
        }
        RequestOptions options = new RequestOptions();
        // A drawable placeholder takes precedence over a resource id; with neither, Glide shows no
        // placeholder.
        if (placeholder != null) {
            options = options.placeholder(placeholder);
        } else if (placeholderRes != 0) {
            options = options.placeholder(placeholderRes);
        }
        // Both sizes must be positive; for example (200, 0) applies no override, and the image
        // loads at the size Glide measures for the view.
        if (width > 0 && height > 0) {
            options = options.override(width, height);
        }
        if (force) {
            options = options.skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE);
        }
        RequestBuilder<Drawable> builder = requests.load(url).apply(options);
        if (listener != null) {
            // This runs before into(), on the caller's thread, so the listener always hears of the
            // start before any result.
            listener.onLoadingStarted(url, imageView);
            builder = builder.listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target,
                                            boolean isFirstResource) {
                    // Returning false leaves failure handling to Glide's target as usual.
                    listener.onLoadingFailed(url, imageView, e == null ? null : e.getMessage());
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                                               DataSource dataSource, boolean isFirstResource) {
                    // The listener's answer goes straight back to Glide: true means it has handled
                    // the drawable, so Glide does not set it into the view.
                    return listener.onLoadingComplete(url, imageView, resource);
                }
            });
        }
        builder.into(imageView);
    }

    /** Sets the view's size to the image's display size. */
    public static void updateLayout(View view, int width, int height) {
        if (view == null) {
            return;
        }
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        // A view that is not yet attached may have no params; new plain params are created then,
        // otherwise the existing ones keep their type and only their sizes change.
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(width, height);
        } else {
            lp.width = width;
            lp.height = height;
        }
        view.setLayoutParams(lp);
    }

    /** Cancels the view's load and frees its image. */
    public static void clearView(PageLifecycle lifecycle, Context context, View view) {
        // Uses the passed context rather than the view's, so the page checks of genGlideRequests
        // apply to that context.
        GlideRequests requests = genGlideRequests(lifecycle, context);
        if (requests != null && view != null) {
            requests.clear(view);
        }
    }

    public static void clearView(GlideRequests requests, PageLifecycle lifecycle, View view) {
        // Reuses requests already made and checks only that the lifecycle exists and is not
        // destroyed; it skips the fragment and activity checks of genGlideRequests.
        if (requests != null && view != null && lifecycle != null && !lifecycle.isDestroyed()) {
            requests.clear(view);
        }
    }

    /**
     * Pause and resume act on the request manager that Glide ties to the context, so requests stay
     * paused until resumeRequests is called with the same context.
     */
    public static void pauseRequests(Context context) {
        if (context != null) {
            Glide.with(context).pauseRequests();
        }
    }

    public static void pauseRequests(Fragment fragment) {
        // A fragment with no activity is skipped, because its request manager cannot be looked up
        // then.
        if (fragment != null && fragment.getActivity() != null) {
            Glide.with(fragment).pauseRequests();
        }
    }

    public static void resumeRequests(Context context) {
        if (context != null) {
            Glide.with(context).resumeRequests();
        }
    }

    public static void resumeRequests(Fragment fragment) {
        if (fragment != null && fragment.getActivity() != null) {
            Glide.with(fragment).resumeRequests();
        }
    }

    /** Logs the request's failures. */
    public static void addLogListener(GlideRequest<Drawable> request) {
        if (request == null) {
            return;
        }
        // addListener adds to the request's existing listeners rather than replacing them; both
        // callbacks return false, so logging never changes what the view shows.
        request.addListener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target,
                                        boolean isFirstResource) {
                LogcatUtils.e("image load failed " + model + " " + (e == null ? "" : e.getMessage()));
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                                           DataSource dataSource, boolean isFirstResource) {
                return false;
            }
        });
    }

    /** Glide's disk cache folder. */
    public static String getDiskCacheDir() {
        File dir = Glide.getPhotoCacheDir(EvviDexApplication.instance());
        // Gives an empty string when Glide has no cache folder.
        return dir == null ? "" : dir.getAbsolutePath();
    }

    /** Clears the disk cache on the calling worker thread, and the memory cache on the main thread. */
    public static void clearDiskCache(final Context context) {
        // The application context keeps the posted runnable from holding an activity.
        final Context app = context.getApplicationContext();
        // Glide requires clearMemory on the main thread and clearDiskCache off it, so the memory
        // clear is posted while the disk clear runs on the caller's thread, which must therefore
        // be a worker thread.
        sMainHandler.post(() -> Glide.get(app).clearMemory());
        Glide.get(app).clearDiskCache();
    }

    public static void getImageFromCacheOrRemote(String url, DownloadImageLoaderListener listener) {
        // With no activity the application instance supplies the context, and with no headers the
        // plain URL is the model.
        getImageFromCacheOrRemote(null, url, null, listener);
    }

    /**
     * The image file from Glide's disk cache, downloaded first when missing, with the request
     * headers given. The listener is called on the main thread.
     */
    public static void getImageFromCacheOrRemote(Activity activity, final String url, final Map<String, String> headers,
                                                 final DownloadImageLoaderListener listener) {
        // The application context is used so the worker thread does not keep the activity alive.
        final Context context = activity != null ? activity.getApplicationContext() : EvviDexApplication.instance();
        // A new thread per call, because submit().get() below blocks until the file is ready.
        new Thread(() -> {
            try {
                Object model = url;
                // Headers are wrapped into a GlideUrl with LazyHeaders; with none, the URL string
                // itself is the model.
                if (headers != null && !headers.isEmpty()) {
                    LazyHeaders.Builder builder = new LazyHeaders.Builder();
                    for (Map.Entry<String, String> header : headers.entrySet()) {
                        builder.addHeader(header.getKey(), header.getValue());
                    }
                    model = new GlideUrl(url, builder.build());
                }
                // Blocks until Glide has the file in its disk cache, downloading it first when
                // missing; load failures and interruption arrive as exceptions.
                final File file = Glide.with(context).downloadOnly().load(model).submit().get();
                sMainHandler.post(() -> {
                    if (listener != null) {
                        listener.onDownloadComplete(file);
                    }
                });
            } catch (final Exception e) {
                sMainHandler.post(() -> {
                    if (listener != null) {
                        listener.onDownloadFailed(e);
                    }
                });
            }
        }).start();
    }
}
