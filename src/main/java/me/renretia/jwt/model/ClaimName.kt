package me.renretia.jwt.model

/**
 * Registered claim names
 *
 * @property value value string
 */
enum class ClaimName(val value: String) {
    /**
     * These values are the registered claim names of the JWT standard.
     */
    issuer      ("iss")
    ,subject    ("sub")
    ,audience   ("aud")
    ,id         ("jti")
    ;
}
