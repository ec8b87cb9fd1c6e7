/*
 * Watches JSON replies from the app server for an error_code of 10000 and, when it sees one,
 * fetches a new token, stores it and replays the request once with the new Authorization header.
 * intercept first forwards the request, then rebuilds the JSON reply from its text so it can be
 * read. The refresh POST goes to ServerConfig.apiPath.path, and the token is written to
 * Constants.tokenHolder before the replay reads it back. The gson and parser fields are created on
 * the first call and reused by later calls on the same instance.
 */
package configs

import com.google.gson.Gson
import com.google.gson.JsonParser
import com.lib.common.repository.http.okhttp.KueOkHttp
import com.lib.common.router.FragmentRouter
import data.TokenEntity
import okhttp3.Interceptor
import okhttp3.Response
import okhttp3.ResponseBody
import service.IMineService
import timber.log.Timber
import java.io.IOException

class AcTokenInterceptor : Interceptor {

    /**
     * Lazily created in intercept, and later used to map the refresh reply's data object onto
     * TokenEntity.
     */
    private lateinit var  gson :Gson //解析json

    private lateinit var parser :JsonParser

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain?): Response {
        if (chain != null) {
            // Both fields are filled here before either is used, so later calls on the same
            // instance reuse the objects instead of building new ones.
            if (!this::gson.isInitialized)  gson= Gson()
            if (!this::parser.isInitialized)  parser= JsonParser()
            val request = chain.request()
            val url = request?.url()?.toString()
            // The original request always goes out first; the checks that follow only look at its
            // reply.
            val response = chain.proceed(chain.request())

            // Only URLs under ServerConfig.baseUrl are checked. A URL that also contains "api"
            // plus the refresh path is skipped, so the token call itself is never examined. For
            // example, baseUrl + "user/info" is checked.
            if (url != null && url.startsWith(ServerConfig.baseUrl) && !url.contains("api"+ServerConfig.apiPath.path)) {

                //请求的token
                val token = chain.request().header("Authorization")
                //输出token
                if (token!=null){
                    // These logs run only when the request carried an Authorization header, and
                    // the token value itself is never written out.
                    Timber.tag("xtqlds-about-Token").d("AcTokenInterceptor request url : $url")
                    Timber.tag("xtqlds-about-Token").d("AcTokenInterceptor request Token : [hidden]")
                }
                    

                // Replies that are not 200, or whose Content-Type lacks application/json, are
                // returned unchanged at the end.
                if (response!=null&& response.code() == 200) {
                    val mediaType = response.headers().get("Content-Type")
                    if (mediaType!=null && mediaType.contains("application/json")) {
                        val body = response.body()
                        // string() reads the whole body, and the body can be read only once. The
                        // reply is therefore rebuilt below from this text with the same content
                        // type, and it becomes an empty body when no text was read.
                        val bodyAllText = body?.string()
                        val bodyType = body?.contentType()
                        return response.newBuilder()
                            .body(ResponseBody.create(bodyType,bodyAllText?:""))
                            .build().also { //获取json内容进行搜索判断


                                // An empty body skips all parsing, so the rebuilt reply is
                                // returned as is.
                                if (bodyAllText!=null&&bodyAllText.isNotEmpty()) {
                                    val data = parser.parse(bodyAllText).asJsonObject

                                    if (data.has("error_code") ){
                                        val errorCode = data.get("error_code").asInt

                                        // Only an exact error_code of 10000 starts a refresh. Any
                                        // other code, or a missing error_code, returns the rebuilt
                                        // reply.
                                        if (errorCode==10000) { // 获取token
                                            // The refresh is a POST to the refresh path with
                                            // isSynch set, and its reply is checked right below
                                            // within this same intercept call.
                                            val requestResponse = KueOkHttp.instance.post {
                                                this.url = ServerConfig.apiPath.path
                                                isSynch=true
                                            }

                                            when (requestResponse) {
                                                // With no refresh reply, the rebuilt original reply
                                                // is returned.
                                                null -> {}

                                                else -> {
                                                    try {
                                                        // Any parse or type failure in the refresh reply is
                                                        // caught below and falls back to the original
                                                        // response; a network error of the replay is thrown.
                                                        val checkData = parser.parse(requestResponse.data).asJsonObject
                                                        // The refresh counts as successful only when
                                                        // error_code is present and equals 0. Otherwise its
                                                        // error_message is logged below.
                                                        if (checkData.has("error_code") && checkData.get("error_code").asInt==0) {
                                                                // The same refresh text is parsed again, and only
                                                                // its "data" object is used for both the token and
                                                                // TokenEntity.
                                                                val dataObject = parser.parse(requestResponse.data).asJsonObject.getAsJsonObject("data")
                                                                if (dataObject.has("token")) {
                                                                    val newToken= dataObject.get("token").asString
                                                                    //输出token
                                                                    Timber.tag("xtqlds-about-Token").d("AcTokenInterceptor response url : $url")
                                                                    Timber.tag("xtqlds-about-Token").d("AcTokenInterceptor response Token : [hidden]")

                                                                    // This check only logs, for the case where the
                                                                    // refresh gave no token even though the request had
                                                                    // one. The when below decides what happens.
                                                                    if (newToken==null||newToken.isEmpty()){
                                                                        if (token!=null&& token.isNotEmpty()){
                                                                            Timber.tag("xtqlds-Token").d("AcTokenInterceptor response Token 返回 null,request token not null")

                                                                        }
                                                                    }

                                                                     // 判断token
                                                                    when {
                                                                        newToken.isNullOrEmpty() -> {
                                                                            Timber.tag("xtqlds-Token").d("AcTokenInterceptor response Token 返回 null")
                                                                        }

                                                                        else -> Constants.tokenHolder.also { holder ->
                                                                            holder.saveToken(newToken)
                                                                            // The whole data object, not just the token, is
                                                                            // mapped onto TokenEntity.
                                                                            val userInfo = gson.fromJson(dataObject, TokenEntity::class.java)

                                                                            // A logout value of 1 sets member to 0 and online to
                                                                            // 1 on the returned user. It then passes that user
                                                                            // to the service routed at "/mine/service".
                                                                            if (userInfo.logout==1) {
                                                                                userInfo.user?.also {
                                                                                    it.member=0
                                                                                    it.online =1
                                                                                    val mineService =
                                                                                        FragmentRouter.createService<IMineService>("/mine/service")
                                                                                    mineService.updateUser(it)
                                                                                }
                                                                            }
                                                                            // The replay starts from the original request, and
                                                                            // the URL builder rebuilds the same URL unchanged.
                                                                            val requestNew = chain.request()
                                                                            val newReq = requestNew.newBuilder()
                                                                            val urlBuilder = requestNew.url().newBuilder()
                                                                            // Reads the token back from the holder rather than
                                                                            // using newToken directly, so the header carries
                                                                            // whatever saveToken stored.
                                                                            newReq.header("Authorization", "Bearer ${Constants.tokenHolder.getToken()}")
                                                                            newReq.url(urlBuilder.build())
                                                                            // This returns from intercept itself, not just from
                                                                            // the also block. The replayed reply replaces the
                                                                            // original, which has already been read.
                                                                            return chain.proceed(newReq.build())
                                                                        }
                                                                    }


                                                                }else{
                                                                    // When the data object has no token field, the
                                                                    // rebuilt original reply is returned.
                                                                    Timber.tag("xtqlds-Token").d("AcTokenInterceptor response Token : json串中没有token字段")
                                                                }
                                                                
                                                        }else{
                                                            // If error_message is missing, the fallback text is
                                                            // logged instead.
                                                            Timber.tag("xtqlds-Token").d("AcTokenInterceptor response Token : ${checkData.get("error_message")?.asString?:"网络错误"}")
                                                        }
                                                    } catch (e: IOException) {
                                                        // An IOException here, such as from the replay, is
                                                        // passed on to the caller instead of being
                                                        // swallowed.
                                                        throw e
                                                    } catch (e: Throwable) {
                                                        // Any other failure, such as a malformed refresh
                                                        // reply, is printed. Control then leaves the also
                                                        // block, and the rebuilt original reply is returned.
                                                        e.printStackTrace()
                                                    }

                                                }
                                            }

                                        }
                                    }
                                }
                            }
                    }
                }
            }

            return response ?: Response.Builder().build()
        } else {
            return Response.Builder().build()
        }
    }
}
