/*
 * Reads a whole HTTP response body as one string and parses it into a scalar. Each nested
 * converter is stateless and exposed through a single INSTANCE. The outer class, with a private
 * constructor and no members, only groups them. Parse failures surface as exceptions from the
 * java.lang parse methods, or as an IOException for Char.
 */
package com.galneria.data.converters.converters

import java.io.IOException

import okhttp3.ResponseBody

import retrofit2.Converter

/**
 * Contenedor escalar de objetos para todas las respuestas HTTP.
 */
class ScalarResponseBodyConverters private constructor() {

    /** Conversion General para Cadenas (String) */
    class StringResponseBodyConverter : Converter<ResponseBody, String> {
        override fun convert(value: ResponseBody): String {
            // string() reads the whole body into memory and closes it, so the body can't be read
            // again.
            return value.string()
        }

        companion object {
            val INSTANCE = StringResponseBodyConverter()
        }
    }

    /** Conversion General para Booleanos */
    class BooleanResponseBodyConverter : Converter<ResponseBody, Boolean> {

        override fun convert(value: ResponseBody): Boolean {
            // parseBoolean gives true only for "true" in any letter case; any other text gives
            // false, so this never throws.
            return java.lang.Boolean.parseBoolean(value.string())
        }

        companion object {
            val INSTANCE = BooleanResponseBodyConverter()
        }
    }

    /** Conversion General para Bytes */
    class ByteResponseBodyConverter : Converter<ResponseBody, Byte> {
        override fun convert(value: ResponseBody): Byte {
            // The range is -128 to 127, so "200" or non-numeric text throws NumberFormatException.
            return java.lang.Byte.parseByte(value.string())
        }

        companion object {
            val INSTANCE = ByteResponseBodyConverter()
        }
    }

    /** Conversion General para Char */
    class CharacterResponseBodyConverter : Converter<ResponseBody, Char> {

        override fun convert(value: ResponseBody): Char? {
            val body = value.string()
            // A body such as "ab" (length 2), or one with no characters, is rejected instead of
            // being cut down to one character.
            if (body.length != 1) {
                throw IOException("Expected body of length 1 for Character conversion but was " + body.length)
            }
            return body[0]
        }

        companion object {
            val INSTANCE = CharacterResponseBodyConverter()
        }
    }

    /** Conversion General para valores de punto decimal */
    class DoubleResponseBodyConverter : Converter<ResponseBody, Double> {

        override fun convert(value: ResponseBody): Double? {
            // parseDouble trims surrounding whitespace, so " 1.5 " gives 1.5; malformed text
            // throws NumberFormatException.
            return java.lang.Double.parseDouble(value.string())
        }

        companion object {
            val INSTANCE = DoubleResponseBodyConverter()
        }
    }

    /** Conversion General para valores de punto flotante */
    class FloatResponseBodyConverter : Converter<ResponseBody, Float> {

        override fun convert(value: ResponseBody): Float? {
            // Trims whitespace like parseDouble; "1e50" is beyond float range and yields Infinity
            // instead of failing.
            return java.lang.Float.parseFloat(value.string())
        }

        companion object {
            val INSTANCE = FloatResponseBodyConverter()
        }
    }

    /** Conversion General para valores de enteros de 32 bits */
    class IntegerResponseBodyConverter : Converter<ResponseBody, Int> {

        override fun convert(value: ResponseBody): Int? {
            // parseInt does not trim, so "42" followed by a newline throws NumberFormatException,
            // as do values beyond 32 bits.
            return Integer.parseInt(value.string())
        }

        companion object {
            val INSTANCE = IntegerResponseBodyConverter()
        }
    }

    /** Conversion General para valores de enteros de 64 bits */
    class LongResponseBodyConverter : Converter<ResponseBody, Long> {

        override fun convert(value: ResponseBody): Long? {
            return java.lang.Long.parseLong(value.string())
        }

        companion object {
            val INSTANCE = LongResponseBodyConverter()
        }
    }

    /** Conversion General para valores de enteros de 16 bits */
    class ShortResponseBodyConverter : Converter<ResponseBody, Short> {

        override fun convert(value: ResponseBody): Short? {
            // The range is -32768 to 32767, so "40000" throws NumberFormatException.
            return java.lang.Short.parseShort(value.string())
        }

        companion object {
            val INSTANCE = ShortResponseBodyConverter()
        }
    }
}
