/*
 * Builds query maps and calls HttpAgent.get for the music album and film video endpoints, passing
 * results to the caller's JSON handler. Each entry point returns silently without a request when
 * its required input is null or empty, so the handler is never called in that case.
 * requestFilmVideoUrl wraps fetchFilmVideo in a handler that turns results into a (url, waitTime,
 * message) callback. For errNo 1 it clears accounts and opens login instead. The request is tied
 * to the fragment's lifecycle, or the activity's if no fragment is given.
 */
package com.bytedance.bdtracker

import com.kedian.wei.R
import com.ss.android.evvidex.common.app.IntentUtils
import com.ss.android.evvidex.common.base.BaseActivity
import com.ss.android.evvidex.common.base.BaseFragment
import com.ss.android.evvidex.common.http.Urls
import com.ss.android.evvidex.common.net.Pager
import com.ss.android.evvidex.common.util.AppUtil
import com.ss.android.evvidex.photomovie.model.FilmUrlResultModel
import com.ss.android.evvidex.photomovie.model.MusicAlbumResultModel

import platform.http.HttpAgent
import platform.http.PageLifecycle
import platform.http.responsehandler.JsonResponseHandler
import platform.http.result.ErrNoFailedResult

object PhotoMovieApi {
    /**
     * 分页请求音乐图集，postId 非空时附带来源帖子Id
     */
    @JvmStatic
    fun loadPostMusicAlbums(url: String?, pager: Pager, postId: String = "", handler: JsonResponseHandler<MusicAlbumResultModel>) {
        // A null url sends nothing and never calls the handler.
        url?.let {
            val param = HashMap<String, String>()
            pager.addToMap(param)
            // With the default empty postId, from_post_id is left out of the query.
            if (postId.isNotEmpty()) {
                param["from_post_id"] = postId
            }
            HttpAgent.get(it, param, handler)
        }
    }
    /**
     * 请求音乐图集列表
     * @param photoMovieDirectorId 导演Id
     */
    @JvmStatic
    fun loadMusicAlbumList(pager: Pager, photoMovieDirectorId: String?, handler: JsonResponseHandler<MusicAlbumResultModel>) {
        if (photoMovieDirectorId.isNullOrEmpty()) return

        val param = HashMap<String, String>()
        pager.addToMap(param)

        // The director id fills the placeholder in the URL template.
        val musicAlbumApi = String.format(Urls.TC_MUSIC_ALBUM_LIST, photoMovieDirectorId)
        HttpAgent.get(musicAlbumApi, param, handler)
    }

    /**
     * 请求电影渲染信息
     */
    @JvmStatic
    fun requestFilmVideoUrl(pageName: String, fragment: BaseFragment? = null, activity: BaseActivity? = null, filmId: String?, musicId: String?, callBack: (String, Int, String) -> Unit) {
        // At least one page is needed to serve as the request lifecycle and as the login launch
        // context.
        if (fragment == null && activity == null) return
        if (filmId.isNullOrEmpty()) return

        fetchFilmVideo(filmId, musicId, object : JsonResponseHandler<FilmUrlResultModel>() {
            override fun success(data: FilmUrlResultModel) {
                handleFilmUrl(data)
            }

            private fun handleFilmUrl(data: FilmUrlResultModel) {
                // With status true the callback gets (videoUrl, 0, msg); otherwise it gets ("",
                // waitTime, msg), so an empty url tells the caller to use the wait time.
                if (data.status) {
                    callBack(data.videoUrl, 0, data.msg)
                } else {
                    callBack("", data.waitTime, data.msg)
                }
            }

            override fun errNoFailed(result: ErrNoFailedResult) {
                super.errNoFailed(result)
                // errNo 1 clears all accounts and opens login instead of calling the callback; any
                // other errNo calls back with ("", 0, errMsg).
                if (result.errNo == 1) {
                    AppUtil.clearAllAccount()
                    if (fragment != null) {
                        IntentUtils.startLoginStartActivity(fragment.activity, pageName)
                    } else {
                        IntentUtils.startLoginStartActivity(activity, pageName)
                    }
                    // The slide transition runs only when an activity was passed, not on the
                    // fragment-only path.
                    activity?.overridePendingTransition(R.anim.in_from_bottom, R.anim.out_from_stop)
                } else {
                    callBack("", 0, result.errMsg)
                }
            }

            override fun lifecycle(): PageLifecycle? {
                // When both pages are given, the fragment wins.
                return if (fragment != null) {
                    fragment
                } else {
                    activity
                }
            }
        })
    }

    /**
     * 请求电影播放地址
     */
    private fun fetchFilmVideo(filmId: String, musicId: String?, handler: JsonResponseHandler<FilmUrlResultModel>) {
        val param = HashMap<String, String>()
        if (!musicId.isNullOrEmpty()) {
            // Without a music id, the request goes out with an empty query map.
            param["music_Id"] = musicId
        }

        val filmVideoApi = String.format(Urls.TC_GET_FILM_VIDEO_URL, filmId)
        HttpAgent.get(filmVideoApi, param, handler)
    }
}
