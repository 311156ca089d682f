/*
 * Sends POST and GET requests over HttpURLConnection and returns the server's reply as text. POST
 * bodies can be encrypted first. postRequest and getRequest follow the same path. Each checks the
 * circuit breaker, reads the timeouts from SdkConfig in seconds and opens and configures a
 * connection. Each then reads the reply from the input stream or the error stream, depending on
 * the status code. On the encrypted path, encryptData builds a Base64 string of nonce plus
 * ciphertext, and gzipCompress then compresses those bytes. Any IOException registers a circuit
 * breaker failure and is rethrown as ServerError, and the connection is disconnected in every
 * case.
 */
package ru.cydatia.sdk

import android.util.Base64
import android.util.Log
import ru.cydatia.sdk.exc.ServerError
import java.io.BufferedReader
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import java.nio.ByteBuffer
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.zip.GZIPOutputStream

/**
 * Optionally encrypts data and sends them to server.
 *
 */
object RequestSender {

    /**
     * Result of getRequest: for a status above 300, text holds the error-stream body instead of
     * the normal body.
     */
    class HttpResponse(
        val statusCode: Int,
        val text: String
    )


    /**
     * Post an unencrypted (plain text) string and get a response as a string.
     *
     * Same as [postRequest].
     *
     * @param url
     * @param data
     * @return Server response
     */
    @JvmStatic
    fun postData(url: URL, data: String): String {
        /**
         * encrypt keeps its default of false, so the string is sent as plain UTF-8 bytes.
         */
        return postRequest(url, data)
    }

    /**
     * Post the data to the server. Server's response is returned as a string.
     *
     * @param url Target server address
     * @param data String data to be sent.
     * @return Server's response
     * @throws ServerError Server responded with an error status, circuit breaker is active etc.
     */
    @JvmStatic
    fun postRequest(url: URL, data: String, encrypt: Boolean = false): String {
        // Checked before any I/O, so an active breaker opens no connection and registers no
        // further failure.
        if (CircuitBreaker.getInstance().isActive) {
            throw ServerError("CircuitBreaker is active")
        }
        // Only the exact value "enabled" logs the payload, and it is the text before any
        // encryption.
        if (SdkConfig.getConfigValue(ConfigurationKey.LOG_SENT_DATA) == "enabled") {
            Log.d("Cybertonica", "Cybertonica: $data")
        }

        var connection: HttpURLConnection? = null
        try {
            // Encryption comes before compression: the Base64 ciphertext string is what gets
            // gzipped.
            val outputBytes = if (encrypt) {
                gzipCompress(encryptData(data).encodeToByteArray())
            } else {
                data.encodeToByteArray()
            }

            // Config values are whole seconds, scaled to milliseconds below; the default "30"
            // becomes 30000 ms.
            val readTimeout = Parsers.parseInt(
                SdkConfig.getConfigValue(
                    ConfigurationKey.SERVER_READ_TIMEOUT
                )
            )
            val connectionTimeout = Parsers.parseInt(
                SdkConfig.getConfigValue(
                    ConfigurationKey.SERVER_CONNECTION_TIMEOUT
                )
            )

            connection = (url.openConnection() as HttpURLConnection).apply {
                configureConnection(this)
                setRequestProperty("Accept-Encoding", "")
                setRequestProperty("connection", "keep-alive")
                this.readTimeout = readTimeout * 1000
                this.connectTimeout = connectionTimeout * 1000
                requestMethod = "POST"
                doOutput = true
                setRequestProperty("Content-Encoding", "gzip")
                setRequestProperty("Content-Type", "application/json; charset=UTF-8")
                if (DeviceSettings.getInstance().requiresEnglishLanguage()) {
                    setRequestProperty("Accept-Language", "en")
                }
            }

            // Getting the output stream connects the socket, so the timer measures the write and
            // the wait for the status, not connection setup, and the later connect() call has no
            // further effect.
            val outputStream = connection.outputStream
            val requestStartTime = System.currentTimeMillis()

            outputStream.write(outputBytes)
            outputStream.close()

            connection.connect()

            // Read server's response
            val responseStatusCode = connection.responseCode
            // Example: a start time of 1000 and a status read at 1250 log "250 ms".
            val requestTime = System.currentTimeMillis() - requestStartTime
            Logger.debug("${url.path} ${outputBytes.size} bytes, status code $responseStatusCode in $requestTime ms")

            // Status 300 itself goes to the success branch; 301 and above throw with the error
            // body and the status code.
            return if (responseStatusCode > 300) {
                val serverError = BufferedReader(InputStreamReader(connection.errorStream, Charsets.UTF_8), DEFAULT_BUFFER_SIZE).readText()
                throw ServerError(
                    "Cannot send data to ${url.path}: server response $responseStatusCode, $serverError",
                    responseStatusCode
                )
            } else {
                BufferedReader(InputStreamReader(connection.inputStream, Charsets.UTF_8), DEFAULT_BUFFER_SIZE).readText()
            }
        } catch (ex: IOException) {
            // Only I/O failures count toward the circuit breaker; an error status that does not
            // raise an IOException does not count.
            CircuitBreaker.getInstance().registerFailure()
            throw ServerError("Cannot send data to ${url.path}", ex)
        } finally {
            // Null when openConnection itself threw; otherwise the connection is released on
            // success, error status and exception alike.
            connection?.disconnect()
        }
    }

    @JvmStatic
    fun getRequest(url: URL): HttpResponse {
        // Unlike postRequest, an error status is returned in HttpResponse rather than thrown.
        if (CircuitBreaker.getInstance().isActive) {
            throw ServerError("CircuitBreaker is active")
        }

        var connection: HttpURLConnection? = null
        try {

            val readTimeout = Parsers.parseInt(SdkConfig.getConfigValue(ConfigurationKey.SERVER_READ_TIMEOUT))
            val connectionTimeout = Parsers.parseInt(SdkConfig.getConfigValue(ConfigurationKey.SERVER_CONNECTION_TIMEOUT))

            connection = (url.openConnection() as HttpURLConnection).apply {
                configureConnection(this)
                setRequestProperty("connection", "keep-alive")
                this.readTimeout = readTimeout * 1000
                connectTimeout = connectionTimeout * 1000
                requestMethod = "GET"
            }

            connection.connect()

            // Read server's response

            val responseStatusCode = connection.responseCode

            val responseString = if (responseStatusCode > 300) {
                BufferedReader(InputStreamReader(connection.errorStream, Charsets.UTF_8), DEFAULT_BUFFER_SIZE).readText()
            } else {
                BufferedReader(InputStreamReader(connection.inputStream, Charsets.UTF_8), DEFAULT_BUFFER_SIZE).readText()
            }

            val httpResponse = HttpResponse(
                statusCode = responseStatusCode,
                text = responseString
            )
            return httpResponse
        } catch (ex: IOException) {
            CircuitBreaker.getInstance().registerFailure()
            throw ServerError("Cannot send data to ${url.path}", ex)
        } finally {
            connection?.disconnect()
        }
    }

    /**
     * Key is the 32-byte SHA-256 of "clientId:sessionId"; a null clientId makes !! throw. Example:
     * a 100-byte plaintext gives 112 bytes with the nonce, which is 152 Base64 characters.
     */
    private fun encryptData(plainText: String): String {
        // Generate key
        val digest = MessageDigest.getInstance("SHA-256").apply {
            update("${SdkConfig.clientId!!}:${SdkConfig.getSessionId()}".toByteArray())
        }.digest()

        // Generate nonce
        val chacha20Nonce = ByteArray(12).apply {
            SecureRandom().nextBytes(this)
        }

        val plainTextBytes = plainText.toByteArray()
        // The ciphertext buffer has the plaintext's length, so the stream cipher adds no padding
        // or tag here.
        val ciphered = ByteArray(plainTextBytes.size)
        val streamCipher = StreamCipher(digest, chacha20Nonce, 0)
        streamCipher.encrypt(ciphered, plainTextBytes, plainTextBytes.size)

        // Nonce followed by the ciphered data
        val resultBuffer = ByteBuffer.wrap(ByteArray(ciphered.size + 12))
        // The nonce comes first so the 12-byte prefix can be split off before the ciphertext.
        resultBuffer.put(chacha20Nonce).put(ciphered)

        return Base64.encodeToString(resultBuffer.array(), Base64.NO_WRAP)
    }

    /**
     * Empty hook that both request methods call before they set their own properties.
     */
    private fun configureConnection(connection: HttpURLConnection) {
        // No additional connection setup
    }

    private fun gzipCompress(input: ByteArray): ByteArray {
        val byteArrayOutputStream = ByteArrayOutputStream()
        val gzipOutputStream = GZIPOutputStream(byteArrayOutputStream)
        gzipOutputStream.write(input)
        gzipOutputStream.flush()
        // Closing writes the gzip trailer, so the output is complete only after this call; closing
        // a ByteArrayOutputStream leaves its bytes readable.
        gzipOutputStream.close()
        byteArrayOutputStream.close()
        return byteArrayOutputStream.toByteArray()
    }
}
