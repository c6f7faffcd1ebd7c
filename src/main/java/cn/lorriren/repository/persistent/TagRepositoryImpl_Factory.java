/*
 * Supplies TagRepositoryImpl to Dagger. create() returns the one shared INSTANCE, while get() and
 * newTagRepositoryImpl() each build a new repository, so no repository is cached here.
 */
package cn.lorriren.repository.persistent;

import dagger.internal.Factory;

public final class TagRepositoryImpl_Factory implements Factory<TagRepositoryImpl> {
   private static final TagRepositoryImpl_Factory INSTANCE = new TagRepositoryImpl_Factory();

   public TagRepositoryImpl get() {
      return provideInstance();
   }

   public static TagRepositoryImpl provideInstance() {
      return new TagRepositoryImpl();
   }

   public static TagRepositoryImpl_Factory create() {
      return INSTANCE;
   }

   public static TagRepositoryImpl newTagRepositoryImpl() {
      return new TagRepositoryImpl();
   }
}
