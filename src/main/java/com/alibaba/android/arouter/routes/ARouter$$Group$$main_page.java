/*
 * Registers the book category and user center fragments under the main_page group, keyed by path.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.xx.reader.category.XXBookCategoryFragment;
import com.xx.reader.main.usercenter.XXUserCenterFragment;

import java.util.Map;

public class ARouter$$Group$$main_page implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // The group string main_page equals the key the root table maps to this class. That shared key
    // is how a path in this group leads the router to these entries.
    atlas.put("/main_page/book_category", RouteMeta.build(RouteType.FRAGMENT, XXBookCategoryFragment.class, "/main_page/book_category", "main_page", null, -1, -2147483648));
    atlas.put("/main_page/user_center", RouteMeta.build(RouteType.FRAGMENT, XXUserCenterFragment.class, "/main_page/user_center", "main_page", null, -1, -2147483648));
  }
}
