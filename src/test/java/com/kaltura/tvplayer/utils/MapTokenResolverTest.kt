/*
 * Checks that a MapTokenResolver subclass substitutes "{{key}}" tokens only from entries that
 * rebuild() has applied, leaves unknown tokens as they are, and maps null to null.
 */
package com.kaltura.tvplayer.utils

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MapTokenResolverTest {

    /**
     * Exposes the protected set, removeAll and rebuild so the test can stage entries first and
     * then apply them.
     */
    private class Resolver : MapTokenResolver() {
        fun put(key: String, value: String) = set(key, value)
        fun remove(vararg keys: String) = removeAll(keys.toList())
        fun apply() = rebuild()
    }

    @Test
    fun replacesTokensFromItsMapOnceRebuilt() {
        val resolver = Resolver()
        resolver.put("id", "42")
        resolver.put("ks", "abc")
        // Before rebuild the staged entries have no effect, so the template comes back unchanged.
        assertEquals("/p/{{id}}", resolver.resolve("/p/{{id}}"))

        resolver.apply()
        assertEquals("/p/42?ks=abc&x={{other}}", resolver.resolve("/p/{{id}}?ks={{ks}}&x={{other}}"))
        assertNull(resolver.resolve(null))

        // A removal also needs rebuild before it takes effect, after which "{{ks}}" is left in
        // place like any unknown token.
        resolver.remove("ks")
        resolver.apply()
        assertEquals("42 {{ks}}", resolver.resolve("{{id}} {{ks}}"))
    }
}
