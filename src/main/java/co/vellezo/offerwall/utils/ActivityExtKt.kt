/*
 * Provides two AppCompatActivity helpers: one adds a fragment into a container, the other installs
 * a Toolbar as the support action bar.
 */
package co.vellezo.offerwall.utils

import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment

fun AppCompatActivity.addFragmentToActivity(fragment: Fragment, id: Int) {
    val tr = supportFragmentManager.beginTransaction()
    tr.add(id, fragment)
    tr.commit()
}

fun AppCompatActivity.setupActionBar(id: Int, action: ActionBar.() -> Unit) {
    setSupportActionBar(findViewById<Toolbar>(id))
    // The configuration block runs only if the action bar is non-null.
    supportActionBar?.let(action)
}
