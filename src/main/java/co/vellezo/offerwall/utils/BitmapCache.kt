/*
 * An LRU bitmap cache keyed by string and measured in kilobytes; its default limit is an eighth of
 * the VM's maximum heap.
 */
package co.vellezo.offerwall.utils

import android.graphics.Bitmap
import android.util.LruCache

class BitmapCache(cacheSize: Int = defaultCacheSize()): LruCache<String, Bitmap>(cacheSize) {
    override fun sizeOf(key: String, value: Bitmap): Int {
        // For example, 4000 row bytes times 100 rows counts as 390 KB.
        return value.rowBytes * value.height / 1024
    }

    companion object {
        fun defaultCacheSize(): Int {
            return (Runtime.getRuntime().maxMemory() / 1024).toInt() / 8
        }
    }
}
