package app.di.module

import app.datasource.FeedbackRepository
import app.datasource.MainRepository
import org.koin.core.module.Module

/**
 * Declarations of the data side: the server session, the providers' products and the repositories.
 */
val ServiceModuleDefinition: Module.() -> Unit = {
    single(definition = FirstProvider)
    factory(definition = FirstProviderFactory)
    single(definition = SecondProvider)
    single(definition = ThirdProvider)
    single { FeedbackRepository(get()) }
    single { MainRepository(get()) }
}
