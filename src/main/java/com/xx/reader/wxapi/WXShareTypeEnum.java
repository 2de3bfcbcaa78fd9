/*
 * Names the kinds of e-book that can be shared, one constant per format: plain and online text,
 * office documents, archives, comic archives, DRM-protected EPUB and PDF, HTML, magazine and a
 * WeChat e-book kind. The enum has no fields or methods, so each constant carries only its name
 * and its position.
 */
package com.xx.reader.wxapi;

/**
 * The comments number the kinds from 1.1 to 1.22, but ordinal() counts from zero: EBookTXT is 0
 * and EBookWeixin_1 is 21.
 */
public enum WXShareTypeEnum {
    /**
     * 1.1电子书分享类型:txt
     */
    EBookTXT,

    /**
     * 1.2电子书分享类型:epub
     */
    EBookEPUB,

    /**
     * 1.3电子书分享类型:pdf
     */
    EBookPDF,

    /**
     * 1.4电子书分享类型:umd
     */
    EBookUMD,

    /**
     * 1.5电子书分享类型:杂志
     */
    EBookMagazine,

    /**
     * 1.6电子书分享类型:doc
     */
    EBookDOC,

    /**
     * 1.7电子书分享类型:ppt
     */
    EBookPPT,

    /**
     *1.8电子书分享类型:xls
     */
    EBookXLS,

    /**
     * 1.9电子书分享类型:chm
     */
    EBookCHM,

    /**
     * 1.10电子书分享类型:zip
     */
    EBookZip,

    /**
     * 1.11电子书分享类型:key
     */
    EBookKey,

    /**
     * 1.12电子书分享类型:drmepub
     */
    EBookDrmEpub,

    /**
     * 1.13电子书分享类型:html
     */
    EBookHTML,

    /**
     * 1.14电子书分享类型:online txt
     */
    EBookOnlineTXT,

    /**
     * 1.15电子书分享类型:rar
     */
    EBookRAR,

    /**
     * 1.16电子书分享类型:cbz
     */
    EBookCBZ,

    /**
     * 1.17电子书分享类型:cbr
     */
    EBookCBR,

    /**
     * 1.18电子书分享类型:drmpdf
     */
    EBookDrmPDF,

    /**
     * 1.19电子书分享类型:docx
     */
    EBookDOCX,

    /**
     * 1.20电子书分享类型:xlsx
     */
    EBookXLSX,

    /**
     * 1.21电子书分享类型:pptx
     */
    EBookPPTX,

    /**
     * 1.22电子书分享类型:微信电子书
     */
    EBookWeixin_1,
}
