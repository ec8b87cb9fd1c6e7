/*
 * Sends HTTP requests through one lazily built OkHttpClient, driven by a small builder DSL. post
 * and get fill a RequestWrapper, run the request interceptors on it, and hand it to execute.
 * execute calls buildCall, which merges the defaults from configureHost, builds the URL and
 * Request, and creates the client if needed, then runs the call either blocking or enqueued. Every
 * response passes through parseResponse, which wraps it in HttpResponse and runs the response
 * interceptors before any callback sees it. The first buildCall or addInterceptors call fixes the
 * client's timeouts for every later request.
 */
package com.lib.common.repository.http.okhttp

import com.lib.common.repository.http.HostConfig
import com.lib.common.repository.http.HostRegistry
import java.io.File
import java.io.IOException
import java.util.concurrent.TimeUnit.MILLISECONDS
import java.util.concurrent.TimeUnit.SECONDS
import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.Headers
import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor

@Suppress("unused", "MemberVisibilityCanBePrivate")
class KueOkHttp {

	companion object {

		/**
		 * Shared instance built on first access; the constructor stays public, so any other
		 * instance keeps its own client and defaults.
		 */
		val instance: KueOkHttp by lazy {
			KueOkHttp()
		}
	}

	/**
	 * All RequestOptions members delegate to config, so url, headers, data and timeout set inside
	 * an init block are written into that config object.
	 */
	class RequestWrapper(private val config: RequestOptions) : RequestOptions by config {

		var requestBody: RequestBody? = null

		var success: (response: HttpResponse) -> Unit = {}

		var fail: (e: Throwable) -> Unit = {}

		fun setOnError(onError: (e: Throwable) -> Unit) {
			this.fail = onError
		}

		fun setOnSuccess(response: (response: HttpResponse) -> Unit) {
			this.success = response
		}
	}

	/**
	 * Stays null until the first buildCall or addInterceptors, then is reused by every request.
	 */
	private var client: OkHttpClient? = null

	/**
	 * Shared defaults that configureHost edits in place and buildCall merges into each request.
	 */
	private val defaultConfigs by lazy {
		ResponseCompanions.noop()
		RequestConfig()
	}

	@Suppress("MemberVisibilityCanBePrivate")
	val interceptors by lazy {
		KueHttpInterceptors()
	}

	private fun parseResponse(wrap: RequestWrapper, response: Response?): HttpResponse? {
		if (response != null) {
			// Streamed responses leave the body unread
			val res = if (wrap.isStream) HttpResponse(this,
				                                      "",
				                                      response.code(),
				                                      "",
				                                      null,
				                                      wrap,
				                                      response)
			else {
				// peekBody copies the whole body into memory and leaves the response's own body
				// unread for handlers that still need it.
				HttpResponse(this,
				             response.peekBody(Long.MAX_VALUE)?.string() ?: "",
				             response.code(),
				             "",
				             null,
				             wrap,
				             response)
			}
			// Handlers run in list order, before success; in blocking mode an exception thrown
			// here is caught in execute and passed to fail.
			interceptors.response.handlers.forEach {
				it.fulfilled.invoke(res)
			}
			return res
		}
		return null
	}

	private fun buildCall(wrap: RequestWrapper): Call? {

		// Defaults are merged first, so timeout, url and baseUrl read below already hold any
		// values from configureHost.
		mergeConfigs(defaultConfigs, wrap)

		if (client == null) {
			val builder = OkHttpClient().newBuilder()
				.connectTimeout(wrap.timeout, MILLISECONDS)
				.readTimeout(wrap.timeout, MILLISECONDS)
				.writeTimeout(wrap.timeout, MILLISECONDS)
			client = builder
				.addNetworkInterceptor(HttpLoggingInterceptor().apply {
					level = HttpLoggingInterceptor.Level.NONE
				})
				.build()
		}
		val urlString = if (wrap.url.toLowerCase().startsWith("http")) wrap.url else wrap.baseUrl + wrap.url
		val request = Request.Builder()
			.let {
				val urlBuilder = HttpUrl.parse(urlString)?.newBuilder()
				val url = urlBuilder?.let { builder ->
					if (wrap.method == "GET")
						// Only GET requests copy data into the query string; POST data goes into
						// requestBody instead.
						wrap.data.entries.forEach { entry ->
							builder.addQueryParameter(entry.key, entry.value?.toString())
						}
					builder.build()
				}
				// Fall back to the raw string when it could not be parsed
				if (url == null || it.url(url) == null) it.url(urlString)
				it
			}
			.method(wrap.method, wrap.requestBody)
			.headers(Headers.of(wrap.headers))
			.build()

		return client?.newCall(request)
	}

	private fun execute(wrap: RequestWrapper): HttpResponse? {
		val call = buildCall(wrap)
		// The blocking path returns the HttpResponse and never calls success. On failure it calls
		// fail and returns null.
		return if (wrap.isSynch) {
			try {
				parseResponse(wrap, call?.execute())
			}
			catch (e: Exception) {
				wrap.fail.invoke(e)
				null
			}
		}
		else {
			// The async path returns null at once, and the callbacks run later on OkHttp's
			// dispatcher thread.
			val callback = object : Callback {
				override fun onFailure(call: Call, e: IOException) {
					wrap.fail.invoke(e)
				}

				override fun onResponse(call: Call, response: Response) {
					val r = parseResponse(wrap, response)
					if (r == null) {
						wrap.fail.invoke(NullPointerException("response is null!"))
					}
					else {
						wrap.success.invoke(r)
					}
				}
			}
			call?.enqueue(callback)
			null
		}
	}

	private fun buildMultipartBody(wrap: RequestWrapper): MultipartBody.Builder {
		// Every file part is sent with this one media type.
		val mediaType: MediaType? = MediaType.parse("multipart/form-data;")
		val bodyBuilder = MultipartBody.Builder().setType(MultipartBody.FORM)
		wrap.data.entries.forEach {
			when (val value = it.value) {
				is File -> {
					bodyBuilder.addFormDataPart(it.key,
					                            value.name,
					                            RequestBody.create(mediaType, value))
				}
				is ByteFile -> {
					bodyBuilder.addFormDataPart(it.key,
					                            value.name,
					                            RequestBody.create(mediaType, value.data))
				}
				is Array<*> -> {
					// Each File or ByteFile element becomes its own part under the same key, and
					// other element types are dropped.
					value.forEach { entry ->
						when (entry) {
							is ByteFile -> bodyBuilder.addFormDataPart(it.key,
							                                           entry.name,
							                                           RequestBody.create(mediaType, entry.data))
							is File -> bodyBuilder.addFormDataPart(it.key,
							                                       entry.name,
							                                       RequestBody.create(mediaType, entry))
							else -> {}
						}
					}
				}
				else -> {
					// Any other value is sent as its string form, so null becomes "null".
					bodyBuilder.addFormDataPart(it.key, value.toString())
				}
			}
		}
		return bodyBuilder
	}

	private fun applyRequestInterceptors(config: RequestOptions) = interceptors.request.handlers.forEach { it.fulfilled.invoke(config) }

	fun post(init: RequestWrapper.() -> Unit): HttpResponse? {
		val config = RequestConfig()
		val wrap = RequestWrapper(config)
		init.invoke(wrap)
		// Interceptors run after init but before the method is forced to POST; in get the method
		// is already set.
		applyRequestInterceptors(wrap)

		wrap.method = "POST"
		// With no Content-Type header the request is sent with an empty body.
		wrap.headers["Content-Type"]?.let {
			// Only an exact match after lowercasing selects a branch, so "multipart/form-data;
			// boundary=x" falls through to the raw-body case.
			wrap.requestBody = when (it.toLowerCase()) {
				"multipart/form-data"               -> {
					buildMultipartBody(wrap).build()
				}
				"application/x-www-form-urlencoded" -> {
					val formBuilder = FormBody.Builder()
					wrap.data.keys.forEach { key ->
						formBuilder.add(key, wrap.data[key].toString())
					}
					formBuilder.build()
				}
				else                                -> {
					// Sends wrap.body as raw content typed by the header's own value.
					RequestBody.create(MediaType.parse(it), wrap.body)
				}
			}
		} ?: run { wrap.requestBody = RequestBody.create(null, ByteArray(0)) }
		return execute(wrap)
	}

	fun get(init: RequestWrapper.() -> Unit): HttpResponse? {
		val config = RequestConfig()
		val wrap = RequestWrapper(config)
		wrap.method = "GET"
		init.invoke(wrap)
		applyRequestInterceptors(wrap)
		return execute(wrap)
	}

	fun configureHost(init: RequestConfig.() -> Unit): Unit {
		val config = defaultConfigs.also(init)
		@Suppress("MemberVisibilityCanBePrivate")
		HttpUrl.parse(config.baseUrl)?.host()?.let {
			HostRegistry.hosts[it] = HostConfig().apply {
				hostKey = config.hostKey
				host = it
			}
		}
	}

	fun addInterceptors(interceptors: List<Interceptor>) {
		if (client != null) {
			// Rebuilds the client with its current settings and appends the new application
			// interceptors. Calls already created keep the old client.
			client = client?.newBuilder()?.let {
				interceptors.forEach { interceptor ->
					it.addInterceptor(interceptor)
				}
				it.build()
			}
		}
		else {
			// Built with fixed 30-second timeouts. buildCall only creates a client when none
			// exists, so a per-request timeout is never applied afterwards.
			val builder = OkHttpClient().newBuilder()
				.connectTimeout(30, SECONDS)
				.readTimeout(30, SECONDS)
				.writeTimeout(30, SECONDS)
			builder.addNetworkInterceptor(HttpLoggingInterceptor().apply {
				level = HttpLoggingInterceptor.Level.NONE
			})
			interceptors.forEach {
				builder.addInterceptor(it)
			}
			client = builder.build()
		}
	}
}
