package app.di.module

import app.datasource.TypeRegistry as CameraOptions
import app.auth.remote.session.AuthRepository as Session
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Returns the auth-package CameraOptions, a different type from the data-package one built in
 * FirstProviderFactory.
 */
object ThirdProvider : Function2<Scope, DefinitionParameters, CameraOptions> {
  override fun invoke(it: Scope, _unused: DefinitionParameters): CameraOptions = CameraOptions(it.get(Session::class, null, null))
}
