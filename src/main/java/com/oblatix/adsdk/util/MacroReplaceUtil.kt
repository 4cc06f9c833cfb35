/*
 * Substitutes configured placeholder strings in urls with runtime values such as touch
 * coordinates, ad size, device identifiers and timestamps. parseMacroReplaces must run first,
 * because it fills four maps keyed by ad source from configuration JSON; without them every lookup
 * misses and urls come back unchanged. replaceMacroUrl and dpReplaceMacroUrl fetch a source's
 * arrays and turn them into lists of macro-name-to-placeholder maps with getReplaceMaps. They then
 * hand these to replaceStrMacro, which asks getReplaceValue for each placeholder it finds; that
 * value may come from special rules, per-source defaults, device info or the ip cached by
 * parseIPFromDclogUrl. The number of placeholders replaced is stored per resulting url and can be
 * read once through getMacroReplaceCount.
 */
package com.oblatix.adsdk.util

import android.net.Uri
import com.oblatix.adsdk.app.OblatixAdDataInstance
import com.oblatix.adsdk.biz.manager.OblatixAdConfigManager
import com.oblatix.adsdk.data.model.LocalInfo
import com.oblatix.adsdk.ext.adLog
import com.oblatix.ezvizlog.JsonUtils
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object MacroReplaceUtil {

    /**
     * Raw replaceStrs arrays by ad source. Each element is an object mapping a macro name (one of
     * the YS_ constants below) to the placeholder text that appears in urls. The arrays are kept
     * as JSON and converted again by getReplaceMaps on every replacement call.
     */
    private val macroKeyValuesMap = mutableMapOf<Int, JSONArray>()
    /**
     * Same shape as macroKeyValuesMap, but read only by dpReplaceMacroUrl, which applies no
     * special rules or defaults.
     */
    private val dpMacroKeyValuesMap = mutableMapOf<Int, JSONArray>()
    /**
     * Objects mapping a rule key chosen by getClickKey to the value that YS_SLD_CLICK should take.
     */
    private val specialRuleMap = mutableMapOf<Int, JSONArray>()
    /**
     * Objects mapping a macro name to the fallback value that getXY and getWH use when the live
     * value is not to be sent.
     */
    private val defaultValueMap = mutableMapOf<Int, JSONArray>()

    /**
     * Field names read from each item of the configuration arrays in parseMacroReplaces.
     */
    private const val REPLACE_STRS = "replaceStrs"
    private const val DP_REPLACE_STRS = "dpReplaceStrs"
    private const val SPECIAL_RULE = "specialRule"
    private const val DEFAULT_VALUE = "defaultValue"
    private const val AD_SOURCE = "adSource"


    /**
     * Macro names. Config objects use these as keys and getReplaceValue switches on them, so a key
     * that matches none of these strings yields null and its placeholder stays in the url.
     */
    private const val YS_UP_X = "YS_UP_X" //Embedded point time up_X coordinate
    private const val YS_UP_Y = "YS_UP_Y" //Embedded point time up_Y coordinate
    private const val YS_MAC = "YS_MAC" //MAC address
    private const val YS_OS = "YS_OS" //Device operating system
    private const val YS_IMEI = "YS_IMEI" // Phone IMEI
    private const val YS_IP = "YS_IP" //IP
    private const val YS_UA = "YS_UA" //Browser User-Agent
    private const val YS_ANDROID_ID = "YS_ANDROID_ID" //AndroidId

    private const val YS_CLIKC_ID = "YS_CLIKC_ID" //Click ID
    private const val YS_ANGLE_X = "YS_ANGLE_X"   //Turning event swing X value
    private const val YS_ANGLE_Y = "YS_ANGLE_Y"  //Turning event swing Y value
    private const val YS_ANGLE_Z = "YS_ANGLE_Z"  //Turning event swing Z value
    private const val YS_ACCELER_X = "YS_ACCELER_X"  //Shake event acceleration X value
    private const val YS_ACCELER_Y = "YS_ACCELER_Y"  //Shake event acceleration Y value
    private const val YS_ACCELER_Z = "YS_ACCELER_Z"  //Shake event acceleration Z value
    private const val YS_OAID = "YS_OAID"   //OAID
    private const val YS_TIMESTAMP_SEC = "YS_TIMESTAMP_SEC"  //The timestamp of the embedded point event is in seconds.
    private const val YS_TIMESTAMP_MSEC = "YS_TIMESTAMP_MSEC" //The timestamp of the embedded point event, in milliseconds
    private const val YS_TIMESTAMP_MESC = "YS_TIMESTAMP_MESC"   //The timestamp of the embedded point event, in milliseconds
    private const val YS_RAW_UP_X = "YS_RAW_UP_X"  //X-axis coordinate of the raw up event of the embedded point
    private const val YS_RAW_UP_Y = "YS_RAW_UP_Y"  //Y-axis coordinate of the raw up event of the embedded point
    private const val YS_BUTTON_AREA = "YS_BUTTON_AREA" //button rectangular area
    private const val YS_RAW_DOWN_X = "YS_RAW_DOWN_X"  //X-axis coordinate of the raw down event of the embedded point
    private const val YS_RAW_DOWN_Y = "YS_RAW_DOWN_Y"  //Y-axis coordinate of the raw down event of the embedded point
    private const val YS_DOWN_X = "YS_DOWN_X"   //X-axis coordinates when pressing embedded point events
    private const val YS_DOWN_Y = "YS_DOWN_Y"   //The Y-axis coordinate when pressing embedded point events
    private const val YS_CLICK_AREA = "YS_CLICK_AREA"  //Advertising area coordinates
    private const val YS_HEIGHT = "YS_HEIGHT"      //Advertising height
    private const val YS_WIDTH = "YS_WIDTH"     //advertising width
    /**
     * The config key for this macro is the string YS_CLICK_XY, not the constant's name.
     */
    private const val YS_XY = "YS_CLICK_XY"     //xy coordinates of clicked area
    private const val YS_IMP_AREA = "YS_IMP_AREA"       //The display area of the advertisement area is in the format: 0_0_w_h

    private const val YS_TURN_TIME_SEC = "YS_TURN_TIME_SEC" //Page turning time, in seconds
    private const val YS_TURN_TIME_MSEC = "YS_TURN_TIME_MSEC" //Page turning time, in milliseconds
    private const val YS_SLD = "YS_SLD"         //Click and turn to distinguish
    private const val YS_REQ_WIDTH = "YS_REQ_WIDTH"
    private const val YS_REQ_HEIGHT = "YS_REQ_HEIGHT"
    private const val YS_SLD_CLICK = "YS_SLD_CLICK"         //Special rule value for the click type

    /**
     * Keys looked up in specialRuleMap; getClickKey picks one of them from the event type.
     */
    private const val SHAKE = "SHAKE"               //shake
    private const val RED_ENVELOPE_WAR = "RED_ENVELOPE_WAR"     //Turntable
    private const val UP_SWIPE = "UP_SWIPE"               //slide
    private const val CLICK_GIF = "CLICK_GIF"               //click

    //Replace count per replaced url
    private val macroReplaceMap = mutableMapOf<String, Int>()


    /**
     * Last non-empty ip taken from a url by parseIPFromDclogUrl. YS_IP resolves to the empty
     * string until one has been stored, and a later url without an ip keeps the old value.
     */
    private var ip = ""

    /**
     * Macro replacement request link
     */
    @JvmStatic
    fun replaceMacroUrl(
        adSource: Int,
        url: String,
        downXY: IntArray,
        upXY: IntArray,
        width: Int,
        height: Int,
        sld: Int,
        eventType: Int,
        turnTime: Long,
        speed: FloatArray?,
        angle: FloatArray?
    ): String {
        // Starts as the input, so any failure below returns the url untouched.
        var newUrl = url
        try {
            adLog("replaceMacroUrl adSource:$adSource url:$url")
            // All three lookups use the same source. Rules and defaults are optional, but without
            // a replaceStrs array nothing is replaced.
            val array: JSONArray? = macroKeyValuesMap[adSource]
            val specialRuleArr: JSONArray? = specialRuleMap[adSource]
            val defaultValueArray: JSONArray? = defaultValueMap[adSource]
            val maps: List<MutableMap<String, String>>? = getReplaceMaps(array)
            val specialRules: List<MutableMap<String, String>>? = getReplaceMaps(specialRuleArr)
            val defaultMaps: List<MutableMap<String, String>>? = getReplaceMaps(defaultValueArray)
            // A present but empty array still gives a non-null empty list, so replaceStrMacro
            // runs, changes nothing and records a count of 0.
            if (maps != null) {
                newUrl = replaceStrMacro(maps, specialRules, defaultMaps,
                    url, downXY, upXY,
                    width, height, sld, eventType, turnTime, speed, angle)
            }
        }catch (e : Exception){
            // Exceptions from anywhere in the chain land here, including index errors when downXY
            // or upXY hold fewer than two values or speed/angle fewer than three. In that case the
            // original url is returned.
            e.printStackTrace()
        }
        return newUrl
    }

    /**
     * Replaces placeholders in a deep-link url using only the source's dp arrays, with no touch or
     * size data, special rules or defaults.
     */
    @JvmStatic
    fun dpReplaceMacroUrl(adSource: Int, url: String): String {
        var newUrl = url
        try {
            adLog("dpReplaceMacroUrl adSource:$adSource url:$url")
            val dpKeyValuesArray = dpMacroKeyValuesMap[adSource]
            val dpKeyValueMaps: List<MutableMap<String, String>>? =
                getReplaceMaps(dpKeyValuesArray)

            if (dpKeyValueMaps != null) {
                // With these neutral arguments, getXY returns the coordinate as text and getWH
                // falls back to the raw number, so YS_DOWN_X and YS_WIDTH both become "0".
                // YS_SLD_CLICK gives "0" because there are no special rules. Turn-time, angle and
                // acceleration macros return null and stay in place.
                newUrl = replaceStrMacro(dpKeyValueMaps, null, null,
                    url, IntArray(2), IntArray(2),
                    0, 0, 0, 0, 0, null, null)
            }
        }catch (e : Exception){
            e.printStackTrace()
        }

        return newUrl
    }

    /**
     * Turns each object of the array into a string-to-string map via JsonUtils, keeping array
     * order, since matching and rule lookups later walk the maps in that order. Returns null for a
     * null array. It also returns null when any element is not an object or the conversion throws,
     * so one bad element disables the whole set.
     */
    private fun getReplaceMaps(array: JSONArray?): List<MutableMap<String, String>>? {
        try {
            if (array != null) {
                val maps = mutableListOf<MutableMap<String, String>>()
                val length = array.length()
                for (i in 0 until length) {
                    val keyValueObject = array.getJSONObject(i)
                    @Suppress("UNCHECKED_CAST")
                    val keyValueMap: MutableMap<String, String> =
                        JsonUtils.fromJson(keyValueObject.toString(),
                            MutableMap::class.java) as MutableMap<String, String>
                    maps.add(keyValueMap)
                }
                return maps
            }
        }catch (e : Exception){
            e.printStackTrace()
        }
        return null
    }

    /**
     * Computes the text for one macro name, or null when there is none. Callers keep the
     * placeholder when null comes back, while an empty string removes it. Coordinates and sizes go
     * through getXY and getWH so that configured defaults can stand in for them.
     */
    private fun getReplaceValue(
        k: String,
        downXY: IntArray,
        upXY: IntArray,
        width: Int,
        height: Int,
        sld: Int,
        eventType: Int,
        turnTime: Long,
        speed: FloatArray?,
        angle: FloatArray?,
        specialRules: List<MutableMap<String, String>>?,
        defaultMaps: List<MutableMap<String, String>>?
    ): String? {
        // Read on every call, so device values are whatever OblatixAdDataInstance holds at
        // replacement time.
        val applicationInfo = OblatixAdDataInstance.applicationInfo
        when (k) {

            YS_UP_X -> {
                // Raw and plain coordinate macros read the same array slot and differ only in
                // which default key getXY consults.
                return getXY(k, upXY[0], sld, eventType, defaultMaps)
            }
            YS_UP_Y -> {
                return getXY(k, upXY[1], sld, eventType, defaultMaps)
            }
            YS_MAC -> {
                return applicationInfo.macAddress
            }
            YS_OS -> {
                return "2"
            }
            YS_ANDROID_ID -> {
                return applicationInfo.androidId
            }
            YS_RAW_UP_X -> {
                return getXY(k, upXY[0], sld, eventType, defaultMaps)
            }
            YS_RAW_UP_Y -> {
                return getXY(k, upXY[1], sld, eventType, defaultMaps)
            }
            YS_RAW_DOWN_X -> {
                return getXY(k, downXY[0], sld, eventType, defaultMaps)
            }
            YS_RAW_DOWN_Y -> {
                return getXY(k, downXY[1], sld, eventType, defaultMaps)
            }
            YS_DOWN_X -> {
                return getXY(k, downXY[0], sld, eventType, defaultMaps)
            }
            YS_DOWN_Y -> {
                return getXY(k, downXY[1], sld, eventType, defaultMaps)
            }

            // YS_WIDTH and YS_REQ_WIDTH both use the passed width, and likewise for height; only
            // the default key differs.
            YS_WIDTH -> {
                return getWH(k, width, sld, defaultMaps)
            }
            YS_HEIGHT -> {
                return getWH(k, height, sld, defaultMaps)
            }
            YS_IMEI -> {
                return applicationInfo.imei
            }
            YS_OAID -> {
                return applicationInfo.oaid
            }
            YS_IP -> {
                return ip
            }
            YS_UA -> {
                return LocalInfo.getInstance().userAgent
            }

            // Both spellings are accepted and give the current time in milliseconds.
            YS_TIMESTAMP_MESC, YS_TIMESTAMP_MSEC -> {
                return getTimeMill().toString()
            }
            YS_TIMESTAMP_SEC -> {
                return getTimeMillSec().toString()
            }
            YS_REQ_HEIGHT -> {
                return getWH(k, height, sld, defaultMaps)
            }
            YS_REQ_WIDTH -> {
                return getWH(k, width, sld, defaultMaps)
            }
            // Turn time is sent only when eventType is 1. For any other type this branch ends
            // without returning, and the method returns null.
            YS_TURN_TIME_MSEC -> {
                if (eventType == 1) {
                    return turnTime.toString()
                }
            }
            YS_TURN_TIME_SEC -> {
                if (eventType == 1) {
                    // Integer division truncates: a turnTime of 2500 gives "2".
                    return (turnTime / 1000).toString()
                }
            }
            // Width and height both look up defaults under the YS_IMP_AREA key, so one configured
            // default stands in for either dimension. For width 320 and height 50 with sld not -1,
            // the result is "0_0_320_50".
            YS_IMP_AREA -> {
                return "0_0_${getWH(k, width, sld, defaultMaps)}_${
                    getWH(k,
                        height,
                        sld,
                        defaultMaps)
                }"
            }
            // Uses the up position. If either coordinate yields null (eventType 1 or sld -1 with
            // no YS_CLICK_XY default), the placeholder is left in place rather than half filled.
            YS_XY->{ //clicked event coordinates
                val x = getXY(k, upXY[0], sld, eventType, defaultMaps)
                val y = getXY(k, upXY[1], sld, eventType, defaultMaps)
                if(x != null && y != null){
                    return "${x}_${y}"
                }
                return null
            }
            YS_SLD -> {
                return sld.toString()
            }
            // The event type picks a rule key and the matching special-rule value is sent; failing
            // that, the event type itself is sent. For eventType 7 with a rule {"CLICK_GIF":"3"}
            // the result is "3"; without that rule it is "7".
            YS_SLD_CLICK -> {
                val clickKey = getClickKey(eventType)
                return getRuleValue(specialRules, clickKey, "$eventType")
            }

            // Empty strings are non-null, so these placeholders are removed from the url rather
            // than kept.
            YS_BUTTON_AREA -> {
                return ""
            }
            YS_CLIKC_ID -> {
                return ""
            }
            YS_CLICK_AREA -> {
                return "2"
            }


            // Angle and acceleration values need eventType 1 and a non-null array of at least
            // three entries; otherwise the branch falls through to null.
            YS_ANGLE_X -> {
                if (eventType == 1 && angle != null) { //shake
                    return angle[0].toString()
                }
            }
            YS_ANGLE_Y -> {
                if (eventType == 1 && angle != null) {
                    return angle[1].toString()
                }
            }
            YS_ANGLE_Z -> {
                if (eventType == 1 && angle != null) {
                    return angle[2].toString()
                }
            }
            YS_ACCELER_X -> {
                if (eventType == 1 && speed != null) { //shake
                    return speed[0].toString()
                }
            }
            YS_ACCELER_Y -> {
                if (eventType == 1 && speed != null) {
                    return speed[1].toString()
                }
            }
            YS_ACCELER_Z -> {
                if (eventType == 1 && speed != null) {
                    return speed[2].toString()
                }
            }
        }
        // Reached for unknown macro names and for branches whose conditions failed.
        return null
    }

    /**
     * Returns the value from the first map, in list order, that contains clickKey, so earlier
     * entries win over later duplicates. Falls back to defaultValue when the list is null or holds
     * no such key.
     */
    private fun getRuleValue(
        specialRules: List<MutableMap<String, String>>?,
        clickKey: String,
        defaultValue: String?
    ): String? {
        specialRules?.let {
            for (rule in specialRules) {
                for ((key, value) in rule) {
                    if (clickKey == key) {
                        return value
                    }
                }
            }
        }
        return defaultValue
    }

    /**
     * Extracts the raw, undecoded value of a query parameter by text search. Returns null when
     * neither '?key=' nor '&key=' is present.
     */
    private fun parseFromDclogUrl(adclickUrl: String, key: String) : String?  {
        try {
            // The key is escaped so its characters match literally. The preceding '?' or '&' is
            // required so that a parameter whose name merely ends with key is not matched.
            val keyIndex = Regex("[?&]" + Regex.escape(key) + "=").find(adclickUrl)?.range?.first ?: return null
            val endIndex =
                adclickUrl.indexOf("&", keyIndex + 1).let { if (it < 0) adclickUrl.length else it }
            // keyIndex points at the '?' or '&', so the value starts key.length + 2 characters
            // later, past the separator and '='. For "a?x=1&appReqId=abc&y=2" with key appReqId,
            // keyIndex is 5 and the value runs from 15 to the '&' at 18, giving "abc".
            return adclickUrl.substring(keyIndex + key.length + 2, endIndex)
        }catch (e : Exception){
            e.printStackTrace()
        }
        return null
    }

    //json strategy
    private fun replaceJsonMacro(
        maps: List<MutableMap<String, String>>,
        specialRules: List<MutableMap<String, String>>?,
        defaultMaps: List<MutableMap<String, String>>?,
        url: String,
        json: JSONObject,
        downXY: IntArray,
        upXY: IntArray,
        width: Int,
        height: Int,
        sld: Int,
        eventType: Int,
        turnTime: Long,
        speed: FloatArray?,
        angle: FloatArray?
    ): String {
        // Set when any key changes. Only then is the rewritten JSON returned; otherwise the caller
        // gets url back unchanged and can detect the no-op by comparison.
        var match = false
        try {
            val iterator = json.keys()
            while (iterator.hasNext()) {
                val key = iterator.next()
                // optString turns numbers and nested objects into their text, so matching runs on
                // that text.
                val value = json.optString(key)
                val replaceValueJson =
                    replaceJsonValue(maps,
                        specialRules,
                        defaultMaps,
                        json,
                        key,
                        value,
                        downXY,
                        upXY,
                        width,
                        height,
                        sld,
                        eventType,
                        turnTime,
                        speed,
                        angle)
                if (replaceValueJson) {
                    match = true
                }
            }
        }catch (e : Exception){
            e.printStackTrace()
        }
        // When something matched, replaceJsonValue has re-put every visited key as a string, so
        // non-string values in the same object come back as strings.
        return if (match) {
            json.toString()
        } else {
            url
        }
    }

    /**
     * Rewrites one JSON value. If the whole value equals a placeholder, it is replaced and true is
     * returned at once, skipping further entries. Otherwise every placeholder contained in the
     * value is replaced in turn. Returns whether the stored text changed.
     */
    @Throws(JSONException::class)
    private fun replaceJsonValue(
        maps: List<MutableMap<String, String>>,
        specialRules: List<MutableMap<String, String>>?,
        defaultMaps: List<MutableMap<String, String>>?,
        json: JSONObject,
        key: String,
        value: String,
        downXY: IntArray,
        upXY: IntArray,
        width: Int,
        height: Int,
        sld: Int,
        eventType: Int,
        turnTime: Long,
        speed: FloatArray?,
        angle: FloatArray?
    ): Boolean {
        var newValue = value
        try {
            for (m in maps) {
                for ((k, v) in m) {
                    // The exact-match test uses the original value, while the substring test uses
                    // the text as already rewritten. A replacement result can therefore be matched
                    // again by a later placeholder.
                    if (value == v) {
                        val replaceValue =
                            getReplaceValue(k,
                                downXY,
                                upXY,
                                width,
                                height,
                                sld,
                                eventType,
                                turnTime,
                                speed,
                                angle,
                                specialRules,
                                defaultMaps)
                        if (replaceValue != null) {
                            json.put(key, replaceValue)
                            return true
                        }
                    } else if (newValue.contains(v)) {
                        val replaceValue =
                            getReplaceValue(k,
                                downXY,
                                upXY,
                                width,
                                height,
                                sld,
                                eventType,
                                turnTime,
                                speed,
                                angle,
                                specialRules,
                                defaultMaps)
                        if (replaceValue != null) {
                            newValue = newValue.replace(v, replaceValue)
                        }
                    }
                }
            }
        }catch (e : Exception){
            e.printStackTrace()
        }
        // Written back even when unchanged, which turns the value into a string.
        json.put(key, newValue)
        return newValue != value
    }

    /**
     * Rebuilds a url parameter by parameter. It recurses into values that are urls, tries JSON
     * replacement on values starting with '{', and applies plain placeholder replacement to the
     * rest. The rebuilt url is returned only if some value changed; otherwise the original string
     * comes back with its exact encoding and order.
     */
    private fun replaceUriMacro(
        maps: List<MutableMap<String, String>>,
        specialRules: List<MutableMap<String, String>>?,
        defaultMaps: List<MutableMap<String, String>>?,
        url: String,
        uri: Uri,
        downXY: IntArray,
        upXY: IntArray,
        width: Int,
        height: Int,
        sld: Int,
        eventType: Int,
        turnTime: Long,
        speed: FloatArray?,
        angle: FloatArray?
    ) : String {
        try {
            val names = uri.queryParameterNames
            // Android Uri yields no names for a url without a query, so there is nothing to
            // replace.
            if (names.isNullOrEmpty())
                return url
            //modified url
            val builder = uri.buildUpon()
            // The query is emptied, and every parameter is appended again below whether changed or
            // not.
            builder.clearQuery()
            // Collects parameters that have no value. They are added after the built url as bare
            // '&name' entries, so they end up behind all other parameters.
            val appendParams = StringBuilder()

            var uriParams: List<String>?
            var replaceUrl : String
            var match = false
            for (name in names) {
                uriParams = uri.getQueryParameters(name)
                if (uriParams.isNullOrEmpty()) {
                    appendParams.append("&$name")
                    continue
                }
                for (param in uriParams) {
                    // An empty value written as 'name=' in the source keeps that form through the
                    // builder. One written as a bare name is moved to the tail as '&name'.
                    if (param.isNullOrEmpty()) {
                        if(param != null
                            && (url.contains("?$name=") || url.contains("&$name="))){
                            builder.appendQueryParameter(name, param)
                        } else {
                            appendParams.append("&$name")
                        }
                        continue
                    }
                    replaceUrl = param

                    // Nested urls are processed recursively, and a changed result replaces the
                    // value. If the nested url is unchanged, it still goes through replaceUriParam
                    // below as plain text.
                    if (replaceUrl.startsWith("http")) {
                        try {
                            val urlUri = Uri.parse(replaceUrl)
                            replaceUrl = replaceUriMacro(maps, specialRules, defaultMaps,
                                replaceUrl, urlUri, downXY, upXY,
                                width, height, sld, eventType, turnTime, speed, angle)
                            if (replaceUrl != param) {
                                builder.appendQueryParameter(name, replaceUrl)
                                match = true
                                continue
                            }
                        }catch (e : Exception){
                            e.printStackTrace()
                        }
                    } else if (replaceUrl.trim().startsWith("{")) { //The first point is "{", that is, it is json format data.
                        // A JSONException means the value only looked like JSON, so control drops
                        // to replaceUriParam. replaceJsonMacro returns its input when nothing
                        // matched, which lets the comparison below detect a no-op.
                        try {
                            //{"val" : "${TIME}"}
                            replaceUrl = replaceJsonMacro(maps, specialRules, defaultMaps,
                                replaceUrl, JSONObject(replaceUrl), downXY, upXY,
                                width, height, sld, eventType, turnTime, speed, angle)
                            if (replaceUrl != param) {
                                builder.appendQueryParameter(name, replaceUrl)
                                match = true
                                continue
                            }
                        } catch (e: JSONException) {
                            // not JSON, the value is handled as a plain parameter
                        }
                    }
                    // Appends the value, replaced or not, and reports whether it changed.
                    if (replaceUriParam(maps, specialRules, defaultMaps,
                            builder, name, param, downXY, upXY,
                            width, height, sld, eventType, turnTime, speed, angle)) {
                        match = true
                    }
                }
            }

            if (match) { //need replacing
                // builder.build() re-encodes the values that getQueryParameters decoded, so the
                // encoding may differ from the input. Valueless names follow at the end.
                return "${builder.build()}$appendParams"
            }
        }catch (e : Exception){
            e.printStackTrace()
        }
        return url
    }

    /**
     * Replaces placeholders by plain substring search over the whole url, walking maps and their
     * entries in config order. Each placeholder found is resolved once via getReplaceValue, and
     * all its occurrences are replaced together.
     */
    private fun replaceStrMacro(
        maps: List<MutableMap<String, String>>,
        specialRules: List<MutableMap<String, String>>?,
        defaultMaps: List<MutableMap<String, String>>?,
        url: String,
        downXY: IntArray,
        upXY: IntArray,
        width: Int,
        height: Int,
        sld: Int,
        eventType: Int,
        turnTime: Long,
        speed: FloatArray?,
        angle: FloatArray?
    ) : String {

        var newUrl = url
        var replaceCount = 0
        for (m in maps) {
            for ((k, v) in m) {
                // Checks the current text, so a placeholder produced by an earlier replacement can
                // be replaced too.
                if (newUrl.contains(v)) {
                    val replaceValue =
                        getReplaceValue(k,
                            downXY,
                            upXY,
                            width,
                            height,
                            sld,
                            eventType,
                            turnTime,
                            speed,
                            angle,
                            specialRules,
                            defaultMaps)
                    if (replaceValue != null) {
                        newUrl = newUrl.replace(v, replaceValue)
                        // Counts distinct placeholders replaced, not occurrences: a url holding
                        // one placeholder twice adds 1. Placeholders whose value is null are not
                        // counted.
                        replaceCount += 1
                    }
                }
            }
        }
        adLog("replaceStrMacro replaceCount:$replaceCount newUrl:$newUrl")
        // Keyed by the resulting url, so two calls that produce the same url keep only the later
        // count. getMacroReplaceCount removes the entry.
        macroReplaceMap[newUrl] = replaceCount
        return newUrl
    }

    /**
     * Uses the same matching as replaceJsonValue, but sends the result to the Uri builder. An
     * exact whole-value match appends the replacement and returns true immediately; otherwise
     * contained placeholders are replaced and the value is appended once.
     */
    private fun replaceUriParam(
        maps: List<MutableMap<String, String>>,
        specialRules: List<MutableMap<String, String>>?,
        defaultMaps: List<MutableMap<String, String>>?,
        builder: Uri.Builder,
        name: String,
        value: String,
        downXY: IntArray,
        upXY: IntArray,
        width: Int,
        height: Int,
        sld: Int,
        eventType: Int,
        turnTime: Long,
        speed: FloatArray?,
        angle: FloatArray?
    ): Boolean {
        var newValue = value
        try {
            for (m in maps) {
                for ((k, v) in m) {
                    if (value == v) {
                        val replaceValue =
                            getReplaceValue(k,
                                downXY,
                                upXY,
                                width,
                                height,
                                sld,
                                eventType,
                                turnTime,
                                speed,
                                angle,
                                specialRules,
                                defaultMaps)
                        if (replaceValue != null) {
                            builder.appendQueryParameter(name, replaceValue)
                            return true
                        }
                    } else if (newValue.contains(v)) {
                        val replaceValue =
                            getReplaceValue(k,
                                downXY,
                                upXY,
                                width,
                                height,
                                sld,
                                eventType,
                                turnTime,
                                speed,
                                angle,
                                specialRules,
                                defaultMaps)
                        if (replaceValue != null) {
                            newValue = newValue.replace(v, replaceValue)
                        }
                    }
                }
            }
        }catch (e : Exception){
            e.printStackTrace()
        }

        // Appended even when unchanged, because the builder's query was cleared and the parameter
        // would otherwise be dropped.
        builder.appendQueryParameter(name, newValue)
        return newValue != value
    }


    /**
     * Returns the count stored by replaceStrMacro for this exact url and forgets it. A second
     * call, or a url never produced by replaceStrMacro, gives 0.
     */
    fun getMacroReplaceCount(url: String): Int {
        return macroReplaceMap.remove(url) ?: 0
    }

    fun getTimeMill(): Long {
        return System.currentTimeMillis()
    }

    /**
     * Truncated to whole seconds.
     */
    fun getTimeMillSec(): Long {
        return System.currentTimeMillis() / 1000
    }

    /**
     * A non-zero size is sent as is unless sld is -1. Otherwise the default configured under key
     * is used, or the raw number when there is none. Width 0 with no default gives "0"; sld -1
     * with width 320 and no default gives "320".
     */
    fun getWH(key:String,wh: Int, sld: Int, defaultMaps: List<MutableMap<String, String>>?): String? {
        return if (wh != 0 && sld != -1) {
            wh.toString()
        } else {
            getRuleValue(defaultMaps, key, "$wh")
        }
    }

    /**
     * Coordinates are sent only when eventType is not 1 and sld is not -1. Otherwise the default
     * configured under key is used, and with no default the result is null, which leaves the
     * placeholder in place.
     */
    fun getXY(key:String,xy: Int, sld: Int, eventType: Int, defaultMaps: List<MutableMap<String, String>>?): String? {
        return if (eventType != 1 && sld != -1) {
            xy.toString()
        } else {
            getRuleValue(defaultMaps, key, null)
        }
    }

    /**
     * If the url carries a non-empty appReqId, appends a signature parameter holding
     * AesEcbPkcd5Util.encryptHex of that id. The id was found after '?' or '&', so the url already
     * has a query and '&' joins correctly. Otherwise the url comes back as given.
     */
    fun parseAppReqIdFromDclogUrl(dclogUrl: String): String{
        var url = dclogUrl
        val appReqId = parseFromDclogUrl(dclogUrl, "appReqId")
        if (!appReqId.isNullOrEmpty()) {
            url += "&signature=${AesEcbPkcd5Util.encryptHex(appReqId)}"
            adLog("parseAppReqIdFromDclogUrl $url")
        }
        return url
    }

    /**
     * Caches the url's ip parameter for YS_IP. A missing or empty value leaves the cached one in
     * place.
     */
    fun parseIPFromDclogUrl(adclickUrl: String) {
        val parseIP = parseFromDclogUrl(adclickUrl, "ip")
        if (!parseIP.isNullOrEmpty()) {
            ip = parseIP
        }
    }

    /**
     * Loads replacement rules from OblatixAdConfigManager into the four per-source maps. Both
     * config strings are JSON arrays of objects carrying adSource and the rule arrays. Entries are
     * only added or overwritten, never cleared, so sources absent from a newer config keep their
     * old rules.
     */
    fun parseMacroReplaces() {
        try {
            val replaces: String? = OblatixAdConfigManager.macroReplaces
            if (!replaces.isNullOrEmpty()) {
                adLog("parseMacroReplaces replaces:$replaces")
                val array = JSONArray(replaces)
                val length = array.length()
                for (i in 0 until length) {
                    val item = array.getJSONObject(i)
                    // A missing adSource reads as 0. A later item with the same source overwrites
                    // the arrays stored by an earlier one.
                    val adSource = item.optInt(AD_SOURCE)

                    val replaceArray = item.optJSONArray(REPLACE_STRS)
                    if (replaceArray != null) {
                        val l = replaceArray.length()
                        // Empty arrays are skipped, so they never replace rules stored earlier.
                        if (l > 0) {
                            adLog("macroKeyValuesMap adSource:$adSource length:$l")
                            macroKeyValuesMap[adSource] = replaceArray
                        }
                    }
                    val specialRule = item.optJSONArray(SPECIAL_RULE)
                    if (specialRule != null) {
                        val l = specialRule.length()
                        if (l > 0) {
                            adLog("specialRuleMap adSource:$adSource length:$l")
                            specialRuleMap[adSource] = specialRule
                        }
                    }
                    val defaultValue = item.optJSONArray(DEFAULT_VALUE)
                    if (defaultValue != null) {
                        val l = defaultValue.length()
                        if (l > 0) {
                            adLog("defaultValueMap adSource:$adSource length:$l")
                            defaultValueMap[adSource] = defaultValue
                        }
                    }
                }
            }
        }catch (e : Exception){
            e.printStackTrace()
        }

        // The two parts have separate try blocks, so a malformed first string does not stop the dp
        // part. Items parsed before a failing one stay stored.
        try {
            val dpReplaces: String? = OblatixAdConfigManager.macroDpReplaces
            if (!dpReplaces.isNullOrEmpty()) {
                adLog("parseMacroReplaces dpReplaces:$dpReplaces")
                val array = JSONArray(dpReplaces)
                val length = array.length()
                for (i in 0 until length) {
                    val item = array.getJSONObject(i)
                    //Compatible: fall back to the dp key
                    var replaceArray = item.optJSONArray(REPLACE_STRS)
                    // replaceStrs is preferred; dpReplaceStrs is read only when it is absent.
                    if(replaceArray == null){
                        replaceArray = item.optJSONArray(DP_REPLACE_STRS)
                    }
                    if (replaceArray != null) {
                        val l = replaceArray.length()
                        if (l > 0) {
                            val adSource = item.optInt(AD_SOURCE)
                            adLog("dpMacroKeyValuesMap adSource:$adSource length:$l")
                            dpMacroKeyValuesMap[adSource] = replaceArray
                        }
                    }
                }
            }
        }catch (e : Exception){
            e.printStackTrace()
        }

    }

    /**
     * Maps eventType to a key of specialRuleMap. 1, 8 and 7 get their own keys, while 6 and every
     * other value give UP_SWIPE.
     */
    fun getClickKey(eventType: Int): String {
        var clickKey = UP_SWIPE
        when (eventType) {
            1 -> { //shake
                clickKey = SHAKE
            }
            8 -> { //turntable
                clickKey = RED_ENVELOPE_WAR
            }
            6 -> { //slide
                clickKey = UP_SWIPE
            }
            7 -> { //click
                clickKey = CLICK_GIF
            }
        }
        return clickKey
    }
}
