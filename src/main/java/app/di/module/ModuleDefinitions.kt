package app.di.module

import app.data.schema.types.ViewModelInitializer
import com.common.mvvm.viewmodel.PhotoViewModel
import com.presentation.state.viewmodel.FeedbackViewModel
import com.vvrerwwa.vvggsas.iuyeyeshs.SettingsViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.module.Module

/**
 * Declarations of the screens' ViewModels.
 */
val ModuleDefinitions: Module.() -> Unit = {
    viewModel { FeedbackViewModel(get()) }
    viewModel { SettingsViewModel(get()) }
    viewModel { PhotoViewModel() }
    viewModel(definition = ViewModelInitializer)
}
