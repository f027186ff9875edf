package app.common.core.base.ui

/**
 * 颜色选择项：是否选中，以及颜色值（如 "#ffffff"）。
 */
class ColorItem(var isSelected: Boolean?, var color: String)
