package app.di.module

import app.auth.remote.session.AuthRepository
import app.datasource.CameraOptions
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object FirstProviderFactory : Function2<Scope, DefinitionParameters, CameraOptions> {
  /**
   * Needs an unqualified AuthRepository resolvable in this scope; definition parameters are ignored.
   */
  override fun invoke(scope: Scope, parameters: DefinitionParameters): CameraOptions = CameraOptions(scope.get(AuthRepository::class, null, null))
}
