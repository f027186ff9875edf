package app.di.module

import app.datasource.TypeRegistry
import app.auth.remote.session.AuthRepository
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Returns the TypeRegistry, a different type from the CameraOptions built in FirstProviderFactory.
 */
object ThirdProvider : Function2<Scope, DefinitionParameters, TypeRegistry> {
  override fun invoke(scope: Scope, parameters: DefinitionParameters): TypeRegistry = TypeRegistry(scope.get(AuthRepository::class, null, null))
}
