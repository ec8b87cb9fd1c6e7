/*
 * Combines two RequestOptions field by field and treats "" and 0L as unset. Headers merge through
 * mergeMaps, and defaults apply only when both sides are unset.
 */
@file:JvmName("ConfigMerger")

package com.lib.common.repository.http.okhttp

/**
 * Copies config2, then writes each config1 entry whose key is absent or whose value differs, so
 * config1 wins on shared keys: {a=1} with {a=2,b=3} yields {a=1,b=3}.
 */
fun mergeMaps(config1:Map<String,String>,config2:Map<String,String>):Map<String,String> {
    val merged = config2.toMutableMap()
    (config1).forEach{(key, value)->
        if(!config2.containsKey(key) || config2[key]!=value ){
            merged[key]=value
        }
    }
    return merged
}
private fun stringOrDefault(value:String,target:String):String{
    return if(value=="") target else value
}
// Empty strings and zero values in config2 fall back to config1; config2 is updated and returned.
fun mergeConfigs(config1:RequestOptions,config2: RequestOptions):RequestOptions{
    config2.baseUrl=mergeString(config1.baseUrl,config2.baseUrl)
    config2.url=mergeString(config1.url,config2.url)
    // When both methods are empty the result is GET, and the timeout below likewise becomes 30000
    // when both are 0.
    config2.method= stringOrDefault(mergeString(config1.method,config2.method),"GET")
    config2.body=mergeString(config1.body,config2.body)
    config2.timeout= longOrDefault(mergeLong(config1.timeout,config2.timeout),30000L)
    config2.headers= mergeMaps(config1.headers,config2.headers)
    return config2
}
private fun longOrDefault(value:Long,target:Long):Long{
    return if(value==0L) target else value
}

private fun mergeLong(config1:Long, config2: Long): Long {
    return if(config2==0L) config1 else config2
}

private fun mergeString(config1:String,config2:String):String{
    return if (config2 == "") config1 else config2
}
