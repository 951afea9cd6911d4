/*
 * Groups the app's backend endpoints as request objects, each paired with the response beans that
 * come back from it. Each request class returns a fixed path from getApi and keeps its parameters
 * in private fields. Chainable setters write those fields and return the same object, so a caller
 * can build a request in one expression and hand it to the http library. Three classes also
 * implement IRequestType to ask for a form body. Response beans are nested inside their request
 * class, and two of them implement Parcelable by hand, which ties their parcel constructor's read
 * order to their write order.
 */
package com.evteno.yanpp.network.api

import android.os.Parcel
import android.os.Parcelable
import com.hjq.http.config.IRequestApi
import com.hjq.http.config.IRequestType
import com.hjq.http.model.BodyType
import java.io.File

/**
 * Request definitions and response beans for the app's backend
 */
object AppApi {

     /**
      * Request for the index configuration list; device id and model are the only parameters it
      * carries, and IndexConfigApiBean describes one returned config entry.
      */
     class GetIndexConfigApi : IRequestApi {

    /**
     * The path is relative, so the http library's configured server address is expected to be
     * prepended to it.
     */
    override fun getApi(): String {
        return "/api/index/configs"
    }

    /**
     * Setters return this so calls chain, as in GetIndexConfigApi().setDeviceId(id).setModel(m);
     * calling a setter again overwrites the earlier value, and passing null clears it.
     */
    fun setDeviceId(v: String?): GetIndexConfigApi {
        device_id = v
        return this
    }

    fun setModel(model: String?): GetIndexConfigApi {
        this.model = model
        return this
    }

    /**
     * Field names keep the snake_case spelling device_id rather than Kotlin style, and nothing in
     * this class reads them back, so the name as written is what leaves with the request.
     */
    private var device_id: String? = null
    private var model: String? = null

    /**
     * One configuration row; every property is non-null, including the String value and content,
     * so code reading these beans does not null-check them.
     */
    data class IndexConfigApiBean(
        val id: Int,
        val name: String,
        val group: String,
        val title: String,
        val tip: String,
        val type: String,
        val value: String,
        val content: String,
        val extend: String,
        val setting: String
    )
     }

    /**
     * Send Captcha API for authentication
     */
    class AuthLoginSendCaptchaApi : IRequestApi {

        /**
         * Sends a verification code to the number set by setMobile; the code is later passed to
         * AuthLoginApi through setCaptcha.
         */
        override fun getApi(): String {
            return "/smsSend"
        }

        /**
         * Mobile starts as null, so this setter must be called before sending or the request goes
         * out without a number.
         */
        fun setMobile(mobile: String?): AuthLoginSendCaptchaApi {
            this.mobile = mobile
            return this
        }

        fun setEvent(event: String?): AuthLoginSendCaptchaApi {
            this.event = event
            return this
        }

        private var mobile: String? = null
        /**
         * Defaults to "mobilelogin", which means a caller only needs setEvent when the code is for
         * some other purpose; passing null removes the default.
         */
        private var event: String? = "mobilelogin"
    }

    /**
     * Login API with device fingerprint support
     */
    class AuthLoginApi : IRequestApi {

        /**
         * Expects the mobile number and the captcha obtained through AuthLoginSendCaptchaApi, plus
         * three device fields that identify the phone.
         */
        override fun getApi(): String {
            return "/mobilelogin"
        }

        fun setMobile(mobile: String?): AuthLoginApi {
            this.mobile = mobile
            return this
        }

        fun setCaptcha(captcha: String?): AuthLoginApi {
            this.captcha = captcha
            return this
        }

        /**
         * The device fields device_id, android_id and platform are set the same way on
         * VipOrderApi, so both requests can be filled from the same source values.
         */
        fun setDeviceId(v: String?): AuthLoginApi {
            device_id = v
            return this
        }

        fun setAndroidId(v: String?): AuthLoginApi {
            android_id = v
            return this
        }

        fun setPlatform(v: String?): AuthLoginApi {
            platform = v
            return this
        }

        /**
         * All five fields start null, and no setter checks its input, so an empty or missing
         * captcha is sent as given.
         */
        private var mobile: String? = null
        private var captcha: String? = null
        private var device_id: String? = null
        private var android_id: String? = null
        private var platform: String? = null

        /**
         * Login result wrapper; the user record sits one level down under userinfo rather than at
         * the top of the data.
         */
        data class AuthLoginApiDataBean(
            val userinfo: AuthLoginApiUserBean
        )

        /**
         * Login user record; token is the value AuthGetUserInfoApi.setToken takes, and expiretime,
         * expires_in and createtime are Ints, so they hold plain numbers rather than formatted
         * dates.
         */
        data class AuthLoginApiUserBean(
            val id: Int,
            val mobile: String,
            val nickname: String,
            val score: Int,
            val token: String,
            val user_id: Int,
            val username: String,
            val expiretime: Int,
            val expires_in: Int,
            val createtime: Int,
            val avatar: String
        )
    }

    /**
     * Get User Info API
     */
    class AuthGetUserInfoApi : IRequestApi {

        /**
         * Fetches the profile for the token passed to setToken, returning AuthUserInfoBean.
         */
        override fun getApi(): String {
            return "/userInfo"
        }

        fun setToken(token: String?): AuthGetUserInfoApi {
            this.token = token
            return this
        }

        private var token: String? = null

        /**
         * overdue is a Boolean while vip_end_date is a String, so callers can branch on the flag
         * without parsing the date; score is a Float here but an Int in AuthLoginApiUserBean.
         */
        data class AuthUserInfoBean(
            val id: Int,
            val mobile: String,
            val overdue: Boolean,
            val username: String,
            val avatar: String,
            val vip_end_date: String,
            val score: Float
        )
    }

    /**
     * Vip Type List API - Get available VIP product types
     */
    class VipTypeListApi : IRequestApi {

        /**
         * Takes no parameters, so a bare VipTypeListApi() is a complete request; the result is a
         * list of VipTypeBean.
         */
        override fun getApi(): String {
            return "/payList"
        }

        /**
         * Prices such as price and ad_price arrive as Strings, so any arithmetic on them needs a
         * conversion first; id is the value VipOrderApi.setId expects.
         */
        data class VipTypeBean(
            val id: Int,
            val ad_price: String,
            val day: Int,
            val des: String,
            val pay_type: String,
            val price: String,
            val pricetext: String,
            val product_id: String,
            val title: String,
            val type: Int
        )
    }

    /**
     * WeChat Order API for VIP purchase
     */
    class VipOrderApi : IRequestApi {

        /**
         * Submits a purchase for the product chosen by setId with the method named by setPayType,
         * returning the fields needed to start payment.
         */
        override fun getApi(): String {
            return "/api/pay/submitWXOrder"
        }

        /**
         * id is an Int? that starts null, so the VipTypeBean.id must be set before sending.
         */
        fun setId(id: Int): VipOrderApi {
            this.id = id
            return this
        }

        fun setPayType(payType: String): VipOrderApi {
            this.payType = payType
            return this
        }

        fun setDeviceId(v: String?): VipOrderApi {
            device_id = v
            return this
        }

        fun setAndroidId(v: String?): VipOrderApi {
            android_id = v
            return this
        }

        fun setPlatform(v: String?): VipOrderApi {
            platform = v
            return this
        }

        /**
         * Unlike most setters here, setId and setPayType take non-null arguments, but the backing
         * fields are still nullable because they start unset.
         */
        private var id: Int? = null
        private var payType: String? = null
        private var device_id: String? = null
        private var android_id: String? = null
        private var platform: String? = null

        /**
         * Payment parameters for the client; every property is a non-null String, timestamp
         * included, so it is passed on as text rather than as a number.
         */
        data class VipOrderBean(
            val appid: String,
            val noncestr: String,
            val wxpayPackage: String,
            val partnerid: String,
            val prepayid: String,
            val timestamp: String,
            val key: String,
            val sign: String,
            val pay_str: String,
            val unique_identifier: String
        )
    }

    /**
     * 首页分类列表获取接口
     */
    class GetIndexTypeApi : IRequestApi {

        /**
         * Category list request with no parameters; each IndexTypeBean.id is what
         * GetIndexVideoByTypeIdApi.setTypeId takes.
         */
        override fun getApi(): String {
            return "/typeList"
        }

        /**
         * sort is an Int, so categories can be ordered numerically on the client if needed.
         */
        data class IndexTypeBean(
            val id: Int,
            val key: Int,
            val name: String,
            val sort: Int
        )
    }

    /**
     * 获取首页视频列表
     */
    class GetIndexVideoByTypeIdApi : IRequestApi {

        /**
         * Pages through videos for one category; page and limit have defaults, so only setTypeId
         * is needed for a first request.
         */
        override fun getApi(): String {
            return "/videoList"
        }

        fun setTypeId(typeId: Int): GetIndexVideoByTypeIdApi {
            this.typeId = typeId
            return this
        }

        fun setPage(page: Int): GetIndexVideoByTypeIdApi {
            this.page = page
            return this
        }

        fun setLimit(limit: Int): GetIndexVideoByTypeIdApi {
            this.limit = limit
            return this
        }

        /**
         * typeId starts null while page and limit do not, so the category is the one parameter a
         * caller must supply.
         */
        private var typeId: Int? = null
        /**
         * Pages count from 1; with limit 10, page 3 asks for items 21 to 30.
         */
        private var page: Int = 1
        private var limit: Int = 10

        /**
         * One page of results; last_page and total let a caller stop requesting, for example
         * stopping once page reaches last_page; per_page is a String while total is an Int.
         */
        data class IndexVideoObjectBean(
            val current_pag: Int,
            val last_page: Int,
            val per_page: String,
            val total: Int,
            val data: List<IndexVideoBean>
        )

        /**
         * One video card; imagewidth and imageheight are Strings, so computing an aspect ratio
         * means parsing both first.
         */
        data class IndexVideoBean(
            val cover_file: String,
            val create_time: String,
            val head_image: String,
            val id: Int,
            val imageheight: String,
            val imagewidth: String,
            val meiri: Int,
            val renqi: Int,
            val videoType_id: Int,
            val video_file: String
        )
    }

    /**
     * 用户上传照片
     */
    class IndexUploadPhotoApi : IRequestApi {

        /**
         * Uploads a photo whose data is passed as a String through setContent; the returned
         * photo_id is what IndexVideoMergeApi.setPhotoId consumes after converting it, since that
         * setter takes an Int.
         */
        override fun getApi(): String {
            return "/uploadToOss"
        }

        fun setContent(content: String): IndexUploadPhotoApi {
            this.content = content
            return this
        }

        private var content: String? = null

         /**
          * photo_id is a String here, so it must be parsed before handing it to setPhotoId.
          */
         data class IndexUploadPhotoApiResultBean(
             val photo_id: String,
             val photo_img: String
         )
    }

    /**
     * 用户上传的照片列表
     */
    class UserPhotoListApi : IRequestApi {

        /**
         * Lists the photos the current user uploaded, taking no parameters.
         */
        override fun getApi(): String {
            return "/photoList"
        }

        data class UserUploadPhoto(
            val id: Int,
            val create_time: String,
            val photo_img: String,
            val user_id: Int
        )
    }

    /**
     * Submits a job merging an uploaded photo into a video
     */
    class IndexVideoMergeApi : IRequestApi {

        /**
         * Takes a video id, a photo id, sign, appVersionCode and nonce; the mergeVideoLogId it
         * returns is the key for IndexVideoMergeResultApi.
         */
        override fun getApi(): String {
            return "/mergeVideo"
        }

        fun setVideoId(videoId: Int): IndexVideoMergeApi {
            this.videoId = videoId
            return this
        }

        fun setPhotoId(photoId: Int): IndexVideoMergeApi {
            this.photoId = photoId
            return this
        }

        fun setSign(sign: String): IndexVideoMergeApi {
            this.sign = sign
            return this
        }

        fun setAppVersionCode(appVersionCode: Int): IndexVideoMergeApi {
            this.appVersionCode = appVersionCode
            return this
        }

        fun setNonce(nonce: String): IndexVideoMergeApi {
            this.nonce = nonce
            return this
        }

        /**
         * All five parameters start null and none has a default, so each setter has to be called
         * for the request to carry a value.
         */
        private var videoId : Int? = null
        private var photoId : Int? = null
        private var sign : String? = null
        private var appVersionCode : Int? = null
        private var nonce : String? = null

        /**
         * The job id comes back as a String and is passed unchanged to
         * IndexVideoMergeResultApi.setMergeVideoLogId.
         */
        data class IndexVideoMergeResultBean(
            val mergeVideoLogId : String
        )
    }

    /**
     * Queries the result of a merge job
     */
    class IndexVideoMergeResultApi : IRequestApi {

        /**
         * Polls a merge job by the id from IndexVideoMergeApi; this class declares no response
         * bean.
         */
        override fun getApi(): String {
            return "/mergeRes"
        }

        fun setMergeVideoLogId(mergeVideoLogId: String): IndexVideoMergeResultApi {
            this.mergeVideoLogId = mergeVideoLogId
            return this
        }

        private var mergeVideoLogId : String? = null
    }

    /**
     * 视频模板列表获取接口
     */
    class VideoTemplateListApi : IRequestApi {

        /**
         * Lists video templates, optionally filtered by setTemplateType; leaving template_type
         * null sends no filter value.
         */
        override fun getApi(): String {
            return "/api/video/videoTemplateList"
        }

        fun setTemplateType(templateType: String): VideoTemplateListApi {
            this.template_type = templateType
            return this
        }

        private var template_type: String? = null

        /**
         * Template record that can travel in an Intent or Bundle; Parcel has no field names, so
         * values are matched by position, and the parcel constructor must read in exactly the
         * order writeToParcel writes.
         */
        data class VideoTemplateBean(
            val id: Int,
            val name: String,
            val description: String,
            val template_type: String,
            val fixed_script: String,
            val demo_image: String,
            val demo_video_file: String,
            val demo_gif_image: String,
            val sort: Int,
            val status: String,
            val is_recommend: Int,
            val use_count: Int,
            val template_type_text: String,
            val status_text: String
        ) : Parcelable {
            /**
             * Reads 14 values in declaration order; each String is unwrapped with !!, so a parcel
             * holding a null string for any of them throws here rather than producing a bean.
             */
            constructor(parcel: Parcel) : this(
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString()!!
            )

            /**
             * Writes 14 values, ints for id, sort, is_recommend and use_count and strings for the
             * rest; inserting a field means adding it at the same position here and in the
             * constructor.
             */
            override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeInt(id)
                parcel.writeString(name)
                parcel.writeString(description)
                parcel.writeString(template_type)
                parcel.writeString(fixed_script)
                parcel.writeString(demo_image)
                parcel.writeString(demo_video_file)
                parcel.writeString(demo_gif_image)
                parcel.writeInt(sort)
                parcel.writeString(status)
                parcel.writeInt(is_recommend)
                parcel.writeInt(use_count)
                parcel.writeString(template_type_text)
                parcel.writeString(status_text)
            }

            /**
             * Returning 0 declares that the parcel holds no file descriptors.
             */
            override fun describeContents(): Int {
                return 0
            }

            /**
             * The companion is named CREATOR because Android looks up a static field by that name
             * to rebuild the object from a Parcel.
             */
            companion object CREATOR : Parcelable.Creator<VideoTemplateBean> {
                override fun createFromParcel(parcel: Parcel): VideoTemplateBean {
                    return VideoTemplateBean(parcel)
                }

                /**
                 * Returns an array of the requested size filled with nulls, which Android then
                 * fills entry by entry.
                 */
                override fun newArray(size: Int): Array<VideoTemplateBean?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    /**
     * 文生视频提交接口
     */
    class TextToVideoApi : IRequestApi,
        IRequestType {

        /**
         * Submits a text prompt with a template, ratio, resolution, duration and points; the
         * returned id is the task id used by GetVideoTaskStatusApi and GetVideoCreateLogApi.
         */
        override fun getApi(): String {
            return "/api/video/textToVideo"
        }

        /**
         * FORM asks the library for a form-encoded body instead of a JSON one.
         */
        override fun getBodyType(): BodyType {
            return BodyType.FORM
        }

        fun setText(text: String): TextToVideoApi {
            this.text = text
            return this
        }

        fun setTemplateId(templateId: String): TextToVideoApi {
            this.template_id = templateId
            return this
        }

        fun setRatio(ratio: String): TextToVideoApi {
            this.ratio = ratio
            return this
        }

        fun setResolution(resolution: String): TextToVideoApi {
            this.resolution = resolution
            return this
        }

        fun setDuration(duration: String): TextToVideoApi {
            this.duration = duration
            return this
        }

        fun setPoints(points: String): TextToVideoApi {
            this.points = points
            return this
        }

        /**
         * Every parameter is a String, including duration and points, so numbers are formatted by
         * the caller before being set.
         */
        private var text: String? = null
        private var template_id: String? = null
        private var ratio: String? = null
        private var resolution: String? = null
        private var duration: String? = null
        private var points: String? = null

        /**
         * Only the created task's id comes back.
         */
        data class TextToVideoResultBean(
            val id: String
        )
    }

    /**
     * 图生视频提交接口
     */
    class ImageToVideoApi : IRequestApi,
        IRequestType {

        /**
         * Same parameters as TextToVideoApi plus a source image file.
         */
        override fun getApi(): String {
            return "/api/video/imageToVideo"
        }

        /**
         * A form body is requested here as well, since this request carries a File alongside its
         * text fields.
         */
        override fun getBodyType(): BodyType {
            return BodyType.FORM
        }

        fun setText(text: String): ImageToVideoApi {
            this.text = text
            return this
        }

        fun setTemplateId(templateId: String): ImageToVideoApi {
            this.template_id = templateId
            return this
        }

        /**
         * Takes a non-null File; the object is stored, not read, so an unreadable file only fails
         * when the request is actually sent.
         */
        fun setFile(file: File): ImageToVideoApi {
            this.file = file
            return this
        }

        fun setRatio(ratio: String): ImageToVideoApi {
            this.ratio = ratio
            return this
        }

        fun setResolution(resolution: String): ImageToVideoApi {
            this.resolution = resolution
            return this
        }

        fun setDuration(duration: String): ImageToVideoApi {
            this.duration = duration
            return this
        }

        fun setPoints(points: String): ImageToVideoApi {
            this.points = points
            return this
        }

        private var text: String? = null
        private var template_id: String? = null
        /**
         * The File field sits among the String fields, so the form carries both the image and the
         * text parameters in one request.
         */
        private var file: File? = null
        private var ratio: String? = null
        private var resolution: String? = null
        private var duration: String? = null
        private var points: String? = null

        data class ImageToVideoResultBean(
            val id: String
        )
    }

    /**
     * 卡通图像转换接口
     */
    class CartoonTransformApi : IRequestApi,
        IRequestType {

        /**
         * Uploads one image for cartoon conversion and returns both the original and result URLs.
         */
        override fun getApi(): String {
            return "/api/index/mergeCartoon"
        }

        /**
         * Form body, matching the other file-carrying requests.
         */
        override fun getBodyType(): BodyType {
            return BodyType.FORM
        }

        /**
         * Unlike ImageToVideoApi.setFile this accepts null, which leaves the request with no
         * image.
         */
        fun setFile(file: File?): CartoonTransformApi {
            this.file = file
            return this
        }

        private var file: File? = null

        data class CartoonTransformResultBean(
            val old_url: String,
            val res_url: String,
            val user_id: Int
        )
    }

    /**
     * 视频生成历史记录接口
     */
    class GetVideoCreateLogApi : IRequestApi {

        /**
         * Pages through the user's video generation records, optionally narrowed by status, type
         * or a single task id.
         */
        override fun getApi(): String {
            return "/api/video/getVideoCreateLog"
        }

        /**
         * page and limit are Strings here while GetIndexVideoByTypeIdApi uses Ints; neither has a
         * default in this class.
         */
        fun setPage(page: String): GetVideoCreateLogApi {
            this.page = page
            return this
        }

        fun setLimit(limit: String): GetVideoCreateLogApi {
            this.limit = limit
            return this
        }

        /**
         * status, type and task_id take nullable values, so passing null drops that filter.
         */
        fun setStatus(status: String?): GetVideoCreateLogApi {
            this.status = status
            return this
        }

        fun setType(type: String?): GetVideoCreateLogApi {
            this.type = type
            return this
        }

        fun setTaskId(taskId: String?): GetVideoCreateLogApi {
            this.task_id = taskId
            return this
        }

        /**
         * All five fields start null, so a request built without any setter sends no paging values
         * at all.
         */
        private var page: String? = null
        private var limit: String? = null
        private var status: String? = null
        private var type: String? = null
        private var task_id: String? = null

        /**
         * Paging wrapper; page is a String but limit and pages are Ints, so comparing the current
         * page with pages needs a conversion.
         */
        data class VideoHistoryResponseData(
            val total: Int,
            val page: String,
            val limit: Int,
            val pages: Int,
            val list: List<VideoHistoryBean>
        )

        /**
         * History record, Parcelable so it can be handed to another screen; six properties are
         * nullable: video_url, url_image, ratio, model, resolution and deletetime.
         */
        data class VideoHistoryBean(
            val id: Int,
            val task_id: String,
            val user_id: Int,
            val type: String,
            val video_url: String?,
            val status: String,
            val text_content: String,
            val points: Int,
            val url_image: String?,
            val ratio: String?,
            val model: String?,
            val resolution: String?,
            val duration: Int,
            val framespersecond: Int,
            val total_tokens: Int,
            val completion_tokens: Int,
            val createtime: Long,
            val updatetime: Long,
            val deletetime: String?,
            val status_text: String,
            val type_text: String,
            val createtime_text: String,
            val updatetime_text: String,
            val duration_text: String,
            val points_text: String
        ) : Parcelable {
            /**
             * Reads 25 values in declaration order; the nullable properties use readString()
             * without !!, so a null written for them survives, while the others throw if null is
             * read.
             */
            constructor(parcel: Parcel) : this(
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readLong(),
                parcel.readLong(),
                parcel.readString(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!
            )

            /**
             * Order must match the constructor: for example video_url is the fifth value written
             * and the fifth read; writeString also accepts null, which is how the six nullable
             * properties round-trip.
             */
            override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeInt(id)
                parcel.writeString(task_id)
                parcel.writeInt(user_id)
                parcel.writeString(type)
                parcel.writeString(video_url)
                parcel.writeString(status)
                parcel.writeString(text_content)
                parcel.writeInt(points)
                parcel.writeString(url_image)
                parcel.writeString(ratio)
                parcel.writeString(model)
                parcel.writeString(resolution)
                parcel.writeInt(duration)
                parcel.writeInt(framespersecond)
                parcel.writeInt(total_tokens)
                parcel.writeInt(completion_tokens)
                parcel.writeLong(createtime)
                parcel.writeLong(updatetime)
                parcel.writeString(deletetime)
                parcel.writeString(status_text)
                parcel.writeString(type_text)
                parcel.writeString(createtime_text)
                parcel.writeString(updatetime_text)
                parcel.writeString(duration_text)
                parcel.writeString(points_text)
            }

            override fun describeContents(): Int {
                return 0
            }

            /**
             * Named CREATOR for Android's lookup, the same as in VideoTemplateBean.
             */
            companion object CREATOR : Parcelable.Creator<VideoHistoryBean> {
                override fun createFromParcel(parcel: Parcel): VideoHistoryBean {
                    return VideoHistoryBean(parcel)
                }

                override fun newArray(size: Int): Array<VideoHistoryBean?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    /**
     * 视频任务状态查询
     */
    class GetVideoTaskStatusApi : IRequestApi {

        /**
         * Polls one task by the id returned from TextToVideoApi or ImageToVideoApi; task_id stays
         * null until setTaskId is called.
         */
        override fun getApi(): String {
            return "/api/video/getTaskStatus"
        }

        fun setTaskId(taskId: String): GetVideoTaskStatusApi {
            this.task_id = taskId
            return this
        }

        private var task_id: String? = null

        /**
         * created_at and updated_at are Longs, while seed, duration and framespersecond are Ints;
         * content and usage are nested objects rather than flat fields.
         */
        data class VideoTaskStatusBean(
            val id: String,
            val model: String,
            val status: String,
            val content: VideoContentBean,
            val usage: VideoUsageBean,
            val created_at: Long,
            val updated_at: Long,
            val seed: Int,
            val resolution: String,
            val duration: Int,
            val ratio: String,
            val framespersecond: Int
        )

        /**
         * Holds the finished video's URL, non-null in this type.
         */
        data class VideoContentBean(
            val video_url: String
        )

        data class VideoUsageBean(
            val completion_tokens: Int,
            val total_tokens: Int
        )
    }

    /**
     * 视频点数配置接口
     */
    class GetVideoPointsApi : IRequestApi {

        /**
         * Asks how many points a video with the given duration, type, aspect ratio and resolution
         * would cost, so the value can be shown before submitting; this class declares no response
         * bean.
         */
        override fun getApi(): String {
            return "/api/video/getPoints"
        }

        fun setDuration(duration: String): GetVideoPointsApi {
            this.duration = duration
            return this
        }

        fun setType(type: String): GetVideoPointsApi {
            this.type = type
            return this
        }

        fun setAspectRatio(aspectRatio: String): GetVideoPointsApi {
            this.aspect_ratio = aspectRatio
            return this
        }

        fun setResolution(resolution: String): GetVideoPointsApi {
            this.resolution = resolution
            return this
        }

        /**
         * The field is aspect_ratio while the submit requests use ratio, so the same value goes
         * out under a different field name on each request.
         */
        private var duration: String? = null
        private var type: String? = null
        private var aspect_ratio: String? = null
        private var resolution: String? = null
    }
}
