package com.xx.reader.search.model

/**
 * 用来标记是agg还是sugguestion，或者其它
 */
interface ISearchResponse
