package com.cyvirix.data.appupdate

/**
 * Utilidad simple para comparar versiones semánticas en formato x.y.z.
 * Retorna <0 si a < b, 0 si a == b, >0 si a > b.
 * Los segmentos faltantes se completan con 0; de cada segmento solo cuentan los dígitos iniciales.
 */
object VersionComparator {
    fun compare(a: String, b: String): Int {
        val aParts = a.normalize()
        val bParts = b.normalize()
        val max = maxOf(aParts.size, bParts.size)
        for (i in 0 until max) {
            val ai = aParts.getOrElse(i) { 0 }
            val bi = bParts.getOrElse(i) { 0 }
            // The first differing segment decides, numerically: 1.10 is greater than 1.9.
            if (ai != bi) return ai.compareTo(bi)
        }
        return 0
    }

    /**
     * For example, "1.10b.x" becomes [1, 10, 0]; digit runs beyond Int range also become 0.
     */
    private fun String.normalize(): List<Int> = split(".")
        .map { it.takeWhile(Char::isDigit).toIntOrNull() ?: 0 }
}
