/*
 * Builds a CameraViewModel for Koin by resolving CameraOptions from the given scope.
 */
package app.data.schema.types

import app.datasource.CameraOptions
import com.app.ui.viewmodel.CameraViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object ViewModelInitializer : Function2<Scope, DefinitionParameters, CameraViewModel> {
    /**
     * Definition parameters are ignored; CameraOptions comes from the scope's unqualified binding.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters): CameraViewModel =
        CameraViewModel(
            scope.get(CameraOptions::class, null, null),
        )
}
