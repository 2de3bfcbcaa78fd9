/*
 * Empty interface that declares no members for implementations to provide.
 */
package com.ixlefen.reader.framework.setting

interface IBitmapLoader
