/*
 * Loads ad images and videos into views, keeping copies in a shared cache directory under the
 * external files path and recording them in the stored maps held by OblatixAdVariable. Each loader
 * cancels any earlier load for the same view or target, stores the caller's listener keyed by that
 * view, runs the fetch through subscribeAsync, and on finish removes and calls the listener
 * exactly once. Images come through Glide with blocking get calls that have timeouts, and are
 * saved to the cache after a fresh network fetch. Videos are downloaded through
 * AdResourceDownloader and handed to VideoResourcePlayer. clearCacheFile prunes expired entries,
 * and it must persist each pruned map so that later lookups agree with the files on disk.
 */
package com.oblatix.adsdk.res

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.os.Process
import android.view.TextureView
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.target.Target.SIZE_ORIGINAL
import com.oblatix.adsdk.base.BaseTaskManager
import com.oblatix.adsdk.data.cache.OblatixAdCacheData
import com.oblatix.adsdk.data.cache.OblatixAdVariable
import com.oblatix.adsdk.data.model.AdvertisementInfo
import com.oblatix.adsdk.data.model.LocalInfo
import com.oblatix.adsdk.ext.adLog
import com.oblatix.adsdk.ext.executeTask
import com.oblatix.adsdk.util.DateTimeUtil
import com.oblatix.adsdk.util.FileUtil
import com.oblatix.adsdk.util.MD5Util
import com.oblatix.adsdk.util.Utils
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.nio.Buffer
import java.nio.ByteBuffer
import java.util.WeakHashMap
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

/**
 * Singleton, so the task and listener maps below are shared by every caller in the process.
 */
object OblatixAdResourceLoader : BaseTaskManager() {
    /**
     * Exposed as a plain static field so Java callers can read it without a getter.
     */
    @JvmField
    val TAG: String = "OblatixAdResourceLoader"

    /**
     * Pending load per view or target. A new load for the same key disposes the old one first.
     * Weak keys let entries disappear once the view is collected.
     */
    private val loaderTask: MutableMap<Any, Disposable> = WeakHashMap()

    /**
     * Listener per view, per target or per target list. Each completion path removes the entry
     * before calling it, so a listener fires at most once.
     */
    private val resourceLoadListener: MutableMap<Any, AdResourceLoadListener?> = WeakHashMap()

    /**
     * Video listener per TextureView, handled the same way as resourceLoadListener.
     */
    private val videoLoadListener: MutableMap<Any, AdVideoLoadListener?> = WeakHashMap()


    /**
     * Finds an image cached under the MD5 of its URL alone, with no channel prefix, as written by
     * saveCacheImage. Returns null for an empty URL, a missing file or any error while building
     * the path.
     */
    fun getCacheImage(cacheData: OblatixAdCacheData<String>, url: String?): File? {
        if (url.isNullOrEmpty()) return null
        return try {
            val cacheName = MD5Util.getMD5String(url)
            val filePath = LocalInfo.getExternalFilePath() + "/adsdk/" + cacheName
            val file = File(filePath)
            if (file.exists()) file else null
        } catch (t: Throwable) {
            t.printStackTrace()
            null
        }
    }

    /**
     * Resolves the cached video for an ad's channel. Any earlier splash video recorded under the
     * same channel prefix wins over the file for the current URL, provided its file still exists.
     */
    fun getCacheVideoFile(advertisementInfo: AdvertisementInfo): File? {
        val map =
            OblatixAdVariable.AD_SPLASH_VIDEO_CACHE_TIME.get() as? MutableMap<String, AdvertisementInfo>?: mutableMapOf()
        val channel = "${advertisementInfo.adType}"
        adLog("$TAG, current channel: ${advertisementInfo.adType}")
        // 查找上个启动图是否使用到当前缓存
        val cachePath = LocalInfo.getExternalFilePath() + "/adsdk/"
        val cacheName = getCacheName(advertisementInfo.adType, advertisementInfo.adVideoUrl_2)+".mp4"
        // Keys look like "3-<md5>.mp4". The trailing dash keeps channel 3 from matching channel
        // 31. The first matching key whose file exists is returned, in map iteration order.
        map.forEach { (key, adInfo) ->
            if (key.startsWith("$channel-")) {
                adLog("$TAG, find old cache this channel: $key, info: ${adInfo.adInfo()}")
                val file = File(cachePath, key)
                if (file.exists() && file.isFile) {
                    return file
                }
            }
        }
        // No earlier channel file exists, so this falls back to the name derived from this ad's
        // own video URL.
        val file = File(cachePath, cacheName)
        if (file.exists() && file.isFile) {
            return file
        }
        return null
    }

    /**
     * Returns the recorded ad info for the first stored video key with this ad's channel prefix,
     * without checking that its file exists.
     */
    fun getCacheVideoAd(advertisementInfo: AdvertisementInfo): AdvertisementInfo? {
        val map =
            OblatixAdVariable.AD_SPLASH_VIDEO_CACHE_TIME.get() as? MutableMap<String, AdvertisementInfo>?: mutableMapOf()
        val channel = "${advertisementInfo.adType}"
        // 查找上个启动图是否使用到当前缓存
        map.forEach { (key, adInfo) ->
            if (key.startsWith("$channel-")) {
                return adInfo
            }
        }
        return null
    }

    /**
     * Same MD5-of-URL naming as getCacheImage, but a plain existence check that lets path errors
     * propagate.
     */
    fun hasCacheImage(url: String?): Boolean {
        if (url.isNullOrEmpty()) return false
        val cacheName = MD5Util.getMD5String(url)
        val filePath = LocalInfo.getExternalFilePath() + "/adsdk/" + cacheName
        val file = File(filePath)
        if (file.exists())  return true
        return false
    }

    /**
     * Cancels the pending load for a target and forgets its listeners, so no callback reaches a
     * view that is being torn down.
     */
    fun clearTask(target: Any) {
        loaderTask.remove(target)?.dispose()
        resourceLoadListener.remove(target)
        videoLoadListener.remove(target)
    }

    /**
     * Mirrors loadImage(context, targetList, listener), which registers each target and also the
     * list itself as keys.
     */
    fun clearTaskList(resourceTargetList: List<AdResourceTarget<ImageView, Drawable>>) {
        resourceTargetList.forEach { clearTask(it) }
        // The list was used as its own key for the batch-level listener, so it is cleared as well.
        clearTask(resourceTargetList)
    }

    /**
     * Loads a video by URL alone. It caches under MD5(url).mp4 with no channel prefix and records
     * the download time so that clearResourceCache can drop the file after the retention period.
     */
    fun loadVideo(
        videoView: TextureView?,
        url: String?,
        listener: AdVideoLoadListener?,
        param: AdResourceDisplayParam = AdResourceDisplayParam()
    ) {
        if (videoView == null) {
            listener?.onVideoLoadFail(3, "videoView is null")
            return
        }
        // Cancels any earlier load on this view before validating, so even a rejected call stops a
        // stale video from arriving.
        loaderTask.remove(videoView)?.dispose()
        videoLoadListener.remove(videoView)
        if (url.isNullOrEmpty()) {
            listener?.onVideoLoadFail(12, "url is empty")
            return
        }
        // Matches "mp4" anywhere in the URL and ignores case, so ".MP4" is accepted.
        if (!url.contains("mp4", true)) {
            listener?.onVideoLoadFail(12, "video not support")
            return
        }
        videoLoadListener[videoView] = listener
        val emitterMsg = StringBuffer()
        // Deferred so the file check and the blocking download run only when subscribed, inside
        // the pipeline that subscribeAsync manages.
        val observable = Observable.defer {
            val file = File(LocalInfo.getExternalFilePath() + "/adsdk/" + MD5Util.getMD5String(url) + ".mp4")
            if (file.exists() && file.isFile) {
                return@defer Observable.just(file)
            }
            // emitterMsg collects the downloader's failure text. loadVideoFail reports it when
            // this branch ends in FileNotFoundException.
            if (AdResourceDownloader.downloadFile(url, file, emitterMsg)) {
                // remember when the file was downloaded so that clearResourceCache can drop it later
                val resourceCache =
                    (OblatixAdVariable.AD_RESOURCE_CACHE_TIME.get() as? Map<String, Long>)?.toMutableMap() ?: HashMap()
                resourceCache[file.absolutePath] = System.currentTimeMillis()
                OblatixAdVariable.AD_RESOURCE_CACHE_TIME.set(resourceCache)
                return@defer Observable.just(file)
            }
            Observable.error<File>(FileNotFoundException())
        }.timeout(AD_DOWNLOAD_TIME, TimeUnit.SECONDS)
        // The disposable is stored by view so that a later load or clearTask on the same view can
        // cancel this one. The 30 second timeout wraps the download too.
        loaderTask[videoView] = subscribeAsync(
            observable,
            { videoFile ->
                loadVideoSuccess(videoView, videoFile, param)
            },
            { t ->
                loadVideoFail(videoView, emitterMsg, t)
            }
        )
    }

    /**
     * Loads an ad's video. The cache name includes the channel, and the video is recorded in the
     * splash video map, not the resource time map. This variant applies no timeout.
     */
    fun loadVideo(
        videoView: TextureView?,
        advertisementInfo: AdvertisementInfo,
        listener: AdVideoLoadListener?,
        downloadListener: AdVideoDownloadListener?= null,
        param: AdResourceDisplayParam = AdResourceDisplayParam()
    ) {
        val url = advertisementInfo.adVideoUrl_2
        if (videoView == null) {
            listener?.onVideoLoadFail(3, "videoView is null")
            return
        }
        // Cancels first, then validates, in the same order as the URL variant.
        loaderTask.remove(videoView)?.dispose()
        videoLoadListener.remove(videoView)
        if (url.isNullOrEmpty()) {
            listener?.onVideoLoadFail(12, "url is empty")
            return
        }
        if (!url.contains("mp4", true)) {
            listener?.onVideoLoadFail(12, "video not support")
            return
        }
        videoLoadListener[videoView] = listener

        // For example, adType 2 gives "2-<md5 of url>.mp4".
        val cacheName = getCacheName(advertisementInfo.adType, url)+".mp4"
        val cachePath = LocalInfo.getExternalFilePath() + "/adsdk/" + cacheName
        val file = File(cachePath)

        // A cache hit finishes synchronously on the calling thread. It marks the ad as served from
        // cache and refreshes its entry in the splash video map.
        if (file.exists() && file.isFile) {
            adLog("$TAG, load cache channel video success.")
            advertisementInfo.cacheRes = true
            saveCacheVideoAd(advertisementInfo, cacheName)
            loadVideoSuccess(videoView, file, param)
        } else {
            adLog("$TAG, load cache channel video failed, request current channel video.")
            val emitterMsg = StringBuffer()
            // On a miss, downloadListener gets start, then either failed or success, all from
            // inside the deferred block.
            loaderTask[videoView] = subscribeAsync(
                Observable.defer {
                    adLog("$TAG, file $cacheName not cached, download now.")
                    downloadListener?.downloadStart(advertisementInfo)
                    // The ad is recorded as cached only after a successful save, so a failed
                    // download leaves no map entry that points at a missing file.
                    val saveResult = AdResourceDownloader.downloadFile(url, file, emitterMsg)
                    if (!saveResult) {
                        downloadListener?.downloadFailed(advertisementInfo, emitterMsg.toString())
                        adLog("$TAG, file $cacheName not exists or download failed.")
                        return@defer Observable.error<File>(FileNotFoundException())
                    } else {
                        downloadListener?.downloadSuccess(advertisementInfo)
                        saveCacheVideoAd(advertisementInfo, cacheName)
                        return@defer Observable.just(file)
                    }
                },
                { videoFile ->
                    loadVideoSuccess(videoView, videoFile, param)
                },
                { t ->
                    loadVideoFail(videoView, emitterMsg, t)
                }
            )
        }
    }

    /**
     * Same as loadVideo for an ad, but with display parameters flagged as splash.
     */
    fun loadSplashVideo(
        view: TextureView?,
        advertisementInfo: AdvertisementInfo,
        listener: AdVideoLoadListener?,
        downloadListener: AdVideoDownloadListener?
    ) =  loadVideo(view, advertisementInfo, listener, downloadListener, AdResourceDisplayParam(isSplash = true))

    /**
     * Prefetches an image into the MD5(url) cache with no view and no listener. The returned
     * disposable is not stored, so clearTask cannot cancel it.
     */
    fun loadImage(
        context: Context?,
        url: String?,
        width: Int = 0,
        height: Int = 0,
        cacheData: OblatixAdCacheData<String>
    ) {
        if (context != null && url.isNullOrEmpty().not()) {
            // A size is used only when both sides are non-zero. For example, 720x0 falls back to
            // SIZE_ORIGINAL on both axes.
            val (overrideWidth, overrideHeight) = if (width * height != 0) {
                width to height
            } else {
                SIZE_ORIGINAL to SIZE_ORIGINAL
            }
            // The blocking get waits at most 5 seconds. A timeout or decode error skips the save
            // and only reaches the failure log.
            subscribeAsync(
                Observable.defer {
                    val bitmap =
                        Glide.with(context).asBitmap().load(url).submit(overrideWidth, overrideHeight)
                            .get(5, TimeUnit.SECONDS)
                    // Saving goes through setCacheImage, which deletes the file of the previous
                    // URL held in cacheData.
                    saveCacheImage(cacheData, url, bitmap)
                    return@defer Observable.just(bitmap)
                },
                {
                    adLog("$TAG, $url load success")
                },
                {
                    adLog("$TAG, $url load fail:${it.message?: it.toString()}")
                }
            )
        } else {
            adLog("$TAG url is empty")
        }
    }

    fun loadSplashImage(
        context: Context,
        imageView: ImageView,
        url: String?,
        width: Int,
        height: Int,
        listener: AdResourceLoadListener?
    ) = loadImage(context, imageView, null, url, width, height, listener, true)

    fun loadImage(
        context: Context,
        imageView: ImageView,
        url: String?,
        width: Int,
        height: Int,
        listener: AdResourceLoadListener?
    ) = loadImage(context, imageView, null, url, width, height, listener, false)

    /**
     * The four public image entry points all delegate to the full loadImage. The ad variants pass
     * a null URL so that adImageUrl is used, and the splash variants set isSplashImage.
     */
    fun loadImage(
        context: Context,
        imageView: ImageView,
        advertisementInfo: AdvertisementInfo,
        width: Int,
        height: Int,
        listener: AdResourceLoadListener?
    ) = loadImage(context, imageView, advertisementInfo, null, width, height, listener, false)

    fun loadSplashImage(
        context: Context,
        imageView: ImageView,
        advertisementInfo: AdvertisementInfo,
        width: Int,
        height: Int,
        listener: AdResourceLoadListener?
    ) = loadImage(context, imageView, advertisementInfo, null, width, height, listener, true)


    private const val AD_SHOW_FILE_MAX_SIZE = 200 // 最大缓存广告个数
    /**
     * Timeout in seconds for the URL-only video download.
     */
    private const val AD_DOWNLOAD_TIME = 30L
    /**
     * Seven days in seconds (604800). clearResourceCache converts it to 604,800,000 ms.
     */
    private const val AD_RETAIN_TIME = 7 * 24 * 60 * 60L
    /**
     * Used to post splash results to the front of the main thread's queue.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Writes the raw encoded GIF bytes held by the drawable to a file. Returns false on any error
     * and logs the stack trace.
     */
    private fun gifDrawableToFile(drawable: GifDrawable, file: File):Boolean {
        return try {
            val buffer = drawable.buffer
            // The duplicate leaves the drawable's own buffer position untouched. clear() on the
            // copy resets position to 0 and limit to capacity, so all bytes are read. Calling
            // clear() through Buffer keeps the call resolvable on runtimes where ByteBuffer
            // declares no clear() of its own.
            FileOutputStream(file).use { fos ->
                val tempArray = ByteArray(buffer.capacity())
                ((buffer.duplicate() as Buffer).clear() as ByteBuffer).get(tempArray)
                fos.write(tempArray, 0, tempArray.size)
            }
            true
        } catch (t: Throwable) {
            t.printStackTrace()
            false
        }
    }

    /**
     * Returns the text after the last dot, for example "gif" for ".../a.gif", or an empty string
     * when there is no dot.
     */
    private fun getUrlExt(url: String): String {
        val index = url.lastIndexOf(".")
        if (index != -1) {
            return url.substring(index + 1)
        }
        return ""
    }

    /**
     * Channel-prefixed cache key, for example adType 5 gives "5-<md5>". The video callers add
     * ".mp4".
     */
    private fun getCacheName(channel: Int, url: String?):String{
        return "$channel-${MD5Util.getMD5String(url)}"
    }

    /**
     * Looks up the channel-prefixed image cache file. It is null when the file is missing or when
     * building the path throws.
     */
    private fun getCacheImageFile(
        advertisementInfo: AdvertisementInfo,
        url: String?
    ): File? {
        return try {
            val cacheName = getCacheName(advertisementInfo.adType, url)
            val filePath = LocalInfo.getExternalFilePath() + "/adsdk/" + cacheName
            val file = File(filePath)
            if (file.exists()) file else null
        } catch (t: Throwable) {
            t.printStackTrace()
            null
        }
    }

    /**
     * Saves a freshly fetched image for an ad under the channel-prefixed name. Only after the
     * write succeeds does it record the ad in the image cache map, where the size cap applies.
     */
    private fun saveCacheImageFile(advertisementInfo: AdvertisementInfo, url: String?, bitmap: Any?) {
        try {
            val cacheName = getCacheName(advertisementInfo.adType, url)
            adLog("$TAG, saveCacheImageFile cacheName:$cacheName title:${advertisementInfo.title}")
            val filePath = LocalInfo.getExternalFilePath() + "/adsdk/" + cacheName
            val file = File(filePath)
            val parent = file.parentFile
            if (parent == null) {
                adLog("$TAG, $url saveCacheImageFile parentFile is null")
                return
            }
            if (!parent.exists()) {
                parent.mkdirs()
            }
            file.deleteOnExit()
            if (bitmap is GifDrawable) {
                if (gifDrawableToFile(bitmap, file)) {
                    adLog("$TAG, ${advertisementInfo.title} gifDrawableToFile success:$cacheName")
                    // A GIF keeps its original encoded bytes. A Bitmap is written by FileUtil. Any
                    // other object type is silently not saved.
                    saveCacheImageAd(advertisementInfo, cacheName)
                } else {
                    adLog("$TAG, ${advertisementInfo.title} gifDrawableToFile fail:$url")
                }
            } else if (bitmap is Bitmap) {
                if (FileUtil.saveFileToSDCard(bitmap, file)) {
                    adLog("$TAG, ${advertisementInfo.title} saveBitmapToFile success:$cacheName")
                    saveCacheImageAd(advertisementInfo, cacheName)
                } else {
                    adLog("$TAG, ${advertisementInfo.title} saveBitmapToFile fail:$url")
                }
            }
        } catch (t: Throwable) {
            t.printStackTrace()
        }
    }

    /**
     * Saves under MD5(url) only. The slot is tracked in cacheData as a single remembered URL, not
     * in the image cache map.
     */
    private fun saveCacheImage(data: OblatixAdCacheData<String>, url: String?, bitmap: Any?) {
        try {
            val cacheName = MD5Util.getMD5String(url)
            adLog("$TAG, $url saveCacheImage cacheName:$cacheName")
            val filePath = LocalInfo.getExternalFilePath() + "/adsdk/" + cacheName
            val file = File(filePath)
            val parent = file.parentFile
            if (parent == null) {
                adLog("$TAG, $url saveCacheImage parentFile is null")
                return
            }
            if (!parent.exists()) {
                parent.mkdirs()
            }
            file.deleteOnExit()
            if (bitmap is GifDrawable) {
                if (gifDrawableToFile(bitmap, file)) {
                    adLog("$TAG, $url gifDrawableToFile success:$cacheName")
                    setCacheImage(data, url)
                } else {
                    adLog("$TAG, $url gifDrawableToFile fail:$url")
                }
            } else if (bitmap is Bitmap) {
                if (FileUtil.saveFileToSDCard(bitmap, file)) {
                    adLog("$TAG, $url saveBitmapToFile success:$cacheName")
                    setCacheImage(data, url)
                } else {
                    adLog("$TAG, $url saveBitmapToFile fail")
                }
            }
        } catch (t: Throwable) {
            t.printStackTrace()
        }
    }

    /**
     * Records an image cache entry. When the map already holds the maximum and this name is new,
     * it first evicts the entries with the earliest expireTime. The map is then stored back as a
     * fresh copy.
     */
    private fun saveCacheImageAd(advertisementInfo: AdvertisementInfo, cacheName: String) {
        val map =
            (OblatixAdVariable.AD_IMAGE_CACHE_TIME.get() as? Map<String, AdvertisementInfo>)?.toMutableMap() ?: HashMap()
        // Re-saving an existing name never evicts anything, because the size does not grow.
        if (map.size >= AD_SHOW_FILE_MAX_SIZE && map[cacheName] == null) {
            val expireList = map.values.toMutableList()
            if (expireList.size > 1) {
                // Ascending by expireTime, so the entries that expire soonest are evicted first.
                expireList.sortWith(compareBy { it.expireTime })
            }
            // For example, with 200 entries and a new name, 200 - 200 + 1 = 1 entry is removed,
            // and 200 remain after the insert.
            val deleteFileCount = map.size - AD_SHOW_FILE_MAX_SIZE + 1
            adLog("$TAG, delete expire file size: $deleteFileCount")
            for (index in 0 until deleteFileCount) {
                val adInfo = expireList[index]
                val expireName = getCacheName(adInfo.adType, adInfo.adImageUrl)
                adLog("$TAG, $expireName title:${adInfo.title} remove expireTime:${adInfo.expireTime}")
                val filePath = LocalInfo.getExternalFilePath() + "/adsdk/" + expireName
                val file = File(filePath)
                if (file.exists()) {
                    adLog("$TAG, ${adInfo.title} expireName delete: $expireName")
                    // The entry is dropped only when its file is gone, whether deleted now or
                    // already missing. If the delete fails, the entry stays tracked for a later
                    // attempt.
                    if (file.delete()) {
                        map.remove(expireName)
                    } else {
                        adLog("$TAG, ${adInfo.title} expireName delete fail: $expireName")
                    }
                } else {
                    adLog("$TAG, ${adInfo.title} expireName not exists: $expireName")
                    map.remove(expireName)
                }
            }
        }
        map[cacheName] = advertisementInfo
        adLog("$TAG, saveCacheImageAd, cacheName:${cacheName}, expireTime:${advertisementInfo.expireTime} size: ${map.size}")
        OblatixAdVariable.AD_IMAGE_CACHE_TIME.set(map)
    }

    /**
     * Keeps one image per cacheData slot. For example, if the slot held URL "a" and now gets "b",
     * the file for MD5("a") is deleted and then "b" is stored. Reloading "a" deletes nothing.
     */
    private fun setCacheImage(data: OblatixAdCacheData<String>, url: String?) {
        val last = data.get()
        if (last.isNullOrEmpty().not() && last.equals(url).not()) {
            val cacheName = MD5Util.getMD5String(last)
            val filePath = LocalInfo.getExternalFilePath() + "/adsdk/" + cacheName
            val file = File(filePath)
            if (file.exists()) {
                if (file.delete().not()) {
                    adLog("$TAG, $url getCacheImage delete fail")
                }
            }
        }
        data.set(url)
    }

    /**
     * Builds a pruned copy of a cache map. Expired entries have their files deleted. Unexpired
     * entries are kept only while their file exists. Returns null on any error, so the caller
     * leaves the stored map as it was.
     */
    private fun clearExpireFile(
        file: File,
        map: Map<String, AdvertisementInfo>
    ): HashMap<String, AdvertisementInfo>? {
        try {
            val newMap = HashMap<String, AdvertisementInfo>()
            for (cacheName in map.keys) {
                val item = map[cacheName] ?: continue
                val cacheFile = File(file, cacheName)

                adLog("$TAG, $cacheName title: ${item.title} expireTime: ${item.expireTime}")
                // Assumes DateTimeUtil turns the stored expire string into epoch milliseconds. The
                // entry counts as expired as soon as the current time passes it.
                val timeMills = DateTimeUtil.formatStringToLong(item.expireTime)
                if (System.currentTimeMillis() - timeMills > 0) {
                    if (cacheFile.exists()) {
                        adLog("$TAG, clearExpireFile delete: $cacheName")
                        if (cacheFile.delete().not()) {
                            adLog("$TAG, clearExpireFile delete fail: $cacheName")
                            // Failed deletes stay tracked, so the next cleanup tries again.
                            newMap[cacheName] = item
                        }
                    }
                    continue
                }
                // Unexpired entries whose file is already gone are dropped here as well.
                if (cacheFile.exists()) {
                    newMap[cacheName] = item
                }
            }
            return newMap
        } catch (t: Throwable) {
            t.printStackTrace()
        }
        return null
    }

    /**
     * Runs the cleanup through executeTask. The resource times are pruned first, then the image
     * map, then the video map.
     */
    fun clearCacheFile() {
        // drops stale downloads and expired ad caches in the background
        val task: () -> Unit = {
            clearResourceCache()
            val cacheDir = File(LocalInfo.getExternalFilePath() + "/adsdk/")
            val imageCache = OblatixAdVariable.AD_IMAGE_CACHE_TIME.get() as? Map<String, AdvertisementInfo>
            if (imageCache != null) {
                // The result is written back only when pruning succeeded.
                clearExpireFile(cacheDir, imageCache)?.let { OblatixAdVariable.AD_IMAGE_CACHE_TIME.set(it) }
            }
            val videoCache = OblatixAdVariable.AD_SPLASH_VIDEO_CACHE_TIME.get() as? Map<String, AdvertisementInfo>
            if (videoCache != null) {
                clearExpireFile(cacheDir, videoCache)?.let {
                    // clearTypefile removes from this same map, so its removals are saved by the
                    // set on the next line.
                    clearTypefile(cacheDir, it)
                    OblatixAdVariable.AD_SPLASH_VIDEO_CACHE_TIME.set(it)
                }
            }
        }
        task.executeTask()
    }

    /**
     * Drops downloads recorded by the URL-only loadVideo once they are older than AD_RETAIN_TIME.
     * It rebuilds the map, keeping only entries whose files remain.
     */
    private fun clearResourceCache() {
        try {
            val resourceCache = OblatixAdVariable.AD_RESOURCE_CACHE_TIME.get() as? MutableMap<String, Long>
            adLog("$TAG, resourceCache size: ${resourceCache?.size ?: 0}")
            if (resourceCache != null) {
                val newMap = HashMap<String, Long>()
                for (absolutePath in resourceCache.keys) {
                    // A missing timestamp becomes 0, which is always older than the retention
                    // period, so that file is deleted.
                    val cacheTime = resourceCache[absolutePath] ?: 0L
                    val file = File(absolutePath)
                    // For example, a file saved 8 days ago gives an age above 604,800,000 ms and
                    // is deleted. One saved 6 days ago is kept.
                    if (System.currentTimeMillis() - cacheTime > TimeUnit.SECONDS.toMillis(AD_RETAIN_TIME)) {
                        if (file.exists()) {
                            if (file.delete().not()) {
                                adLog("$TAG, clearResourceCache delete fail: $absolutePath")
                                // A failed delete keeps the entry and its original time, so it
                                // expires again on the next run.
                                newMap[absolutePath] = cacheTime
                            }
                        }
                        continue
                    }
                    // A recent entry survives only while its file is still on disk.
                    if (file.exists()) {
                        newMap[absolutePath] = cacheTime
                    }
                }
                adLog("$TAG, resourceCache new size: ${newMap.size}")
                OblatixAdVariable.AD_RESOURCE_CACHE_TIME.set(newMap)
            }

        } catch (t: Throwable) {
            t.printStackTrace()
        }
    }

    /**
     * Keeps only the most recently modified .mp4 file in the directory for each channel prefix
     * seen in the map, and deletes the others.
     */
    private fun clearTypefile(file: File, map: MutableMap<String, AdvertisementInfo>) {
        try {
            val cachePrefixs = mutableSetOf<String>()
            for (cacheName in map.keys) {
                // For example, "3-abc.mp4" yields the prefix "3-". A key without a dash yields an
                // empty prefix, which matches every .mp4 in the directory.
                val type = cacheName.substring(0, cacheName.indexOf("-") + 1)
                cachePrefixs.add(type)
            }
            for (cachePrefix in cachePrefixs) {
                // Lists the directory on disk, so files with the prefix that are not in the map
                // are pruned too. A null listing skips the prefix.
                file.listFiles { _, name ->
                    name.startsWith(cachePrefix) && name.endsWith(".mp4")
                }?.apply {
                    // Sorted newest first, so index 0 is the file that survives.
                    if (size > 1) {
                        sortWith(compareByDescending<File> { it.lastModified() })
                    }
                }?.forEachIndexed { index, cacheFile ->
                    val cacheName = cacheFile.name
                    // only the first file of each type is kept
                    if (index != 0) {
                        if (cacheFile.exists()) {
                            adLog("$TAG, clearTypefile delete: $cacheName")
                            if (cacheFile.delete()) {
                                map.remove(cacheName)
                            } else {
                                adLog("$TAG, clearTypefile delete fail: $cacheName")
                            }
                        } else {
                            adLog("$TAG, clearTypefile not exists: $cacheName")
                            map.remove(cacheName)
                        }
                    }
                }
            }
        } catch (t: Throwable) {
            t.printStackTrace()
        }
    }

    /**
     * Adds or replaces the video cache entry and stores a fresh copy of the map.
     */
    private fun saveCacheVideoAd(advertisementInfo: AdvertisementInfo, cacheName: String) {
        val map =
            (OblatixAdVariable.AD_SPLASH_VIDEO_CACHE_TIME.get() as? Map<String, AdvertisementInfo>)?.toMutableMap() ?: HashMap()
        map[cacheName] = advertisementInfo
        adLog("$TAG, saveCacheVideoAd, cacheName:${cacheName}, size:${map.size}")
        OblatixAdVariable.AD_SPLASH_VIDEO_CACHE_TIME.set(map)
    }

    /**
     * Forgets the video entry for this ad's current URL. The file on disk is left in place, and
     * nothing happens when no map is stored.
     */
    fun removeCacheVideoAd(advertisementInfo: AdvertisementInfo) {
        val cacheName = getCacheName(advertisementInfo.adType, advertisementInfo.adVideoUrl_2)+".mp4"
        val map =
            (OblatixAdVariable.AD_SPLASH_VIDEO_CACHE_TIME.get() as? Map<String, AdvertisementInfo>)?.toMutableMap()
        if (map != null) {
            map.remove(cacheName)
            OblatixAdVariable.AD_SPLASH_VIDEO_CACHE_TIME.set(map)
        }
    }

    /**
     * Loads a batch of targets in parallel. Each target reports through its own listener as soon
     * as it finishes. The list key gets a final success or failure once the whole batch ends or
     * the 15 second timeout fires.
     */
    fun loadImage(
        context: Context,
        targetList: List<AdResourceTarget<ImageView, Drawable>>,
        listener: AdResourceLoadListener?
    ) {
        if (targetList.isEmpty()) {
            listener?.onResourceLoadFail(4, "url list is empty")
            return
        }

        val resourceList = mutableListOf<Observable<AdResourceTarget<ImageView, Drawable>>>()
        for (resourceTarget in targetList) {
            // Each target cancels its own earlier load and registers the batch listener under
            // itself.
            loaderTask.remove(resourceTarget)?.dispose()
            resourceLoadListener[resourceTarget] = listener
            resourceList.add(
                Observable
                    .just(resourceTarget)
                    .doOnNext { res ->
                        try {
                            val advertisementInfo = res.adInfo
                            // Only own ads (isOblatixAd true) read from or write to the
                            // channel-prefixed cache.
                            val cacheFile = if (advertisementInfo?.isOblatixAd == true) {
                                getCacheImageFile(advertisementInfo, res.url)
                            } else {
                                null
                            }
                            // The GIF decision uses the target's ext field, not the URL. GIF
                            // decodes wait up to 10 seconds and others up to 5 seconds.
                            if ("gif".equals(res.ext, true)) {
                                if (cacheFile != null && advertisementInfo != null) {
                                    val cacheName = cacheFile.name
                                    adLog("$TAG, ${res.url} have cache file name:$cacheName")
                                    advertisementInfo.cacheRes = true
                                    res.resource =
                                        Glide.with(context).asGif().load(cacheFile)
                                            .submit(res.width, res.height).get(10, TimeUnit.SECONDS)
                                    saveCacheImageAd(advertisementInfo, cacheName)
                                } else {
                                    res.resource = Glide.with(context).asGif().load(res.url)
                                        .submit(res.width, res.height).get(10, TimeUnit.SECONDS)
                                    if (advertisementInfo != null && advertisementInfo.isOblatixAd == true) {
                                        saveCacheImageFile(advertisementInfo, res.url, res.resource)
                                    }
                                }
                            } else {
                                if (cacheFile != null && advertisementInfo != null) {
                                    val cacheName = cacheFile.name
                                    adLog("$TAG, ${res.url} have cache file name:$cacheName")
                                    advertisementInfo.cacheRes = true
                                    res.resource =
                                        Glide.with(context).asDrawable().load(cacheFile)
                                            .submit(res.width, res.height).get(5, TimeUnit.SECONDS)
                                    saveCacheImageAd(advertisementInfo, cacheName)
                                } else {
                                    // Own ads are fetched as a Bitmap so the same pixels can be
                                    // shown and saved. Other ads load straight as a drawable and
                                    // are not cached.
                                    if (advertisementInfo?.isOblatixAd == true) {
                                        val bitmap =  Glide.with(context).asBitmap().load(res.url).submit(res.width, res.height)
                                            .get(5, TimeUnit.SECONDS)
                                        res.resource = BitmapDrawable(context.resources, bitmap)
                                        saveCacheImageFile(advertisementInfo, res.url, bitmap)
                                    } else {
                                        res.resource =
                                            Glide.with(context).asDrawable().load(res.url).submit(res.width, res.height)
                                                .get(5, TimeUnit.SECONDS)
                                    }
                                }
                            }
                        } catch (t: Throwable) {
                            // Errors are stored on the target instead of thrown, so one bad item
                            // does not end the merged stream. The subscriber reports the item as a
                            // failure.
                            res.throwable = t
                        }
                    }
            )
        }

        // The list itself is a key in resourceLoadListener, used for the batch-level outcome.
        resourceLoadListener[targetList] = listener
        // Errors are delayed until all sources finish. Because items catch their own errors, only
        // the timeout normally ends the batch early.
        val observable = Observable.mergeDelayError(resourceList)
            .timeout(15, TimeUnit.SECONDS)
        // The first handler reports each item as it arrives, as a success with the drawable's
        // intrinsic size, or as a failure carrying the stored error.
        val disposable = subscribeAsync(
            observable,
            { res ->
                val itemListener = resourceLoadListener.remove(res)
                // Targets whose item listener was already removed, for example by clearTask, are
                // skipped silently.
                val resource = res.resource
                if (resource != null) {
                    itemListener?.onResourceLoadSuccess(resource.intrinsicWidth, resource.intrinsicHeight)
                } else {
                    val t = res.throwable
                    itemListener?.onResourceLoadFail(
                        6,
                        "${res.url},${targetList.size},${t?.message ?: t.toString()}", res.adInfo
                    )
                }
            },
            {
                // On a batch error, items that produced neither a resource nor an error are
                // reported as unfinished. The list listener then gets the batch error.
                targetList.forEach { res ->
                    if (res.resource == null && res.throwable == null) {
                        val imageLoadListeningRemove = resourceLoadListener.remove(res)
                        imageLoadListeningRemove?.onResourceLoadFail(
                            15,
                            "${res.url},${targetList.size}", res.adInfo
                        )
                    }
                }
                // The list key is removed here or in the third handler, so the batch listener runs
                // once.
                val imageLoadListeningRemove = resourceLoadListener.remove(targetList)
                imageLoadListeningRemove?.onResourceLoadFail(
                    0,
                    it.message ?: it.toString()
                )
            },
            {
                // The third handler reports the batch with a zero size, because items carry their
                // own sizes.
                resourceLoadListener.remove(targetList)?.onResourceLoadSuccess(0, 0)
            }
        )
        // Every target shares one disposable, so clearTask on any single target cancels the whole
        // batch.
        targetList.forEach {
            loaderTask[it] = disposable
        }
    }

    /**
     * Loads one image or GIF into an ImageView. It uses the ad's cache when there is one, fetches
     * from the network otherwise, and for splash images hands the result to the main thread ahead
     * of other queued work.
     */
    fun loadImage(
        context: Context,
        imageView: ImageView,
        advertisementInfo: AdvertisementInfo?,
        url: String?,
        width: Int,
        height: Int,
        listener: AdResourceLoadListener?,
        isSplashImage: Boolean
    ) {
        // The ad's image URL takes precedence over the url argument.
        val absUrl = advertisementInfo?.adImageUrl ?: url
        // Cancels the previous load for this view before the empty-URL check, in the same order as
        // the video loaders.
        loaderTask.remove(imageView)?.dispose()
        resourceLoadListener.remove(imageView)
        if (absUrl.isNullOrEmpty()) {
            listener?.onResourceLoadFail(4, "url is empty")
            return
        }
        resourceLoadListener[imageView] = listener
        // Measured view size wins, halved for splash. For example, a splash view of 1080x1920
        // decodes at 540x960. If the view is unmeasured, the passed size is used, also halved for
        // splash. If both are zero, SIZE_ORIGINAL is used.
        val (overrideWidth, overrideHeight) = imageView.run {
            val measureWidth = if (isSplashImage) imageView.width / 2 else imageView.width
            val measureHeight = if (isSplashImage) imageView.height / 2 else imageView.height
            // The product is zero when either side is zero, so a view with width but no height
            // counts as unmeasured.
            if (measureWidth * measureHeight == 0) {
                if (width * height != 0) {
                    if (isSplashImage) {
                        width / 2 to height / 2
                    } else {
                        width to height
                    }
                } else {
                    SIZE_ORIGINAL to SIZE_ORIGINAL
                }
            } else {
                measureWidth to measureHeight
            }
        }
        // Chooses the GIF branch by the URL's extension. The two branches differ only in the
        // decode type and the timeouts.
        val disposable = if ("gif".equals(getUrlExt(absUrl), true)) {
            subscribeAsync(
                Observable.defer {
                    if (isSplashImage) {
                        // Raises the worker thread to the highest scheduling priority (niceness
                        // -20) so splash decoding is not held behind other work.
                        Process.setThreadPriority(-20)
                    }
                    val cacheFile = if (advertisementInfo?.isOblatixAd == true) {
                        getCacheImageFile(advertisementInfo, absUrl)
                    } else {
                        null
                    }
                    val bitmap: GifDrawable
                    if (cacheFile != null && advertisementInfo != null) {
                        val cacheName = cacheFile.name
                        adLog("$TAG, $absUrl have cache file name:$cacheName")
                        advertisementInfo.cacheRes = true
                        bitmap = Glide.with(context).asGif().load(cacheFile)
                            .submit(overrideWidth, overrideHeight)
                            .get(10, TimeUnit.SECONDS)
                        saveCacheImageAd(advertisementInfo, cacheName)
                    } else {
                        // For a splash image, a failed network decode is retried once with Glide's
                        // memory and disk caches bypassed. Other images rethrow, which leads to
                        // onLoadImageFail.
                        bitmap = try {
                            Glide.with(context).asGif().load(absUrl).submit(overrideWidth, overrideHeight)
                                .get(10, TimeUnit.SECONDS)
                        } catch (it: Throwable) {
                            if (isSplashImage) {
                                adLog("$TAG, $absUrl retry load remote file")
                                // This retry keeps the same 10 second limit, so a splash GIF can
                                // wait up to about 20 seconds in total.
                                Glide.with(context).asGif().load(absUrl).skipMemoryCache(true)
                                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                                    .submit(overrideWidth, overrideHeight)
                                    .get(10, TimeUnit.SECONDS)
                            } else {
                                throw it
                            }
                        }
                    }
                    // The result is parked in the view's tag and posted to the front of the main
                    // queue. The onNext handler checks the same tag. Whichever runs first clears
                    // the tag and displays the image, and the other then finds no GifDrawable and
                    // does nothing.
                    if (isSplashImage) {
                        imageView.tag = bitmap
                        adLog("$TAG, onGet $absUrl targetWidth:$overrideWidth, targetHeight:$overrideHeight")
                        // Posting at the front lets the splash image be shown ahead of other
                        // queued main-thread work.
                        mainHandler.postAtFrontOfQueue {
                            val tag = imageView.tag
                            if (tag is GifDrawable) {
                                imageView.tag = null
                                onLoadGifDrawableSuccess(imageView, tag, absUrl)
                                adLog("$TAG, postAtFrontOfQueue $absUrl")
                            }
                        }
                    }
                    // Saves only a fresh network result that has ad info whose isOblatixAd is not
                    // false. Images already served from cache are not saved again.
                    if (cacheFile != null || advertisementInfo == null || advertisementInfo.isOblatixAd == false) {
                        // no op
                    } else {
                        saveCacheImageFile(advertisementInfo, absUrl, bitmap)
                    }
                    Observable.just(bitmap)
                },
                {
                    // For non-splash loads the emitted drawable is shown directly. Splash loads
                    // rely on the tag handoff described above.
                    if (isSplashImage) {
                        adLog("$TAG, onNext $absUrl")
                        val tag = imageView.tag
                        if (tag is GifDrawable) {
                            imageView.tag = null
                            onLoadGifDrawableSuccess(imageView, tag, absUrl)
                        }
                    } else {
                        onLoadGifDrawableSuccess(imageView, it, absUrl)
                    }
                },
                {
                    // cacheRes is read at failure time, so the failure reports whether the cache
                    // path had been taken.
                    onLoadImageFail(context, imageView, advertisementInfo?.cacheRes?: false, absUrl, it)
                },
            )
        } else {
            subscribeAsync(
                Observable.defer {
                    if (isSplashImage) {
                        Process.setThreadPriority(-20)
                    }
                    val cacheFile = if (advertisementInfo?.isOblatixAd == true) {
                        getCacheImageFile(advertisementInfo, absUrl)
                    } else {
                        null
                    }
                    val bitmap: Bitmap
                    // Same flow as the GIF branch, but decoding a Bitmap with 5 second limits.
                    if (cacheFile != null && advertisementInfo != null) {
                        val cacheName = cacheFile.name
                        adLog("$TAG, $absUrl have cache file name:$cacheName")
                        advertisementInfo.cacheRes = true
                        bitmap = Glide.with(context).asBitmap().load(cacheFile)
                            .submit(overrideWidth, overrideHeight)
                            .get(5, TimeUnit.SECONDS)
                        saveCacheImageAd(advertisementInfo, cacheName)
                    } else {
                        bitmap = try {
                            Glide.with(context).asBitmap().load(absUrl).submit(overrideWidth, overrideHeight)
                                .get(5, TimeUnit.SECONDS)
                        } catch (it: Throwable) {
                            if (isSplashImage) {
                                adLog("$TAG, $absUrl retry load remote file")
                                Glide.with(context).asBitmap().load(absUrl).skipMemoryCache(true)
                                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                                    .submit(overrideWidth, overrideHeight)
                                    .get(5, TimeUnit.SECONDS)
                            } else {
                                throw it
                            }
                        }
                    }
                    // Same tag handoff as the GIF branch, checked against Bitmap instead.
                    if (isSplashImage) {
                        imageView.tag = bitmap
                        adLog("$TAG, onGet $absUrl targetWidth:$overrideWidth, targetHeight:$overrideHeight")
                        mainHandler.postAtFrontOfQueue {
                            val tag = imageView.tag
                            if (tag is Bitmap) {
                                imageView.tag = null
                                onLoadBitmapSuccess(imageView, tag, absUrl)
                                adLog("$TAG, postAtFrontOfQueue $absUrl")
                            }
                        }
                    }
                    if (cacheFile != null || advertisementInfo == null || advertisementInfo.isOblatixAd == false) {
                        // no op
                    } else {
                        saveCacheImageFile(advertisementInfo, absUrl, bitmap)
                    }
                    Observable.just(bitmap)
                },
                {
                    if (isSplashImage) {
                        adLog("$TAG, onNext $absUrl")
                        val tag = imageView.tag
                        if (tag is Bitmap) {
                            imageView.tag = null
                            onLoadBitmapSuccess(imageView, tag, absUrl)
                        }
                    } else {
                        onLoadBitmapSuccess(imageView, it, absUrl)
                    }

                },
                {
                    onLoadImageFail(context, imageView, advertisementInfo?.cacheRes?: false, absUrl, it)
                },
            )
        }
        // Stored so that the next load on this view, or clearTask, can cancel this one.
        loaderTask[imageView] = disposable
    }

    /**
     * Removes the view's listener and reports failure. A FileNotFoundException from the loaders
     * means the download failed, so the downloader's collected message is reported instead of the
     * exception text.
     */
    private fun loadVideoFail(videoView: TextureView, emitterMsg: StringBuffer, t: Throwable) {
        adLog("$TAG, load video failed, msg: ${t.message ?: t.toString()}.")
        t.printStackTrace()
        if (t is FileNotFoundException) {
            videoLoadListener.remove(videoView)?.onVideoLoadFail(
                10,
                emitterMsg.toString()
            )

        } else {
            videoLoadListener.remove(videoView)?.onVideoLoadFail(
                10,
                t.message ?: t.toString()
            )
        }
    }

    /**
     * Hands the file and the removed listener to a new VideoResourcePlayer, which then owns
     * reporting playback to that listener.
     */
    private fun loadVideoSuccess(videoView: TextureView, file: File, param: AdResourceDisplayParam) {
        adLog("$TAG, load video(${file.name}) success.")
        val videoLoadListeningRemove = videoLoadListener.remove(videoView)
        VideoResourcePlayer(videoView, videoLoadListeningRemove, param).show(file)
    }

    /**
     * Shows the bitmap and reports its pixel size. If setting the image throws, the same listener
     * gets a failure instead, so it is called only once.
     */
    private fun onLoadBitmapSuccess(view: ImageView, bitmap: Bitmap, absUrl: String?) {
        adLog("$TAG, onLoadBitmapSuccess url:$absUrl height:${bitmap.height} width:${bitmap.width}")
        try {
            view.setImageBitmap(bitmap)
            val listener = resourceLoadListener.remove(view)
            listener?.onResourceLoadSuccess(bitmap.width, bitmap.height)
        } catch (t: Throwable) {
            t.printStackTrace()
            val listener = resourceLoadListener.remove(view)
            listener?.onResourceLoadFail(7, absUrl ?: "")
        }
    }

    /**
     * Shows the GIF and starts it from the first frame, looping without end. The result is
     * reported the same way as in onLoadBitmapSuccess.
     */
    private fun onLoadGifDrawableSuccess(view: ImageView, drawable: GifDrawable, absUrl: String?) {
        adLog("$TAG, onLoadGifDrawableSuccess url:$absUrl")
        try {
            view.setImageDrawable(drawable)
            drawable.setLoopCount(GifDrawable.LOOP_FOREVER)
            drawable.startFromFirstFrame()
            val listener = resourceLoadListener.remove(view)
            listener?.onResourceLoadSuccess(drawable.intrinsicWidth, drawable.intrinsicHeight)
        } catch (t: Throwable) {
            t.printStackTrace()
            val listener = resourceLoadListener.remove(view)
            listener?.onResourceLoadFail(7, absUrl ?: "")
        }
    }

    /**
     * Reports a load failure once, removing the view's listener first.
     */
    private fun onLoadImageFail(context: Context, imageView: ImageView, cacheRes: Boolean, absUrl: String?, it: Throwable) {
        adLog("$TAG, onLoadImageFail $absUrl:${it.message?: it.toString()}")
        // Timeouts get their own code and carry only the URL.
        if (it is TimeoutException) {
            val listener = resourceLoadListener.remove(imageView)
            listener?.onResourceLoadFail(15, absUrl ?: "")

        } else {
            val hasNetwork = Utils.isNetworkAvailable(context)
            val listener = resourceLoadListener.remove(imageView)
            listener?.onResourceLoadFail(
                if (hasNetwork) {
                    6
                } else {
                    14
                },
                "$cacheRes,$absUrl,${it.message?: it.toString()}"
            )
        }
    }
}
