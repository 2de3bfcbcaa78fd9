package com.qq.reader.pageframe.part

/**
 * The data a part view shows.
 */
interface IPartViewModel
