package app.core

internal enum class Environment2 {

    Development,
    Staging,
    Production
}
