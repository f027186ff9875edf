package framework.ui.view

import android.content.res.ColorStateList
import android.widget.RadioButton

/** Tints the radio button's check mark with the colour. */
fun setButtonColor(radioButton: RadioButton, color: Int) {
    radioButton.buttonTintList = ColorStateList.valueOf(color)
}
