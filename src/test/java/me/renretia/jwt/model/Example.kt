/*
 * Runs a command-line demonstration with the algorithm name and text from the arguments. It builds
 * a key chain, sends the text through encrypt and decrypt, and sends the key chain through
 * serialize and deserialize. It then signs a JWT with the private key and parses it back with the
 * public key, printing each result.
 */
package me.renretia.jwt.model

import io.jsonwebtoken.Jwts
import io.jsonwebtoken.SignatureAlgorithm

/**
 * Example: key chain, encryption, serialization and a JWT named by ClaimName
 *
 * @param args algorithm name (RS256, PS384, ...) and a text
 */
fun main(args: Array<String>) {
    // Destructuring needs at least two arguments; with fewer, it throws before any key is made.
    val (algorithmName, text) = args
    val keyChain = KeyChain.create(SignatureAlgorithm.forName(algorithmName))
    println("kid: ${keyChain.kid}")

    val encrypted = keyChain.encrypt(text)
    println("encrypted: $encrypted")
    println("decrypted: ${keyChain.decrypt(encrypted)}")

    val readBack = KeyChain.deserialize(keyChain.serialize())
    println("deserialized: kid ${readBack.kid}, algorithm ${readBack.algorithm}")

    // The kid header names the signing key, and jti reuses that kid.
    val jwt = Jwts.builder()
        .setHeaderParam("kid", keyChain.kid)
        .claim(ClaimName.issuer.value, "example-issuer")
        .claim(ClaimName.subject.value, text)
        .claim(ClaimName.audience.value, "example-audience")
        .claim(ClaimName.id.value, keyChain.kid)
        .signWith(keyChain.keyPair.private, keyChain.algorithm)
        .compact()
    // Parsing checks the signature against the public key, so a token signed by another key fails
    // here.
    val claims = Jwts.parserBuilder().setSigningKey(keyChain.keyPair.public).build().parseClaimsJws(jwt).body
    println("jwt: iss ${claims.issuer}, sub ${claims.subject}, aud ${claims.audience}, jti ${claims.id}")
}
