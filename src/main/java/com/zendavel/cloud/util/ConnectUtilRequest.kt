/*
 * Performs one HTTP call and turns it into a RequestResult. Each attempt opens a fresh connection
 * and adds the headers, and for PUT, POST and PATCH it writes the body. A 200 is read from the
 * input stream and a 4xx from the error stream, while a 5xx waits and retries. The last
 * connection's status picks Success or Error, and a caught exception becomes Exception.
 */
package com.zendavel.cloud.util

import com.zendavel.cloud.QnapCloud
import com.lanmetro.debugtools.DebugLog
import java.io.BufferedReader
import java.io.DataOutputStream
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

/**
 * Opens a connection, sends the body for write methods, and repeats the request on a new connection
 * while the server answers with a 5xx code.
 */
internal suspend fun CoroutineScope.requestConnection(
	url: String, method: String, headerProperty: Map<String?, String?>?, data: String
): RequestResult {
	// Kept outside the loop so that a retry disconnects the previous attempt and finally
	// disconnects the last one.
	var connection: HttpURLConnection? = null
	try {
		val sb = StringBuilder()
		// Counts 5xx answers. With the loop test retry <= 3 there are at most four attempts,
		// waiting 1, 2, 3 and then 4 seconds after each one.
		var retry = 0
		do {
			connection?.disconnect()
			val obj = URL(url)
			connection = (obj.openConnection() as? HttpURLConnection) ?: return RequestResult.Exception(IllegalArgumentException())
			connection.requestMethod = method

			if (headerProperty != null) {
				for (key in headerProperty.keys) {
					connection.addRequestProperty(key, headerProperty[key])
				}
			}
			when (method) {
				"GET", "DELETE" -> {
					connection.useCaches = false
					connection.doInput = true
					connection.doOutput = false
					connection.readTimeout = 30000
					connection.connectTimeout = 30000
				}

				"PUT", "POST", "PATCH" -> {
					connection.useCaches = false
					connection.doInput = true
					connection.doOutput = true
					connection.readTimeout = 30000
					connection.connectTimeout = 30000

					val bodyData = data.toByteArray()
					// The length is the byte count of the encoded body, not its character count,
					// so non-ASCII names still match.
					connection.setFixedLengthStreamingMode(bodyData.size)

					val wr = DataOutputStream(connection.outputStream)
					wr.write(bodyData)
				}

				else -> TODO("Not Implemented")
			}
			// A cancelled scope skips reading the response, but the status check below still asks
			// the connection.
			if(!isActive) break

			val responseCode = connection.responseCode
			if (responseCode == HttpURLConnection.HTTP_OK) {
				BufferedReader(InputStreamReader(connection.inputStream)).forEachLine {
					sb.append(it + "\n")
				}
				break
			} else if(responseCode in QnapCloud.CLOUD_4XX_ERROR_RANGE) {
				BufferedReader(InputStreamReader(connection.errorStream)).forEachLine {
					sb.append(it + "\n")
				}
				break
			} else if(responseCode in QnapCloud.CLOUD_5XX_ERROR_RANGE) {
				retry++
				//Delay before retry
				delay(retry*1000L)
			} else {
				break
			}
		} while (retry <= 3)
		// After four 5xx answers, or a status outside 200 and both ranges, nothing was appended,
		// so Error carries an empty body.
		return if (connection.responseCode == HttpURLConnection.HTTP_OK) {
			RequestResult.Success(sb.toString())
		} else {
			RequestResult.Error(connection.responseCode, sb.toString())
		}
	} catch (e: Exception) {
		DebugLog.log(e)
		return RequestResult.Exception(e)
	} finally {
		connection?.disconnect()
	}
}
