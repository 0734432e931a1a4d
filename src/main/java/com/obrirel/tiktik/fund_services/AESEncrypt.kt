package com.obrirel.tiktik.fund_services

import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey

/**
 * Each call makes a new 256-bit key and a random IV. Both are kept in fields because decryption
 * needs them, and the next call overwrites them.
 */
class AESEncrypt {

    var mySecretKey: SecretKey? = null
    var myInitializationVector: ByteArray? = null

    fun encrypt(strToEncrypt: String): ByteArray {
        // Kotlin's toByteArray encodes the string as UTF-8.
        val dataToEncrypt : ByteArray = strToEncrypt.toByteArray()
        val keygen : KeyGenerator = KeyGenerator.getInstance("AES")
        keygen.init(256)
        val aesKey: SecretKey = keygen.generateKey()

        mySecretKey = aesKey

        // Create Cipher
        val aesCipher : Cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING")

        // Initialise Cipher for ENCRYPT_MODE
        aesCipher.init(Cipher.ENCRYPT_MODE, aesKey)

        // Perform Encryption
        val byteCipherText : ByteArray = aesCipher.doFinal(dataToEncrypt)

        // Retrieve Initialisation Vector used during encryption
        // Initialisation vector is random when CBC mode is used
        myInitializationVector = aesCipher.iv

        return byteCipherText

    }

}
