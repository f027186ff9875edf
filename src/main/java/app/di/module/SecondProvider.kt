package app.di.module

import app.datasource.BeanDefinition
import app.auth.remote.session.AuthRepository as Session
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object SecondProvider : Function2<Scope, DefinitionParameters, BeanDefinition> {
  /**
   * Resolves the unqualified Session from the scope, and Koin throws if none is registered.
   */
  override fun invoke(it: Scope, _unused: DefinitionParameters): BeanDefinition = BeanDefinition(it.get(Session::class, null, null))
}
