/*
 * Builds two Koin modules from declaration objects and lists them together.
 */
package app.di.module

import org.koin.dsl.module

val dataModule = module(moduleDeclaration = ServiceModuleDefinition)
val viewModelModule = module(moduleDeclaration = ModuleDefinitions)

val appModules = listOf(dataModule, viewModelModule)
