package platform.nanoinject;

import java.util.HashMap;
import java.util.Map;

/**
 * A tiny service locator: the application binds instances and providers by type once, at start,
 * and the platform code looks them up by type.
 */
public class NanoInject {

    public interface Provider<T> {
        T get();
    }

    private static NanoInject sInstance = new NanoInject(new Builder());

    private final Map<Class<?>, Object> instances;
    private final Map<Class<?>, Provider<?>> providers;

    private NanoInject(Builder builder) {
        instances = new HashMap<>(builder.instances);
        providers = new HashMap<>(builder.providers);
    }

    public static void init(Builder builder) {
        sInstance = new NanoInject(builder);
    }

    public static NanoInject instance() {
        return sInstance;
    }

    /**
     * A bound instance comes first; a provider makes a new object on every call. Null when the
     * type is not bound.
     */
    @SuppressWarnings("unchecked")
    public <T> T get(Class<T> type) {
        Object instance = instances.get(type);
        if (instance != null) {
            return (T) instance;
        }
        Provider<?> provider = providers.get(type);
        return provider == null ? null : (T) provider.get();
    }

    public static class Builder {
        final Map<Class<?>, Object> instances = new HashMap<>();
        final Map<Class<?>, Provider<?>> providers = new HashMap<>();

        public <T> Builder bindInstance(Class<T> type, T instance) {
            instances.put(type, instance);
            return this;
        }

        public <T> Builder bindProvider(Class<T> type, Provider<? extends T> provider) {
            providers.put(type, provider);
            return this;
        }
    }
}
