package platform.util.action;

/**
 * A callback taking 2 arguments.
 */
public interface Action2<T1, T2> {
    void action(T1 t1, T2 t2);
}
