/*
 * Converts between in-process download interfaces and Binder AIDL objects so that a
 * LocalDownloadService and its callbacks can cross a process boundary. Each wrap method turns a
 * local object into a Stub that forwards incoming Binder calls to it. Each unwrap method turns a
 * remote proxy into a local interface that forwards calls over IPC, prints any RemoteException and
 * returns a fallback value. Callback arguments nested inside a call are converted the opposite way
 * within that call. Every factory maps null to null, so a missing component stays missing on both
 * sides. wrapService exposes a whole service, and unwrapService rebuilds one from a remote copy.
 */
package com.bytedance.bdtracker;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.SparseArray;

import com.ss.android.socialbase.downloader.downloader.LongProvider;
import com.ss.android.socialbase.downloader.downloader.SpeedProvider;

import java.util.List;

import org.jetbrains.annotations.Nullable;
import org.json.JSONException;
import org.json.JSONObject;


public class RemoteBridges {
    /**
     * Shared by every wrapped task callback that asks for main-thread delivery. Incoming Binder
     * calls run on binder pool threads, so posting here moves the local callback onto the main
     * looper.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Each getter reads the service's current component at the moment it is called and wraps it,
     * so every call builds a fresh stub and a null component comes back as null.
     */
    @Nullable
    public static RemoteDownloadService wrapService(final LocalDownloadService service) {
        if (service == null) return null;
        return new RemoteDownloadService.Stub() {
            @Override
            public RemoteUriResolver getUriResolver() throws RemoteException {
                return wrapUriResolver(service.getUriResolver());
            }

            @Override
            public RemoteTaskSelector getTaskSelector() throws RemoteException {
                return wrapTaskSelector(service.getTaskSelector());
            }

            @Override
            public RemoteFilter getFilter() throws RemoteException {
                return wrapFilter(service.getFilter());
            }

            @Override
            public RemoteBooleanProvider getBooleanProvider() throws RemoteException {
                return wrapBooleanProvider(service.getBooleanProvider());
            }

            // Returned directly with no wrapping, unlike the interface-typed components.
            @Override
            public DownloadInfo getInfo() throws RemoteException {
                return service.getInfo();
            }

            // The caller sends the TaskType ordinal as an int, and TaskTypeMapper turns it back
            // into the enum before the service is asked.
            @Override
            public int getTaskCount(int type) throws RemoteException {
                return service.getTaskCount(TaskTypeMapper.toTaskType(type));
            }

            // Every callback type except SUB is delivered on the main thread.
            @Override
            public RemoteTaskCallback getTaskCallback(int type) throws RemoteException {
                // The check compares the raw int with the SUB ordinal before any mapping, so any
                // int other than that ordinal gets main-thread delivery.
                return wrapTaskCallback(service.getTaskCallback(TaskTypeMapper.toTaskType(type)),
                        type != TaskType.SUB.ordinal());
            }

            // This is the indexed variant that registerTaskCallbacks uses to walk the callbacks of
            // one type. The same SUB rule decides the delivery thread.
            @Override
            public RemoteTaskCallback getTaskCallback(int type, int i) throws RemoteException {
                return wrapTaskCallback(service.getTaskCallback(TaskTypeMapper.toTaskType(type), i),
                        type != TaskType.SUB.ordinal());
            }

            @Override
            public RemoteNotifier getNotifier() throws RemoteException {
                return wrapNotifier(service.getNotifier());
            }

            @Override
            public RemoteLongProvider getLongProvider() throws RemoteException {
                return wrapLongProvider(service.getLongProvider());
            }

            @Override
            public RemoteTaskFilter getTaskFilter() throws RemoteException {
                return wrapTaskFilter(service.getTaskFilter());
            }

            @Override
            public RemoteProgressCallback getProgressCallback() throws RemoteException {
                return wrapProgressCallback(service.getProgressCallback());
            }

            @Override
            public RemoteJsonCallback getJsonCallback() throws RemoteException {
                return wrapJsonCallback(service.getJsonCallback());
            }

            @Override
            public RemoteSpeedProvider getSpeedProvider() throws RemoteException {
                return wrapSpeedProvider(service.getSpeedProvider());
            }
        };
    }

    /**
     * Every event follows the same pattern, fixed when the stub is built. With userMainThread
     * true, the event is posted to mainHandler and the Binder call returns before the local
     * callback has run. Otherwise the callback runs synchronously on the calling Binder thread,
     * and anything it throws reaches that call. The arguments are captured final so that the
     * posted Runnable can still use them later.
     */
    @Nullable
    public static RemoteTaskCallback wrapTaskCallback(@Nullable final TaskCallback callback, final boolean userMainThread) {
        if (callback == null) return null;
        return new RemoteTaskCallback.Stub() {
            // The id is the wrapped local callback's hashCode, not the stub's.
            // registerTaskCallbacks on the receiving side uses it as the SparseArray key, so two
            // stubs around the same callback share one id.
            @Override
            public int getId() {
                return callback.hashCode();
            }

            @Override
            public void onStart(final DownloadInfo info) throws RemoteException {
                if (userMainThread) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onStart(info);
                        }
                    });
                } else {
                    callback.onStart(info);
                }
            }

            @Override
            public void onPause(final DownloadInfo info) throws RemoteException {
                if (userMainThread) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onPause(info);
                        }
                    });
                } else {
                    callback.onPause(info);
                }
            }

            @Override
            public void onCancel(final DownloadInfo info) throws RemoteException {
                if (userMainThread) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onCancel(info);
                        }
                    });
                } else {
                    callback.onCancel(info);
                }
            }

            @Override
            public void onComplete(final DownloadInfo info) throws RemoteException {
                if (userMainThread) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onComplete(info);
                        }
                    });
                } else {
                    callback.onComplete(info);
                }
            }

            @Override
            public void onFailed(final DownloadInfo info) throws RemoteException {
                if (userMainThread) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailed(info);
                        }
                    });
                } else {
                    callback.onFailed(info);
                }
            }

            @Override
            public void onSegmentStart(final DownloadInfo info, final DownloadSegment segment) throws RemoteException {
                if (userMainThread) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSegmentStart(info, segment);
                        }
                    });
                } else {
                    callback.onSegmentStart(info, segment);
                }
            }

            @Override
            public void onRetry(final DownloadInfo info) throws RemoteException {
                if (userMainThread) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onRetry(info);
                        }
                    });
                } else {
                    callback.onRetry(info);
                }
            }

            @Override
            public void onPrepare(final DownloadInfo info) throws RemoteException {
                if (userMainThread) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onPrepare(info);
                        }
                    });
                } else {
                    callback.onPrepare(info);
                }
            }

            @Override
            public void onProgress(final DownloadInfo info) throws RemoteException {
                if (userMainThread) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onProgress(info);
                        }
                    });
                } else {
                    callback.onProgress(info);
                }
            }

            @Override
            public void onSegmentComplete(final DownloadInfo info, final DownloadSegment segment) throws RemoteException {
                if (userMainThread) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSegmentComplete(info, segment);
                        }
                    });
                } else {
                    callback.onSegmentComplete(info, segment);
                }
            }

            @Override
            public void onSegmentFailed(final DownloadInfo info, final DownloadSegment segment) throws RemoteException {
                if (userMainThread) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSegmentFailed(info, segment);
                        }
                    });
                } else {
                    callback.onSegmentFailed(info, segment);
                }
            }
        };
    }

    /**
     * Pass-through stub. The setForeground result and the channel id, including null, go back to
     * the remote caller unchanged.
     */
    @Nullable
    public static RemoteNotifier wrapNotifier(@Nullable final Notifier notifier) {
        if (notifier == null) return null;
        return new RemoteNotifier.Stub() {
            @Override
            public void notify(int id, DownloadInfo info, String title, String message) throws RemoteException {
                notifier.notify(id, info, title, message);
            }

            @Override
            public boolean setForeground(boolean enable) throws RemoteException {
                return notifier.setForeground(enable);
            }

            @Override
            public String getChannelId() throws RemoteException {
                return notifier.getChannelId();
            }
        };
    }

    /**
     * accept and reject are forwarded independently, and nothing here relates one answer to the
     * other.
     */
    @Nullable
    public static RemoteTaskFilter wrapTaskFilter(@Nullable final TaskFilter filter) {
        if (filter == null) return null;
        return new RemoteTaskFilter.Stub() {
            @Override
            public boolean accept(DownloadInfo info) throws RemoteException {
                return filter.accept(info);
            }

            @Override
            public boolean reject(DownloadInfo info) throws RemoteException {
                return filter.reject(info);
            }
        };
    }

    /**
     * Forwards both int arguments unchanged and returns the long speed as given.
     */
    @Nullable
    public static RemoteSpeedProvider wrapSpeedProvider(@Nullable final SpeedProvider provider) {
        if (provider == null) return null;
        return new RemoteSpeedProvider.Stub() {
            @Override
            public long getSpeed(int i, int segmentIndex) throws RemoteException {
                return provider.getSpeed(i, segmentIndex);
            }
        };
    }

    /**
     * The remote caller passes its own list callback as a Binder object. It is unwrapped into a
     * local StringListCallback so the local filter can report results back across the process
     * boundary.
     */
    @Nullable
    public static RemoteFilter wrapFilter(@Nullable final Filter filter) {
        if (filter == null) return null;
        return new RemoteFilter.Stub() {
            @Override
            public boolean apply(RemoteStringListCallback callback) throws RemoteException {
                return filter.apply(unwrapStringListCallback(callback));
            }
        };
    }

    /**
     * The resolved Uri passes straight through, so a null from the resolver reaches the remote
     * caller as null.
     */
    @Nullable
    public static RemoteUriResolver wrapUriResolver(@Nullable final UriResolver resolver) {
        if (resolver == null) return null;
        return new RemoteUriResolver.Stub() {
            @Override
            public Uri resolve(String uriString, String defaultDirectory) throws RemoteException {
                return resolver.resolve(uriString, defaultDirectory);
            }
        };
    }

    /**
     * Counterpart of wrapStringListCallback. If the remote side cannot be reached, onResult drops
     * the results after printing the trace, and isFinished reports false.
     */
    @Nullable
    public static StringListCallback unwrapStringListCallback(final RemoteStringListCallback callback) {
        if (callback == null) return null;
        return new StringListCallback() {
            @Override
            public void onResult(List<String> results) {
                try {
                    callback.onResult(results);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public boolean isFinished() {
                try {
                    return callback.isFinished();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                return false;
            }
        };
    }

    /**
     * The local retry callback is wrapped into a Binder stub before the call so the remote
     * selector can call it back. A failed call returns false.
     */
    @Nullable
    public static TaskSelector unwrapTaskSelector(@Nullable final RemoteTaskSelector selector) {
        if (selector == null) return null;
        return new TaskSelector() {
            @Override
            public boolean select(long taskId, long totalSize, VoidCallback retryCallback) {
                try {
                    return selector.select(taskId, totalSize, wrapVoidCallback(retryCallback));
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                return false;
            }
        };
    }

    /**
     * wrapTaskSelector uses this to hand a remote retry callback to a local selector. A failed
     * invoke is printed and otherwise ignored.
     */
    @Nullable
    public static VoidCallback unwrapVoidCallback(@Nullable final RemoteVoidCallback callback) {
        if (callback == null) return null;
        return new VoidCallback() {
            @Override
            public void invoke() {
                try {
                    callback.invoke();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * unwrapTaskSelector uses this. Exceptions thrown by the local callback propagate to the
     * remote caller.
     */
    @Nullable
    public static RemoteVoidCallback wrapVoidCallback(@Nullable final VoidCallback callback) {
        if (callback == null) return null;
        return new RemoteVoidCallback.Stub() {
            @Override
            public void invoke() throws RemoteException {
                callback.invoke();
            }
        };
    }

    /**
     * Events with a null task are dropped before any IPC takes place. The segment may still be
     * null, and the index is passed unchanged.
     */
    @Nullable
    public static ProgressCallback unwrapProgressCallback(@Nullable final RemoteProgressCallback callback) {
        if (callback == null) return null;
        return new ProgressCallback() {
            @Override
            public void onProgress(DownloadInfo task, DownloadSegment segment, int index) {
                if (task == null) return;
                try {
                    callback.onProgress(task, segment, index);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Unlike unwrapProgressCallback, this stub does not filter out null tasks.
     */
    @Nullable
    public static RemoteProgressCallback wrapProgressCallback(@Nullable final ProgressCallback callback) {
        if (callback == null) return null;
        return new RemoteProgressCallback.Stub() {
            @Override
            public void onProgress(DownloadInfo task, DownloadSegment segment, int segmentIndex) throws RemoteException {
                callback.onProgress(task, segment, segmentIndex);
            }
        };
    }

    /**
     * JSONObject is sent as text: each event is serialized with toString and parsed again by
     * wrapJsonCallback on the other side. The returned object is a JsonResultCallback, so if it is
     * wrapped again, wrapJsonCallback forwards getIndices instead of answering null. When the
     * remote call fails, getTag falls back to an empty string and getIndices to null.
     */
    @Nullable
    public static JsonCallback unwrapJsonCallback(@Nullable final RemoteJsonCallback callback) {
        if (callback == null) return null;
        return new JsonResultCallback() {
            @Override
            public void onJson(JSONObject jsonObject) {
                // A null object has nothing to serialize and is skipped, so this path never sends
                // a null or empty string.
                if (jsonObject == null) return;
                try {
                    callback.onJson(jsonObject.toString());
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public String getTag() {
                try {
                    return callback.getTag();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                return "";
            }

            @Override
            public int[] getIndices() {
                try {
                    return callback.getIndices();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                return null;
            }
        };
    }

    /**
     * A failed remote call yields 0.
     */
    @Nullable
    public static LongProvider unwrapLongProvider(@Nullable final RemoteLongProvider provider) {
        if (provider == null) return null;
        return new LongProvider() {
            @Override
            public int provide(long timeout) {
                try {
                    return provider.provide(timeout);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                return 0;
            }
        };
    }

    /**
     * Forwards the boolean result unchanged.
     */
    @Nullable
    public static RemoteBooleanProvider wrapBooleanProvider(@Nullable final BooleanProvider provider) {
        if (provider == null) return null;
        return new RemoteBooleanProvider.Stub() {
            @Override
            public boolean provide() throws RemoteException {
                return provider.provide();
            }
        };
    }

    /**
     * A failed remote call yields false.
     */
    @Nullable
    public static BooleanProvider unwrapBooleanProvider(@Nullable final RemoteBooleanProvider provider) {
        if (provider == null) return null;
        return new BooleanProvider() {
            @Override
            public boolean provide() {
                try {
                    return provider.provide();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                return false;
            }
        };
    }

    /**
     * Each event goes over IPC on the caller's thread. Any switch to the main thread happens in
     * the remote stub, when wrapTaskCallback built it with userMainThread true. If the remote side
     * is gone, only the trace is printed: the event is lost and the caller continues.
     */
    @Nullable
    public static TaskCallback unwrapTaskCallback(@Nullable final RemoteTaskCallback callback) {
        if (callback == null) return null;
        return new TaskCallback() {
            @Override
            public void onStart(DownloadInfo downloadInfo) {
                try {
                    callback.onStart(downloadInfo);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onPause(DownloadInfo downloadInfo) {
                try {
                    callback.onPause(downloadInfo);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCancel(DownloadInfo downloadInfo) {
                try {
                    callback.onCancel(downloadInfo);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onComplete(DownloadInfo downloadInfo) {
                try {
                    callback.onComplete(downloadInfo);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(DownloadInfo downloadInfo) {
                try {
                    callback.onFailed(downloadInfo);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSegmentStart(DownloadInfo downloadInfo, DownloadSegment downloadSegment) {
                try {
                    callback.onSegmentStart(downloadInfo, downloadSegment);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRetry(DownloadInfo downloadInfo) {
                try {
                    callback.onRetry(downloadInfo);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onPrepare(DownloadInfo downloadInfo) {
                try {
                    callback.onPrepare(downloadInfo);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onProgress(DownloadInfo downloadInfo) {
                try {
                    callback.onProgress(downloadInfo);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSegmentComplete(DownloadInfo downloadInfo, DownloadSegment downloadSegment) {
                try {
                    callback.onSegmentComplete(downloadInfo, downloadSegment);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSegmentFailed(DownloadInfo downloadInfo, DownloadSegment downloadSegment) {
                try {
                    callback.onSegmentFailed(downloadInfo, downloadSegment);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Receives the JSON text sent by unwrapJsonCallback. Null or empty strings are ignored, and
     * text that does not parse is printed and dropped, so the local callback only ever receives a
     * parsed JSONObject.
     */
    @Nullable
    public static RemoteJsonCallback wrapJsonCallback(@Nullable final JsonCallback callback) {
        if (callback == null) return null;
        return new RemoteJsonCallback.Stub() {
            @Override
            public void onJson(String json) throws RemoteException {
                if (TextUtils.isEmpty(json)) return;
                try {
                    callback.onJson(new JSONObject(json));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public String getTag() throws RemoteException {
                return callback.getTag();
            }

            // Only a JsonResultCallback carries indices, so any other JsonCallback answers null.
            @Override
            public int[] getIndices() throws RemoteException {
                return callback instanceof JsonResultCallback ? ((JsonResultCallback) callback).getIndices() : null;
            }
        };
    }

    /**
     * Passes the long argument and the int result through unchanged.
     */
    @Nullable
    public static RemoteLongProvider wrapLongProvider(@Nullable final LongProvider provider) {
        if (provider == null) return null;
        return new RemoteLongProvider.Stub() {
            @Override
            public int provide(long tag) throws RemoteException {
                return provider.provide(tag);
            }
        };
    }

    /**
     * Mirror of unwrapTaskSelector: the incoming Binder retry callback becomes a local
     * VoidCallback before the selector sees it, and null stays null.
     */
    @Nullable
    public static RemoteTaskSelector wrapTaskSelector(@Nullable final TaskSelector selector) {
        if (selector == null) return null;
        return new RemoteTaskSelector.Stub() {
            @Override
            public boolean select(long taskId, long totalSize, RemoteVoidCallback retryCallback) throws RemoteException {
                return selector.select(taskId, totalSize, unwrapVoidCallback(retryCallback));
            }
        };
    }

    /**
     * unwrapFilter uses this to send the local list callback across the boundary together with the
     * filter call.
     */
    @Nullable
    public static RemoteStringListCallback wrapStringListCallback(@Nullable final StringListCallback callback) {
        if (callback == null) return null;
        return new RemoteStringListCallback.Stub() {
            @Override
            public void onResult(List<String> fileNames) throws RemoteException {
                callback.onResult(fileNames);
            }

            @Override
            public boolean isFinished() throws RemoteException {
                return callback.isFinished();
            }
        };
    }

    /**
     * accept and reject both fall back to false when the call fails, so a failed check neither
     * accepts nor rejects.
     */
    @Nullable
    public static TaskFilter unwrapTaskFilter(@Nullable final RemoteTaskFilter taskFilter) {
        if (taskFilter == null) return null;
        return new TaskFilter() {
            @Override
            public boolean accept(DownloadInfo info) {
                try {
                    return taskFilter.accept(info);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                return false;
            }

            @Override
            public boolean reject(DownloadInfo info) {
                try {
                    return taskFilter.reject(info);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                return false;
            }
        };
    }

    /**
     * A failed query reports a speed of 0.
     */
    @Nullable
    public static SpeedProvider unwrapSpeedProvider(@Nullable final RemoteSpeedProvider provider) {
        if (provider == null) return null;
        return new SpeedProvider() {
            @Override
            public long getSpeed(int taskId, int segmentIndex) {
                try {
                    return provider.getSpeed(taskId, segmentIndex);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                return 0;
            }
        };
    }

    /**
     * A failed notify is swallowed after printing. When the call fails, setForeground falls back
     * to false and getChannelId to null.
     */
    @Nullable
    public static Notifier unwrapNotifier(@Nullable final RemoteNotifier baseNotifier) {
        if (baseNotifier == null) return null;
        return new Notifier() {
            @Override
            public void notify(int errCode, DownloadInfo info, String title, String desc) {
                try {
                    baseNotifier.notify(errCode, info, title, desc);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public boolean setForeground(boolean enable) {
                try {
                    return baseNotifier.setForeground(enable);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                return false;
            }

            @Override
            public String getChannelId() {
                try {
                    return baseNotifier.getChannelId();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                return null;
            }
        };
    }

    /**
     * A failed call is printed and otherwise ignored.
     */
    @Nullable
    public static IntPairCallback unwrapIntPairCallback(@Nullable final RemoteIntPairCallback callback) {
        if (callback == null) return null;
        return new IntPairCallback() {
            @Override
            public void onPair(int outer, int inner) {
                try {
                    callback.onPair(outer, inner);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Like the other wrappers, this returns null for a null callback. Exceptions from the local
     * callback reach the remote caller.
     */
    public static RemoteIntPairCallback wrapIntPairCallback(@Nullable final IntPairCallback callback) {
        if (callback == null) return null;
        return new RemoteIntPairCallback.Stub() {
            @Override
            public void onPair(int outer, int inner) {
                callback.onPair(outer, inner);
            }
        };
    }

    /**
     * Rebuilds a LocalDownloadService from a remote one in a fixed order. The info comes first
     * because it is the constructor argument. Each component follows through its unwrap method,
     * then the three single task callbacks, then the three indexed callback lists. A
     * RemoteException at any step abandons the partly built object and returns null, so the caller
     * gets either the result of every step or null.
     */
    @Nullable
    public static LocalDownloadService unwrapService(@Nullable final RemoteDownloadService service) {
        if (service == null) return null;
        try {
            LocalDownloadService localService = new LocalDownloadService(service.getInfo());
            // A null component on the remote side becomes a null local component, because every
            // unwrap method maps null to null.
            localService.setLongProvider(unwrapLongProvider(service.getLongProvider()))
                    .setNotifier(unwrapNotifier(service.getNotifier()))
                    .setBooleanProvider(unwrapBooleanProvider(service.getBooleanProvider()))
                    .setProgressCallback(unwrapProgressCallback(service.getProgressCallback()))
                    .setJsonCallback(unwrapJsonCallback(service.getJsonCallback()))
                    .setFilter(unwrapFilter(service.getFilter()))
                    .setTaskSelector(unwrapTaskSelector(service.getTaskSelector()))
                    .setUriResolver(unwrapUriResolver(service.getUriResolver()))
                    .setTaskFilter(unwrapTaskFilter(service.getTaskFilter()))
                    .setSpeedProvider(unwrapSpeedProvider(service.getSpeedProvider()));

            // The single callbacks are keyed by the hash code of the remote proxy.
            RemoteTaskCallback mainTaskCallback = service.getTaskCallback(TaskType.MAIN.ordinal());
            // If a type has no callback, it is skipped and that slot of localService is not set.
            if (mainTaskCallback != null) {
                localService.setMainTaskCallback(mainTaskCallback.hashCode(), unwrapTaskCallback(mainTaskCallback));
            }
            RemoteTaskCallback subTaskCallback = service.getTaskCallback(TaskType.SUB.ordinal());
            if (subTaskCallback != null) {
                localService.setSubTaskCallback(subTaskCallback.hashCode(), unwrapTaskCallback(subTaskCallback));
            }

            RemoteTaskCallback notificationTaskCallback = service.getTaskCallback(TaskType.NOTIFICATION.ordinal());
            if (notificationTaskCallback != null) {
                localService.setNotificationTaskCallback(notificationTaskCallback.hashCode(), unwrapTaskCallback(notificationTaskCallback));
            }

            // The lists are filled after the single callbacks, in the same order MAIN, SUB,
            // NOTIFICATION.
            registerTaskCallbacks(localService, service, TaskType.MAIN);
            registerTaskCallbacks(localService, service, TaskType.SUB);
            registerTaskCallbacks(localService, service, TaskType.NOTIFICATION);
            return localService;
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Copies every indexed remote callback of one type into a SparseArray keyed by the remote
     * getId. getTaskCount is asked again over IPC at each loop test, so the bound follows the
     * remote count at each step. Null entries are skipped, and equal ids overwrite each other with
     * the later index winning. For example, ids 7, 9, 7 at indices 0 to 2 leave two entries, with
     * index 2 stored under key 7. The array is handed over even when empty, and RemoteExceptions
     * propagate to unwrapService.
     */
    private static void registerTaskCallbacks(LocalDownloadService localService, RemoteDownloadService service, TaskType type) throws RemoteException {
        SparseArray<TaskCallback> list = new SparseArray<>();
        for (int i = 0; i < service.getTaskCount(type.ordinal()); i++) {
            RemoteTaskCallback taskCallback = service.getTaskCallback(type.ordinal(), i);
            if (taskCallback != null) {
                list.put(taskCallback.getId(), unwrapTaskCallback(taskCallback));
            }
        }
        localService.setTaskCallbacks(list, type);
    }

    /**
     * A failed call resolves to null.
     */
    @Nullable
    public static UriResolver unwrapUriResolver(@Nullable final RemoteUriResolver remote) {
        if (remote == null) return null;
        return new UriResolver() {
            @Override
            public Uri resolve(String uriString, String defaultDirectory) {
                try {
                    return remote.resolve(uriString, defaultDirectory);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                return null;
            }
        };
    }

    /**
     * The local list callback is wrapped into a Binder stub so the remote filter can push results
     * back. A failed apply returns false.
     */
    @Nullable
    public static Filter unwrapFilter(@Nullable final RemoteFilter remote) {
        if (remote == null) return null;
        return new Filter() {
            @Override
            public boolean apply(StringListCallback listCallback) {
                try {
                    return remote.apply(wrapStringListCallback(listCallback));
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                return false;
            }
        };
    }
}
