package app.di.module

import app.auth.remote.session.AuthRepository
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object FirstProvider : Function2<Scope, DefinitionParameters, AuthRepository> {
  /**
   * Builds a new AuthRepository on every invocation and ignores definition parameters.
   */
  override fun invoke(scope: Scope, parameters: DefinitionParameters): AuthRepository = AuthRepository()
}
