package com.xx.reader.api.bean

/**
 * The reply the server made for a paragraph comment reply ("data" of its answer).
 */
class ReplyModel
