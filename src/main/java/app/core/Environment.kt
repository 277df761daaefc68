/*
 * Names three server environments: development, staging and production.
 */
package app.core

internal enum class Environment {

    Development,
    Staging,
    Production
}
