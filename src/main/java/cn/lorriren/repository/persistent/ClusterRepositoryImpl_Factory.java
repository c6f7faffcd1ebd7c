/*
 * Supplies ClusterRepositoryImpl objects to Dagger. create always returns the one stateless
 * factory, while get, provideInstance and newClusterRepositoryImpl each construct a new repository
 * with the no-argument constructor, so nothing is shared between calls.
 */
package cn.lorriren.repository.persistent;

import dagger.internal.Factory;

public final class ClusterRepositoryImpl_Factory implements Factory<ClusterRepositoryImpl> {
  private static final ClusterRepositoryImpl_Factory INSTANCE = new ClusterRepositoryImpl_Factory();

  @Override
  public ClusterRepositoryImpl get() {
    return provideInstance();
  }

  public static ClusterRepositoryImpl provideInstance() {
    return new ClusterRepositoryImpl();
  }

  public static ClusterRepositoryImpl_Factory create() {
    return INSTANCE;
  }

  public static ClusterRepositoryImpl newClusterRepositoryImpl() {
    return new ClusterRepositoryImpl();
  }
}
