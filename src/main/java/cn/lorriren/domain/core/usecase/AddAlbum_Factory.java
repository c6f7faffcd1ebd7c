/*
 * Dagger Factory for AddAlbum. It holds no state, so create hands back the one shared INSTANCE,
 * and every get builds a fresh AddAlbum through provideInstance.
 */
package cn.lorriren.domain.core.usecase;

import dagger.internal.Factory;

public final class AddAlbum_Factory implements Factory<AddAlbum> {
  private static final AddAlbum_Factory INSTANCE = new AddAlbum_Factory();

  @Override
  public AddAlbum get() {
    return provideInstance();
  }

  public static AddAlbum provideInstance() {
    return new AddAlbum();
  }

  public static AddAlbum_Factory create() {
    return INSTANCE;
  }

  public static AddAlbum newAddAlbum() {
    return new AddAlbum();
  }
}
