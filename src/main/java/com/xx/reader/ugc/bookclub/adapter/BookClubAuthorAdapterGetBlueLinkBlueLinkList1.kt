package com.xx.reader.ugc.bookclub.adapter

import com.google.gson.reflect.TypeToken
import com.xx.reader.api.bean.BlueLinkModel

/**
 * Gson type token for a list of [BlueLinkModel].
 */
class BookClubAuthorAdapterGetBlueLinkBlueLinkList1 : TypeToken<List<BlueLinkModel>>()
