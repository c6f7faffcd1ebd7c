/*
 * Dagger factory for FaceClusterRelationRepoImpl. create returns one shared factory, and each get,
 * provideInstance or newFaceClusterRelationRepoImpl call builds a new repository, which reads the
 * database singleton in its constructor.
 */
package cn.lorriren.repository.persistent;

import dagger.internal.Factory;

public final class FaceClusterRelationRepoImpl_Factory implements Factory<FaceClusterRelationRepoImpl> {
  private static final FaceClusterRelationRepoImpl_Factory INSTANCE =
      new FaceClusterRelationRepoImpl_Factory();

  @Override
  public FaceClusterRelationRepoImpl get() {
    return provideInstance();
  }

  public static FaceClusterRelationRepoImpl provideInstance() {
    return new FaceClusterRelationRepoImpl();
  }

  public static FaceClusterRelationRepoImpl_Factory create() {
    return INSTANCE;
  }

  public static FaceClusterRelationRepoImpl newFaceClusterRelationRepoImpl() {
    return new FaceClusterRelationRepoImpl();
  }
}
