/*
 * Dagger factory for RemoteRepositoryImpl; the shared INSTANCE keeps no state, and each get() or
 * provideInstance() call constructs a new repository with its own Api client.
 */
package cn.lorriren.repository;

import dagger.internal.Factory;

public final class RemoteRepositoryImpl_Factory implements Factory<RemoteRepositoryImpl> {
  private static final RemoteRepositoryImpl_Factory INSTANCE = new RemoteRepositoryImpl_Factory();

  @Override
  public RemoteRepositoryImpl get() {
    return provideInstance();
  }

  public static RemoteRepositoryImpl provideInstance() {
    return new RemoteRepositoryImpl();
  }

  public static RemoteRepositoryImpl_Factory create() {
    return INSTANCE;
  }
}
