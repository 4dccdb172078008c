/*
 * Picks Retrofit converters for scalar values. Request bodies of String, boxed or primitive
 * scalars, or exactly MyBody get a converter from ScalarRequestBodyConverter. Response bodies of
 * String or any boxed or primitive scalar get the matching converter from
 * ScalarResponseBodyConverters. Both lookups are exact Type matches against a set and a map that
 * the companion builds once, and any other type yields null so Retrofit moves on to the next
 * factory.
 */
package com.galneria.data.converters.converters

import java.lang.reflect.Type

import okhttp3.RequestBody
import okhttp3.ResponseBody

import retrofit2.Converter
import retrofit2.Retrofit

/**
 * Un [retrofit2.Converter.Factory] que admite `String` i primitius.
 */
class ScalarsConverterFactory private constructor() : Converter.Factory() {
    
    /**
     * Scalar types return before the MyBody check, and each check is an exact Type match, so
     * generic or subclass types fall through to null.
     */
    override fun requestBodyConverter(
        type: Type,
        parameterAnnotations: Array<Annotation>,
        methodAnnotations: Array<Annotation>,
        retrofit: Retrofit
    ): Converter<*, RequestBody>? {
        // Convertidor natiu per a tipus bàsics
        if (REQUEST_SCALAR_TYPES.contains(type)) {
            return ScalarRequestBodyConverter.INSTANCE
        }
        
        // Convertidor específic per a la nostra classe MyBody
        if (type === MyBody::class.java) {
            // Reference equality on the Class object matches only MyBody itself, never a subclass
            // or a parameterized type.
            return ScalarRequestBodyConverter.MY_BODY_INSTANCE
        }
        
        return null
    }
    
    override fun responseBodyConverter(
        type: Type,
        annotations: Array<Annotation>,
        retrofit: Retrofit
    ): Converter<ResponseBody, *>? {
        // For example, both Int::class.javaPrimitiveType and Integer map to the one integer
        // converter, while List<String> finds no key and returns null.
        return RESPONSE_CONVERTERS[type]
    }
    
    companion object {
        /**
         * The constructor is private, so this is the only way to get a factory; each call returns
         * a new instance with no state of its own.
         */
        fun create(): ScalarsConverterFactory {
            return ScalarsConverterFactory()
        }

        // Tipus objecte i primitiu de cada escalar
        private val REQUEST_SCALAR_TYPES: Set<Type> = listOfNotNull<Type>(
            String::class.java,
            Boolean::class.javaObjectType,
            Boolean::class.javaPrimitiveType,
            Byte::class.javaObjectType,
            Byte::class.javaPrimitiveType,
            Char::class.javaObjectType,
            Char::class.javaPrimitiveType,
            Double::class.javaObjectType,
            Double::class.javaPrimitiveType,
            Float::class.javaObjectType,
            Float::class.javaPrimitiveType,
            Int::class.javaObjectType,
            Int::class.javaPrimitiveType,
            Long::class.javaObjectType,
            Long::class.javaPrimitiveType,
            Short::class.javaObjectType,
            Short::class.javaPrimitiveType
        ).toSet()
        
        /**
         * The map is filled once when the companion initializes, and each boxed and primitive pair
         * shares one converter; String has no primitive, so it gets a single key.
         */
        private val RESPONSE_CONVERTERS = mutableMapOf<Type, Converter<ResponseBody, *>>().apply {
            registerResponseConverter(this, String::class.java, null, ScalarResponseBodyConverters.StringResponseBodyConverter.INSTANCE)
            registerResponseConverter(this, Boolean::class.javaObjectType, java.lang.Boolean.TYPE, ScalarResponseBodyConverters.BooleanResponseBodyConverter.INSTANCE)
            registerResponseConverter(this, Byte::class.javaObjectType, java.lang.Byte.TYPE, ScalarResponseBodyConverters.ByteResponseBodyConverter.INSTANCE)
            registerResponseConverter(this, Character::class.java, Character.TYPE, ScalarResponseBodyConverters.CharacterResponseBodyConverter.INSTANCE)
            registerResponseConverter(this, Double::class.javaObjectType, java.lang.Double.TYPE, ScalarResponseBodyConverters.DoubleResponseBodyConverter.INSTANCE)
            registerResponseConverter(this, Float::class.javaObjectType, java.lang.Float.TYPE, ScalarResponseBodyConverters.FloatResponseBodyConverter.INSTANCE)
            registerResponseConverter(this, Integer::class.java, Integer.TYPE, ScalarResponseBodyConverters.IntegerResponseBodyConverter.INSTANCE)
            registerResponseConverter(this, Long::class.javaObjectType, java.lang.Long.TYPE, ScalarResponseBodyConverters.LongResponseBodyConverter.INSTANCE)
            registerResponseConverter(this, Short::class.javaObjectType, java.lang.Short.TYPE, ScalarResponseBodyConverters.ShortResponseBodyConverter.INSTANCE)
        }
        
        private fun registerResponseConverter(
            map: MutableMap<Type, Converter<ResponseBody, *>>,
            boxedType: Type,
            unboxedType: Type?,
            converter: Converter<ResponseBody, *>
        ) {
            // Every key registered here is distinct, so no later call overwrites an earlier
            // converter.
            map[boxedType] = converter
            unboxedType?.let { map[it] = converter }
        }
    }
}
