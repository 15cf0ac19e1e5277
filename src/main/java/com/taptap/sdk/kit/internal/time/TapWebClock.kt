/*
 * Makes pages in an Android WebView see SDK time instead of the device clock, by replacing the
 * page's JavaScript Date with one driven by a native time value. Pages get the patch in three
 * ways: it is evaluated straight into a WebView, served as a script at a fixed path, or referenced
 * by a script tag spliced into main-frame HTML on an allow-listed set of https hosts. Document
 * fetching runs its own HttpURLConnection with redirects off, turns a redirect into a small bounce
 * page, and shares cookies with the WebView cookie store. Bodies are buffered only up to a size
 * limit, and anything larger, encoded in an unsupported way or in an unknown charset passes
 * through unchanged. A weak per-WebView map records where the JavaScript interface has been added,
 * so each view gets it at most once.
 */
package com.taptap.sdk.kit.internal.time

import android.webkit.CookieManager
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.FilterInputStream
import java.io.InputStream
import java.io.SequenceInputStream
import java.net.HttpURLConnection
import java.net.URI
import java.net.URL
import java.nio.ByteBuffer
import java.nio.charset.Charset
import java.nio.charset.CodingErrorAction
import java.nio.charset.StandardCharsets
import java.util.Collections
import java.util.Locale
import java.util.WeakHashMap
import java.util.zip.GZIPInputStream

internal object TapWebClock {
    /**
     * Root-relative path that the injected script tag points at; intercept answers a request for
     * this path on an allowed host with the patch script.
     */
    const val CLOCK_JS_PATH = "/__tapsdk_web_clock__.js"

    // Upper bound on HTML bodies buffered for injection.
    const val MAX_HTML_BYTES = 2 * 1024 * 1024

    /**
     * Both timeouts apply to the document fetch, so a stalled connect or read ends in an
     * exception, and fetchInjectedDocument returns null.
     */
    private const val CONNECT_TIMEOUT_MS = 5_000
    private const val READ_TIMEOUT_MS = 5_000

    /**
     * Name under which the native time object is exposed to pages; the patch script looks for
     * window.TapSDKTime and calls its now() when present.
     */
    private const val JS_INTERFACE_NAME = "TapSDKTime"
    /**
     * The src is root-relative, so the browser requests the script from the document's own host,
     * and that request passes the same host check as the document.
     */
    private const val CLOCK_SCRIPT_TAG = "<script src=\"$CLOCK_JS_PATH\"></script>"

    // Documents are only rewritten on these hosts and their subdomains.
    private val INJECTABLE_HOST_SUFFIXES = listOf(
        "clock.first.example",
        "clock.second.example",
        "clock.third.example",
        "clock.fourth.example",
        "clock.api.first.example",
        "clock.api.second.example",
        "clock.api.third.example",
        "clock.api.fourth.example",
    )

    /**
     * Only these statuses become a bounce page; other 3xx codes take the normal body path and are
     * reported as 200 by statusCodeForWebResourceResponse.
     */
    private val REDIRECT_CODES = setOf(301, 302, 303, 307, 308)

    /**
     * Weak keys let a WebView be garbage-collected without being removed here, and the
     * synchronized wrapper makes the put in addJavascriptInterface atomic across threads.
     */
    private val javascriptInterfaceInstalled: MutableMap<WebView, Boolean> =
        Collections.synchronizedMap(WeakHashMap())

    @JvmStatic
    @JvmOverloads
    fun load(
        webView: WebView?,
        url: String?,
        headers: Map<String, String> = emptyMap(),
        loadUrl: (String, Map<String, String>) -> Unit,
    ) {
        if (url.isNullOrBlank()) return
        val mergedHeaders = LinkedHashMap(headers)
        if (webView != null) {
            addJavascriptInterface(webView)
            // Reading the settings is guarded: a RuntimeException here leaves the headers as the
            // caller gave them.
            try {
                webView.settings.userAgentString
                    ?.takeIf { it.isNotBlank() }
                    ?.let { userAgent ->
                        if (mergedHeaders.keys.none { it.equals("User-Agent", ignoreCase = true) }) {
                            mergedHeaders["User-Agent"] = userAgent
                        }
                    }
            } catch (_: RuntimeException) {
            }
        }
        loadUrl(url, mergedHeaders)
    }

    /**
     * Patches the page currently in the WebView: the interface is registered first, then the
     * script is evaluated directly instead of relying on a script tag.
     */
    @JvmStatic
    fun install(webView: WebView?) {
        if (webView == null) return
        addJavascriptInterface(webView)
        inject(webView)
    }

    /**
     * Each call builds the script with a fresh time value; in a page already patched, this only
     * resets the stored base time, because the script replaces Date once per window.
     */
    @JvmStatic
    fun inject(webView: WebView?) {
        if (webView == null) return
        try {
            webView.evaluateJavascript(webClockPatchScript(), null)
        } catch (_: RuntimeException) {
        }
    }

    /**
     * All four intercept overloads end in clockScriptResponse: they return a response only for the
     * clock script path on an allowed https host, and null for every other URL.
     */
    @JvmStatic
    fun intercept(request: WebResourceRequest?): WebResourceResponse? {
        return intercept(null, request)
    }

    @JvmStatic
    fun intercept(view: WebView?, request: WebResourceRequest?): WebResourceResponse? {
        val url = request?.url?.toString()
        return clockScriptResponse(url)
    }

    @JvmStatic
    fun intercept(url: String?): WebResourceResponse? {
        return intercept(null, url)
    }

    @JvmStatic
    fun intercept(view: WebView?, url: String?): WebResourceResponse? {
        return clockScriptResponse(url)
    }

    /**
     * Replaces a main-frame GET on an allowed host with a document fetched here, so its HTML
     * carries the clock script tag before the WebView sees it. It returns null for every other
     * request, and also when the fetch fails or a redirect has no usable Location.
     */
    @JvmStatic
    fun rewriteMainDocument(request: WebResourceRequest?): WebResourceResponse? {
        val url = request?.url?.toString()
        if (!shouldRewriteDocument(url, request?.isForMainFrame == true, request?.method)) return null
        // Request headers are forwarded except Accept-Encoding and Cookie, which
        // openDocumentConnection replaces.
        val headers = request?.requestHeaders ?: emptyMap()
        return url?.let { fetchInjectedDocument(it, headers) }?.toResponse()
    }

    /**
     * Rewrites a response obtained elsewhere instead of fetching one. Only main-frame GET
     * responses with an HTML MIME type on allowed hosts are changed. A body over the limit or with
     * no resolvable charset comes back unchanged in a copied response.
     */
    @JvmStatic
    fun injectIntoResponse(request: WebResourceRequest?, response: WebResourceResponse?): WebResourceResponse? {
        val base = response ?: return null
        val url = request?.url?.toString()
        if (!shouldRewriteDocument(url, request?.isForMainFrame == true, request?.method)) return response
        val mime = base.mimeType.orEmpty()
        if (!isHtmlMime(mime)) return response
        val stream = base.data ?: return response
        // The buffer is created out here so that the catch block can still replay the bytes
        // already consumed if reading throws partway through.
        val prefix = ByteArrayOutputStream()
        try {
            val read = readAtMost(stream, MAX_HTML_BYTES, prefix)
            // Over the limit, the response is passed on uninjected, with the buffered bytes ahead
            // of the unread rest. Example: a 3 MiB body replays 2 MiB plus one overflow byte, then
            // streams the remaining bytes from the original stream.
            if (!read.complete) return copyResponse(base, replayUnread(read, stream))
            // The whole body is buffered, so the original stream is done with.
            runCatching { stream.close() }
            // No charset comes from the encoding field, Content-Type, a BOM or a meta tag, and the
            // bytes are not both valid UTF-8 and HTML-like, so the original bytes are returned
            // undecoded.
            val charset = resolveHtmlCharset(base.encoding, mime, read.bytes) ?: return copyResponse(base, ByteArrayInputStream(read.bytes))
            val html = String(read.bytes, charset)
            // The text is encoded back with the charset used to decode it, so the encoding and
            // Content-Type copied from the original response still describe the body.
            val injected = injectIntoHtml(html).toByteArray(charset)
            return copyResponse(base, ByteArrayInputStream(injected))
        } catch (_: Exception) {
            return copyResponse(base, SequenceInputStream(ByteArrayInputStream(prefix.toByteArray()), stream))
        }
    }

    /**
     * Result of readAtMost. bytes holds at most the limit, and complete tells whether end of
     * stream came within it. overflow holds the bytes read past the limit, which replayUnread puts
     * back ahead of the rest of the stream.
     */
    class BoundedRead(
        val bytes: ByteArray,
        val complete: Boolean,
        val overflow: ByteArray = ByteArray(0),
    )

    /**
     * Document returned by fetchInjectedDocument. Either body is the full, possibly injected,
     * content, or data is a stream that replays body and then continues reading from the
     * connection. openBody returns that same stream on every call, so it can be read only once.
     */
    data class InjectedDocument(
        val url: String,
        val body: ByteArray,
        val charset: String,
        val mime: String = "text/html",
        val headers: Map<String, String> = emptyMap(),
        val statusCode: Int = 200,
        val reason: String = "OK",
        val data: InputStream? = null,
    ) {
        /**
         * Falls back to ISO-8859-1 when the stored name is not a known charset; that charset maps
         * each byte to one char.
         */
        val html: String
            get() = String(body, charsetFromName(charset) ?: StandardCharsets.ISO_8859_1)

        fun header(name: String): String? =
            headers.entries.firstOrNull { it.key.equals(name, ignoreCase = true) }?.value

        fun openBody(): InputStream = data ?: ByteArrayInputStream(body)

        /**
         * Content-Type is added only when the copied headers have none in any letter case; one
         * sent by the server is kept as it is.
         */
        fun toResponse(): WebResourceResponse {
            val responseHeaders = LinkedHashMap(headers)
            if (responseHeaders.keys.none { it.equals("Content-Type", ignoreCase = true) }) {
                responseHeaders["Content-Type"] = "$mime; charset=$charset"
            }
            return webResponse(mime, charset, statusCode, reason, responseHeaders, openBody())
        }
    }

    /**
     * Cookie store used by the document fetch. getCookie supplies the request's Cookie header, and
     * saveFromResponse receives every non-blank Set-Cookie value of the response, including
     * redirect responses. fetchInjectedDocument uses AndroidCookieSink unless given another.
     */
    interface CookieSink {
        fun getCookie(url: String): String?
        fun saveFromResponse(url: String, setCookies: List<String>)
    }

    /**
     * Builds JavaScript that replaces Date with a clock based on tapTimeMillis, by default
     * TapTime.getCurrentTimeInMillis at build time. Each run resets the shared state, but the
     * PATCHED flag limits the Date replacement to once per window. now() asks the native object
     * when not yet synced or more than 250 ms after the base was set, and otherwise extrapolates:
     * a base of 1,000,000 set at performance 500 and read at 600 gives 1,000,100. With no
     * arguments, new Date() uses now(). The shared prototype keeps instanceof Date true.
     */
    internal fun webClockPatchScript(tapTimeMillis: Long = TapTime.getCurrentTimeInMillis()): String = """
            (function(){
              try {
                var tapTime = $tapTimeMillis;
                var originPerf = (typeof performance !== "undefined" && performance.now) ? performance.now() : 0;
                window.__TAPSDK_WEB_CLOCK__ = {
                  tapTime: tapTime,
                  originPerf: originPerf,
                  nativeSynced: false
                };
                if (window.__TAPSDK_WEB_CLOCK_PATCHED__) return;
                window.__TAPSDK_WEB_CLOCK_PATCHED__ = true;
                var NativeDate = Date;
                function now() {
                  var state = window.__TAPSDK_WEB_CLOCK__;
                  var p = (typeof performance !== "undefined" && performance.now) ? performance.now() : 0;
                  try {
                    if (window.TapSDKTime && window.TapSDKTime.now) {
                      if (!state.nativeSynced || (p - state.originPerf) > 250) {
                        var nativeNow = Number(window.TapSDKTime.now());
                        if (!isNaN(nativeNow)) {
                          state.tapTime = nativeNow;
                          state.originPerf = p;
                          state.nativeSynced = true;
                          return nativeNow;
                        }
                      }
                    }
                  } catch (e) {}
                  return state.tapTime + (p - state.originPerf);
                }
                function TapDate(a, b, c, d, e, f, g) {
                  var date;
                  if (this instanceof TapDate || this instanceof NativeDate) {
                    switch (arguments.length) {
                      case 0: date = new NativeDate(now()); break;
                      case 1: date = new NativeDate(a); break;
                      case 2: date = new NativeDate(a, b); break;
                      case 3: date = new NativeDate(a, b, c); break;
                      case 4: date = new NativeDate(a, b, c, d); break;
                      case 5: date = new NativeDate(a, b, c, d, e); break;
                      case 6: date = new NativeDate(a, b, c, d, e, f); break;
                      default: date = new NativeDate(a, b, c, d, e, f, g);
                    }
                    return date;
                  }
                  return (new NativeDate(now())).toString();
                }
                TapDate.now = now;
                TapDate.parse = NativeDate.parse;
                TapDate.UTC = NativeDate.UTC;
                TapDate.prototype = NativeDate.prototype;
                Date = TapDate;
              } catch (e) {}
            })();
        """.trimIndent()

    /**
     * Inserts the tag right after the opening head tag, or else after the opening html tag, or
     * else at the very start. A document that already references the clock script comes back
     * unchanged, so injecting twice still leaves one tag. Example: in "<html><head><title>" the
     * head tag ends at index 12, giving "<html><head>" + tag + "<title>".
     */
    internal fun injectIntoHtml(html: String): String {
        val scan = scanHtml(html)
        if (scan.alreadyInjected) return html
        val insertPoint = when {
            scan.headTagEnd >= 0 -> scan.headTagEnd
            scan.htmlTagEnd >= 0 -> scan.htmlTagEnd
            else -> 0
        }
        return html.substring(0, insertPoint) + CLOCK_SCRIPT_TAG + html.substring(insertPoint)
    }

    /**
     * Compares only the path, so any host, query or fragment still matches; a URL that cannot be
     * parsed gives false.
     */
    internal fun isClockScriptUrl(url: String?): Boolean {
        if (url.isNullOrEmpty()) return false
        return try {
            URI(url).path == CLOCK_JS_PATH
        } catch (_: Exception) {
            false
        }
    }

    /**
     * A path match alone is not enough: the URL must also be https on an allowed host, or
     * clockScriptResponse returns null.
     */
    internal fun shouldServeClockScript(url: String?): Boolean = isClockScriptUrl(url) &&
        isInjectableDocumentUrl(url)

    /**
     * Requires https and a lower-cased host that either equals an allowed suffix s or ends in "."
     * + s. So "x.s" passes but "xs" does not, and plain http or a URL without a host is rejected.
     */
    internal fun isInjectableDocumentUrl(url: String?): Boolean {
        if (url.isNullOrBlank()) return false
        return try {
            val uri = URI(url)
            if (uri.scheme?.lowercase(Locale.US) != "https") return false
            val host = uri.host?.lowercase(Locale.US) ?: return false
            INJECTABLE_HOST_SUFFIXES.any { host == it || host.endsWith(".$it") }
        } catch (_: Exception) {
            false
        }
    }

    internal fun isSameDocumentUrl(left: String?, right: String?): Boolean {
        if (left.isNullOrBlank() || right.isNullOrBlank()) return false
        if (left == right) return true
        return try {
            val a = URI(left)
            val b = URI(right)
            isSameOrigin(left, right) &&
                (a.path ?: "") == (b.path ?: "") &&
                (a.query ?: "") == (b.query ?: "")
        } catch (_: Exception) {
            false
        }
    }

    /**
     * Scheme and host are compared case-insensitively, and ports after filling in the default of
     * 443 or 80, so an explicit default port equals an absent one.
     */
    internal fun isSameOrigin(left: String?, right: String?): Boolean {
        if (left.isNullOrBlank() || right.isNullOrBlank()) return false
        return try {
            val a = URI(left)
            val b = URI(right)
            if (effectiveScheme(a) != effectiveScheme(b)) return false
            val ah = (a.host ?: "").lowercase(Locale.US)
            val bh = (b.host ?: "").lowercase(Locale.US)
            ah == bh && effectivePort(a) == effectivePort(b)
        } catch (_: Exception) {
            false
        }
    }

    /**
     * Only main-frame GET navigations on allowed hosts are rewritten; a null or empty method
     * counts as GET through isGet.
     */
    internal fun shouldRewriteDocument(url: String?, isForMainFrame: Boolean, method: String?): Boolean =
        isForMainFrame && isGet(method) && isInjectableDocumentUrl(url)

    /**
     * setStatusCodeAndReasonPhrase rejects 3xx codes and anything outside 100..599. Codes are
     * therefore clamped and redirects reported as 200: 302 becomes 200, 0 becomes 100, and 700
     * becomes 599.
     */
    internal fun statusCodeForWebResourceResponse(statusCode: Int): Int {
        val status = statusCode.coerceIn(100, 599)
        return if (status in 300..399) 200 else status
    }

    /**
     * Splits the comma list and lower-cases each token. None, or only identity, means the body is
     * plain. Exactly one gzip or x-gzip token means it can be unzipped here. Anything else,
     * including gzip stacked with another coding, passes through. Examples: null gives IDENTITY,
     * "GZIP" gives DECODE_GZIP, and "gzip, br" gives PASSTHROUGH.
     */
    internal fun contentEncodingAction(contentEncoding: String?): ContentEncodingAction {
        val encodings = contentEncoding
            ?.split(",")
            ?.map { it.trim().lowercase(Locale.US) }
            ?.filter { it.isNotEmpty() }
            .orEmpty()
        if (encodings.isEmpty() || encodings.all { it == "identity" }) return ContentEncodingAction.IDENTITY
        return when (encodings.singleOrNull()) {
            "gzip", "x-gzip" -> ContentEncodingAction.DECODE_GZIP
            else -> ContentEncodingAction.PASSTHROUGH
        }
    }

    /**
     * Reads until end of stream or until one byte more than maxBytes sits in prefix; that extra
     * byte is what separates an oversized body from one of exactly maxBytes. With maxBytes 4 and a
     * 4-byte body, the next read returns -1 and the result is complete. With a 5-byte body, prefix
     * reaches 5 and the loop stops, leaving bytes with 4 and overflow with the fifth.
     */
    internal fun readAtMost(
        source: InputStream,
        maxBytes: Int,
        prefix: ByteArrayOutputStream = ByteArrayOutputStream(),
    ): BoundedRead {
        val buffer = ByteArray(8_192)
        while (prefix.size() <= maxBytes) {
            val allowed = minOf(buffer.size, maxBytes + 1 - prefix.size())
            // allowed is at least 1 while the loop runs, so read is never asked for zero bytes,
            // and -1 can only mean end of stream.
            val read = source.read(buffer, 0, allowed)
            if (read < 0) return BoundedRead(prefix.toByteArray(), complete = true)
            prefix.write(buffer, 0, read)
        }
        val all = prefix.toByteArray()
        return BoundedRead(
            bytes = all.copyOf(maxBytes),
            complete = false,
            overflow = all.copyOfRange(maxBytes, all.size),
        )
    }

    internal fun resolveRedirect(current: String, location: String?): String? {
        if (location.isNullOrBlank()) return null
        val target = try {
            URL(URL(current), location.trim()).toString()
        } catch (_: Exception) {
            return null
        }
        val scheme = target.substringBefore("://", "").lowercase(Locale.US)
        return if (scheme == "http" || scheme == "https") target else null
    }

    /**
     * Page that navigates to target two ways: a zero-second meta refresh and a location.replace
     * script, which also keeps the bounce page out of session history. The target is escaped
     * separately for the attribute and for the script string.
     */
    internal fun redirectBounceHtml(target: String): String {
        val jsTarget = jsStringLiteral(target)
        val htmlTarget = htmlAttribute(target)
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\">" +
            "<meta http-equiv=\"refresh\" content=\"0;url=$htmlTarget\">" +
            "<script>location.replace($jsTarget);</script></head><body></body></html>"
    }

    /**
     * Fetches the document itself and then returns one of three results. Redirect statuses give a
     * bounce page. A body over the limit or with an unsupported encoding gives a streamed
     * pass-through. Otherwise buildDocument builds a fully buffered document. Any exception,
     * including connect or read timeouts and a malformed gzip header, yields null, and the
     * connection is disconnected unless the body stream now owns it.
     */
    internal fun fetchInjectedDocument(
        url: String,
        headers: Map<String, String>?,
        isAllowedUrl: (String) -> Boolean = { isInjectableDocumentUrl(it) },
        cookies: CookieSink = AndroidCookieSink,
    ): InjectedDocument? {
        if (!isAllowedUrl(url)) return null
        val connection = try {
            openDocumentConnection(url, headers, cookies)
        } catch (_: Exception) {
            return null
        }
        // Cleared once the body is handed out as a stream that disconnects on close.
        var disconnect = true
        try {
            val status = connection.responseCode
            // Cookies are stored before the redirect check, so Set-Cookie values on a redirect
            // response reach the store too.
            cookies.saveFromResponse(url, setCookieValues(connection))
            if (status in REDIRECT_CODES) {
                val target = resolveRedirect(url, connection.getHeaderField("Location")) ?: return null
                // The bounce page is served as a 200, since a WebResourceResponse cannot carry a
                // 3xx status.
                return bounceDocument(url, target)
            }
            val contentType = connection.contentType
            val encodingAction = contentEncodingAction(connection.getHeaderField("Content-Encoding"))
            val rawSource = try {
                // Error statuses read errorStream, falling back to inputStream; if that throws,
                // the body becomes empty rather than failing the call.
                if (status >= 400) connection.errorStream ?: connection.inputStream else connection.inputStream
            } catch (_: Exception) {
                null
            }
            // GZIPInputStream reads the gzip header when it is constructed, so a malformed header
            // throws here and ends in the catch below.
            val source = rawSource
                ?.let { decodeContent(it, encodingAction) }
                ?: ByteArrayInputStream(ByteArray(0))
            val read = readAtMost(source, MAX_HTML_BYTES)
            // Content-Encoding is dropped when the body handed on is plain, and kept only for
            // PASSTHROUGH, where the bytes stay encoded.
            val responseHeaders = copyResponseHeaders(
                connection,
                skipContentEncoding = encodingAction != ContentEncodingAction.PASSTHROUGH,
            )
            val reason = connection.responseMessage?.takeIf { it.isNotBlank() }
                ?: if (status in 200..299) "OK" else "Error"
            // Oversized or still-encoded bodies are not injected. The bytes already read are
            // replayed ahead of the live stream, and closing that stream disconnects the
            // connection, so the finally block must not disconnect.
            if (!read.complete || encodingAction == ContentEncodingAction.PASSTHROUGH) {
                disconnect = false
                return InjectedDocument(
                    url = url,
                    body = read.bytes + read.overflow,
                    charset = StandardCharsets.ISO_8859_1.name(),
                    mime = mimeOf(contentType),
                    headers = responseHeaders,
                    statusCode = statusCodeForWebResourceResponse(status),
                    reason = reason,
                    data = replayUnread(read, DisconnectingInputStream(source, connection)),
                )
            }
            // The whole body fit within the limit and is plain, so buildDocument decides whether
            // it is HTML and can be injected.
            return buildDocument(
                url,
                statusCodeForWebResourceResponse(status),
                reason,
                contentType,
                read.bytes,
                read.complete,
                responseHeaders,
            )
        } catch (_: Exception) {
            return null
        } finally {
            if (disconnect) connection.disconnect()
        }
    }

    /**
     * Result of scanHtml: the index just after the first opening head tag and the first opening
     * html tag (-1 if absent), and whether a clock script tag was seen.
     */
    private data class HtmlScan(
        val headTagEnd: Int,
        val htmlTagEnd: Int,
        val alreadyInjected: Boolean,
    )

    /**
     * The script is rebuilt per request with the current time and marked no-store, so caches are
     * told not to keep a copy with an old base time.
     */
    private fun clockScriptResponse(url: String?): WebResourceResponse? {
        if (!shouldServeClockScript(url)) return null
        val body = webClockPatchScript().toByteArray(StandardCharsets.UTF_8)
        return webResponse(
            mimeType = "application/javascript",
            encoding = "utf-8",
            statusCode = 200,
            reason = "OK",
            headers = mapOf(
                "Content-Type" to "application/javascript; charset=utf-8",
                "Cache-Control" to "no-store",
            ),
            data = ByteArrayInputStream(body),
        )
    }

    /**
     * put returns the previous value, so a repeat call on the same view returns early. A
     * registration that throws is recorded as false, which lets the next call try again.
     */
    private fun addJavascriptInterface(webView: WebView) {
        if (javascriptInterfaceInstalled.put(webView, true) == true) return
        try {
            webView.addJavascriptInterface(TapTimeJavascriptInterface(), JS_INTERFACE_NAME)
        } catch (_: RuntimeException) {
            javascriptInterfaceInstalled[webView] = false
        }
    }

    private fun copyResponse(response: WebResourceResponse, data: InputStream?): WebResourceResponse =
        webResponse(
            mimeType = response.mimeType,
            encoding = response.encoding,
            // The three-argument constructor leaves the status at 0, which means 200 OK.
            statusCode = response.statusCode.takeIf { it != 0 } ?: 200,
            reason = response.reasonPhrase?.takeIf { it.isNotBlank() } ?: "OK",
            headers = response.responseHeaders ?: emptyMap(),
            data = data,
        )

    /**
     * Every WebResourceResponse in this object is created here. A blank MIME type defaults to
     * text/html and the status is normalized. A blank reason becomes OK, since
     * setStatusCodeAndReasonPhrase rejects an empty reason phrase.
     */
    private fun webResponse(
        mimeType: String?,
        encoding: String?,
        statusCode: Int,
        reason: String,
        headers: Map<String, String>,
        data: InputStream?,
    ): WebResourceResponse = WebResourceResponse(mimeType?.takeIf { it.isNotBlank() } ?: "text/html", encoding, data).apply {
        setStatusCodeAndReasonPhrase(statusCodeForWebResourceResponse(statusCode), reason.ifBlank { "OK" })
        responseHeaders = headers
    }

    /**
     * Injects only when the body was read completely, the status is 2xx, a charset was resolved,
     * and either the MIME type is HTML or the bytes start like HTML. Otherwise the bytes pass
     * through unchanged with a charset label: the resolved one, then the Content-Type parameter,
     * then a BOM, then UTF-8 if the bytes decode strictly, else ISO-8859-1.
     */
    private fun buildDocument(
        url: String,
        statusCode: Int,
        reason: String,
        contentType: String?,
        bytes: ByteArray,
        complete: Boolean,
        headers: Map<String, String>,
    ): InjectedDocument {
        val mime = mimeOf(contentType)
        val charset = resolveHtmlCharset(null, contentType, bytes)
        if (
            complete &&
            statusCode in 200..299 &&
            charset != null &&
            (isHtmlMime(mime) || looksLikeHtml(bytes, charset))
        ) {
            return InjectedDocument(
                url = url,
                body = injectIntoHtml(String(bytes, charset)).toByteArray(charset),
                charset = charset.name(),
                mime = mime,
                headers = headers,
                statusCode = statusCode,
                reason = reason,
            )
        }
        val fallback = charset
            ?: charsetFromContentType(contentType)
            ?: charsetFromBom(bytes)
            ?: if (isValidUtf8(bytes)) StandardCharsets.UTF_8 else StandardCharsets.ISO_8859_1
        return InjectedDocument(url, bytes, fallback.name(), mime, headers, statusCode, reason)
    }

    private fun decodeContent(source: InputStream, action: ContentEncodingAction): InputStream =
        if (action == ContentEncodingAction.DECODE_GZIP) GZIPInputStream(source) else source

    /**
     * no-store keeps the bounce page from being cached under the original URL.
     */
    private fun bounceDocument(from: String, to: String): InjectedDocument {
        val body = redirectBounceHtml(to).toByteArray(StandardCharsets.UTF_8)
        return InjectedDocument(
            url = from,
            body = body,
            charset = StandardCharsets.UTF_8.name(),
            mime = "text/html",
            statusCode = 200,
            reason = "OK",
            headers = mapOf(
                "Content-Type" to "text/html; charset=utf-8",
                "Cache-Control" to "no-store",
            ),
        )
    }

    /**
     * Redirects are not followed here, so fetchInjectedDocument sees each redirect's cookies and
     * target. Caller headers are copied except Accept-Encoding, forced to identity so the body can
     * be scanned, and Cookie, which comes from the cookie sink instead. The connection is not
     * opened until the first response field is read.
     */
    private fun openDocumentConnection(
        url: String,
        requestHeaders: Map<String, String>?,
        cookies: CookieSink,
    ): HttpURLConnection {
        val connection = URL(url).openConnection() as HttpURLConnection
        connection.instanceFollowRedirects = false
        connection.connectTimeout = CONNECT_TIMEOUT_MS
        connection.readTimeout = READ_TIMEOUT_MS
        connection.requestMethod = "GET"
        connection.useCaches = false
        requestHeaders?.forEach { (name, value) ->
            if (!name.equals("Accept-Encoding", ignoreCase = true) &&
                !name.equals("Cookie", ignoreCase = true)
            ) connection.setRequestProperty(name, value)
        }
        connection.setRequestProperty("Accept-Encoding", "identity")
        cookies.getCookie(url)?.takeIf { it.isNotBlank() }
            ?.let { connection.setRequestProperty("Cookie", it) }
        return connection
    }

    /**
     * Collects every Set-Cookie line whatever the case of the header name, each as its own value;
     * blank ones are dropped.
     */
    private fun setCookieValues(connection: HttpURLConnection): List<String> = connection.headerFields
        ?.filterKeys { it.equals("Set-Cookie", ignoreCase = true) }
        ?.values
        ?.flatten()
        ?.filter { it.isNotBlank() }
        .orEmpty()

    /**
     * Multiple values of one header are joined with ", ". The status-line entry, which
     * HttpURLConnection stores under a null key, is skipped by the blank-name check.
     */
    private fun copyResponseHeaders(
        connection: HttpURLConnection,
        skipContentEncoding: Boolean,
    ): Map<String, String> {
        val copied = LinkedHashMap<String, String>()
        connection.headerFields?.forEach { (name, values) ->
            if (name.isNullOrBlank() || values.isNullOrEmpty() || isSkippedResponseHeader(name, skipContentEncoding)) return@forEach
            copied[name] = values.joinToString(", ")
        }
        return copied
    }

    /**
     * Content-Length is always dropped because injection changes the body length. Set-Cookie has
     * already gone to the cookie sink, and the connection-level headers are dropped along with
     * these.
     */
    private fun isSkippedResponseHeader(name: String, skipContentEncoding: Boolean): Boolean =
        when (name.lowercase(Locale.US)) {
            "content-encoding" -> skipContentEncoding
            "content-length", "connection", "keep-alive", "proxy-connection",
            "set-cookie", "set-cookie2", "transfer-encoding" -> true
            else -> false
        }

    /**
     * Puts the buffered bytes, overflow included, back in front of source, so a reader sees the
     * original byte sequence.
     */
    private fun replayUnread(read: BoundedRead, source: InputStream): InputStream =
        SequenceInputStream(ByteArrayInputStream(read.bytes + read.overflow), source)

    private fun effectiveScheme(uri: URI): String = uri.scheme.orEmpty().lowercase(Locale.US)

    /**
     * URI reports -1 when no port is written, so the scheme default is used; other schemes stay at
     * -1, which still compares equal between two such URIs.
     */
    private fun effectivePort(uri: URI): Int {
        val port = uri.port
        if (port != -1) return uri.port
        return when (effectiveScheme(uri)) {
            "https" -> 443
            "http" -> 80
            else -> -1
        }
    }

    /**
     * IDENTITY and DECODE_GZIP both give plain bytes that can be scanned; PASSTHROUGH means the
     * bytes stay as the server encoded them.
     */
    enum class ContentEncodingAction {
        IDENTITY,
        DECODE_GZIP,
        PASSTHROUGH,
    }

    /**
     * Backed by the process-wide WebView CookieManager. Any Throwable from it is caught, so a
     * cookie failure only means the request goes without a cookie or cookies stay unsaved.
     */
    object AndroidCookieSink : CookieSink {
        override fun getCookie(url: String): String? = try {
            CookieManager.getInstance().getCookie(url)
        } catch (_: Throwable) {
            null
        }

        override fun saveFromResponse(url: String, setCookies: List<String>) {
            if (setCookies.isEmpty()) return
            try {
                val manager = CookieManager.getInstance()
                setCookies.forEach { manager.setCookie(url, it) }
                // flush writes the cookies to persistent storage right away.
                manager.flush()
            } catch (_: Throwable) {
            }
        }
    }

    /**
     * Ties the connection's lifetime to the stream: closing it closes the wrapped input and then
     * disconnects, even if that close throws.
     */
    private class DisconnectingInputStream(
        input: InputStream,
        private val connection: HttpURLConnection,
    ) : FilterInputStream(input) {
        override fun close() {
            try {
                super.close()
            } finally {
                connection.disconnect()
            }
        }
    }

    /**
     * Walks tags left to right, skipping comments, CDATA, declarations and processing
     * instructions. The contents of script, style, title, textarea and noscript are opaque, so a
     * head tag written inside them is not taken as structure. Only the first opening head and html
     * tags are recorded. An unterminated comment, CDATA section or tag stops the scan with
     * whatever was found so far.
     */
    private fun scanHtml(html: String): HtmlScan {
        var index = 0
        var headTagEnd = -1
        var htmlTagEnd = -1
        var alreadyInjected = false
        while (index < html.length) {
            if (html[index] != '<') {
                index++
                continue
            }
            if (html.startsWith("<!--", index)) {
                val end = html.indexOf("-->", index + 4)
                if (end < 0) break
                index = end + 3
                continue
            }
            if (html.startsWith("<![CDATA[", index, ignoreCase = true)) {
                val end = html.indexOf("]]>", index + 9)
                if (end < 0) break
                index = end + 3
                continue
            }
            if (html.startsWith("<!", index) || html.startsWith("<?", index)) {
                val end = findTagClose(html, index + 2)
                if (end < 0) break
                index = end + 1
                continue
            }

            val close = index + 1 < html.length && html[index + 1] == '/'
            val nameStart = if (close) index + 2 else index + 1
            val nameEnd = skipTagName(html, nameStart)
            // A '<' not followed by a tag name, as in "a < b", is plain text and is skipped one
            // character at a time.
            if (nameEnd <= nameStart) {
                index++
                continue
            }
            val name = html.substring(nameStart, nameEnd).lowercase(Locale.US)
            val tagEnd = findTagClose(html, nameEnd)
            if (tagEnd < 0) break
            if (!close) {
                // A '/' right before '>' marks a tag like <script .../>, which has no content to
                // skip.
                val selfClosing = tagEnd > index && html[tagEnd - 1] == '/'
                when (name) {
                    "head" -> if (headTagEnd < 0) headTagEnd = tagEnd + 1
                    "html" -> if (htmlTagEnd < 0) htmlTagEnd = tagEnd + 1
                    "script" -> {
                        if (scriptSrcIsClock(html, nameEnd, tagEnd)) alreadyInjected = true
                        if (!selfClosing) {
                            // Any visible `</head>` or `</html>` here is script data, not document structure.
                            index = skipRawTextEnd(html, tagEnd + 1, name)
                            continue
                        }
                    }
                    "style", "title", "textarea", "noscript" -> {
                        if (!selfClosing) {
                            // Treat embedded documents as opaque data until their matching end tag.
                            index = skipRawTextEnd(html, tagEnd + 1, name)
                            continue
                        }
                    }
                }
            }
            index = tagEnd + 1
        }
        return HtmlScan(headTagEnd, htmlTagEnd, alreadyInjected)
    }

    private fun jsStringLiteral(value: String): String {
        val builder = StringBuilder()
        for (char in value) {
            when (char) {
                '\\' -> builder.append("\\\\")
                '"' -> builder.append("\\\"")
                '\'' -> builder.append("\\'")
                '\n' -> builder.append("\\n")
                '\r' -> builder.append("\\r")
                '\u2028' -> builder.append("\\u2028")
                '\u2029' -> builder.append("\\u2029")
                // Keep the literal safe even if it is inserted into an inline script context.
                '<' -> builder.append("\\u003c")
                '>' -> builder.append("\\u003e")
                '&' -> builder.append("\\u0026")
                else -> if (char.code < 0x20) builder.append("\\u").append(char.code.toString(16).padStart(4, '0'))
                    else builder.append(char)
            }
        }
        return "\"$builder\""
    }

    /**
     * '&' is replaced first, so the entities produced by the later replacements are not escaped
     * again.
     */
    private fun htmlAttribute(value: String): String =
        value.replace("&", "&amp;")
            .replace("\"", "&quot;")
            .replace("'", "&#39;")
            .replace("<", "&lt;")
            .replace(">", "&gt;")

    /**
     * Looks only at the first src attribute in the tag's attribute text, in double-quoted,
     * single-quoted or bare form (regex groups 1, 2 and 3), and compares its path with the clock
     * path.
     */
    private fun scriptSrcIsClock(html: String, start: Int, end: Int): Boolean {
        if (start >= end) return false
        val attrs = html.substring(start, end)
        val match = SRC_ATTR.find(attrs) ?: return false
        val value = match.groupValues[1].ifEmpty { match.groupValues[2].ifEmpty { match.groupValues[3] } }
        return clockSrcPath(value) == CLOCK_JS_PATH
    }

    /**
     * Absolute and root-relative values are parsed as they are. A bare relative value is resolved
     * against a fixed https base so its path starts with '/'. So "__tapsdk_web_clock__.js?v=1"
     * gives "/__tapsdk_web_clock__.js", while "js/__tapsdk_web_clock__.js" does not match. If
     * parsing fails, the raw value without its query and fragment is used.
     */
    private fun clockSrcPath(src: String): String? {
        val raw = src.trim()
        if (raw.isEmpty()) return null
        return try {
            val uri = if (raw.startsWith("http://") || raw.startsWith("https://") || raw.startsWith("/")) {
                URI(raw)
            } else {
                URI("https://local.invalid/$raw")
            }
            uri.path
        } catch (_: Exception) {
            raw.substringBefore('?').substringBefore('#')
        }
    }

    /**
     * Returns the index of the first '>' outside single or double quotes, or -1 if there is none;
     * in <a title="1>0"> the quoted '>' is skipped.
     */
    private fun findTagClose(html: String, start: Int): Int {
        var quote: Char? = null
        for (index in start until html.length) {
            val char = html[index]
            if (quote != null) {
                if (char == quote) quote = null
                continue
            }
            if (char == '"' || char == '\'') {
                quote = char
            } else if (char == '>') {
                return index
            }
        }
        return -1
    }

    /**
     * Finds the matching end tag case-insensitively and returns the index just past its '>', or
     * the end of the text if none is found.
     */
    private fun skipRawTextEnd(html: String, start: Int, tag: String): Int {
        val needle = "</$tag"
        var index = start
        while (index < html.length) {
            val close = html.indexOf(needle, index, ignoreCase = true)
            if (close < 0) return html.length
            index = close + needle.length
            // The name must end at a tag boundary; `</scriptfoo>` is still inside the opaque element.
            if (index >= html.length || html[index] == '>' || html[index].isWhitespace()) {
                val tagEnd = findTagClose(html, index)
                return if (tagEnd < 0) html.length else tagEnd + 1
            }
        }
        return html.length
    }

    /**
     * Tag names are letters, digits, '-' and ':'; returns start unchanged when the first character
     * is none of these.
     */
    private fun skipTagName(html: String, start: Int): Int {
        var index = start
        while (index < html.length) {
            val char = html[index]
            if (!(char.isLetterOrDigit() || char == '-' || char == ':')) break
            index++
        }
        return index
    }

    /**
     * Order of precedence: the encoding argument, the Content-Type charset parameter, a byte-order
     * mark, then a meta tag in the first 4096 bytes. Without any of these, UTF-8 is assumed only
     * if the bytes decode strictly and start like HTML. Otherwise null tells callers to leave the
     * body alone.
     */
    internal fun resolveHtmlCharset(encoding: String?, contentType: String?, bytes: ByteArray): Charset? {
        val explicit = charsetFromName(encoding)
            ?: charsetFromContentType(contentType)
            ?: charsetFromBom(bytes)
            ?: charsetFromMeta(bytes)
        if (explicit != null) return explicit
        if (!isValidUtf8(bytes) || !looksLikeHtml(bytes, StandardCharsets.UTF_8)) return null
        return StandardCharsets.UTF_8
    }

    /**
     * The first charset= parameter decides, with quotes stripped: 'text/html; charset="UTF-8"'
     * gives UTF-8, and an unknown name gives null without looking at later parameters.
     */
    private fun charsetFromContentType(contentType: String?): Charset? {
        contentType?.split(";")?.forEach { segment ->
            val item = segment.trim()
            if (item.startsWith("charset=", ignoreCase = true)) {
                return charsetFromName(item.substringAfter("=").trim().removeSurrounding("\"").removeSurrounding("'"))
            }
        }
        return null
    }

    /**
     * Recognizes only the UTF-8, UTF-16BE and UTF-16LE byte-order marks.
     */
    private fun charsetFromBom(bytes: ByteArray): Charset? = when {
        bytes.size >= 3 && bytes[0] == 0xEF.toByte() && bytes[1] == 0xBB.toByte() && bytes[2] == 0xBF.toByte() -> StandardCharsets.UTF_8
        bytes.size >= 2 && bytes[0] == 0xFE.toByte() && bytes[1] == 0xFF.toByte() -> StandardCharsets.UTF_16BE
        bytes.size >= 2 && bytes[0] == 0xFF.toByte() && bytes[1] == 0xFE.toByte() -> StandardCharsets.UTF_16LE
        else -> null
    }

    /**
     * The prefix is decoded as ISO-8859-1, which maps each byte to one char, so an ASCII meta tag
     * can be found in any ASCII-compatible charset.
     */
    private fun charsetFromMeta(bytes: ByteArray): Charset? {
        val prefix = String(bytes, 0, minOf(bytes.size, 4_096), StandardCharsets.ISO_8859_1)
        val match = META_CHARSET.find(prefix) ?: return null
        return charsetFromName(match.groupValues[1].ifEmpty { match.groupValues[2] })
    }

    /**
     * A blank, unknown or illegal name gives null instead of throwing.
     */
    private fun charsetFromName(name: String?): Charset? {
        val cleaned = name?.trim().orEmpty()
        if (cleaned.isEmpty()) return null
        return try {
            Charset.forName(cleaned)
        } catch (_: Exception) {
            null
        }
    }

    /**
     * A substring match, so a MIME type with parameters and application/xhtml+xml both count as
     * HTML.
     */
    private fun isHtmlMime(mime: String?): Boolean {
        val lowered = mime?.lowercase(Locale.US) ?: return false
        return lowered.contains("text/html") || lowered.contains("application/xhtml")
    }

    /**
     * Keeps the part before any parameters: "text/html; charset=utf-8" gives "text/html", and null
     * or blank gives text/html.
     */
    private fun mimeOf(contentType: String?): String {
        if (contentType.isNullOrBlank()) return "text/html"
        return contentType.split(";")[0].trim().ifBlank { "text/html" }
    }

    private fun isGet(method: String?): Boolean =
        method.isNullOrEmpty() || method.equals("GET", ignoreCase = true)

    /**
     * Checks only the first 256 bytes, after leading whitespace, for a doctype, html or head
     * start; a page that begins with a comment or another tag does not count.
     */
    private fun looksLikeHtml(bytes: ByteArray, charset: Charset): Boolean {
        val prefix = String(bytes, 0, minOf(bytes.size, 256), charset).trimStart()
        val lowered = prefix.lowercase(Locale.US)
        return lowered.startsWith("<!doctype html") || lowered.startsWith("<html") || lowered.startsWith("<head")
    }

    /**
     * The decoder reports bad sequences instead of replacing them, so a single malformed byte
     * anywhere makes the result false.
     */
    private fun isValidUtf8(bytes: ByteArray): Boolean = try {
        StandardCharsets.UTF_8.newDecoder()
            .onMalformedInput(CodingErrorAction.REPORT)
            .onUnmappableCharacter(CodingErrorAction.REPORT)
            .decode(ByteBuffer.wrap(bytes))
        true
    } catch (_: Exception) {
        false
    }

    private val SRC_ATTR = Regex("""src\s*=\s*(?:"([^"]*)"|'([^']*)'|([^\s>]+))""", RegexOption.IGNORE_CASE)

    /**
     * Matches either a charset attribute or an http-equiv Content-Type meta whose content carries
     * charset=; group 1 or group 2 holds the name.
     */
    private val META_CHARSET = Regex(
        """<meta\b[^>]*?(?:charset\s*=\s*["']?([A-Za-z0-9._-]+)|http-equiv\s*=\s*["']?content-type["'][^>]*charset=([A-Za-z0-9._-]+))""",
        setOf(RegexOption.IGNORE_CASE, RegexOption.DOT_MATCHES_ALL),
    )
}
