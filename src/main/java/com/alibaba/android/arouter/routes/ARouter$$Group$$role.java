/*
 * Adds the role privilege fragment to the route map under /role/role_privilege.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.xx.reader.ugc.role.privilege.XXRolePrivilegeFragment;

import java.util.Map;

public class ARouter$$Group$$role implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // Group role matches the root key mapped to this class, so the router finds this entry when
    // that path is requested.
    atlas.put("/role/role_privilege", RouteMeta.build(RouteType.FRAGMENT, XXRolePrivilegeFragment.class, "/role/role_privilege", "role", null, -1, -2147483648));
  }
}
