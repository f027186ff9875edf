/*
 * Lets the user pick one image from the device's MediaStore images, shown in a four-column grid,
 * and hands its path to a crop, edit or preview screen chosen by the "type" extra. initData reads
 * the extras, builds ImageSelectAdapter over the shared items list and asks for storage
 * permission, whose callback runs loadImages to fill that list. A tap on an image keeps at most
 * one selection in selectedPositions and selectedPaths. The take-photo child launches
 * CameraActivity for a result, and onActivityResult registers the new file and reloads the grid
 * one second later.
 */
package com.caltatra.ueyettehs.dhhshshs.camera

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.location.service.locate.DefinitionFactory
import app.location.service.locate.StatusBarHelper
import app.location.service.locate.ToastUtils
import app.location.service.locate.ClickHelper
import app.permission.service.locate.PermissionHelper
import com.alranex.uyeytesk.iuewooss.ImageItem
import com.app.photo.ui.base.BaseVmActivity
import com.app.photo.ui.crop.CropActivity
import com.caltatra.ueyettehs.dhhshshs.yyetejsjs.ImageEditActivity
import com.chad.library.adapter.base.BaseQuickAdapter
import com.common.mvvm.viewmodel.PhotoViewModel
import com.caltatra.ueyettehs.dhhshshs.resjxnnsg.rwgxbxgs.ImageSelectAdapter
import com.zj.camera.haiyu.R
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.greenrobot.eventbus.EventBus
import java.io.File
import java.util.Locale

/**
 * 选择图片
 */
class PhotoPickActivity : BaseVmActivity<PhotoViewModel>() {

    /**
     * Null until initData builds it, so the non-null assertions in the click and result handlers
     * assume initData has already run.
     */
    var adapter: ImageSelectAdapter? = null

    /**
     * Shared by the camera launch in handleItemClick and the check in onActivityResult, so both
     * must keep the same value.
     */
    private val requestCode = 0X01
    /**
     * Read from the "type" extra with a default of 1. It decides whether loadImages adds the
     * ImageItem(4) entry, is passed to the adapter, and picks the target in openNextScreen.
     */
    private var type = 1

    /**
     * The same list object passed to ImageSelectAdapter. loadImages clears and refills it in place
     * before notifying the adapter.
     */
    val items: MutableList<ImageItem> = mutableListOf()
    /**
     * When true, the EventBus string event is posted before the camera opens and after the preview
     * screen is started.
     */
    var isCameraToGallery = false

    /**
     * Maps an adapter position to true. handleItemClick clears it before each add, so it holds
     * zero or one entry.
     */
    var selectedPositions = mutableMapOf<Int, Boolean>()
    val imagePaths = mutableListOf<String>()
    /**
     * Holds the url of the chosen item. openNextScreen reads only index 0.
     */
    val selectedPaths = mutableListOf<String>()

    @SuppressLint("CheckResult")
    override fun onActivityResult(reqCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(reqCode, resultCode, data)
        // Only a result that matches requestCode, has RESULT_OK and carries an "imageUri" string
        // extra is acted on. Any other result changes nothing.
        if (reqCode == requestCode && resultCode == Activity.RESULT_OK) {
            data?.let {
                val imageUri = it.getStringExtra("imageUri")
                imageUri?.let {
                    // OPPO and Xiaomi on Android 10+ skip the MediaStore insert
                    if (Build.MANUFACTURER.uppercase(Locale.getDefault()) == "OPPO" && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        
                    } else if (Build.MANUFACTURER.uppercase(Locale.getDefault()) == "XIAOMI" && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        
                    } else {
                        // On other makers, or on releases below Q, a row is inserted with the raw
                        // path in DATA and a PNG MIME type.
                        val values = ContentValues()
                        values.put(MediaStore.Images.ImageColumns.DATA, imageUri)
                        values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/png")
                        val uri = contentResolver.insert(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            values
                        )!!
                    }
                    sendBroadcast(
                        Intent(
                            Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                            Uri.parse("file://" + imageUri)
                        )
                    )

                    // The reload runs 1000 ms after the broadcast rather than at once, on a
                    // Handler bound to the calling thread.
                    Handler().postDelayed({
                        requestPermissionAndLoad()
                    }, 1000)

                    // The selection is reset right away, before the delayed reload refills items,
                    // so no stale position stays checked.
                    adapter!!.clearChecks()
                    selectedPositions.clear()
                    imagePaths.clear()
                    selectedPaths.clear()
                }
            }
        }
    }

    @SuppressLint("CheckResult")
    private fun requestPermissionAndLoad() {
        // loadImages runs only from PermissionHelper's callback, after the storage permissions are
        // requested.
        PermissionHelper.requestPermissions(
            this,
            true,
            PermissionHelper.storagePermissions(),
            2
        ) {
            this.loadImages(this@PhotoPickActivity)
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun handleItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // The item comes from the adapter argument, not the field, and is cast to ImageItem. Data
        // of any other type would throw ClassCastException.
        val imageItem = adapter.data[position] as ImageItem
        when (view.id) {
            R.id.tvTakePhoto -> {
                if (isCameraToGallery) {
                    EventBus.getDefault().post("111")
                }
                startActivityForResult(
                    Intent(
                        this@PhotoPickActivity, CameraActivity::class.java
                    ).putExtra("isTake", true), requestCode
                )
            }

            R.id.img_image -> {
                // Single selection. Tapping the chosen item clears everything, while tapping
                // another one clears the old state first and then marks only this position.
                if (selectedPositions.containsKey(position)) {
                    selectedPositions.clear()
                    this.adapter!!.clearChecks()
                    selectedPaths.clear()
                    adapter.notifyItemChanged(position)
                } else {
                    selectedPositions.clear()
                    this.adapter!!.clearChecks()
                    selectedPaths.clear()
                    selectedPositions[position] = true
                    selectedPaths.add(imageItem.url)
                    // When selectMode equals 17 the mark is set with setGridChecked, otherwise
                    // with setListChecked.
                    if (this.adapter!!.selectMode == 17) this.adapter!!.setGridChecked(position, true) else this.adapter!!.setListChecked(position, true)
                    // A full refresh is used because the old position is gone after clearing, and
                    // its check mark also has to be redrawn.
                    adapter.notifyDataSetChanged()
                }
                // For example, a first tap on position 5 leaves one entry and enables the button,
                // and a second tap on 5 leaves none and disables it.
                if (selectedPositions.size == 0) {
                    setConfirmEnabled(false)
                } else {
                    setConfirmEnabled(true)
                }
            }
        }
    }

    override fun createViewModel(): PhotoViewModel {
        return getViewModel(PhotoViewModel::class)
    }

    fun setConfirmEnabled(enabled: Boolean) {
    }

    @SuppressLint("CheckResult")
    override fun initListeners() {
        findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            finish()
        }
        // The confirm TextView goes through ClickHelper, and each click it passes on calls
        // openNextScreen.
        ClickHelper.setOnClick(findViewById<TextView>(R.id.tv_sure), object :
            ClickHelper.OnClickListener {
            override fun onClick() {
                openNextScreen()
            }

        })
    }

    private fun openNextScreen() {
        // With nothing selected, a toast is shown and the screen stays open.
        if (selectedPaths.size > 0) {
            // Type 11 goes to CropActivity with crop_type 1 and type 12 with crop_type 9. Types 13
            // to 16 go to ImageEditActivity with edit_type 1 to 4. Any other type, including the
            // default 1, goes to PreviewActivity with type forwarded. Each branch sends
            // selectedPaths[0] as "imageUri" and then finishes.
            when(type){
                11->{
                    startActivity(
                        Intent(
                            this@PhotoPickActivity, CropActivity::class.java
                        ).putExtra("crop_type",1).putExtra("imageUri", selectedPaths[0])
                    )
                    finish()
                }
                12->{
                    startActivity(
                        Intent(
                            this@PhotoPickActivity, CropActivity::class.java
                        ).putExtra("crop_type",9).putExtra("imageUri", selectedPaths[0])
                    )
                    finish()
                }
                13->{
                    startActivity(
                        Intent(
                            this@PhotoPickActivity, ImageEditActivity::class.java
                        ).putExtra("edit_type",1).putExtra("imageUri", selectedPaths[0])
                    )
                    finish()
                }
                14->{
                    startActivity(
                        Intent(
                            this@PhotoPickActivity, ImageEditActivity::class.java
                        ).putExtra("edit_type",2).putExtra("imageUri", selectedPaths[0])
                    )
                    finish()
                }

                15->{
                    startActivity(
                        Intent(
                            this@PhotoPickActivity, ImageEditActivity::class.java
                        ).putExtra("edit_type",3).putExtra("imageUri", selectedPaths[0])
                    )
                    finish()
                }

                16->{
                    startActivity(
                        Intent(
                            this@PhotoPickActivity, ImageEditActivity::class.java
                        ).putExtra("edit_type",4).putExtra("imageUri", selectedPaths[0])
                    )
                    finish()
                }
                else->{
                    startActivity(
                        Intent(
                            this@PhotoPickActivity, PreviewActivity::class.java
                        ).putExtra("type", type).putExtra("imageUri", selectedPaths[0])
                    )
                    finish()
                    // This branch is the only one that posts the event, and it does so after
                    // finish() has been called.
                    if (isCameraToGallery) {
                        EventBus.getDefault().post("111")
                    }
                }
            }
           
        } else {
            ToastUtils.show("未选择照片")
        }
    }

    override fun initObservers() {

    }

    override fun getLayoutId(): Int {
        return R.layout.activity_photo_pick
    }

    override fun initData(savedInstanceState: Bundle?) {
        // Sets both keys to true each time this screen is created.
        DefinitionFactory.put("isFirst",true)
        DefinitionFactory.put("isFirst1",true)
        val titleBar = findViewById<LinearLayout>(R.id.rl)
        StatusBarHelper.setStatusBarPadding(this, titleBar)
        StatusBarHelper.setLightStatusBar(this)
        type = intent.getIntExtra("type", 1)
        val again = intent.getStringExtra("again")
        isCameraToGallery = intent.getBooleanExtra("isCameraToGallery", false)

        // Four columns fit GridSpanLookup, where view type 2 fills three columns and every other
        // type fills one.
        val layoutManager = GridLayoutManager(this, 4)
        layoutManager.orientation = RecyclerView.VERTICAL
        findViewById<RecyclerView>(R.id.rv).layoutManager = layoutManager
        // With no item animator, the notify calls used for check marks redraw items without change
        // animations.
        findViewById<RecyclerView>(R.id.rv).itemAnimator = null
        adapter = ImageSelectAdapter(this, items, type)
        findViewById<RecyclerView>(R.id.rv).adapter = adapter
        requestPermissionAndLoad()
        adapter!!.setGridSpanSizeLookup(GridSpanLookup())
        adapter!!.setOnItemChildClickListener { adapter, view, position ->
            handleItemClick(adapter, view, position)
        }
    }

    /**
     * Returns null, without notifying the adapter, when the query yields no cursor or no rows. In
     * that case items holds at most the ImageItem(4) entry.
     */
    fun loadImages(context: Context): List<String>? {
        // items is cleared first because this also runs again after each camera result, and
        // entries must not pile up.
        items.clear()
        if (type == 1) {
            items.add(ImageItem(4))
        }
        val imagePaths = mutableListOf<String>()
        val uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        val cr = context.contentResolver
        val cursor = cr.query(uri, null, null, null, null)
        if (cursor == null || cursor.count <= 0) {
            cursor?.close()
            return null
        }
        while (cursor.moveToNext()) {
            // getColumnIndexOrThrow throws if the cursor lacks the DATA column.
            val path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA))
            // The extension is the text after the last dot, lowercased, so "/d/IMG.JPG" gives
            // "jpg". A path with no dot makes lastIndexOf return -1, so the whole path is
            // compared.
            val extension = path.substring(path.lastIndexOf(".") + 1, path.length).lowercase(Locale.getDefault())
            val imageExtensions = setOf("jpg", "png", "jpeg", "bmp")
            if (imageExtensions.contains(extension)) {
                // Rows whose file no longer exists on disk are left out.
                if (!File(path).exists()) {
                    continue
                }
                imagePaths.add(path)
            }
        }
        cursor.close()
        // newest first in the grid, the returned list keeps the query order
        for (path in imagePaths.reversed()) {
            items.add(ImageItem(path, 1))
        }
        adapter?.notifyDataSetChanged()
        // Returns the local list in query order. The imagePaths field is not changed here, and
        // requestPermissionAndLoad ignores the return value.
        return imagePaths
    }
}
