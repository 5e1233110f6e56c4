/*
 * Shows a health check-in screen where the user picks a nucleic acid test date and chooses three
 * images, then submits the record. Each time the screen resumes, loadHealthRecord fetches the
 * current record on the app executor. onResult receives both that reply and a submit reply on the
 * calling thread, switches to the UI thread, stores the payload in auditPartner, and fills in the
 * date text and the image previews. The image pickers, the viewer links and validation all read
 * auditPartner, so they act only after a load has succeeded. The submitting flag decides whether a
 * success reply is toasted.
 */
package com.gallano.djdriver.activity

import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Paint
import android.os.Bundle
import android.text.Html
import android.text.TextUtils
import android.text.format.DateFormat
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.gartetia.taxi.core.ApiDispatcher
import com.gartetia.taxi.core.ApiResult
import com.gartetia.taxi.core.CEDJAudit_partner
import com.gartetia.taxi.core.ResultCallback
import com.gallano.djdriver.R
import com.gallano.djdriver.app.MainApp
import com.gallano.djdriver.ext.ViewUtils
import com.gallano.djdriver.entity.ApiParams
import com.gallano.djdriver.selfcheck.ViewStateHelper
import com.bigkoo.pickerview.TimePickerView
import com.cf.mediachooser.BucketHomeFragmentActivity
import com.cf.mediachooser.ChooserConfig
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.assist.FailReason
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener

import java.util.Calendar

import org.json.JSONArray

/**
 * Implements ResultCallback so ApiDispatcher can report back through onResult. Implements
 * ImageLoadingListener so each preview load reports back through onLoadingComplete.
 */
class HealthClockingAct : Root(), ResultCallback, ImageLoadingListener {

    private var activityContext: Context? = null
    private var mainApp: MainApp? = null
    /**
     * Holds the payload of the last successful reply. It is null until the first load succeeds and
     * is replaced on every later success.
     */
    private var auditPartner: CEDJAudit_partner? = null
    /**
     * Set to true when the submit confirmation is accepted and cleared by the next handled
     * onResult. This lets a submit reply be told apart from a plain load reply.
     */
    private var submitting: Boolean = false
    private var imageOptions: DisplayImageOptions? = null
    private var progressDialog: ProgressDialog? = null
    private var timePickerView: TimePickerView? = null
    // nucleic acid test date, in seconds
    private var checkTime: Long = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_health_clocking)
        ViewStateHelper.showActionCodeButton(this, findViewById(R.id.health_action_code), "健康打卡", 1)
        // initViews must run first because it sets activityContext, mainApp and progressDialog.
        // initTimePicker and the click handlers dereference those fields with !!.
        initViews()
        initTimePicker()
        setListeners()
    }

    private fun setListeners() {
        ViewUtils.setOnClick(findViewById<TextView>(R.id.health_time)) {
            timePickerView!!.show()
        }

        // All three upload rows share openMediaChooser, and each row's own view is passed in so
        // its tag can go along with the chooser request.
        ViewUtils.setOnClick(findViewById<RelativeLayout>(R.id.nucleic_acid_code_rlay)) {
            openMediaChooser(it)
        }

        ViewUtils.setOnClick(findViewById<RelativeLayout>(R.id.health_card_rlay)) {
            openMediaChooser(it)
        }

        ViewUtils.setOnClick(findViewById<RelativeLayout>(R.id.travel_card_rlay)) {
            openMediaChooser(it)
        }

        // Each viewer link opens its stored image URL only after a record has loaded and that
        // field is non-empty; otherwise the click does nothing.
        ViewUtils.setOnClick(findViewById<TextView>(R.id.check_health_card_tv)) {
            if (auditPartner != null) {
                if (!TextUtils.isEmpty(auditPartner!!.jiankangma)) {
                    showImage(it, auditPartner!!.jiankangma)
                }
            }
        }

        ViewUtils.setOnClick(findViewById<TextView>(R.id.check_travel_card_tv)) {
            if (auditPartner != null) {
                if (!TextUtils.isEmpty(auditPartner!!.xingchengma)) {
                    showImage(it, auditPartner!!.xingchengma)
                }
            }
        }

        ViewUtils.setOnClick(findViewById<TextView>(R.id.check_nucleic_acid_code_tv)) {
            if (auditPartner != null) {
                if (!TextUtils.isEmpty(auditPartner!!.hesuanma)) {
                    showImage(it, auditPartner!!.hesuanma)
                }
            }
        }

        ViewUtils.setOnClick(findViewById<Button>(R.id.submit)) {
            // Validation runs before the confirmation dialog, and the request is sent only from
            // the positive button.
            if (validateInputs()) {
                val alertDialog: AlertDialog.Builder = android.app.AlertDialog.Builder(activityContext)
                        .setTitle("提示")
                        .setMessage("确认您提供的防疫信息是否都属实？如提供虚假信息影响防疫，会被追责。")
                alertDialog.setPositiveButton("确定") { _, _ ->
                    progressDialog!!.show()
                    setSubmitting(true)
                    // The call runs off the UI thread and its reply arrives through onResult. Only
                    // the token, the "jkm" tag and checkTime as a decimal seconds string (for
                    // example "1700000000") go into this request.
                    mainApp!!.appState.executor.execute {
                        ApiDispatcher.getInstance().auditPartner(this@HealthClockingAct, mainApp!!.appConfig,
                                ApiParams.buildHsjcrqParams(mainApp!!.appState.partner.mToken, "jkm", checkTime.toString()))
                    }
                }.setNeutralButton("取消", null).show()
            }
        }
    }

    /**
     * Wraps the single URL in a JSON array, for example ["url"], passes it as the "img" extra to
     * ShowImgAct, and always returns false.
     */
    private fun showImage(view: View?, url: String?): Boolean {
        val jsonArray = JSONArray()
        jsonArray.put(url)
        val intent = Intent(this, ShowImgAct::class.java)
        if (!TextUtils.isEmpty(jsonArray.toString())) {
            intent.putExtra("img", jsonArray.toString())
            startActivity(intent)
        }
        return false
    }

    /**
     * Acts only when a record is loaded and its status is non-empty. Before starting the chooser
     * it sets several fields in mainApp.appState, including lastCity set to the row's tag.
     * maxCount 1 limits the choice to one image.
     */
    private fun openMediaChooser(view: View) {
        if (auditPartner != null) {
            if (!TextUtils.isEmpty(auditPartner!!.status)) {
                mainApp!!.appState.needToImgChooseFolder = true
                val intent = Intent(activityContext, BucketHomeFragmentActivity::class.java)
                mainApp!!.appState.lastCity = view.tag.toString()
                mainApp!!.appState.isAutoAccept = false
                ChooserConfig.maxCount = 1
                activityContext!!.startActivity(intent)
                // startActivity returns before the chooser runs, so this count is reset before the
                // chooser appears.
                ChooserConfig.selectedCount = 0
            }
        }
    }

    /**
     * Checks the date text first, then hesuanma, xingchengma and jiankangma in that order, and
     * stops at the first missing item with a toast. If no record is loaded, only the date check
     * applies.
     */
    private fun validateInputs(): Boolean {
        if (TextUtils.isEmpty(findViewById<TextView>(R.id.health_time).text)) {
            Toast.makeText(context, "请选择核酸检测时间", Toast.LENGTH_SHORT).show()
            return false
        }
        if (auditPartner != null) {
            if (TextUtils.isEmpty(auditPartner!!.hesuanma)) {
                Toast.makeText(context, "请选择上传核酸码", Toast.LENGTH_SHORT).show()
                return false
            }
            if (TextUtils.isEmpty(auditPartner!!.xingchengma)) {
                Toast.makeText(context, "请选择上传行程码", Toast.LENGTH_SHORT).show()
                return false
            }
            if (TextUtils.isEmpty(auditPartner!!.jiankangma)) {
                Toast.makeText(context, "请选择上传健康码", Toast.LENGTH_SHORT).show()
                return false
            }
        }
        return true
    }

    /**
     * Called from onResume, so returning from the chooser or the image viewer re-fetches the
     * record and refreshes the previews. The same "jkm" tag is used, but built with
     * buildActionParams rather than the submit builder.
     */
    private fun loadHealthRecord() {
        progressDialog!!.show()
        mainApp!!.appState.executor.execute {
            val api = ApiDispatcher.getInstance()
            ApiParams.buildActionParams(mainApp!!.appState.partner.mToken, "jkm")
                    .also {
                        api.auditPartner(this@HealthClockingAct, mainApp!!.appConfig, it)
                    }

        }
    }

    private fun initTimePicker() {
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = System.currentTimeMillis()
        val year = calendar[Calendar.YEAR]

        // Offers years from four years ago up to the current year; in year Y the range is Y-4 to
        // Y. Non-cyclic scrolling stops at those ends.
        timePickerView = TimePickerView(activityContext, TimePickerView.Type.YEAR_MONTH_DAY, year - 4, year)
        timePickerView!!.setCyclic(false)

        timePickerView!!.setOnTimeSelectListener { date ->
            if (date.time / 1000 > System.currentTimeMillis() / 1000) {
                Toast.makeText(context, "核酸时间不能大于当前时间", Toast.LENGTH_SHORT).show()
            } else {
                // Converts milliseconds to seconds by integer division, so 1700000000123 becomes
                // 1700000000.
                checkTime = date.time / 1000
                findViewById<TextView>(R.id.health_time).text = DateFormat.format("yyyy-MM-dd", date.time).toString()
            }
        }
    }

    private fun initViews() {
        activityContext = this
        mainApp = application as MainApp

        progressDialog = ProgressDialog(this)
        progressDialog!!.setMessage("正在提交，请稍等...")
        // Cancelable, so the user can dismiss it with back even if no reply arrives.
        progressDialog!!.setCancelable(true)

        // The same drawable serves as the loading, empty-URI and failure image. Downloads are
        // cached both in memory and on disk.
        imageOptions = DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.icon_tubiao)
                .showImageForEmptyUri(R.drawable.icon_tubiao)
                .showImageOnFail(R.drawable.icon_tubiao)
                .cacheInMemory(true) //设置下载的图片是否缓存在内存中
                .cacheOnDisk(true) //设置下载的图片是否缓存在SD卡中
                .build()

        val time = findViewById<TextView>(R.id.health_time)
        time.paint.setFlags(Paint.UNDERLINE_TEXT_FLAG)
    }

    fun setSubmitting(b: Boolean) {
        this.submitting = b
    }

    override fun onResult(result: ApiResult?) {
        // Null results and any result code other than 518 are ignored entirely. In that case the
        // progress dialog stays up and submitting stays set.
        if (result != null && result.resultCode == 518) {
            if (result.resultType == 200) {
                runOnUiThread {
                    // Only a submit reply is toasted on success; a background load updates the
                    // screen silently.
                    if (submitting) {
                        submitting = false
                        Toast.makeText(this@HealthClockingAct, result.message, Toast.LENGTH_SHORT)
                                .show()
                    }
                    // Dismissal is skipped while the activity is finishing or destroyed.
                    if (null != progressDialog && !this@HealthClockingAct.isFinishing) {
                        if (progressDialog!!.isShowing && !isDestroyed) {
                            progressDialog!!.dismiss()
                        }
                    }
                    // The cast assumes a successful 518 reply always carries this payload type.
                    auditPartner = result.payload as CEDJAudit_partner
                    if (auditPartner != null) {
                        findViewById<TextView>(R.id.type_hint).text = Html.fromHtml(auditPartner!!.notice)
                        if (!TextUtils.isEmpty(auditPartner!!.hsjcrq)) {
                            // hsjcrq is read as seconds and multiplied by 1000 for formatting, so
                            // "1700000000" becomes 1700000000000 ms. toLong throws if the text is
                            // not numeric.
                            checkTime = auditPartner!!.hsjcrq.toLong()
                            findViewById<TextView>(R.id.health_time).text = DateFormat.format("yyyy-MM-dd", checkTime * 1000).toString()
                        }
                        // Each non-empty URL starts an async load into its preview and reveals the
                        // matching view row. Empty fields leave their row as it already was.
                        if (!TextUtils.isEmpty(auditPartner!!.hesuanma)) {
                            ImageLoader.getInstance().displayImage(auditPartner!!.hesuanma, findViewById<ImageView>(R.id.nucleic_acid_code_img), imageOptions, this@HealthClockingAct)
                            findViewById<LinearLayout>(R.id.check_nucleic_acid_code_lay).visibility = View.VISIBLE
                        }
                        if (!TextUtils.isEmpty(auditPartner!!.jiankangma)) {
                            ImageLoader.getInstance().displayImage(auditPartner!!.jiankangma, findViewById<ImageView>(R.id.health_card_img), imageOptions, this@HealthClockingAct)
                            findViewById<LinearLayout>(R.id.check_health_card_lay).visibility = View.VISIBLE
                        }
                        if (!TextUtils.isEmpty(auditPartner!!.xingchengma)) {
                            ImageLoader.getInstance().displayImage(auditPartner!!.xingchengma, findViewById<ImageView>(R.id.travel_card_img), imageOptions, this@HealthClockingAct)
                            findViewById<LinearLayout>(R.id.check_travel_card_lay).visibility = View.VISIBLE
                        }
                    }
                }
            } else {
                // On a non-200 result type, the server message is toasted for both loads and
                // submits, after clearing submitting and dismissing the dialog.
                runOnUiThread {
                    if (submitting) {
                        submitting = false
                    }
                    if (null != progressDialog && !this@HealthClockingAct.isFinishing) {
                        if (progressDialog!!.isShowing && !isDestroyed) {
                            progressDialog!!.dismiss()
                        }
                    }
                    Toast.makeText(this@HealthClockingAct, result.message, Toast.LENGTH_SHORT)
                            .show()
                }
            }
        }
    }

    override fun onLoadingCancelled(imageUri: String?, view: View?) {
    }

    override fun onLoadingComplete(imageUri: String?, view: View, loadedImage: Bitmap?) {
        // The cast relies on every load in this class being started with an ImageView target.
        val imageView: ImageView = view as ImageView
        // Shows the preview and hides the text placeholder of the matching slot, chosen by the
        // ImageView's id.
        imageView.visibility = View.VISIBLE
        imageView.setImageBitmap(loadedImage)
        if (imageView.id == R.id.health_card_img) {
            findViewById<TextView>(R.id.health_card).visibility = View.GONE
        } else if (imageView.id == R.id.travel_card_img) {
            findViewById<TextView>(R.id.travel_card).visibility = View.GONE
        } else if (imageView.id == R.id.nucleic_acid_code_img) {
            findViewById<TextView>(R.id.nucleic_acid_code_tv).visibility = View.GONE
        }
    }

    override fun onLoadingFailed(imageUri: String?, view: View?, failReason: FailReason?) {
    }

    override fun onLoadingStarted(imageUri: String?, view: View?) {
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including right after onCreate, so each return to this screen
        // re-fetches the record.
        loadHealthRecord()
    }

}
