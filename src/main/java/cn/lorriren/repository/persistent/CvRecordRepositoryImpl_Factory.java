/*
 * Dagger factory that builds CvRecordRepositoryImpl with its no-argument constructor. get,
 * provideInstance and newCvRecordRepositoryImpl each create a new object on every call, while
 * create always hands back the one shared factory.
 */
package cn.lorriren.repository.persistent;

import dagger.internal.Factory;

public final class CvRecordRepositoryImpl_Factory implements Factory<CvRecordRepositoryImpl> {
  private static final CvRecordRepositoryImpl_Factory INSTANCE =
      new CvRecordRepositoryImpl_Factory();

  @Override
  public CvRecordRepositoryImpl get() {
    return provideInstance();
  }

  public static CvRecordRepositoryImpl provideInstance() {
    return new CvRecordRepositoryImpl();
  }

  public static CvRecordRepositoryImpl_Factory create() {
    return INSTANCE;
  }

  public static CvRecordRepositoryImpl newCvRecordRepositoryImpl() {
    return new CvRecordRepositoryImpl();
  }
}
