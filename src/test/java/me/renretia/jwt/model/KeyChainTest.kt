/*
 * Unit tests fix the KeyChain contract: creation with a given or generated kid per algorithm,
 * encryption round trips, serialization round trips, and rejection of foreign objects. They also
 * check that ClaimName values match the standard JWT claim getters.
 */
package me.renretia.jwt.model

import io.jsonwebtoken.Jwts
import io.jsonwebtoken.SignatureAlgorithm
import java.io.ByteArrayOutputStream
import java.io.InvalidClassException
import java.io.ObjectOutputStream
import java.security.interfaces.ECPrivateKey
import java.security.interfaces.RSAPrivateKey
import java.util.Date
import javax.crypto.BadPaddingException
import javax.crypto.IllegalBlockSizeException
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertIs
import kotlin.test.assertNotEquals

class KeyChainTest {
    @Test
    fun createWithKid() {
        val rsa = KeyChain.create("rsa-kid", SignatureAlgorithm.RS256)
        assertEquals("rsa-kid", rsa.kid)
        assertEquals(SignatureAlgorithm.RS256, rsa.algorithm)
        assertIs<RSAPrivateKey>(rsa.keyPair.private)
        assertIs<ECPrivateKey>(KeyChain.create("ec-kid", SignatureAlgorithm.ES256).keyPair.private)
        // HMAC uses a symmetric key with no key pair, so HS256 is expected to fail with
        // IllegalArgumentException.
        assertFailsWith<IllegalArgumentException> { KeyChain.create("hmac-kid", SignatureAlgorithm.HS256) }
    }

    @Test
    fun createWithRandomKid() {
        // Two key chains made without a kid must get different generated kids.
        assertNotEquals(KeyChain.create(SignatureAlgorithm.RS256).kid, KeyChain.create(SignatureAlgorithm.RS256).kid)
    }

    @Test
    fun encryptAndDecrypt() {
        val keyChain = KeyChain.create(SignatureAlgorithm.RS256)
        val encrypted = keyChain.encrypt("secret text")
        assertEquals("secret text", keyChain.decrypt(encrypted))
        // A different RS256 key chain must not decrypt this ciphertext and reports
        // BadPaddingException.
        assertFailsWith<BadPaddingException> { KeyChain.create(SignatureAlgorithm.RS256).decrypt(encrypted) }
        // Input length is bounded: 300 characters under RS256 must throw
        // IllegalBlockSizeException.
        assertFailsWith<IllegalBlockSizeException> { keyChain.encrypt("x".repeat(300)) }
    }

    @Test
    fun serializeAndDeserialize() {
        for (algorithm in listOf(SignatureAlgorithm.RS256, SignatureAlgorithm.ES256)) {
            val keyChain = KeyChain.create(algorithm)
            val readBack = KeyChain.deserialize(keyChain.serialize())
            assertEquals(keyChain.kid, readBack.kid)
            assertEquals(algorithm, readBack.algorithm)
            assertEquals(keyChain.keyPair.private, readBack.keyPair.private)
            assertEquals(keyChain.keyPair.public, readBack.keyPair.public)
        }
        // A serialized Date is a valid object stream of the wrong class, so deserialize must
        // refuse it.
        val date = ByteArrayOutputStream().also { ObjectOutputStream(it).use { oos -> oos.writeObject(Date()) } }
        assertFailsWith<InvalidClassException> { KeyChain.deserialize(date.toByteArray()) }
    }

    @Test
    fun claimNamesAreReadByStandardGetters() {
        val keyChain = KeyChain.create(SignatureAlgorithm.PS384)
        val jwt = Jwts.builder()
            .claim(ClaimName.issuer.value, "issuer")
            .claim(ClaimName.subject.value, "subject")
            .claim(ClaimName.audience.value, "audience")
            .claim(ClaimName.id.value, "id")
            .signWith(keyChain.keyPair.private, keyChain.algorithm)
            .compact()
        val claims = Jwts.parserBuilder().setSigningKey(keyChain.keyPair.public).build().parseClaimsJws(jwt).body
        // Claims are written only through ClaimName strings, so matching the getters shows each
        // string is the standard claim name.
        assertEquals(listOf("issuer", "subject", "audience", "id"), listOf(claims.issuer, claims.subject, claims.audience, claims.id))
    }
}
