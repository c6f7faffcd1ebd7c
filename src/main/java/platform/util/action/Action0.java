package platform.util.action;

/**
 * A callback taking 0 arguments.
 */
public interface Action0 {
    void action();
}
