/*
 * The Builder fills in a UserModule, and build passes it to initialize. initialize wraps the
 * module's user factory in DoubleCheck, and getUser reads through that wrapper.
 */
package cn.lorriren.domain.user.di;

import cn.lorriren.domain.user.model.User;

import dagger.internal.DoubleCheck;

import javax.inject.Provider;

/** Dagger component for UserComponent: one User for the life of each component (UserScope). */
public final class DaggerUserComponent implements UserComponent {
  private Provider<User> provideUserProvider;

  private DaggerUserComponent(Builder builder) {
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  public static UserComponent create() {
    return new Builder().build();
  }

  private void initialize(final Builder builder) {
    // DoubleCheck keeps the first User it creates, so every getUser call on this component returns
    // that same instance.
    this.provideUserProvider = DoubleCheck.provider(UserModule_ProvideUserFactory.create(builder.userModule));
  }

  @Override
  public User getUser() {
    return provideUserProvider.get();
  }

  public static final class Builder {
    private UserModule userModule;

    private Builder() {
    }

    public UserComponent build() {
      // When no module was supplied, a default UserModule is made.
      if (userModule == null) {
        this.userModule = new UserModule();
      }
      return new DaggerUserComponent(this);
    }

    public Builder userModule(UserModule userModule) {
      // A null module is rejected here rather than being replaced later by the default.
      this.userModule = dagger.internal.Preconditions.checkNotNull(userModule);
      return this;
    }
  }
}
