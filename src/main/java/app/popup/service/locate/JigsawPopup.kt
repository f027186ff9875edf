/*
 * A dropdown popup of six mode images. Tapping the image at index i marks mode i+1 as selected,
 * reports that mode to the listener and closes the popup.
 */
package app.popup.service.locate

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupWindow
import com.zj.camera.haiyu.R

/**
 * 拼图格式选择弹窗：模式 1-6，点选后回调并关闭。
 */
class JigsawPopup(activity: Activity) : PopupWindow(
    LayoutInflater.from(activity).inflate(R.layout.popup_jigsaw, null),
    ViewGroup.LayoutParams.WRAP_CONTENT,
    ViewGroup.LayoutParams.WRAP_CONTENT,
    true
) {
    interface OnItemSelectedListener {
        fun onItemSelected(position: Int)
    }

    private var listener: OnItemSelectedListener? = null

    /**
     * Order matters: the list index plus one is the mode number, so mode_1 is index 0.
     */
    private val items = listOf(
        R.id.jigsaw_popup_mode_1, R.id.jigsaw_popup_mode_2, R.id.jigsaw_popup_mode_3,
        R.id.jigsaw_popup_mode_4, R.id.jigsaw_popup_mode_5, R.id.jigsaw_popup_mode_6
    ).map { contentView.findViewById<ImageView>(it) }

    init {
        // Sets a white background behind the inflated layout.
        setBackgroundDrawable(ColorDrawable(Color.WHITE))
        items.forEachIndexed { index, item ->
            item.setOnClickListener {
                setSelectedMode(index + 1)
                listener?.onItemSelected(index + 1)
                dismiss()
            }
        }
    }

    fun setOnItemSelectedListener(listener: OnItemSelectedListener) {
        this.listener = listener
    }

    fun show(anchor: View) {
        showAsDropDown(anchor)
    }

    /** 标出当前的模式 */
    fun setSelectedMode(mode: Int) {
        // Only the image at index mode−1 gets isSelected true. A mode outside 1–6, such as 0,
        // clears all six.
        items.forEachIndexed { index, item -> item.isSelected = index + 1 == mode }
    }
}
