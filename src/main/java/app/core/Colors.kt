/*
 * Exposes the accent colour resource id for use outside resource classes.
 */
package app.core

object Colors {

    val accent = R.color.accent_material_light
}
