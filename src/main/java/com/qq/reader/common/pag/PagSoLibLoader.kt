/*
 * Locates, checks and loads the PAG native library, choosing 64-bit or 32-bit files to match the
 * device. Loading goes to the base loader only once every listed file is on disk, and the result
 * is reported to PagConfig.
 */
package com.qq.reader.common.pag

import android.content.Context
import com.qq.reader.common.define.Constant
import com.qq.reader.common.rn.so.BaseSoLibLoader
import com.qq.reader.common.utils.ReaderFileUtils
import com.qq.reader.component.logger.Logger
import com.xx.reader.ReaderApplication
import com.ixlefen.baseutil.YWCommonUtil
import java.io.File

class PagSoLibLoader : BaseSoLibLoader() {

  override fun getDownloadUrl(): String {
    return if (YWCommonUtil.is64Bit()) {
      "https://down.qq.com/qqreader/update/offline/zip/pag_so_x64.zip"
    } else {
      "https://down.qq.com/qqreader/update/offline/zip/pag_so.zip"
    }
  }

  override fun getZipPath(): String {
    return Constant.DOWNLOAD_DIR + "xxreader_1.9.11.888_androidpag_so.zip"
  }

  /**
   * Separate folders under the app data directory keep the 64-bit and 32-bit builds of the same
   * library apart.
   */
  override fun getLibDir(): String {
    return if (YWCommonUtil.is64Bit()) {
      ReaderApplication.getApplicationImp().applicationInfo.dataDir + "/pag_x64/"
    } else {
      ReaderApplication.getApplicationImp().applicationInfo.dataDir + "/pag/"
    }
  }

  override fun getLibNames(): Array<String> {
    return arrayOf("liblibpag.so")
  }

  override fun loadLibs(context: Context?): Boolean {
    // A missing file returns false before PagConfig is touched, so receivers get no event in that
    // case.
    if (!isLibFileExist()) {
      return false
    }
    return super.loadLibs(context).also {
      PagConfig.setSoInjected(it)
    }
  }

  private fun isLibFileExist(): Boolean {
    getLibNames().forEach { libName ->
      val file = File(getLibDir(), libName)
      if (!file.exists()) {
        Logger.i("PagSoLibLoader", "isLibFileExist | ${getLibDir()}$libName not exists", true)
        return false
      }
    }
    return true
  }

  /**
   * Deletes both the downloaded zip and the extracted folder, so isLibFileExist then fails and
   * loadLibs returns false.
   */
  fun clearLibFiles() {
    Logger.i("PagSoLibLoader", "clearLibFile", true)
    ReaderFileUtils.deleteFile(File(getZipPath()), false)
    ReaderFileUtils.deleteFile(File(getLibDir()), false)
  }

}
