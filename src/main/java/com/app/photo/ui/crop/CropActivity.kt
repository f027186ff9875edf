/*
 * The crop screen. initData decodes the image at the "imageUri" path, corrects its rotation, cuts
 * the centred square into pieces and shows them in a grid. save writes every piece to disk and
 * finishes the activity. pieces is filled once in initData and only read afterwards.
 */
package com.app.photo.ui.crop

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.widget.GridLayout
import android.widget.ImageView
import android.widget.TextView
import app.location.service.locate.DefinitionModule.DpUtils
import app.location.service.locate.StatusBarHelper
import app.location.service.locate.ToastUtils
import com.app.photo.ui.base.BaseActivity
import com.zj.camera.haiyu.R
import toolkit.util.android.helper.ImageRotateUtils
import toolkit.util.android.helper.PathUtils
import java.io.File
import java.io.FileOutputStream

/**
 * 裁剪：crop_type 1 取图片中间最大的正方形一张；9 把这个正方形切成 3×3 九张（九宫格）。
 * 保存时每张写成一个图片文件放进相册目录，并通知媒体扫描。
 */
class CropActivity : BaseActivity() {

    private var cropType = 1

    /** 将要保存的图片，按从左到右、从上到下的顺序 */
    val pieces = mutableListOf<Bitmap>()

    override fun getLayoutId(): Int = R.layout.activity_crop

    override fun initData(savedInstanceState: Bundle?) {
        StatusBarHelper.setStatusBarPadding(this, findViewById(R.id.ll_crop_top))
        cropType = intent.getIntExtra("crop_type", 1)
        val path = intent.getStringExtra("imageUri")
        // Any crop_type other than 9 gives a single piece.
        val columns = if (cropType == 9) 3 else 1
        findViewById<TextView>(R.id.tv_crop_title)
            .setText(if (cropType == 9) R.string.pick_crop_grid_title else R.string.pick_crop_title)

        var source = BitmapFactory.decodeFile(path)
        if (source == null) {
            ToastUtils.show("图片读取失败")
            finish()
            return
        }
        // path is non-null here because decodeFile returned a bitmap for it.
        val degree = ImageRotateUtils.getRotation(path!!)
        if (degree != 0) {
            source = ImageRotateUtils.rotate(source, degree)
        }
        val side = minOf(source.width, source.height)
        // Centring example: a 4000×3000 image gives side 3000 and a start at x 500, y 0.
        val square = Bitmap.createBitmap(source, (source.width - side) / 2, (source.height - side) / 2, side, side)
        // Integer division can drop up to columns−1 pixels at the right and bottom edges. For
        // example, side 1000 gives 333-pixel cells that cover 999.
        val cell = side / columns
        for (row in 0 until columns) {
            for (column in 0 until columns) {
                pieces.add(Bitmap.createBitmap(square, column * cell, row * cell, cell, cell))
            }
        }

        val grid = findViewById<GridLayout>(R.id.gl_crop)
        grid.columnCount = columns
        // The cell width is the screen width minus 32 dp and minus every cell's 2 dp left and
        // right margins, divided by the column count.
        val cellSize = (resources.displayMetrics.widthPixels - DpUtils.dpToPx(32f) - DpUtils.dpToPx(2f) * columns * 2) / columns
        for (piece in pieces) {
            val imageView = ImageView(this)
            imageView.setImageBitmap(piece)
            val params = GridLayout.LayoutParams()
            params.width = cellSize
            params.height = cellSize
            params.setMargins(DpUtils.dpToPx(2f), DpUtils.dpToPx(2f), DpUtils.dpToPx(2f), DpUtils.dpToPx(2f))
            grid.addView(imageView, params)
        }
    }

    override fun initListeners() {
        findViewById<ImageView>(R.id.iv_crop_close).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_crop_save).setOnClickListener { save() }
    }

    private fun save() {
        val dir = File(PathUtils.getDirectory(), getString(R.string.app_name))
        if (!dir.exists()) {
            dir.mkdirs()
        }
        // Every file of one save shares this timestamp, so a grid's files are named crop_<time>_1
        // to crop_<time>_9 in the order of pieces.
        val time = System.currentTimeMillis()
        pieces.forEachIndexed { index, piece ->
            val file = File(dir, "crop_${time}_${index + 1}.jpg")
            FileOutputStream(file).use { piece.compress(Bitmap.CompressFormat.JPEG, 95, it) }
            // Announces each file to the media scanner so that it shows in the gallery.
            sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)))
        }
        // A grid save reports the count, for example nine pictures.
        ToastUtils.show(if (pieces.size > 1) "已保存${pieces.size}张图片到相册" else "已保存到相册")
        finish()
    }
}
