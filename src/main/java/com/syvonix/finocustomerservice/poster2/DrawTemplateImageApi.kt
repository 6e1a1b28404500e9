/*
 * Offers the applet one API method, drawTemplateImage, which renders a template to a bitmap and
 * answers with a reference to a saved PNG. invoke builds a separately themed context and calls
 * renderTemplate with the whole param object. On success the bitmap is written to the applet temp
 * folder "adviser_zone" and the answer holds its width, height, type and a finfile path; on error
 * the applet only gets onFail.
 */
package com.syvonix.finocustomerservice.poster2

import android.content.Context
import android.graphics.Bitmap
import com.syvonix.finochat.repository.ThemeKit
import com.syvonix.finochat.sdk.SimpleCallBack
import com.syvonix.finochat.utils.FileUtils
import com.syvonix.finochat.utils.Log
import com.syvonix.lib.applet.api.BaseApi
import com.syvonix.lib.applet.client.FinAppClient
import com.syvonix.lib.applet.interfaces.ICallback
import androidx.appcompat.view.ContextThemeWrapper
import org.json.JSONObject
import java.io.File
import java.util.UUID

class DrawTemplateImageApi(private val activity: Context) : BaseApi(activity) {

    companion object {
        const val METHOD_DRAW_TEMPLATE_IMAGE = "drawTemplateImage"
    }

    override fun apis(): Array<String> {
        return arrayOf(METHOD_DRAW_TEMPLATE_IMAGE)
    }

    override fun invoke(event: String, param: JSONObject, callback: ICallback) {
        // Events other than drawTemplateImage fall through the when, and no callback is called for
        // them.
        when (event) {
            METHOD_DRAW_TEMPLATE_IMAGE -> {
                // Both casts throw if the key is missing or holds another type; id and data are
                // only logged, while renderTemplate receives the full param.
                val id = param["template"] as String
                val data = param["data"] as JSONObject
                Log.e("DrawModule", "id: $id data: $data")
                // The wrapper gets its own new theme object, and ThemeKit is applied to that
                // wrapper before rendering.
                val context = ContextThemeWrapper(activity, activity.resources.newTheme())
                ThemeKit.INSTANCE.apply(context)
                renderTemplate(context, param, object : SimpleCallBack<Bitmap>() {

                    override fun onSuccess(result: Bitmap) {
                        // A random UUID plus the current millis keeps repeated calls from
                        // overwriting each other's files.
                        val fileName = "tmp_${UUID.randomUUID()}${System.currentTimeMillis()}.png"
                        val path = FinAppClient.INSTANCE.appletApiManager.getAppletTempPath(this@DrawTemplateImageApi.context, "adviser_zone")
                        val file = File(path, fileName)
                        FileUtils.saveBitmap(file, result, Bitmap.CompressFormat.PNG)
                        // The path sent back holds only the file name under the finfile scheme,
                        // not the temp directory path.
                        val url = "finfile://$fileName"
                        val json = JSONObject()
                        json.put("width", result.width)
                        json.put("height", result.height)
                        json.put("type", "png")
                        json.put("path", url)
                        callback.onSuccess(json)
                    }

                    // The error code and message are dropped; the applet only learns that the call
                    // failed.
                    override fun onError(errorCode: Int, message: String?) {
                        super.onError(errorCode, message)
                        callback.onFail()
                    }
                })
            }
        }
    }

}
