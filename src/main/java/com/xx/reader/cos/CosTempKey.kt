package com.xx.reader.cos

import java.io.Serializable

/**
 * 腾讯云 COS 临时密钥数据模型
 *
 * 由 [GetCosTempKeyTask] 的 JSON 响应解析而得。
 *
 * @property startTime 临时密钥生效时间
 * @property expiredTime 临时密钥过期时间
 * @property region COS 存储桶区域（如 "ap-guangzhou"）
 * @property bucket 存储桶名称（Base64 编码）
 * @property cdnHost 文件访问域名（用于拼接 CDN 外链）
 * @property cosPathList 服务端生成的文件存储路径列表
 * @property credentials 临时密钥凭证（SessionToken + 短期密钥）
 *
 * @see Credentials
 * @see GetCosTempKeyTask
 */
class CosTempKey : Serializable {
    /**
     * Both times stay 0 when the response leaves them out.
     */
    var startTime: Long = 0
    var expiredTime: Long = 0
    var region: String? = null
    /**
     * CosManager Base64-decodes this before using it as the bucket name.
     */
    var bucket: String? = null
    var cdnHost: String? = null
    /**
     * Must match the local path list in size and order.
     */
    var cosPathList: List<String>? = null
    var credentials: Credentials? = null
}
