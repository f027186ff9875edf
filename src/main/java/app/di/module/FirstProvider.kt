package app.di.module

import app.auth.remote.session.AuthRepository as Session
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object FirstProvider : Function2<Scope, DefinitionParameters, Session> {
  /**
   * Builds a new Session on every invocation and ignores definition parameters.
   */
  override fun invoke(it: Scope, _unused: DefinitionParameters): Session = Session()
}
