/*
 * Adds the medal hall fragment to the route map under /user_center/medal, grouped as user_center.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.xx.reader.main.usercenter.medal.XXMedalHallFragment;

import java.util.Map;

public class ARouter$$Group$$user_center implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // Group user_center matches the root key mapped to this class.
    atlas.put("/user_center/medal", RouteMeta.build(RouteType.FRAGMENT, XXMedalHallFragment.class, "/user_center/medal", "user_center", null, -1, -2147483648));
  }
}
