// Stand-in for the app's own backend (FastAdmin style, cannot be had here): every path of AppApi on
// 127.0.0.1 and a given port. Users, SMS codes (printed to the console), tokens, uploaded photos (served
// back), merge jobs, AI video tasks and points live in memory; configs, categories, videos, templates,
// the pay list and the points table come from seed.json; pictures are solid placeholders, videos blank
// ones. The AI work is plain: a merge job ends with the template's video, a cartoon is the uploaded image,
// a video task moves queued -> processing -> succeeded with a placeholder video. Orders stay unpaid: only
// a test's own call (makeVip, addPoints) makes a user VIP or adds points.
// Run: java ... com.evteno.backend.BackendServer [port]
package com.evteno.backend

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.awt.Color
import java.awt.image.BufferedImage
import java.awt.image.DataBufferInt
import java.io.ByteArrayOutputStream
import java.math.BigInteger
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Base64
import java.util.Date
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger
import javax.imageio.ImageIO
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartReader
import okio.buffer
import okio.source

class BackendServer private constructor(private val http: HttpServer) {

    class User(val id: Int, val mobile: String) {
        var vipEndDate = "2000-01-01"
        var score = 0f
        var token = ""
        val isVip get() = vipEndDate > day(Date())
    }

    class Photo(val id: Int, val userId: Int, val url: String, val createTime: String)

    class MergeJob(val userId: Int, val videoUrl: String, var polls: Int = 0)

    class Task(val id: Int, val userId: Int, val type: String, val text: String, val points: Int,
               val image: String?, val ratio: String?, val resolution: String, val duration: Int) {
        val taskId = "cgt-" + UUID.randomUUID().toString().replace("-", "").take(16)
        val createtime = System.currentTimeMillis() / 1000
        var status = "queued"
    }

    private class Request(val exchange: HttpExchange) {
        val params = HashMap<String, String>()
        val files = HashMap<String, ByteArray>()
        val path: String = exchange.requestURI.path

        init {
            exchange.requestURI.rawQuery?.let { parseForm(it) }
            val type = exchange.requestHeaders.getFirst("Content-Type") ?: ""
            if (type.startsWith("multipart/")) {
                val boundary = type.toMediaType().parameter("boundary")!!
                MultipartReader(exchange.requestBody.source().buffer(), boundary).use { reader ->
                    while (true) {
                        val part = reader.nextPart() ?: break
                        val disposition = part.headers["Content-Disposition"] ?: ""
                        val name = Regex("name=\"([^\"]*)\"").find(disposition)!!.groupValues[1]
                        if (disposition.contains("filename=")) files[name] = part.body.readByteArray()
                        else params[name] = part.body.readUtf8()
                    }
                }
            } else {
                parseForm(exchange.requestBody.readBytes().decodeToString())
            }
        }

        private fun parseForm(form: String) {
            for (pair in form.split('&').filter { it.isNotEmpty() }) {
                val (k, v) = (pair.split('=', limit = 2) + "").take(2).map { URLDecoder.decode(it, "UTF-8") }
                params[k] = v
            }
        }

        operator fun get(name: String) = params[name]
    }

    private class Answer(val code: Int, val msg: String, val data: Any? = null) : Exception(msg)

    private val seed = JSON.parseObject(javaClass.getResourceAsStream("seed.json")!!.readBytes().decodeToString())
    private val ids = AtomicInteger(100)
    private val users = ConcurrentHashMap<String, User>()
    private val codes = ConcurrentHashMap<String, String>()
    private val photos = CopyOnWriteArrayList<Photo>()
    private val uploads = ConcurrentHashMap<String, ByteArray>()
    private val merges = ConcurrentHashMap<String, MergeJob>()
    private val tasks = CopyOnWriteArrayList<Task>()

    val port: Int get() = http.address.port
    val url: String get() = "http://127.0.0.1:$port"

    // ---- calls for tests only: nothing in the app can reach these ----

    fun lastCode(mobile: String): String? = codes[mobile]

    fun makeVip(mobile: String) {
        users.getValue(mobile).vipEndDate = day(Date(System.currentTimeMillis() + 30L * 86_400_000))
    }

    fun addPoints(mobile: String, points: Int) {
        users.getValue(mobile).score += points
    }

    fun stop() = http.stop(0)

    // ---- routing ----

    private fun handle(exchange: HttpExchange) {
        val request = try {
            Request(exchange)
        } catch (e: Exception) {
            return send(exchange, 400, "text/plain", "bad request".toByteArray())
        }
        val path = request.path
        if (exchange.requestMethod == "GET" && (path.startsWith("/media/") || path.startsWith("/uploads/"))) {
            val bytes = if (path.startsWith("/uploads/")) uploads[path] else if (path.endsWith(".mp4")) BLANK_MP4 else picture(path)
            return if (bytes == null) send(exchange, 404, "text/plain", "not found".toByteArray())
            else send(exchange, 200, if (path.endsWith(".mp4")) "video/mp4" else "image/png", bytes)
        }
        PAGES[path]?.let { title ->
            val page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>$title</title></head><body><h1>$title</h1></body></html>"
            return send(exchange, 200, "text/html; charset=utf-8", page.toByteArray())
        }
        val answer = try {
            Answer(1, "操作成功", route(request))
        } catch (a: Answer) {
            a
        } catch (e: Exception) {
            Answer(0, "参数错误：" + e.message)
        }
        val body = JSONObject().fluentPut("code", answer.code).fluentPut("msg", answer.msg).fluentPut("data", answer.data)
        send(exchange, if (path in ROUTES) 200 else 404, "application/json; charset=utf-8", JSON.toJSONString(body).toByteArray())
    }

    private fun route(r: Request): Any? = when (r.path) {
        "/api/index/configs" -> seed.getJSONArray("configs")
        "/smsSend" -> smsSend(r)
        "/mobilelogin" -> login(r)
        "/userInfo" -> userInfo(user(r))
        "/payList" -> seed.getJSONArray("payList")
        "/api/pay/submitWXOrder" -> order(r)
        "/typeList" -> seed.getJSONArray("types").map { (it as Map<String, Any>) - "videos" }
        "/videoList" -> videoList(r)
        "/uploadToOss" -> upload(r)
        "/photoList" -> user(r).let { u -> photos.filter { it.userId == u.id }.reversed().map { photoBean(it) } }
        "/mergeVideo" -> merge(r)
        "/mergeRes" -> mergeResult(r)
        "/api/video/videoTemplateList" -> templates().filter { it["template_type"] == r["template_type"] }
        "/api/video/getPoints" -> points(r["type"], r["resolution"], r["duration"])
        "/api/video/textToVideo" -> createTask(r, "text_video")
        "/api/video/imageToVideo" -> createTask(r, "image_video")
        "/api/video/getVideoCreateLog" -> history(r)
        "/api/video/getTaskStatus" -> taskStatus(r)
        "/api/index/mergeCartoon" -> cartoon(r)
        else -> throw Answer(0, "接口不存在")
    }

    // ---- users ----

    private fun smsSend(r: Request): String {
        val mobile = r["mobile"] ?: ""
        if (!mobile.matches(Regex("1\\d{10}"))) throw Answer(0, "手机号不正确")
        val code = (1000..9999).random().toString()
        codes[mobile] = code
        println("backend stand-in: SMS code for $mobile is $code")
        return "发送成功"
    }

    private fun login(r: Request): Any {
        val mobile = r["mobile"] ?: ""
        if (codes[mobile] == null || codes[mobile] != r["captcha"]) throw Answer(0, "验证码不正确")
        codes.remove(mobile)
        val user = users.getOrPut(mobile) { User(ids.incrementAndGet(), mobile) }
        user.token = UUID.randomUUID().toString()
        val now = System.currentTimeMillis() / 1000
        return mapOf("userinfo" to mapOf(
            "id" to user.id, "mobile" to mobile, "nickname" to mobile.replaceRange(3, 7, "****"),
            "score" to user.score.toInt(), "token" to user.token, "user_id" to user.id, "username" to mobile,
            "expiretime" to now + 2_592_000, "expires_in" to 2_592_000, "createtime" to now, "avatar" to ""))
    }

    private fun user(r: Request): User {
        val token = r.exchange.requestHeaders.getFirst("token")?.takeIf { it.isNotEmpty() } ?: r["token"]
        return users.values.firstOrNull { it.token.isNotEmpty() && it.token == token }
            ?: throw Answer(401, "请登录后操作")
    }

    private fun userInfo(user: User) = mapOf(
        "id" to user.id, "mobile" to user.mobile, "overdue" to !user.isVip, "username" to user.mobile,
        "avatar" to "", "vip_end_date" to user.vipEndDate, "score" to user.score)

    private fun order(r: Request): Any {
        val user = user(r)
        val item = seed.getJSONArray("payList").map { it as JSONObject }.firstOrNull { it.getString("id") == r["id"] }
            ?: throw Answer(0, "套餐不存在")
        val orderNo = "YP" + System.currentTimeMillis() + user.id
        val nonce = UUID.randomUUID().toString().replace("-", "")
        // the order is created and stays unpaid: no payment service stands behind it
        return mapOf("appid" to "wx-stand-in", "noncestr" to nonce, "wxpayPackage" to "Sign=WXPay",
            "partnerid" to "stand-in", "prepayid" to "prepay-$orderNo", "timestamp" to (System.currentTimeMillis() / 1000).toString(),
            "key" to "", "sign" to md5(orderNo + nonce), "unique_identifier" to orderNo,
            "pay_str" to "out_trade_no=$orderNo&subject=${item.getString("title")}&total_amount=${item.getString("ad_price")}&pay_type=${r["payType"]}")
    }

    // ---- face swap ----

    private fun videoList(r: Request): Any {
        val typeId = r["typeId"]?.toInt()
        val page = r["page"]?.toInt() ?: 1
        val limit = r["limit"]?.toInt() ?: 10
        val all = videos().filter { it["videoType_id"] == typeId }
        val lastPage = maxOf(1, (all.size + limit - 1) / limit)
        return mapOf("current_pag" to page, "last_page" to lastPage, "per_page" to limit.toString(), "total" to all.size,
            "data" to all.drop((page - 1) * limit).take(limit))
    }

    private fun videos(): List<Map<String, Any>> = seed.getJSONArray("types").flatMap { t ->
        val type = t as JSONObject
        (1..type.getIntValue("videos")).map { n ->
            val id = type.getIntValue("id") * 1000 + n
            mapOf("id" to id, "videoType_id" to type.getIntValue("id"), "cover_file" to "$url/media/cover_$id.png",
                "head_image" to "$url/media/head_$id.png", "video_file" to "$url/media/video_$id.mp4",
                "imagewidth" to "720", "imageheight" to if (n % 2 == 0) "960" else "1280",
                "create_time" to "2025-01-01 00:00:00", "meiri" to n, "renqi" to 1000 + n)
        }
    }

    private fun upload(r: Request): Any {
        val user = user(r)
        val content = r["content"] ?: throw Answer(0, "请上传照片")
        val match = Regex("^data:([^;]*);base64,(.*)$", RegexOption.DOT_MATCHES_ALL).find(content)
            ?: throw Answer(0, "照片格式不正确")
        val photo = Photo(ids.incrementAndGet(), user.id, store(Base64.getMimeDecoder().decode(match.groupValues[2]),
            if (match.groupValues[1].endsWith("png")) "png" else "jpg"), time(Date()))
        photos += photo
        return mapOf("photo_id" to photo.id.toString(), "photo_img" to photo.url)
    }

    private fun photoBean(p: Photo) = mapOf("id" to p.id, "create_time" to p.createTime, "photo_img" to p.url, "user_id" to p.userId)

    private fun merge(r: Request): Any {
        val user = user(r)
        val params = listOf("videoId", "photoId", "nonce").associateWith { r[it] ?: throw Answer(0, "缺少参数 $it") } +
            ("userId" to user.id.toString())
        val expected = md5(params.map { (k, v) -> "$k=" + java.net.URLEncoder.encode(v, "UTF-8") }.sorted()
            .joinToString("&") + seed.getString("signKey"))
        if (!expected.equals(r["sign"], ignoreCase = true)) throw Answer(0, "签名错误")
        if (!user.isVip) throw Answer(11, "换脸视频是会员功能，开通会员后即可合成")
        val video = videos().firstOrNull { it["id"].toString() == params["videoId"] } ?: throw Answer(0, "视频不存在")
        photos.firstOrNull { it.id.toString() == params["photoId"] && it.userId == user.id } ?: throw Answer(0, "照片不存在")
        val id = ids.incrementAndGet().toString()
        merges[id] = MergeJob(user.id, video["video_file"] as String)
        return mapOf("mergeVideoLogId" to id)
    }

    private fun mergeResult(r: Request): Any {
        val job = merges[r["mergeVideoLogId"]] ?: throw Answer(0, "合成失败")
        // while the job runs the client reads code 1 with msg 合成失败 as "keep polling"
        if (job.polls++ < seed.getIntValue("mergePolls")) throw Answer(1, "合成失败")
        return job.videoUrl
    }

    private fun cartoon(r: Request): Any {
        val user = user(r)
        if (!user.isVip) throw Answer(0, "漫画脸是会员功能，请先开通会员")
        val file = r.files["file"] ?: throw Answer(0, "请上传照片")
        val image = store(file, "png")
        return mapOf("old_url" to image, "res_url" to image, "user_id" to user.id)
    }

    // ---- AI video ----

    private fun templates(): List<Map<String, Any>> = seed.getJSONArray("templates").map { t ->
        val o = t as JSONObject
        val id = o.getIntValue("id")
        (o as Map<String, Any>) + mapOf("description" to o.getString("fixed_script"), "demo_image" to "$url/media/template_$id.png",
            "demo_video_file" to "$url/media/template_$id.mp4", "demo_gif_image" to "$url/media/template_$id.gif",
            "sort" to id, "status" to "normal", "is_recommend" to 1, "use_count" to 0, "status_text" to "正常",
            "template_type_text" to if (o.getString("template_type") == "text_to_video") "文生视频" else "图生视频")
    }

    private fun points(type: String?, resolution: String?, duration: String?): Int =
        seed.getJSONObject("points").getJSONObject(type ?: "")?.getJSONObject(resolution ?: "")?.getInteger(duration ?: "")
            ?: throw Answer(0, "当前配置暂不支持")

    private fun createTask(r: Request, type: String): Any {
        val user = user(r)
        val text = r["text"] ?: ""
        val template = templates().firstOrNull { it["id"].toString() == r["template_id"] }
        val image = r.files["file"]?.let { store(it, "png") } ?: template?.get("demo_image") as String?
        if (type == "image_video" && image == null) throw Answer(0, "请上传图片")
        if (seed.getJSONArray("bannedWords").any { text.contains(it as String) }) throw Answer(99, "您发送的内容不合规")
        val cost = points(type, r["resolution"], r["duration"])
        if (user.score < cost) throw Answer(12, "积分不足，请先获取积分")
        user.score -= cost
        val task = Task(ids.incrementAndGet(), user.id, type, text, cost, image, r["ratio"], r["resolution"]!!, r["duration"]!!.toInt())
        tasks += task
        return mapOf("id" to task.taskId)
    }

    /** every look at a task moves it one step on */
    private fun advance(task: Task) {
        task.status = when (task.status) { "queued" -> "processing"; else -> "succeeded" }
    }

    private fun history(r: Request): Any {
        val user = user(r)
        val page = r["page"]?.toInt() ?: 1
        val limit = r["limit"]?.toInt() ?: 10
        val mine = tasks.filter { it.userId == user.id && (r["status"] == null || it.status == r["status"]) &&
            (r["type"] == null || it.type == r["type"]) && (r["task_id"] == null || it.taskId == r["task_id"]) }.reversed()
        val list = mine.drop((page - 1) * limit).take(limit).map { t -> historyBean(t).also { advance(t) } }
        return mapOf("total" to mine.size, "page" to page.toString(), "limit" to limit,
            "pages" to (mine.size + limit - 1) / limit, "list" to list)
    }

    private fun historyBean(t: Task): Map<String, Any?> = mapOf(
        "id" to t.id, "task_id" to t.taskId, "user_id" to t.userId, "type" to t.type, "status" to t.status,
        "video_url" to if (t.status == "succeeded") "$url/media/result_${t.id}.mp4" else null,
        "text_content" to t.text, "points" to t.points, "url_image" to t.image, "ratio" to t.ratio,
        "model" to "video-stand-in", "resolution" to t.resolution, "duration" to t.duration, "framespersecond" to 24,
        "total_tokens" to 0, "completion_tokens" to 0, "createtime" to t.createtime, "updatetime" to t.createtime,
        "deletetime" to null, "status_text" to STATUS_TEXT.getValue(t.status),
        "type_text" to if (t.type == "text_video") "文生视频" else "图生视频",
        "createtime_text" to time(Date(t.createtime * 1000)), "updatetime_text" to time(Date(t.createtime * 1000)),
        "duration_text" to "${t.duration}秒", "points_text" to "${t.points}积分")

    private fun taskStatus(r: Request): Any {
        val user = user(r)
        val t = tasks.firstOrNull { it.taskId == r["task_id"] && it.userId == user.id } ?: throw Answer(0, "任务不存在")
        val bean = historyBean(t)
        advance(t)
        return mapOf("id" to t.taskId, "model" to bean["model"], "status" to t.status,
            "content" to mapOf("video_url" to (bean["video_url"] ?: "")),
            "usage" to mapOf("completion_tokens" to 0, "total_tokens" to 0), "created_at" to t.createtime,
            "updated_at" to t.createtime, "seed" to 0, "resolution" to t.resolution, "duration" to t.duration,
            "ratio" to (t.ratio ?: ""), "framespersecond" to 24)
    }

    // ---- helpers ----

    private fun store(bytes: ByteArray, extension: String): String {
        val path = "/uploads/${ids.incrementAndGet()}.$extension"
        uploads[path] = bytes
        return url + path
    }

    private fun send(exchange: HttpExchange, status: Int, type: String, body: ByteArray) {
        exchange.responseHeaders.set("Content-Type", type)
        exchange.sendResponseHeaders(status, body.size.toLong())
        exchange.responseBody.use { it.write(body) }
    }

    companion object {
        private val ROUTES = setOf("/api/index/configs", "/smsSend", "/mobilelogin", "/userInfo", "/payList",
            "/api/pay/submitWXOrder", "/typeList", "/videoList", "/uploadToOss", "/photoList", "/mergeVideo", "/mergeRes",
            "/api/video/videoTemplateList", "/api/video/getPoints", "/api/video/textToVideo", "/api/video/imageToVideo",
            "/api/video/getVideoCreateLog", "/api/video/getTaskStatus", "/api/index/mergeCartoon")
        /** the terms pages that AppConfig.getServiceUrl() and getPrivacyUrl() open */
        private val PAGES = mapOf("/service.html" to "用户许可协议", "/privacy.html" to "隐私政策")
        private val STATUS_TEXT = mapOf("queued" to "排队中", "processing" to "生成中", "succeeded" to "已完成", "failed" to "生成失败")

        /** the placeholder of every picture: a solid 90x120 PNG, its colour chosen by its path */
        private fun picture(path: String): ByteArray {
            val image = BufferedImage(90, 120, BufferedImage.TYPE_INT_RGB)
            (image.raster.dataBuffer as DataBufferInt).data.fill(Color.HSBtoRGB(Math.floorMod(path.hashCode() * 7, 360) / 360f, 0.5f, 0.8f))
            return ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
        }

        /** the placeholder of every video: an mp4 header with no frames */
        private val BLANK_MP4 = Base64.getDecoder().decode("AAAAGGZ0eXBpc29tAAAAAGlzb21tcDQx")

        private fun day(date: Date) = SimpleDateFormat("yyyy-MM-dd").format(date)
        private fun time(date: Date) = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date)
        private fun md5(s: String) = "%032x".format(BigInteger(1, MessageDigest.getInstance("MD5").digest(s.toByteArray())))

        fun start(port: Int): BackendServer {
            val http = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
            http.executor = Executors.newCachedThreadPool()
            val server = BackendServer(http)
            http.createContext("/") { server.handle(it) }
            http.start()
            return server
        }

        @JvmStatic
        fun main(args: Array<String>) {
            val server = start(args.firstOrNull()?.toInt() ?: 8080)
            println("backend stand-in listening on ${server.url}")
        }
    }
}
