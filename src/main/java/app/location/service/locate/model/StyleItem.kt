package app.location.service.locate.model

/**
 * 一种风格：编号、预览图和是否选中。
 */
class StyleItem(val style: Int, val image: Int, var isSelected: Boolean)
