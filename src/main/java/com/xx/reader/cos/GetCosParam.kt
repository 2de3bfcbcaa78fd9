package com.xx.reader.cos

import java.io.Serializable

/**
 * 获取 COS 临时密钥请求参数
 *
 * 作为 [GetCosTempKeyTask] 的请求参数。
 *
 * @property businessType 业务编码
 * @property suffixList 文件扩展名列表（如 ["jpg", "png"]）
 *
 * @see GetCosTempKeyTask
 */
class GetCosParam : Serializable {
    /**
     * uploadToCos fills both fields. Each entry in suffixList belongs to the local file at the
     * same index.
     */
    var businessType: Int? = null
    var suffixList: List<String>? = null
}
