/*
 * Dagger factory for FileSysRepoImpl; its one shared INSTANCE keeps no state, and every get() call
 * constructs a new repository.
 */
package cn.lorriren.repository;

import dagger.internal.Factory;

public final class FileSysRepoImpl_Factory implements Factory<FileSysRepoImpl> {
  private static final FileSysRepoImpl_Factory INSTANCE = new FileSysRepoImpl_Factory();

  @Override
  public FileSysRepoImpl get() {
    return provideInstance();
  }

  public static FileSysRepoImpl provideInstance() {
    return new FileSysRepoImpl();
  }

  public static FileSysRepoImpl_Factory create() {
    return INSTANCE;
  }
}
