/*
 * An album list entry for a multi-type adapter. The secondary constructor sets url, which
 * otherwise stays empty.
 */
package com.alranex.uyeytesk.iuewooss

import com.chad.library.adapter.base.entity.MultiItemEntity

/**
 * 相册列表中的一项：itemType 1 是图片（url 为文件路径），4 是拍照入口。
 */
class ImageItem(override val itemType: Int) : MultiItemEntity {
    var url: String = ""

    constructor(url: String, itemType: Int) : this(itemType) {
        this.url = url
    }
}
