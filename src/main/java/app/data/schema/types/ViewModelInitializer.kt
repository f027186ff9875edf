package app.data.schema.types

import app.datasource.CameraOptions
import com.app.ui.viewmodel.CameraViewModel
import org.koin.core.parameter.DefinitionParameters as ParametersHolder
import org.koin.core.scope.Scope

/**
 * Koin definition function: resolves the unqualified CameraOptions binding from the given scope.
 */
object ViewModelInitializer : Function2<Scope, ParametersHolder, CameraViewModel> {
    override fun invoke(viewModel: Scope, parametersHolder: ParametersHolder): CameraViewModel =
        CameraViewModel(
            viewModel.get(CameraOptions::class, null, null),
        )
}
