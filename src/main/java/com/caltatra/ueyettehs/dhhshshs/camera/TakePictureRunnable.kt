/*
 * Updates the camera screen after a photo has been captured, using state held on the
 * HomeCameraFragment passed in. run reads jigsawMode to choose a layout and jigsawShotIndex to
 * choose a slot, then loads fragment.photoUri into that slot with Glide. It then rewrites
 * previewLayoutParams so the live preview sits over the next empty slot. Progress lives only in
 * the fragment: setNextShotIndex stores where the next run resumes, so the runnable holds no state
 * of its own and one instance can be posted again for every shot. photoUri must already point at
 * the new capture when run executes, and for modes 1 to 6 viewCache2 must already hold the slot
 * views.
 */
package com.caltatra.ueyettehs.dhhshshs.camera

import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.camera.view.PreviewView
import com.bumptech.glide.Glide
import com.zj.camera.haiyu.R

/**
 * Shows the captured photo in the current slot of the selected layout and moves on to the next slot.
 */
class TakePictureRunnable(val fragment:HomeCameraFragment):Runnable{

    /**
     * Must run on the main thread because it changes view visibility and layout params.
     * requireView and requireActivity throw IllegalStateException if the fragment has no view or
     * is not attached. fragment.jigsawMode picks the layout: 0 is a single photo, and 1 to 6 are
     * multi-slot layouts where fragment.jigsawShotIndex is read as the index of the slot being
     * filled. A jigsawMode outside 0 to 6 only hides the left panel. Within a mode, an
     * jigsawShotIndex value with no branch still applies the mode's size and shows complete_all and
     * return, but places no photo and does not advance.
     */
    override fun run() {
        // Hidden before branching so it goes away even when jigsawMode matches no branch.
        fragment.requireView().findViewById<LinearLayout>(R.id.home_camera_left_all).visibility = View.GONE
        // There is no else branch, so an unknown mode leaves every other view, the capture state
        // and the shot index untouched. Each numbered branch first applies the settings shared by
        // all its slots, then tests jigsawShotIndex one value at a time.
        when(fragment.jigsawMode){
            // One shot completes this layout. The photo goes into home_camera_image_show from the
            // fragment's own view rather than viewCache2, and upload is offered at once. This is the
            // only mode using setCaptureState(1); all the multi-slot modes use 3.
            0 ->{
                // Mode 0 never calls setNextShotIndex or touches previewLayoutParams, so the shot
                // index and the preview geometry stay as they were.
                fragment.setCaptureState(1)
                // Glide loads the URI asynchronously and ties the request to the activity's
                // lifecycle, so the image may appear after run has returned; photoUri itself is
                // read at the moment run executes.
                Glide.with(fragment.requireActivity()).load(fragment.photoUri).into(fragment.requireView().findViewById<ImageView>(R.id.home_camera_image_show))
                // Back, proportion, switch, shutter and the live preview are all hidden, which
                // leaves the result image, complete_all, return and upload as the visible
                // controls.
                fragment.requireView().findViewById<ImageView>(R.id.home_camera_image_back).visibility = View.GONE
                fragment.requireView().findViewById<TextView>(R.id.home_camera_image_proportion).visibility = View.GONE
                fragment.requireView().findViewById<ImageView>(R.id.home_camera_image_switch).visibility = View.GONE
                fragment.requireView().findViewById<ImageView>(R.id.home_camera_image_take_picture).visibility = View.GONE
                fragment.requireView().findViewById<PreviewView>(R.id.home_camera_previewView).visibility = View.GONE
                fragment.requireView().findViewById<RelativeLayout>(R.id.home_camera_complete_all).visibility = View.VISIBLE
                fragment.requireView().findViewById<TextView>(R.id.home_camera_image_return).visibility = View.VISIBLE
                fragment.requireView().findViewById<ImageView>(R.id.home_camera_image_upload).visibility = View.VISIBLE
            }
            // Two slots stacked, with the preview full width and half height. With previewSize at
            // 1200×1600, the preview is 1200×800. After slot 0, the 800 top margin moves it to the
            // lower half.
            1 ->{
                // Called before the slot test, so the capture state is set even when
                // jigsawShotIndex matches no branch of this mode.
                fragment.setCaptureState(3)
                // Written through ?., so a null previewLayoutParams skips every size, margin and
                // gravity change in this pass, while visibility changes and photo loading still go
                // ahead.
                fragment.previewLayoutParams?.width = fragment.previewSize.width
                fragment.previewLayoutParams?.height = fragment.previewSize.height/2
                // complete_all and return are shown on every shot of this mode, not only the last,
                // so they are already visible partway through the layout.
                fragment.requireView().findViewById<RelativeLayout>(R.id.home_camera_complete_all).visibility = View.VISIBLE
                fragment.requireView().findViewById<TextView>(R.id.home_camera_image_return).visibility = View.VISIBLE
                if (fragment.jigsawShotIndex == 0){
                    // setNextShotIndex runs before the photo is loaded, so if the viewCache2
                    // lookup below throws, the fragment already points at slot 1.
                    fragment.setNextShotIndex(1)
                    // Only the margin changes here and gravity is left as it was. With a height of
                    // 1600, 1600/2 = 800 puts the preview's top edge where the second slot begins.
                    fragment.previewLayoutParams?.topMargin = fragment.previewSize.height/2
                    // viewCache2 must be non-null and hold a view with this id. Otherwise
                    // the cast to the non-null ImageView throws, after setCaptureState and the size
                    // changes above have already been applied. Every slot lookup below has the
                    // same precondition.
                    Glide.with(fragment.requireActivity()).load(fragment.photoUri).into(fragment.viewCache2?.findViewById<View>(R.id.home_camera_photo_2_1) as ImageView)
                    // Intermediate shot: back and proportion stay hidden, switch stays visible,
                    // and upload stays hidden until the last slot is filled. Every non-final
                    // branch in modes 1 to 6 applies this same set. The shutter and preview are
                    // not touched, so they keep their current visibility.
                    fragment.requireView().findViewById<ImageView>(R.id.home_camera_image_back).visibility = View.GONE
                    fragment.requireView().findViewById<TextView>(R.id.home_camera_image_proportion).visibility = View.GONE
                    fragment.requireView().findViewById<ImageView>(R.id.home_camera_image_switch).visibility = View.VISIBLE
                    fragment.requireView().findViewById<ImageView>(R.id.home_camera_image_upload).visibility = View.GONE
                    // The return keeps a later check such as jigsawShotIndex == 1 from also running
                    // in this pass if setNextShotIndex changed jigsawShotIndex. Without it, one
                    // photo could fill two slots.
                    return
                }
                // Last slot of this mode. setNextShotIndex gets 0 rather than the next index, so
                // the next round starts at the first slot. Capture controls and the preview are
                // hidden, upload is shown, and the preview is put back at the top with no margin.
                if(fragment.jigsawShotIndex == 1){
                    // Reached only when index 0 did not match, because that branch returns.
                    fragment.setNextShotIndex(0)
                    // The second photo goes into home_camera_photo_2_2 inside viewCache2, not into
                    // the fragment's own view.
                    Glide.with(fragment.requireActivity()).load(fragment.photoUri).into(fragment.viewCache2?.findViewById<View>(R.id.home_camera_photo_2_2) as ImageView)
                    fragment.requireView().findViewById<ImageView>(R.id.home_camera_image_back).visibility = View.GONE
                    fragment.requireView().findViewById<TextView>(R.id.home_camera_image_proportion).visibility = View.GONE
                    fragment.requireView().findViewById<ImageView>(R.id.home_camera_image_switch).visibility = View.GONE
                    // Hiding the shutter and the preview is what ends capture for a layout. Only
                    // the last-slot branches of modes 1 to 6 do this.
                    fragment.requireView().findViewById<ImageView>(R.id.home_camera_image_take_picture).visibility = View.GONE
                    fragment.requireView().findViewById<PreviewView>(R.id.home_camera_previewView).visibility = View.GONE
                    fragment.requireView().findViewById<ImageView>(R.id.home_camera_image_upload).visibility = View.VISIBLE
                    // Gravity and margin are reset after the preview has been hidden, so the next
                    // time it is shown it starts from the top with no offset.
                    fragment.previewLayoutParams?.gravity = Gravity.TOP
                    fragment.previewLayoutParams?.topMargin = 0
                    return
                }
            }
            // Two-by-two grid, each slot half width and half height. After each shot the preview
            // moves to the next cell: top-right, then bottom-left, then bottom-right. With previewSize
            // at 1200×1600, each cell is 600×800 and the lower row starts at topMargin 800.
            2->{
                // As in mode 1, the capture state is set before the slot test.
                fragment.setCaptureState(3)
                // All four cells are the same size, so the size is set once per shot outside the
                // slot tests. 1200/2 = 600 and 1600/2 = 800.
                fragment.previewLayoutParams?.width = fragment.previewSize.width/2
                fragment.previewLayoutParams?.height = fragment.previewSize.height/2
                fragment.requireView().findViewById<RelativeLayout>(R.id.home_camera_complete_all).visibility = View.VISIBLE
                fragment.requireView().findViewById<TextView>(R.id.home_camera_image_return).visibility = View.VISIBLE
                if (fragment.jigsawShotIndex == 0){
                    fragment.setNextShotIndex(1)
                    // TOP or END moves the preview to the top-right cell. topMargin is not changed
                    // here, so the top row relies on the margin already being 0, as the last-slot
                    // branch leaves it.
                    fragment.previewLayoutParams?.gravity = Gravity.TOP or Gravity.END
                    Glide.with(fragment.requireActivity()).load(fragment.photoUri).into(fragment.viewCache2?.findViewById<View>(R.id.home_camera_photo_4_1) as ImageView)
                    fragment.requireView().findViewById<ImageView>(R.id.home_camera_image_back).visibility = View.GONE
                    fragment.requireView().findViewById<TextView>(R.id.home_camera_image_proportion).visibility = View.GONE
                    fragment.requireView().findViewById<ImageView>(R.id.home_camera_image_switch).visibility = View.VISIBLE
                    fragment.requireView().findViewById<ImageView>(R.id.home_camera_image_upload).visibility = View.GONE
                    return
                }
                // Each later test is reached only when every earlier one failed, since each
                // matching branch returns.
                if(fragment.jigsawShotIndex == 1){
                    fragment.setNextShotIndex(2)
                    // A margin of 800 for a height of 1600 moves the preview to the lower row.
                    fragment.previewLayoutParams?.topMargin = fragment.previewSize.height/2
                    // START replaces the whole gravity value, so the END from the previous shot is
                    // dropped and the preview moves to the left column.
                    fragment.previewLayoutParams?.gravity = Gravity.START
                    Glide.with(fragment.requireActivity()).load(fragment.photoUri).into(fragment.viewCache2?.findViewById<View>(R.id.home_camera_photo_4_2) as ImageView)
                    fragment.requireView().findViewById<ImageView>(R.id.home_camera_image_back).visibility = View.GONE
                    fragment.requireView().findViewById<TextView>(R.id.home_camera_image_proportion).visibility = View.GONE
                    fragment.requireView().findViewById<ImageView>(R.id.home_camera_image_switch).visibility = View.VISIBLE
                    fragment.requireView().findViewById<ImageView>(R.id.home_camera_image_upload).visibility = View.GONE
                    return
                }
                if(fragment.jigsawShotIndex == 2){
                    fragment.setNextShotIndex(3)
                    // Sets the same margin that slot 1 set, so the preview stays in the lower row
                    // and only the change of gravity moves it right.
                    fragment.previewLayoutParams?.topMargin = fragment.previewSize.height/2
                    fragment.previewLayoutParams?.gravity = Gravity.END
                    Glide.with(fragment.requireActivity()).load(fragment.photoUri).into(fragment.viewCache2?.findViewById<View>(R.id.home_camera_photo_4_3) as ImageView)
                    fragment.requireView().findViewById<ImageView>(R.id.home_camera_image_back).visibility = View.GONE
                    fragment.requireView().findViewById<TextView>(R.id.home_camera_image_proportion).visibility = View.GONE
                    fragment.requireView().findViewById<ImageView>(R.id.home_camera_image_switch).visibility = View.VISIBLE
                    fragment.requireView().findViewById<ImageView>(R.id.home_camera_image_upload).visibility = View.GONE
                    return
                }
                // Fourth and last cell of this mode. The index goes back to 0 so the next round
                // starts at home_camera_photo_4_1.
                if (fragment.jigsawShotIndex == 3){
                    fragment.setNextShotIndex(0)
                    Glide.with(fragment.requireActivity()).load(fragment.photoUri).into(fragment.viewCache2?.findViewById<View>(R.id.home_camera_photo_4_4) as ImageView)
                    fragment.requireView().findViewById<ImageView>(R.id.home_camera_image_back).visibility = View.GONE
                    fragment.requireView().findViewById<TextView>(R.id.home_camera_image_proportion).visibility = View.GONE
                    fragment.requireView().findViewById<ImageView>(R.id.home_camera_image_switch).visibility = View.GONE
                    fragment.requireView().findViewById<ImageView>(R.id.home_camera_image_take_picture).visibility = View.GONE
                    fragment.requireView().findViewById<PreviewView>(R.id.home_camera_previewView).visibility = View.GONE
                    fragment.requireView().findViewById<ImageView>(R.id.home_camera_image_upload).visibility = View.VISIBLE
                    // TOP or START with a margin of 0 puts the preview back over the top-left cell
                    // for the next round.
                    fragment.previewLayoutParams?.gravity = Gravity.TOP or Gravity.START
                    fragment.previewLayoutParams?.topMargin = 0
                    return
                }
            }
            // Two slots side by side. The preview takes half the width and keeps the full height.
            3 ->{
                fragment.setCaptureState(3)
                fragment.previewLayoutParams?.width = fragment.previewSize.width/2
                // Dividing by 1 keeps the full height. With a previewSize of 1200×1600, each
                // column is 600×1600, and this mode sets topMargin only in the reset to 0 at the
                // end.
                fragment.previewLayoutParams?.height = fragment.previewSize.height/1
                fragment.requireView().findViewById<RelativeLayout>(R.id.home_camera_complete_all).visibility = View.VISIBLE
                fragment.requireView().findViewById<TextView>(R.id.home_camera_image_return).visibility = View.VISIBLE
                if (fragment.jigsawShotIndex == 0){
                    fragment.setNextShotIndex(1)
                    // END moves the preview to the right column, and no margin is needed because
                    // both columns start at the top.
                    fragment.previewLayoutParams?.gravity = Gravity.END
                    Glide.with(fragment.requireActivity()).load(fragment.photoUri).into(fragment.viewCache2?.findViewById<View>(R.id.home_camera_photo_2h_1) as ImageView)
                    fragment.requireView().findViewById<ImageView>(R.id.home_camera_image_back).visibility = View.GONE
                    fragment.requireView().findViewById<TextView>(R.id.home_camera_image_proportion).visibility = View.GONE
                    fragment.requireView().findViewById<ImageView>(R.id.home_camera_image_switch).visibility = View.VISIBLE
                    fragment.requireView().findViewById<ImageView>(R.id.home_camera_image_upload).visibility = View.GONE
                    return
                }
                if(fragment.jigsawShotIndex == 1){
                    fragment.setNextShotIndex(0)
                    Glide.with(fragment.requireActivity()).load(fragment.photoUri).into(fragment.viewCache2?.findViewById<View>(R.id.home_camera_photo_2h_2) as ImageView)
                    fragment.requireView().findViewById<ImageView>(R.id.home_camera_image_back).visibility = View.GONE
                    fragment.requireView().findViewById<TextView>(R.id.home_camera_image_proportion).visibility = View.GONE
                    fragment.requireView().findViewById<ImageView>(R.id.home_camera_image_switch).visibility = View.GONE
                    fragment.requireView().findViewById<ImageView>(R.id.home_camera_image_take_picture).visibility = View.GONE
                    fragment.requireView().findViewById<PreviewView>(R.id.home_camera_previewView).visibility = View.GONE
                    fragment.requireView().findViewById<ImageView>(R.id.home_camera_image_upload).visibility = View.VISIBLE
                    // START and a margin of 0 return the preview to the left column for the next
                    // round.
                    fragment.previewLayoutParams?.gravity = Gravity.START
                    fragment.previewLayoutParams?.topMargin = 0
                    return
                }
            }
            // Three slots stacked vertically. The preview is full width and one third of the
            // height.
            4 ->{
                fragment.setCaptureState(3)
                fragment.previewLayoutParams?.width = fragment.previewSize.width
                // Integer division: 1600/3 = 533, so each row is 533 tall and 1 pixel of the 1600
                // is left over.
                fragment.previewLayoutParams?.height = fragment.previewSize.height/3
                fragment.requireView().findViewById<RelativeLayout>(R.id.home_camera_complete_all).visibility = View.VISIBLE
                fragment.requireView().findViewById<TextView>(R.id.home_camera_image_return).visibility = View.VISIBLE
                if (fragment.jigsawShotIndex == 0){
                    fragment.setNextShotIndex(1)
                    // A margin of 533 for a height of 1600 moves the preview down to the second
                    // row.
                    fragment.previewLayoutParams?.topMargin = fragment.previewSize.height/3
                    Glide.with(fragment.requireActivity()).load(fragment.photoUri).into(fragment.viewCache2?.findViewById<View>(R.id.home_camera_photo_3h_1) as ImageView)
                    fragment.requireView().findViewById<ImageView>(R.id.home_camera_image_back).visibility = View.GONE
                    fragment.requireView().findViewById<TextView>(R.id.home_camera_image_proportion).visibility = View.GONE
                    fragment.requireView().findViewById<ImageView>(R.id.home_camera_image_switch).visibility = View.VISIBLE
                    fragment.requireView().findViewById<ImageView>(R.id.home_camera_image_upload).visibility = View.GONE
                    return
                }
                if (fragment.jigsawShotIndex == 1){
                    fragment.setNextShotIndex(2)
                    // Division happens before multiplication, so 1600/3*2 is 533*2 = 1066, not
                    // 1067. The third row therefore lines up with the 533-pixel rows above it.
                    fragment.previewLayoutParams?.topMargin = fragment.previewSize.height/3*2
                    Glide.with(fragment.requireActivity()).load(fragment.photoUri).into(fragment.viewCache2?.findViewById<View>(R.id.home_camera_photo_3h_2) as ImageView)
                    fragment.requireView().findViewById<ImageView>(R.id.home_camera_image_back).visibility = View.GONE
                    fragment.requireView().findViewById<TextView>(R.id.home_camera_image_proportion).visibility = View.GONE
                    fragment.requireView().findViewById<ImageView>(R.id.home_camera_image_switch).visibility = View.VISIBLE
                    fragment.requireView().findViewById<ImageView>(R.id.home_camera_image_upload).visibility = View.GONE
                    // Among this mode's intermediate shots, only this branch sets gravity, and it
                    // sets it after the visibility changes. The slot 0 branch leaves gravity
                    // unchanged.
                    fragment.previewLayoutParams?.gravity = Gravity.START
                    return
                }
                if (fragment.jigsawShotIndex == 2){
                    fragment.setNextShotIndex(0)
                    Glide.with(fragment.requireActivity()).load(fragment.photoUri).into(fragment.viewCache2?.findViewById<View>(R.id.home_camera_photo_3h_3) as ImageView)
                    fragment.requireView().findViewById<ImageView>(R.id.home_camera_image_back).visibility = View.GONE
                    fragment.requireView().findViewById<TextView>(R.id.home_camera_image_proportion).visibility = View.GONE
                    fragment.requireView().findViewById<ImageView>(R.id.home_camera_image_switch).visibility = View.GONE
                    fragment.requireView().findViewById<ImageView>(R.id.home_camera_image_take_picture).visibility = View.GONE
                    fragment.requireView().findViewById<PreviewView>(R.id.home_camera_previewView).visibility = View.GONE
                    fragment.requireView().findViewById<ImageView>(R.id.home_camera_image_upload).visibility = View.VISIBLE
                    // Back to the top row with no margin for the next round.
                    fragment.previewLayoutParams?.gravity = Gravity.TOP
                    fragment.previewLayoutParams?.topMargin = 0
                    return
                }
            }
            // Unlike the other multi-slot modes, no size is set before the slot test. Each branch
            // sets its own size, so an index that matches no branch changes only the capture state
            // and the visibility.
            5 ->{
                fragment.setCaptureState(3)
                fragment.requireView().findViewById<RelativeLayout>(R.id.home_camera_complete_all).visibility = View.VISIBLE
                fragment.requireView().findViewById<TextView>(R.id.home_camera_image_return).visibility = View.VISIBLE
                if (fragment.jigsawShotIndex == 0){
                    // Half-width, half-height cell: 600×800 for a previewSize of 1200×1600.
                    fragment.previewLayoutParams?.width = fragment.previewSize.width/2
                    fragment.previewLayoutParams?.height = fragment.previewSize.height/2
                    // Only mode 5 assigns previewLayoutParams to the PreviewView. The assignment
                    // comes before the gravity and topMargin writes below.
                    fragment.requireView().findViewById<PreviewView>(R.id.home_camera_previewView).layoutParams = fragment.previewLayoutParams
                    // Advances to slot 1 before the photo is loaded, as in the other modes.
                    fragment.setNextShotIndex(1)
                    fragment.previewLayoutParams?.gravity = Gravity.START
                    // START with a margin of 800 for a height of 1600 places the preview over the
                    // lower-left half cell.
                    fragment.previewLayoutParams?.topMargin = fragment.previewSize.height/2
                    Glide.with(fragment.requireActivity()).load(fragment.photoUri).into(fragment.viewCache2?.findViewById<View>(R.id.home_camera_photo_3_1) as ImageView)
                    fragment.requireView().findViewById<ImageView>(R.id.home_camera_image_back).visibility = View.GONE
                    fragment.requireView().findViewById<TextView>(R.id.home_camera_image_proportion).visibility = View.GONE
                    fragment.requireView().findViewById<ImageView>(R.id.home_camera_image_switch).visibility = View.VISIBLE
                    fragment.requireView().findViewById<ImageView>(R.id.home_camera_image_upload).visibility = View.GONE
                    return
                }
                if(fragment.jigsawShotIndex == 1){
                    fragment.previewLayoutParams?.width = fragment.previewSize.width/2
                    fragment.previewLayoutParams?.height = fragment.previewSize.height/2
                    fragment.requireView().findViewById<PreviewView>(R.id.home_camera_previewView).layoutParams = fragment.previewLayoutParams
                    fragment.setNextShotIndex(2)
                    // END with the same margin of 800 moves the preview to the lower-right half
                    // cell.
                    fragment.previewLayoutParams?.gravity = Gravity.END
                    fragment.previewLayoutParams?.topMargin = fragment.previewSize.height/2
                    Glide.with(fragment.requireActivity()).load(fragment.photoUri).into(fragment.viewCache2?.findViewById<View>(R.id.home_camera_photo_3_2) as ImageView)
                    fragment.requireView().findViewById<ImageView>(R.id.home_camera_image_back).visibility = View.GONE
                    fragment.requireView().findViewById<TextView>(R.id.home_camera_image_proportion).visibility = View.GONE
                    fragment.requireView().findViewById<ImageView>(R.id.home_camera_image_switch).visibility = View.VISIBLE
                    fragment.requireView().findViewById<ImageView>(R.id.home_camera_image_upload).visibility = View.GONE
                    return
                }
                if (fragment.jigsawShotIndex == 2){
                    // Third and last slot. The index returns to 0.
                    fragment.setNextShotIndex(0)
                    Glide.with(fragment.requireActivity()).load(fragment.photoUri).into(fragment.viewCache2?.findViewById<View>(R.id.home_camera_photo_3_3) as ImageView)
                    fragment.requireView().findViewById<ImageView>(R.id.home_camera_image_back).visibility = View.GONE
                    fragment.requireView().findViewById<TextView>(R.id.home_camera_image_proportion).visibility = View.GONE
                    fragment.requireView().findViewById<ImageView>(R.id.home_camera_image_switch).visibility = View.GONE
                    fragment.requireView().findViewById<ImageView>(R.id.home_camera_image_take_picture).visibility = View.GONE
                    fragment.requireView().findViewById<PreviewView>(R.id.home_camera_previewView).visibility = View.GONE
                    fragment.requireView().findViewById<ImageView>(R.id.home_camera_image_upload).visibility = View.VISIBLE
                    fragment.previewLayoutParams?.gravity = Gravity.TOP
                    fragment.previewLayoutParams?.topMargin = 0
                    // Unlike the other modes' final branches, this one also changes the size: full
                    // width and half height, 1200×800 for a previewSize of 1200×1600. The params
                    // are then assigned to the PreviewView again after the reset.
                    fragment.previewLayoutParams?.width = fragment.previewSize.width
                    fragment.previewLayoutParams?.height = fragment.previewSize.height/2
                    fragment.requireView().findViewById<PreviewView>(R.id.home_camera_previewView).layoutParams = fragment.previewLayoutParams
                    return
                }
            }
            // Two columns by three rows, each slot half width and a third of the height. The
            // preview moves to the top row END, then the middle row START and END, then the bottom
            // row START and END. With previewSize at 1200×1500, cells are 600×500 and the row margins
            // are 500 and 1000.
            6 ->{
                fragment.setCaptureState(3)
                fragment.previewLayoutParams?.width = fragment.previewSize.width/2
                fragment.previewLayoutParams?.height = fragment.previewSize.height/3
                fragment.requireView().findViewById<RelativeLayout>(R.id.home_camera_complete_all).visibility = View.VISIBLE
                fragment.requireView().findViewById<TextView>(R.id.home_camera_image_return).visibility = View.VISIBLE
                if (fragment.jigsawShotIndex == 0){
                    fragment.setNextShotIndex(1)
                    // TOP or END places the preview over the top-right cell. As in mode 2, this
                    // relies on topMargin already being 0.
                    fragment.previewLayoutParams?.gravity = Gravity.TOP or Gravity.END
                    Glide.with(fragment.requireActivity()).load(fragment.photoUri).into(fragment.viewCache2?.findViewById<View>(R.id.home_camera_photo_6_1) as ImageView)
                    fragment.requireView().findViewById<ImageView>(R.id.home_camera_image_back).visibility = View.GONE
                    fragment.requireView().findViewById<TextView>(R.id.home_camera_image_proportion).visibility = View.GONE
                    fragment.requireView().findViewById<ImageView>(R.id.home_camera_image_switch).visibility = View.VISIBLE
                    fragment.requireView().findViewById<ImageView>(R.id.home_camera_image_upload).visibility = View.GONE
                    return
                }
                if(fragment.jigsawShotIndex == 1){
                    fragment.setNextShotIndex(2)
                    // 1500/3 = 500 moves the preview to the middle row, and START puts it in the
                    // left column.
                    fragment.previewLayoutParams?.topMargin = fragment.previewSize.height/3
                    fragment.previewLayoutParams?.gravity = Gravity.START
                    Glide.with(fragment.requireActivity()).load(fragment.photoUri).into(fragment.viewCache2?.findViewById<View>(R.id.home_camera_photo_6_2) as ImageView)
                    fragment.requireView().findViewById<ImageView>(R.id.home_camera_image_back).visibility = View.GONE
                    fragment.requireView().findViewById<TextView>(R.id.home_camera_image_proportion).visibility = View.GONE
                    fragment.requireView().findViewById<ImageView>(R.id.home_camera_image_switch).visibility = View.VISIBLE
                    fragment.requireView().findViewById<ImageView>(R.id.home_camera_image_upload).visibility = View.GONE
                    return
                }
                if (fragment.jigsawShotIndex == 2){
                    fragment.setNextShotIndex(3)
                    // Keeps the same 500 margin, and END moves the preview to the right cell of
                    // the middle row.
                    fragment.previewLayoutParams?.topMargin = fragment.previewSize.height/3
                    fragment.previewLayoutParams?.gravity = Gravity.END
                    Glide.with(fragment.requireActivity()).load(fragment.photoUri).into(fragment.viewCache2?.findViewById<View>(R.id.home_camera_photo_6_3) as ImageView)
                    fragment.requireView().findViewById<ImageView>(R.id.home_camera_image_back).visibility = View.GONE
                    fragment.requireView().findViewById<TextView>(R.id.home_camera_image_proportion).visibility = View.GONE
                    fragment.requireView().findViewById<ImageView>(R.id.home_camera_image_switch).visibility = View.VISIBLE
                    fragment.requireView().findViewById<ImageView>(R.id.home_camera_image_upload).visibility = View.GONE
                    return
                }
                if (fragment.jigsawShotIndex == 3){
                    fragment.setNextShotIndex(4)
                    // 1500/3*2 = 500*2 = 1000 moves the preview to the bottom row, left column.
                    fragment.previewLayoutParams?.topMargin = fragment.previewSize.height/3*2
                    fragment.previewLayoutParams?.gravity = Gravity.START
                    Glide.with(fragment.requireActivity()).load(fragment.photoUri).into(fragment.viewCache2?.findViewById<View>(R.id.home_camera_photo_6_4) as ImageView)
                    fragment.requireView().findViewById<ImageView>(R.id.home_camera_image_back).visibility = View.GONE
                    fragment.requireView().findViewById<TextView>(R.id.home_camera_image_proportion).visibility = View.GONE
                    fragment.requireView().findViewById<ImageView>(R.id.home_camera_image_switch).visibility = View.VISIBLE
                    fragment.requireView().findViewById<ImageView>(R.id.home_camera_image_upload).visibility = View.GONE
                    return
                }
                if (fragment.jigsawShotIndex == 4){
                    fragment.setNextShotIndex(5)
                    // Same 1000 margin, so only the switch to END moves the preview to the
                    // bottom-right cell.
                    fragment.previewLayoutParams?.topMargin = fragment.previewSize.height/3*2
                    fragment.previewLayoutParams?.gravity = Gravity.END
                    Glide.with(fragment.requireActivity()).load(fragment.photoUri).into(fragment.viewCache2?.findViewById<View>(R.id.home_camera_photo_6_5) as ImageView)
                    fragment.requireView().findViewById<ImageView>(R.id.home_camera_image_back).visibility = View.GONE
                    fragment.requireView().findViewById<TextView>(R.id.home_camera_image_proportion).visibility = View.GONE
                    fragment.requireView().findViewById<ImageView>(R.id.home_camera_image_switch).visibility = View.VISIBLE
                    fragment.requireView().findViewById<ImageView>(R.id.home_camera_image_upload).visibility = View.GONE
                    return
                }
                // Sixth and last slot. This branch has no return, but it is the final statement of
                // run, so control ends just as it does in the other branches.
                if (fragment.jigsawShotIndex == 5){
                    fragment.setNextShotIndex(0)
                    Glide.with(fragment.requireActivity()).load(fragment.photoUri).into(fragment.viewCache2?.findViewById<View>(R.id.home_camera_photo_6_6) as ImageView)
                    fragment.requireView().findViewById<ImageView>(R.id.home_camera_image_back).visibility = View.GONE
                    fragment.requireView().findViewById<TextView>(R.id.home_camera_image_proportion).visibility = View.GONE
                    fragment.requireView().findViewById<ImageView>(R.id.home_camera_image_switch).visibility = View.GONE
                    fragment.requireView().findViewById<ImageView>(R.id.home_camera_image_take_picture).visibility = View.GONE
                    fragment.requireView().findViewById<PreviewView>(R.id.home_camera_previewView).visibility = View.GONE
                    fragment.requireView().findViewById<ImageView>(R.id.home_camera_image_upload).visibility = View.VISIBLE
                    // TOP or START with a margin of 0 puts the preview back over the top-left cell
                    // for the next round.
                    fragment.previewLayoutParams?.gravity = Gravity.TOP or Gravity.START
                    fragment.previewLayoutParams?.topMargin = 0
                }
            }
        }
    }

}
