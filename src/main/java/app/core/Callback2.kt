package app.core

interface Callback2 {

    fun onDone()
}
