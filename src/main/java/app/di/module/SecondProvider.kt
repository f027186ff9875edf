package app.di.module

import app.datasource.BeanDefinition
import app.auth.remote.session.AuthRepository
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object SecondProvider : Function2<Scope, DefinitionParameters, BeanDefinition> {
  /**
   * Resolves the unqualified AuthRepository from the scope, and Koin throws if none is registered.
   */
  override fun invoke(scope: Scope, parameters: DefinitionParameters): BeanDefinition = BeanDefinition(scope.get(AuthRepository::class, null, null))
}
