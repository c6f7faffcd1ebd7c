package platform.util.action;

/**
 * A callback taking 3 arguments.
 */
public interface Action3<T1, T2, T3> {
    void action(T1 t1, T2 t2, T3 t3);
}
