/*
 * Turns an Int into English words by recursive splitting. Each band divides off its group, names
 * that group with a scale word, and recurses on the remainder, which is left out when it is zero.
 */
package com.obrirel.tiktik.utils

/** Spells a rupee amount in words, in the Indian system (thousand, lakh, crore). */
object NumberToWordsConverter {
    private val units = arrayOf(
        "", "One", "Two", "Three", "Four", "Five", "Six", "Seven", "Eight", "Nine", "Ten",
        "Eleven", "Twelve", "Thirteen", "Fourteen", "Fifteen", "Sixteen", "Seventeen", "Eighteen", "Nineteen"
    )
    private val tens = arrayOf("", "", "Twenty", "Thirty", "Forty", "Fifty", "Sixty", "Seventy", "Eighty", "Ninety")

    fun convert(n: Int): String = when {
        n < 0 -> "Minus " + convert(-n)
        n == 0 -> "Zero"
        else -> words(n).trim()
    }

    private fun words(n: Int): String = when {
        n < 20 -> units[n]
        n < 100 -> tens[n / 10] + (if (n % 10 != 0) " " + units[n % 10] else "")
        n < 1000 -> units[n / 100] + " Hundred" + (if (n % 100 != 0) " " + words(n % 100) else "")
        n < 100000 -> words(n / 1000) + " Thousand" + (if (n % 1000 != 0) " " + words(n % 1000) else "")
        // For example, 1234567 gives words(12) + " Lakh " + words(34567), which reads "Twelve Lakh
        // Thirty Four Thousand Five Hundred Sixty Seven".
        n < 10000000 -> words(n / 100000) + " Lakh" + (if (n % 100000 != 0) " " + words(n % 100000) else "")
        else -> words(n / 10000000) + " Crore" + (if (n % 10000000 != 0) " " + words(n % 10000000) else "")
    }
}
