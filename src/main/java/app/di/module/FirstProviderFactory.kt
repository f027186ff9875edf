package app.di.module

import app.auth.remote.session.AuthRepository as Session
import app.datasource.CameraOptions
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object FirstProviderFactory : Function2<Scope, DefinitionParameters, CameraOptions> {
  /**
   * Needs an unqualified Session resolvable in this scope; definition parameters are ignored.
   */
  override fun invoke(it: Scope, _unused: DefinitionParameters): CameraOptions = CameraOptions(it.get(Session::class, null, null))
}
