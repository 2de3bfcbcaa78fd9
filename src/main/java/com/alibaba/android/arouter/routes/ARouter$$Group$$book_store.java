package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.qq.reader.pageframe.CommonPageFrameFragment;

import java.util.Map;

/**
 * The one fragment route in group "book_store": the common page frame's fragment, the default path of
 * MainBridge.jumpToPageFrame (second pages, book honor, notices).
 */
public class ARouter$$Group$$book_store implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    atlas.put("/book_store/common_fragment", RouteMeta.build(RouteType.FRAGMENT, CommonPageFrameFragment.class, "/book_store/common_fragment", "book_store", null, -1, -2147483648));
  }
}
