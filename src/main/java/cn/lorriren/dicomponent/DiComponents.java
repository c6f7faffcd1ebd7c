/*
 * Creates one app component at class load; every caller shares it.
 */
package cn.lorriren.dicomponent;

public class DiComponents {
    static AppComponent appComponent = DaggerAppComponent.create();

    public static AppComponent getAppComponent() {
        return appComponent;
    }
}
