/*
 * Lazily creates one UserComponent and caches it in a static field. After clearUserComponent, the
 * next userComponent call builds a fresh component, which holds a new User.
 */
package cn.lorriren.domain.user.di;

public class UserComponentMgr {

    private static UserComponent sUserComponent = null;

    public static UserComponent userComponent() {
        if (sUserComponent == null) {
            sUserComponent = DaggerUserComponent.create();
        }

        return sUserComponent;
    }

    public static void clearUserComponent() {
        sUserComponent = null;
    }

}
