package com.google.android.gms.dtdi.analytics

import com.google.android.gms.internal.dtdi.zzhf
import java.nio.Buffer
import java.nio.ByteBuffer
import java.util.UUID

/**
 * Correlation and device identifiers attached to a log.
 */
data class Identifiers internal constructor(
    /**
     * The parent correlation ID, or null if there is none.
     */
    val parentCorrelationId: OpaqueId?,

    /**
     * A client-generated correlation ID for this log.
     */
    val correlationId: OpaqueId,

    /**
     * Client-generated random ID for this log.
     */
    val ephemeralDeviceId: OpaqueId,

    /**
     * Whether this ID set was produced by [regenerate].
     */
    val regenerated: Boolean
) {

    /** Wrapper to hold Opaque ID byte array Contents */
    class OpaqueId(private val id: ByteArray) {
        /**
         * Compares contents, since arrays compare by identity; two OpaqueIds holding the same
         * bytes are equal.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is OpaqueId) return false
            return id.contentEquals(other.id)
        }

        /**
         * Hashes the contents so the hash stays consistent with equals.
         */
        override fun hashCode(): Int {
            return id.contentHashCode()
        }

        /**
         * Returns a copy, so callers cannot change the held bytes.
         */
        fun toByteArray(): ByteArray {
            return id.copyOf()
        }

        fun toByteString(): zzhf {
            return zzhf.zzk(id, 0, id.size)
        }

        companion object {
            /**
             * Creates an OpaqueId from a byte array
             * This method is preferred over the constructor in Java as this makes a copy of the
             * bytes parameter.
             */
            fun fromByteArray(bytes: ByteArray): OpaqueId {
                return OpaqueId(bytes.copyOf())
            }

            /** Creates an OpaqueId from a byte string */
            fun fromByteString(bs: zzhf): OpaqueId {
                val bytes = bs.zzl()
                return OpaqueId(bytes)
            }
        }
    }

    /**
     * Generates a duplicate [Identifiers] object with new (regenerated) correlation and ephemeral
     * IDs and no parent correlation ID, with the difference visible in the `regenerated` field.
     */
    fun regenerate(): Identifiers {
        return Identifiers(
            parentCorrelationId = null,
            correlationId = generateIdDistinctFrom(correlationId),
            ephemeralDeviceId = generateIdDistinctFrom(ephemeralDeviceId),
            regenerated = true,
        )
    }

    companion object {
        fun generateIdDistinctFrom(other: OpaqueId?): OpaqueId {
            // 16 bytes: the two 8-byte longs of one random UUID, most significant first.
            val arrayBackedBuffer = ByteBuffer.wrap(ByteArray(16))
            while (true) {
                (arrayBackedBuffer as Buffer).clear()
                val random = UUID.randomUUID()
                arrayBackedBuffer.putLong(random.mostSignificantBits)
                arrayBackedBuffer.putLong(random.leastSignificantBits)
                val result = OpaqueId(arrayBackedBuffer.array())
                // Retries until the new ID differs from the old one, so a regenerated ID never
                // equals the one it replaces.
                if (result != other) {
                    return result
                }
            }
        }
    }
}
