package com.xx.reader.paracomment.reply

//留言详情页面改变高亮区域背景色接口
interface IAnchorBgColorChange {

}
