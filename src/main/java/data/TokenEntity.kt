/*
 * Holds a token that starts empty, an optional user and a logout value, all mutable.
 */
package data

class TokenEntity : BaseEntity() {
    var logout = 0
    var user: UserInfoEntity? = null
    var token: String = ""
}
