/*
 * Scope annotation that ties bindings such as User to the lifetime of one UserComponent instance.
 */
package cn.lorriren.domain.user.di;

import javax.inject.Scope;

@Scope
public @interface UserScope {

}
