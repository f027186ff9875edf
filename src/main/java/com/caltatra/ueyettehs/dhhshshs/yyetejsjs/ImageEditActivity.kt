/*
 * Runs one of four image-editing modes, picked once from the launching intent's edit_type: text
 * (1), stickers (2), brush (3) or watermark (4). initData reads the intent and wires the top-bar
 * buttons. It then shows only the editing view and bottom panel for that mode and posts the image
 * load onto that view. Color and sticker lists feed adapters whose item clicks call back into
 * handlers that update the visible editing view. Saving first asks for storage permission, then
 * takes the mode's bitmap, writes it with ImageSaver, asks the media scanner to index it, clears
 * the edits and shows a progress dialog.
 */
package com.caltatra.ueyettehs.dhhshshs.yyetejsjs

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.app.photo.ui.base.BaseActivity
import com.chad.library.adapter.base.BaseQuickAdapter
import com.zj.camera.haiyu.R

import app.common.core.base.ui.ColorItem
import app.common.core.base.ui.WatermarkDialog
import app.common.core.base.widget.dialog.SaveProgressDialog
import app.helper.core.base.ImageEditHelper
import app.location.service.locate.ClickHelper
import app.location.service.locate.DefinitionFactory
import app.permission.service.locate.PermissionHelper
import com.umeng.analytics.MobclickAgent
import app.utils.core.base.ImageSaver
import app.location.service.locate.StatusBarHelper
import app.location.service.locate.ToastUtils

import u307du307du308bu307du307du308bu592cu308bu307d.u308bu308bu592cu592cu592cu592cu307d.u308bu308bu592cu592cu592cu592cu307d.u3116u307du307du307du307du307du3116u308bu308bu308b.u308bu308bu592cu592cu592cu592cu307d.夬ㄖㄖるㄖ夬夬ㄖぽㄖ

/**
 * Views are looked up with findViewById at each use, so no view references are kept as fields.
 */
class ImageEditActivity : BaseActivity() {

    /**
     * Created on the first successful save by showProgressDialog and reused on later saves.
     */
    private var progressDialog: SaveProgressDialog? = null
    /**
     * A value outside 1–4 matches no branch in initData or saveEdit, so no panel visibility is
     * changed and saving does nothing.
     */
    private var editType: Int = 1 // 1-文字 2-贴纸 3-画笔 4-水印
    /**
     * Set from the intent in initData. Every posted image load and the watermark flow read it
     * afterwards.
     */
    private var imageUri: String = ""
    /**
     * Only the first entry starts selected. The color strings are passed unchanged to
     * setPaintColor or setTextColor. Only one adapter gets this list per activity, because
     * editType selects a single branch.
     */
    private val colorItems = mutableListOf(
        ColorItem(true, "#ffffff"),
        ColorItem(false, "#FF9C8D"),
        ColorItem(false, "#FF7C4A"),
        ColorItem(false, "#71C297"),
        ColorItem(false, "#5FCAF9"),
        ColorItem(false, "#BF87A7"),
        ColorItem(false, "#C3528C"),
        ColorItem(false, "#008EC7"),
        ColorItem(false, "#7BB7D2"),
        ColorItem(false, "#FF9E6B"),
        ColorItem(false, "#6CC5BD"),
        ColorItem(false, "#DFB9CB"),
        ColorItem(false, "#FFC7A6"),
        ColorItem(false, "#D2A351"),
        ColorItem(false, "#ABE5E5"),
        ColorItem(false, "#F0E8D6"),
        ColorItem(false, "#007E81"),
        ColorItem(false, "#7B83D2")
    )
    // 贴纸图片资源 id
    private val iconResIds = mutableListOf(
        2131493109,
        2131493110,
        2131493111,
        2131493112,
        2131493113,
        2131493104,
        2131493105,
        2131493106,
        2131493107,
        2131493108,
        2131493097,
        2131493098,
        2131493099,
        2131493100,
        2131493101,
        2131493116,
        2131493091,
        2131493103,
        2131493115,
        2131493118,
        2131493120,
        2131493121,
        2131493122,
        2131493123,
        2131493124,
        2131493092,
        2131493093,
        2131493094,
        2131493095,
        2131493096
    )

    /**
     * Returns the content layout as a raw resource id. Every view id looked up below must exist in
     * that layout.
     */
    override fun getLayoutId(): Int {
        return 2131427477
    }

    /**
     * Left empty because all listeners are attached in initData.
     */
    override fun initListeners() {
    }

    override fun initData(savedInstanceState: Bundle?) {
        val rlTop = findViewById<RelativeLayout>(R.id.rl_top)
        StatusBarHelper.setStatusBarPadding(this,rlTop)
        StatusBarHelper.setLightStatusBar(this)

        // Falls back to text mode (1) when the extra is missing.
        editType = intent.getIntExtra("edit_type", 1)
        // The intent must carry an imageUri string. A missing extra makes the !! throw before any
        // view is wired.
        imageUri = intent.getStringExtra("imageUri")!!

        val tvSave = findViewById<TextView>(R.id.tv_save)
        ClickHelper.setOnClick(tvSave, object : ClickHelper.OnClickListener {
            override fun onClick() {
                // saveEdit runs only inside the permission callback, so nothing is written until
                // the storage request has gone through.
                PermissionHelper.requestPermissions(this@ImageEditActivity, true, PermissionHelper.storagePermissions(), 2) {
                    saveEdit()
                }
            }
        })

        val ivSure = findViewById<ImageView>(R.id.iv_sure)
        ClickHelper.setOnClick(ivSure, object : ClickHelper.OnClickListener {
            override fun onClick() {
                // Confirming text applies only in text and watermark modes, the two that show
                // CropView. An empty field is ignored, so CropView never gets an empty string.
                if (editType == 1 || editType == 4) {
                    val etContent = findViewById<EditText>(R.id.et_text_content)
                    val text = etContent.text.toString()
                    if(text.isNotEmpty()){
                        findViewById<CropView>(R.id.crop_view).setText(text)
                    }
                }
            }
        })

        val ivClear = findViewById<ImageView>(R.id.iv_clear)
        ClickHelper.setOnClick(ivClear, object : ClickHelper.OnClickListener {
            override fun onClick() {
                // The clear button empties the CropView text only while the input field still has
                // content. The field itself is not emptied.
                if (editType == 1 || editType == 4) {
                    val etContent = findViewById<EditText>(R.id.et_text_content)
                    val text = etContent.text.toString()
                    if(text.isNotEmpty()){
                        findViewById<CropView>(R.id.crop_view).clearText()
                    }
                }
            }
        })

        val ivBack = findViewById<ImageView>(R.id.iv_back)
        // Back simply finishes the activity. Unsaved edits are dropped without a prompt.
        ivBack.setOnClickListener {
            onBackClick(it)
        }

        val tvWatermark = findViewById<TextView>(R.id.tv_wate_matermark)
        // The watermark dialog is built anew on each tap. On confirm, the current CropView bitmap
        // goes to composeWatermark, which saves the result and reloads it into CropView.
        ClickHelper.setOnClick(tvWatermark, object : ClickHelper.OnClickListener {
            override fun onClick() {
                val  watermarkDialog = WatermarkDialog(this@ImageEditActivity, "添加水印")
                watermarkDialog.setOnConfirm(object : WatermarkDialog.OnConfirmListener {
                    override fun onConfirm(content: String) {
                        val currentBitmap = findViewById<CropView>(R.id.crop_view).getCropBitmap()
                        composeWatermark(currentBitmap, content)
                    }
                })
                watermarkDialog.show()
            }
        })

        // 适配贴图文字编辑，根据编辑类型显示不同布局
        when (editType) {
            1 -> {
                findViewById<RelativeLayout>(R.id.rl_bottom_1).visibility = View.VISIBLE
                findViewById<CropView>(R.id.crop_view).visibility = View.VISIBLE
                findViewById<StickerView>(R.id.sticker_view).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.rl_bottom_2).visibility = View.GONE
                findViewById<DrawPaintView>(R.id.draw_paint_view).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.rl_bottom_3).visibility = View.GONE
                findViewById<TextView>(R.id.tv_title).text = "文字"
                // post queues the load on the view's message queue, so it runs after initData
                // returns rather than while views are still being set up.
                findViewById<CropView>(R.id.crop_view).post{
                    reloadCropView()
                }
                // 文字颜色选择
                val textColorLayoutManager = LinearLayoutManager(this)
                textColorLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
                findViewById<RecyclerView>(R.id.recycler_view).layoutManager = textColorLayoutManager
                var textColorAdapter = ColorCardAdapter2()
                findViewById<RecyclerView>(R.id.recycler_view).adapter = textColorAdapter
                // The click handler is registered before the data is set, so taps on the first
                // rendered items already reach onTextColorClick.
                textColorAdapter.ぽぽㄖるㄖるㄖㄖ { adapter, view, position ->
                   //设置文字颜色
                    onTextColorClick(adapter, view, position)
                }
                // The adapter is given the shared colorItems list itself. Selection flags changed
                // by the handler are the same objects the adapter renders.
                textColorAdapter.夬るㄖ夬夬ぽ(colorItems)
            }
            // Sticker mode hides CropView and the draw view and shows StickerView with its own
            // list, recycler_view2.
            2 -> {
                findViewById<RelativeLayout>(R.id.rl_bottom_1).visibility = View.GONE
                findViewById<CropView>(R.id.crop_view).visibility = View.GONE
                findViewById<StickerView>(R.id.sticker_view).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.rl_bottom_2).visibility = View.VISIBLE
                findViewById<DrawPaintView>(R.id.draw_paint_view).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.rl_bottom_3).visibility = View.GONE
                findViewById<TextView>(R.id.tv_title).text = "贴纸"
                // Loads the background image into StickerView once it can run on the view's queue.
                findViewById<StickerView>(R.id.sticker_view).post{
                    loadStickerView()
                }
                val stickerLayoutManager = LinearLayoutManager(this)
                stickerLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
                findViewById<RecyclerView>(R.id.recycler_view2).layoutManager = stickerLayoutManager
                var stickerAdapter = IconAdapter()
                findViewById<RecyclerView>(R.id.recycler_view2).adapter = stickerAdapter
                stickerAdapter.ぽぽㄖるㄖるㄖㄖ { adapter, view, position ->
                    onStickerItemClick(adapter,view,position)
                }
                // The adapter data is the raw resource-id list, so each item is an Int.
                stickerAdapter.夬るㄖ夬夬ぽ(iconResIds)

            }
            // Brush mode shows only DrawPaintView and bottom panel 3, with a stroke-width bar, an
            // eraser toggle and a color grid.
            3 -> {
                findViewById<RelativeLayout>(R.id.rl_bottom_1).visibility = View.GONE
                findViewById<CropView>(R.id.crop_view).visibility = View.GONE
                findViewById<StickerView>(R.id.sticker_view).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.rl_bottom_2).visibility = View.GONE
                findViewById<DrawPaintView>(R.id.draw_paint_view).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.rl_bottom_3).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_title).text = "画笔"
                findViewById<DrawPaintView>(R.id.draw_paint_view).post{
                    loadDrawImage()
                }
                // The bar's progress value is passed straight to setStrokeWidth, so the bar's
                // range is the stroke-width range. For example, dragging to 12 sets width 12.
                val bar = findViewById<SeekBar>(R.id.seekbar)
                // 拖动进度条时设置画笔粗细
                bar.夬ㄖㄖるㄖ夬夬ㄖぽㄖ {
                    るる夬夬夬夬ぽ { _, progress, _ ->
                        findViewById<DrawPaintView>(R.id.draw_paint_view).setStrokeWidth(progress)
                    }
                }
                findViewById<TextView>(R.id.tv_eraser).setOnClickListener {
                   onEraserClick(it)
                }
                // 画笔颜色选择
                val paintColorLayoutManager = GridLayoutManager(this,2)
                paintColorLayoutManager.orientation = GridLayoutManager.HORIZONTAL
                findViewById<RecyclerView>(R.id.recycler_view3).layoutManager = paintColorLayoutManager
                var paintColorAdapter = ColorCardAdapter()
                findViewById<RecyclerView>(R.id.recycler_view3).adapter = paintColorAdapter
                paintColorAdapter.ぽぽㄖるㄖるㄖㄖ { adapter, view, position ->
                    onPaintColorClick(adapter, view, position)
                }
                paintColorAdapter.夬るㄖ夬夬ぽ(colorItems)

            }
            4 -> {
                findViewById<RelativeLayout>(R.id.rl_bottom_1).visibility = View.GONE
                findViewById<CropView>(R.id.crop_view).visibility = View.VISIBLE
                findViewById<StickerView>(R.id.sticker_view).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.rl_bottom_2).visibility = View.GONE
                findViewById<DrawPaintView>(R.id.draw_paint_view).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.rl_bottom_3).visibility = View.GONE
                // Watermark mode is the only branch that shows rl_bottom_mark. Like text mode, it
                // uses CropView and the recycler_view color list.
                findViewById<RelativeLayout>(R.id.rl_bottom_mark).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_title).text = "水印"
                findViewById<CropView>(R.id.crop_view).post{
                    refreshCropView()
                }
                // 水印文字颜色选择
                val watermarkColorLayoutManager = LinearLayoutManager(this)
                watermarkColorLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
                findViewById<RecyclerView>(R.id.recycler_view).layoutManager = watermarkColorLayoutManager
                var watermarkColorAdapter = ColorCardAdapter2()
                findViewById<RecyclerView>(R.id.recycler_view).adapter = watermarkColorAdapter
                watermarkColorAdapter.ぽぽㄖるㄖるㄖㄖ { adapter, view, position ->
                    onWatermarkColorClick(adapter, view, position)
                }
                watermarkColorAdapter.夬るㄖ夬夬ぽ(colorItems)

            }
        }
    }

    private fun onStickerItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int){
        // The position indexes the list returned by ぽるるる(), which for this adapter is iconResIds,
        // so the cast to Int holds.
        val resId = adapter.ぽるるる()[position] as Int
        // 特定贴纸被点击时记录标记
        when (resId) {
            2131493122 -> {
                MobclickAgent.onEvent(this, "sticker_7")
                DefinitionFactory.put("sticker_7", true)
            }
            2131493123 -> {
                MobclickAgent.onEvent(this, "sticker_8")
                DefinitionFactory.put("sticker_8", true)
            }
            2131493124 -> {
                MobclickAgent.onEvent(this, "sticker_9")
                DefinitionFactory.put("sticker_9", true)
            }
            2131493092 -> {
                MobclickAgent.onEvent(this, "sticker_10")
                DefinitionFactory.put("sticker_10", true)
            }
        }

        // The sticker is added only from the permission callback, after storage permission has
        // been requested.
        PermissionHelper.requestPermissions(this, true, PermissionHelper.storagePermissions(), 2) {
            addSticker(resId)
        }
    }


    /**
     * 加载画笔画板图片
     */
    private fun loadDrawImage(){
        // DrawPaintView receives the URI string as is. Any decoding is left to the view.
        findViewById<DrawPaintView>(R.id.draw_paint_view).setImgUris(imageUri)
    }


    /**
     * Used for the saved watermark file path. The edit type is set before the image so CropView
     * has its mode when the image arrives.
     */
    private fun loadCropImage(uriString:String){
        val cropView = findViewById<CropView>(R.id.crop_view)
        cropView.setEditType(editType)
        cropView.setImgUris(uriString)
    }

    /**
     * The eraser state lives only in the button's label. "擦除" enters erase mode and "退出擦除" leaves
     * it. Any other label makes a tap do nothing.
     */
    private fun onEraserClick(view:View){
        if(findViewById<TextView>(R.id.tv_eraser).text == "擦除"){
            findViewById<DrawPaintView>(R.id.draw_paint_view).enterEraser()
            findViewById<TextView>(R.id.tv_eraser).text = "退出擦除"
        }else if(findViewById<TextView>(R.id.tv_eraser).text == "退出擦除"){
            findViewById<DrawPaintView>(R.id.draw_paint_view).exitEraser()
            findViewById<TextView>(R.id.tv_eraser).text = "擦除"
        }
    }

    /**
     * Same two calls as refreshCropView: the edit type first, then the original imageUri.
     */
    private  fun reloadCropView(){
        findViewById<CropView>(R.id.crop_view).setEditType(editType)
        findViewById<CropView>(R.id.crop_view).setImgUris(imageUri)
    }

    /**
     * A tap on the already-selected color returns early. Otherwise every flag is cleared and only
     * the tapped one is set. For example, tapping position 3 while 0 is selected sets only
     * "#71C297" to selected and makes it the paint color. Then notifyDataSetChanged redraws the
     * whole list.
     */
    private fun onPaintColorClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int){
        val selectedColor = adapter.ぽるるる()[position] as ColorItem
        // isSelected is non-null for every entry in colorItems, since each is built with true or
        // false.
        if (selectedColor.isSelected!!) return
        adapter.ぽるるる().forEach {
            (it as ColorItem).isSelected = false
        }
        selectedColor.isSelected = true
        val color = selectedColor.color
        findViewById<DrawPaintView>(R.id.draw_paint_view).setPaintColor(color)
        adapter.notifyDataSetChanged()
        }

    private fun addSticker(resId:Int){
       // addSticker decides the limit. Only a false result is reported, with a message that says 10
       // stickers at most.
       val added = findViewById<StickerView>(R.id.sticker_view).addSticker(resId)
       // The false result may mean the sticker limit was reached.
       if(!added){
           ToastUtils.show("最多添加10张贴图")
       }
    }

    /**
     * Called from the watermark branch. It loads the original imageUri, not a previously saved
     * watermark file.
     */
    private fun refreshCropView(){
        findViewById<CropView>(R.id.crop_view).setEditType(editType)
        findViewById<CropView>(R.id.crop_view).setImgUris(imageUri)
    }

    /**
     * Same selection steps as onPaintColorClick, but the chosen color goes to CropView as its text
     * color.
     */
    private fun onTextColorClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int){
        val selectedColor = adapter.ぽるるる()[position] as ColorItem
        if (selectedColor.isSelected!!) return
        adapter.ぽるるる().forEach {
            (it as ColorItem).isSelected = false
        }
        selectedColor.isSelected = true
        val color = selectedColor.color
        findViewById<CropView>(R.id.crop_view).setTextColor(color)
        adapter.notifyDataSetChanged()
    }

    /**
     * 加载贴纸背景图片
     */
    private fun loadStickerView(){
        findViewById<StickerView>(R.id.sticker_view).setImgUris(imageUri)
     }

    /**
     * Uses the same target as onTextColorClick: the watermark text color is set through
     * CropView.setTextColor.
     */
    private fun onWatermarkColorClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int){
        val selectedColor = adapter.ぽるるる()[position] as ColorItem
        if (selectedColor.isSelected!!) return
        adapter.ぽるるる().forEach {
            (it as ColorItem).isSelected = false
        }
        selectedColor.isSelected = true
        val color = selectedColor.color
        findViewById<CropView>(R.id.crop_view).setTextColor(color)
        adapter.notifyDataSetChanged()
        }

    /**
     * 添加水印到图片，直接保存
     */
    private fun composeWatermark(bitmap: Bitmap, text: String): Boolean {
        val watermarked = ImageEditHelper.addWatermark(this, bitmap, text) ?: return false
        // 释放原始位图资源
        bitmap.recycle()
        // 保存带水印的图片
        val watermarkImagePath = ImageSaver.saveBitmap(watermarked, this)
        findViewById<CropView>(R.id.crop_view).post{
            loadCropImage(watermarkImagePath)
        }
        // Recycling right away works with the reload above, because the view reloads from the
        // saved file path rather than from this bitmap.
        watermarked.recycle()
        return true
    }

    /**
     * Lazily creates the dialog once, then shows the same instance on every later save.
     */
    private fun showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = SaveProgressDialog(this)
        }
        progressDialog!!.show()
    }

    /**
     * 保存图片并通知媒体库扫描
     */
    private fun saveToGallery(bitmap: Bitmap) {
        val filePath = ImageSaver.saveBitmap(bitmap, this)
        // An exception from the broadcast is only printed. The file saved above stays in place
        // even if the scan request fails.
        try {
            sendBroadcast(
                Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://$filePath"))
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 根据编辑类型保存图片
     */
    private fun saveEdit(){
        // Each branch reads the bitmap from the view its mode shows. A null bitmap only shows a
        // failure toast and leaves the edits in place.
        when(editType){
            1 -> {
                val cropBitmap = findViewById<CropView>(R.id.crop_view).getCropBitmap()
                if (cropBitmap != null) {
                    // The bitmap is saved before it is recycled, because saveBitmap reads it. The
                    // view's edits are cleared only after the save, and only then is the progress
                    // dialog shown.
                    saveToGallery(cropBitmap)
                    cropBitmap.recycle()
                    findViewById<CropView>(R.id.crop_view).clearEdit()
                    showProgressDialog()
                }else{
                    ToastUtils.show("保存失败了")
                }
            }
            2 -> {
                val cropBitmap = findViewById<StickerView>(R.id.sticker_view).getCropBitmap()
                if(cropBitmap != null){
                    saveToGallery(cropBitmap)
                    cropBitmap.recycle()
                    // Sticker mode clears its stickers instead of calling clearEdit. The
                    // background loaded by loadStickerView is not reloaded here.
                    findViewById<StickerView>(R.id.sticker_view).clearStickers()
                    showProgressDialog()
                }else{
                    ToastUtils.show("保存失败了")
                }
            }

            3 -> {
                val cropBitmap = findViewById<DrawPaintView>(R.id.draw_paint_view).getCropBitmap()
                if(cropBitmap != null){
                    saveToGallery(cropBitmap)
                    cropBitmap.recycle()
                    // Brush mode clears the strokes with clearPaint after the save, following the
                    // same order as the other branches.
                    findViewById<DrawPaintView>(R.id.draw_paint_view).clearPaint()
                    showProgressDialog()
                }else{
                    ToastUtils.show("保存失败了")
                }
            }
            4 -> {
                // Watermark mode saves through CropView the same way text mode does, including the
                // final clearEdit.
                val cropBitmap = findViewById<CropView>(R.id.crop_view).getCropBitmap()
                if (cropBitmap != null){
                    saveToGallery(cropBitmap)
                    cropBitmap.recycle()
                    findViewById<CropView>(R.id.crop_view).clearEdit()
                    showProgressDialog()
                }else{
                    ToastUtils.show("保存失败了")
                }
            }
        }
    }

    /**
     * The view parameter is not used. The method only finishes the activity.
     */
    private fun onBackClick(view: View) {
        this.finish()
    }

}
