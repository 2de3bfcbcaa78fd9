/*
 * Encrypts strings with a javax.crypto Cipher set up from a key, an optional IV, a mode and a
 * padding, and turns the encrypted bytes into text with an injected encoder. The Builder collects
 * the algorithm, mode and padding (defaults DES, CBC and PKCS5Padding) and builds a key from a
 * string. build() hands these to the private constructor, which creates and initialises an encrypt
 * cipher and a decrypt cipher once. encrypt runs the string's bytes through encryptBytes and
 * encodes the result. Failures are printed rather than thrown, so callers see an empty string or
 * null.
 */
package com.qq.reader.common.utils.crypto

import android.util.Log
import java.util.Base64 as Base64Java
import com.qq.reader.component.logger.Logger
import com.tencent.qmethod.pandoraex.monitor.DataTraceMonitor
import java.io.UnsupportedEncodingException
import java.nio.charset.Charset
import java.security.Key
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

class YWEncrypt private constructor(
    key: Key,
    spec: IvParameterSpec?,
    mode: String?,
    padding: String?,
    encoder: (ByteArray?) -> String,
    decoder: (String?) -> ByteArray
) {
    private val encryptCipher: Cipher
    private val decryptCipher: Cipher
    private val encoder: (ByteArray?) -> String
    private val decoder: (String?) -> ByteArray

    init {
        this.encoder = encoder
        this.decoder = decoder
        // With the Builder defaults this is "DES/CBC/PKCS5Padding", and the same string is used
        // for both ciphers.
        val transformation = key.algorithm + "/" + mode + "/" + padding
        Log.e("kk", "transformation:$transformation")
        encryptCipher = Cipher.getInstance(transformation)
        if (spec == null) {
            encryptCipher.init(Cipher.ENCRYPT_MODE, key)
        } else {
            encryptCipher.init(Cipher.ENCRYPT_MODE, key, spec)
        }
        decryptCipher = Cipher.getInstance(transformation)
        // With no spec, a mode such as CBC makes the encrypt cipher generate its own IV during
        // init; the decrypt cipher is given that same IV so the pair match. A mode without an IV
        // reports null and gets a key-only init.
        if (spec == null) {
            val iv = encryptCipher.iv
            if (iv == null) {
                decryptCipher.init(Cipher.DECRYPT_MODE, key)
            } else {
                decryptCipher.init(Cipher.DECRYPT_MODE, key, IvParameterSpec(iv))
            }
        } else {
            decryptCipher.init(Cipher.DECRYPT_MODE, key, spec)
        }
    }

    fun encrypt(strIn: String): String {
        return try {
            // Kotlin's toByteArray encodes as UTF-8; any exception here, including one from the
            // encoder, is printed and yields an empty string.
            encoder(encryptBytes(strIn.toByteArray()))
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }

    /**
     * Returns null instead of throwing when the cipher fails, so the result must be null-checked.
     */
    fun encryptBytes(bs: ByteArray?): ByteArray? {
        return try {
            DataTraceMonitor.cipherDoFinal(encryptCipher, bs)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * The key must be set before build(); the encoder and decoder default to URL-safe Base64.
     */
    class Builder {
        private var mode: String = "CBC"
        private var key: Key? = null
        private var ivSpec: IvParameterSpec? = null
        private var padding = "PKCS5Padding"
        private var algorithm = "DES"
        private var encoder: (ByteArray?) -> String = { Base64Java.getUrlEncoder().encodeToString(it) }
        private var decoder: (String?) -> ByteArray = { Base64Java.getUrlDecoder().decode(it) }

        /**
         * The key records the algorithm when it is created, so this must be called before
         * setKeyWithCharset; calling it after a key exists throws IllegalStateException.
         */
        fun setAlgorithm(algorithm: String): Builder {
            this.algorithm = algorithm
            if (key != null) {
                throw IllegalStateException("algorithm can't be set after the key ")
            }
            return this
        }

        /**
         * The key is the string's raw bytes in the given charset, bound to the algorithm current
         * at this call; the cipher checks the length only when build() initialises it.
         */
        @JvmOverloads
        fun setKeyWithCharset(keyStr: String, charName: String = "UTF-8"): Builder {
            key = try {
                SecretKeySpec(keyStr.toByteArray(Charset.forName(charName)), algorithm)
            } catch (e: UnsupportedEncodingException) {
                throw RuntimeException(e)
            }
            Logger.d("kk", "key:<hidden> $algorithm")
            return this
        }

        fun setMode(type: String): Builder {
            mode = type
            return this
        }

        fun setPadding(padding: String): Builder {
            this.padding = padding
            return this
        }

        /**
         * Throws NullPointerException if no key was set; with ivSpec null, the constructor lets
         * the encrypt cipher choose the IV.
         */
        fun build(): YWEncrypt {
            return YWEncrypt(key!!, ivSpec, mode, padding, encoder, decoder)
        }
    }
}
