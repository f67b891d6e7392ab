/*
 * Encrypts strings with AES through the "BC" provider in ECB mode with PKCS7 padding and returns
 * Base64 text, and decrypts such text back to a string. The init blocks run in declaration order,
 * so the key exists before the single shared Cipher is created. Both helpers re-initialise that
 * Cipher in the needed mode on each call, so encrypt and decrypt calls can alternate.
 */
package com.torvevex.devcomm.utils.encryption

import android.content.Context
import android.util.Base64
import com.torvevex.devcomm.R
import com.orhanobut.logger.Logger
import java.io.UnsupportedEncodingException
import java.nio.charset.Charset
import java.security.GeneralSecurityException
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import java.security.NoSuchProviderException
import javax.crypto.BadPaddingException
import javax.crypto.Cipher
import javax.crypto.IllegalBlockSizeException
import javax.crypto.NoSuchPaddingException
import javax.crypto.ShortBufferException
import javax.crypto.spec.SecretKeySpec

class AESHelper(secretKey: String) {
    private val key: SecretKeySpec

    /**
     * Reads the key text from the encryption_key string resource and passes it to the primary
     * constructor.
     */
    constructor(context: Context): this(context.getString(R.string.encryption_key))

    init {
        // The key bytes are the UTF-8 bytes of the string, and AES accepts only 16, 24 or 32 of
        // them; any other length makes cipher.init throw InvalidKeyException.
        key = SecretKeySpec(secretKey.toByteArray(), "AES")
    }

    private lateinit var cipher: Cipher

    init {
        try {
            cipher = Cipher.getInstance("AES/ECB/PKCS7Padding", "BC")

        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        } catch (e: NoSuchProviderException) {
            e.printStackTrace()
        } catch (e: NoSuchPaddingException) {
            e.printStackTrace()
        }
    }

    fun encrypt(plainText: String): String {
        val reading = plainText.trim { it <= ' ' }

        var text = plainText

        // This skips encryption only when plainText is empty, and then returns it unchanged;
        // whitespace such as "  " trims to "" but is not empty, so it is still encrypted.
        if (!(reading.equals("", ignoreCase = true) && text.isEmpty())) {
            val encodedMessage: ByteArray?
            encodedMessage = encryptData(text.toByteArray())
            text = android.util.Base64.encodeToString(encodedMessage, Base64.NO_WRAP)
            Logger.d("ENCRYPTED TEXT >>" + text)
        }

        return text
    }

    fun decrypt(encryptedText: String?): String? {
        var text = encryptedText
        var bytes: ByteArray

        try {
            // Null, empty and "0" are returned unchanged, invalid Base64 also returns the input as
            // given, and any cipher failure returns null.
            if (!encryptedText.isNullOrEmpty() && encryptedText != "0") {
                bytes = Base64.decode(encryptedText, Base64.DEFAULT)
                text = decryptData(bytes)
            }
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
        } catch (e: GeneralSecurityException) {
            e.printStackTrace()
            text = null
        }

        return text
    }

    private fun encryptData(plainText: ByteArray): ByteArray? {
        var cipherText: ByteArray? = null
        try {
            cipher.init(Cipher.ENCRYPT_MODE, key)
            val output = ByteArray(cipher.getOutputSize(plainText.size))
            val ctLength = cipher.update(plainText, 0, plainText.size, output, 0)
            cipher.doFinal(output, ctLength)
            cipherText = output

        } catch (e: IllegalBlockSizeException) {
            e.printStackTrace()
        } catch (e: BadPaddingException) {
            e.printStackTrace()
        } catch (e: ShortBufferException) {
            e.printStackTrace()
        } catch (e: InvalidKeyException) {
            e.printStackTrace()
        }
        return cipherText
    }

    private fun decryptData(cipherText: ByteArray): String {
        var decryptString = ""
        // decrypt the message
        try {
            cipher.init(Cipher.DECRYPT_MODE, key)
            // getOutputSize gives an upper bound, and only ptLength bytes are real plaintext once
            // the padding is removed (32 ciphertext bytes can yield 20); cipher errors are not
            // caught here, so they reach decrypt.
            val plainText = ByteArray(cipher.getOutputSize(cipherText.size))

            var ptLength = cipher.update(cipherText, 0, cipherText.size, plainText, 0)
            ptLength += cipher.doFinal(plainText, ptLength)
            decryptString = String(plainText, 0, ptLength, Charset.forName("UTF-8"))

        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }

        return decryptString
    }
}
