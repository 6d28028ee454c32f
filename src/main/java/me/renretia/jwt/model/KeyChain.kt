package me.renretia.jwt.model

import io.jsonwebtoken.SignatureAlgorithm
import io.jsonwebtoken.security.Keys
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.InvalidClassException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.ObjectStreamClass
import java.io.Serializable
import java.security.Key
import java.security.KeyPair
import java.security.KeyRep
import java.util.Base64
import java.util.UUID
import javax.crypto.Cipher
import kotlin.jvm.JvmStatic

/**
 * Key chain
 *
 * @property kid kid
 * @property algorithm algorithm
 * @property keyPair key pair
 */
data class KeyChain(val kid: String, val algorithm: SignatureAlgorithm, val keyPair: KeyPair): Serializable {
    /**
     * encrypt with private key
     *
     * @param data target string
     * @return encrypted base64 string
     */
    fun encrypt(data: String): String {
        // The private key encrypts, so any holder of the public key can decrypt; the RSA input
        // length is limited by the key size, and doFinal throws if the data is longer.
        return Cipher
            .getInstance("RSA")
            .also { it.init(Cipher.ENCRYPT_MODE, keyPair.private) }
            .let { Base64.getEncoder().encodeToString(it.doFinal(data.toByteArray(Charsets.UTF_8))) }
    }

    /**
     * decrypt with public key
     *
     * @param enc base64 string for encrypted string
     * @return decrypted string
     */
    fun decrypt(enc: String): String {
        // Only text encrypted with the matching private key decodes; a bad Base64 string or a
        // wrong key throws.
        return Cipher
            .getInstance("RSA")
            .also { it.init(Cipher.DECRYPT_MODE, keyPair.public) }
            .run { doFinal(Base64.getDecoder().decode(enc)) }
            .run { String(this, Charsets.UTF_8) }
    }

    /**
     * serialize with java object serialization
     *
     * @return encoded byte array
     */
    fun serialize(): ByteArray = ByteArrayOutputStream().use { baos -> ObjectOutputStream(baos).use { oos -> oos.writeObject(this@KeyChain) }; baos.toByteArray()}

    companion object {
        /**
         * Class names accepted when reading a KeyChain back; java.lang.Enum is needed because
         * SignatureAlgorithm is written as an enum.
         */
        private val deserializableClassNames: Set<String> = setOf(
            KeyChain::class.java.name,
            SignatureAlgorithm::class.java.name,
            KeyPair::class.java.name,
            KeyRep::class.java.name,
            KeyRep.Type::class.java.name,
            java.lang.Enum::class.java.name,
            String::class.java.name,
            ByteArray::class.java.name
        )

        /**
         * deserialize to KeyChain
         *
         * @param serialize encoded byte array
         * @return key chain
         */
        @JvmStatic
        fun deserialize(serialize: ByteArray): KeyChain = ByteArrayInputStream(serialize).use { bois ->
            object : ObjectInputStream(bois) {
                // Every class in the stream passes through here, so anything not listed and not a
                // Key is rejected before its data is read into an object.
                override fun resolveClass(desc: ObjectStreamClass): Class<*> {
                    if (desc.name in deserializableClassNames) {
                        return super.resolveClass(desc)
                    }
                    // Key implementations vary by provider, so they are checked by type rather
                    // than by name; resolving the class loads it but creates no instance.
                    val clazz = super.resolveClass(desc)
                    if (Key::class.java.isAssignableFrom(clazz)) {
                        return clazz
                    }
                    throw InvalidClassException(desc.name, "unexpected class in key chain data")
                }
            }.use { ois -> ois.readObject() as KeyChain }
        }

        /**
         * generate key chain
         *
         * @param kid kid
         * @param algorithm algorithm
         * @return key chain
         */
        @JvmStatic
        fun create(kid: String, algorithm: SignatureAlgorithm): KeyChain {
            // The algorithm must be an asymmetric one, because keyPairFor cannot build a key pair
            // for HMAC algorithms.
            return Keys
                .keyPairFor(algorithm)
                .run { KeyChain(kid, algorithm, this) }
        }

        /**
         * generate key chain with a random kid
         *
         * @param algorithm algorithm
         * @return key chain
         */
        @JvmStatic
        fun create(algorithm: SignatureAlgorithm): KeyChain = UUID.randomUUID().toString().run { create(this, algorithm) }
    }
}
