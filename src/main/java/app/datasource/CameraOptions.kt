/*
 * Declares a bodiless class whose constructor accepts an AuthRepository that is not kept as a
 * property.
 */
package app.datasource

import app.auth.remote.session.AuthRepository

class CameraOptions(authRepository: AuthRepository)
