package platform.util.action;

/**
 * A callback taking 1 argument.
 */
public interface Action1<T> {
    void action(T t);
}
