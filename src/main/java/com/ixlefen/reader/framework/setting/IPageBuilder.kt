package com.ixlefen.reader.framework.setting

import android.content.Context
import com.ixlefen.reader.framework.config.ReaderSetting
import com.ixlefen.reader.framework.view.pager.BasePageView

/**
 * 自定义View构造工厂类
 */
interface IPageBuilder {
    /**
     * 根据页面类型[pageViewType]创建对应的页面
     * @param context [Context]
     * @param readerSetting 自定义配置，非空
     */
    fun createPage(pageViewType: Int, context: Context?, readerSetting: ReaderSetting): BasePageView?
}
