package app.di.module

import org.koin.dsl.module

val timerStates = module(moduleDeclaration = ServiceModuleDefinition)
val gson = module(moduleDeclaration = ModuleDefinitions)

/**
 * Loading this list registers the definitions from both modules together.
 */
val pages = listOf(timerStates, gson)
