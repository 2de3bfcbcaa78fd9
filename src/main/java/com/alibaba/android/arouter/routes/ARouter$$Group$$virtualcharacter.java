/*
 * Supplies the path entry the router reads once the root table has sent it to this group.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.xx.reader.virtualcharacter.impl.VirtualCharacterImpl;

import java.util.Map;

/**
 * Group "virtualcharacter": the provider route of VirtualCharacterImpl (@Route "/virtualcharacter/api").
 */
public class ARouter$$Group$$virtualcharacter implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // Null means no typed parameters are declared for injection. Priority -1 and extra -2147483648
    // match every other route table in this package.
    atlas.put("/virtualcharacter/api", RouteMeta.build(RouteType.PROVIDER, VirtualCharacterImpl.class, "/virtualcharacter/api", "virtualcharacter", null, -1, -2147483648));
  }
}
