/*
 * Supplies TagAssetRelationRepositoryImpl to Dagger. create() always returns the one shared,
 * stateless INSTANCE, while get() and the static helpers each build a new repository, so this
 * factory caches no repository.
 */
package cn.lorriren.repository.persistent;

import dagger.internal.Factory;

public final class TagAssetRelationRepositoryImpl_Factory implements Factory<TagAssetRelationRepositoryImpl> {
   private static final TagAssetRelationRepositoryImpl_Factory INSTANCE = new TagAssetRelationRepositoryImpl_Factory();

   public TagAssetRelationRepositoryImpl get() {
      return provideInstance();
   }

   public static TagAssetRelationRepositoryImpl provideInstance() {
      return new TagAssetRelationRepositoryImpl();
   }

   public static TagAssetRelationRepositoryImpl_Factory create() {
      return INSTANCE;
   }

   public static TagAssetRelationRepositoryImpl newTagAssetRelationRepositoryImpl() {
      return new TagAssetRelationRepositoryImpl();
   }
}
