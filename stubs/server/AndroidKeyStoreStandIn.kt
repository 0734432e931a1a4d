/*
 * Stand-in for the Android key store (the "AndroidKeyStore" security provider of a phone), which
 * Robolectric lacks: its AES key generator, which takes a KeyGenParameterSpec and makes the key
 * that the fingerprint lock's cipher is opened with. Stand.installApp registers it.
 */
package stubs.server

import android.security.keystore.KeyGenParameterSpec
import java.security.Provider
import java.security.SecureRandom
import java.security.spec.AlgorithmParameterSpec
import javax.crypto.KeyGenerator
import javax.crypto.KeyGeneratorSpi
import javax.crypto.SecretKey

class AndroidKeyStoreStandIn : Provider("AndroidKeyStore", "1.0", "Stand-in for the Android key store") {
    init {
        put("KeyGenerator.AES", AesKeyGenerator::class.java.name)
    }

    class AesKeyGenerator : KeyGeneratorSpi() {
        private val aes = KeyGenerator.getInstance("AES")

        override fun engineInit(params: AlgorithmParameterSpec?, random: SecureRandom?) =
            aes.init(maxOf((params as KeyGenParameterSpec).keySize, 128))

        override fun engineInit(random: SecureRandom?) = aes.init(128)

        override fun engineInit(keysize: Int, random: SecureRandom?) = aes.init(keysize)

        override fun engineGenerateKey(): SecretKey = aes.generateKey()
    }
}
