/*
 * Binds a multi-type image list. Type 1 rows load an ImageItem url with Glide and show one of two
 * check drawables, and type 2 rows collapse their camera frame to zero height. Check state lives
 * in two maps keyed by position: convert reads one when selectMode is 17 and the other in every
 * other mode. setGridChecked, setListChecked and clearChecks only change the maps, so the caller
 * must refresh the rows before the icons change.
 */
package com.caltatra.ueyettehs.dhhshshs.resjxnnsg.rwgxbxgs

import android.content.Context
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import com.alranex.uyeytesk.iuewooss.ImageItem
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zj.camera.haiyu.R

class ImageSelectAdapter(context: Context, list: MutableList<ImageItem>?, selectMode: Int) : BaseMultiItemQuickAdapter<ImageItem, BaseViewHolder>(list) {
    //列表模式
    val listCheckStates: MutableMap<Int, Boolean>
    /**
     * Keyed by adapter position. A true value shows the checked drawable, while false or a missing
     * key shows the unchecked one. Entries are not moved when items are added or removed.
     */
    val gridCheckStates: MutableMap<Int, Boolean>

    /**
     * The default 3 is overwritten in init by the constructor argument. Only a comparison with 17
     * matters in convert.
     */
    var selectMode = 3
    /**
     * Writes the map only and notifies no row, so the icon changes on the next bind.
     */
    fun setGridChecked(position: Int, checked: Boolean) {
        gridCheckStates[position] = checked
    }

    fun setListChecked(position: Int, checked: Boolean) {
        listCheckStates[position] = checked
    }

    /**
     * After this, every type 1 row shows the unchecked drawable on its next bind in either mode.
     */
    fun clearChecks() {
        listCheckStates.clear()
        gridCheckStates.clear()
    }

    /**
     * Branches on the view type registered through addItemType in init. Type 4, and any other
     * type, reaches the empty else branch and keeps its inflated layout.
     */
    override fun convert(helper: BaseViewHolder, item: ImageItem) {
        when (helper.itemViewType) {
            1 -> {
                val options = RequestOptions().centerCrop().placeholder(R.mipmap.glide_error_img).error(R.mipmap.glide_error_img)
                Glide.with(context).load(item.url).apply(options).into(helper.getView<ImageView>(R.id.img_image))
                val btnImageCheck: ImageView = helper.getView(2131231041)
                // mode 17 reads the grid check states, every other mode the list ones
                if (selectMode == 17) {
                    // An empty map means nothing is checked, so the unchecked drawable is loaded
                    // directly. For example, with {2=true, 7=false} position 2 gets the checked
                    // drawable, and 7 or any other position gets the unchecked one.
                    if (gridCheckStates.size == 0) {
                        Glide.with(context).load(context.getResources().getDrawable(2131492877)).into(btnImageCheck)
                    } else {
                        for ((key) in gridCheckStates) {
                            if (gridCheckStates.containsKey(helper.adapterPosition)) {
                                val checked = gridCheckStates[helper.adapterPosition]
                                // The !! cannot throw here, because containsKey passed and the
                                // map's values are non-null Booleans.
                                if (checked!!) {
                                    Glide.with(context).load(context.getResources().getDrawable(2131492876)).into(btnImageCheck)
                                } else {
                                    Glide.with(context).load(context.getResources().getDrawable(2131492877)).into(btnImageCheck)
                                }
                            } else {
                                Glide.with(context).load(context.getResources().getDrawable(2131492877)).into(btnImageCheck)
                            }
                        }
                    }
                } else {
                    // Applies the grid rule to listCheckStates, the map used whenever selectMode
                    // is not 17.
                    if (listCheckStates.size == 0) {
                        Glide.with(context).load(context.getResources().getDrawable(2131492877)).into(btnImageCheck)
                    } else {
                        for ((key) in listCheckStates) {
                            if (listCheckStates.containsKey(helper.adapterPosition)) {
                                val checked = listCheckStates[helper.adapterPosition]
                                if (checked!!) {
                                    Glide.with(context).load(context.getResources().getDrawable(2131492876)).into(btnImageCheck)
                                } else {
                                    Glide.with(context).load(context.getResources().getDrawable(2131492877)).into(btnImageCheck)
                                }
                            } else {
                                Glide.with(context).load(context.getResources().getDrawable(2131492877)).into(btnImageCheck)
                            }
                        }
                    }
                }
            }
            2 -> {
                // Writing back the layout params with height 0 shrinks the fl_camera frame to
                // nothing while keeping the row in the list.
                val params: ViewGroup.LayoutParams = helper.getView<FrameLayout>(R.id.fl_camera).getLayoutParams()
                params.height = 0
                helper.getView<FrameLayout>(R.id.fl_camera).setLayoutParams(params)
            }
            else -> {
            }
        }
    }

    init {
        addItemType(1, 2131427397)
        addItemType(2, 2131427493)
        addItemType(4, 2131427396)
        // Taps on these child views go to the adapter's child-click listener rather than its item
        // click.
        addChildClickViewIds(R.id.img_image)
        addChildClickViewIds(2131231039)
        // The maps are LinkedHashMaps, so entries keep their insertion order.
        listCheckStates = LinkedHashMap()
        gridCheckStates = LinkedHashMap()
        // The this. prefix is needed because the constructor parameter shadows the property.
        this.selectMode = selectMode
    }
}
