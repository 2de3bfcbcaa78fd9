package com.ixlefen.ting.tts.resouce

/**
 * Desc 资源下载地址组合器
 */
class ResourceUrlAssembler
