/*
 * Adds the paragraph-comment reply fragment to the route map under /para_comment/detail.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.xx.reader.paracomment.reply.XXParaCommentReplyFragment;

import java.util.Map;

public class ARouter$$Group$$para_comment implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // Group para_comment matches the root key mapped to this class, so the router finds this entry
    // from that path.
    atlas.put("/para_comment/detail", RouteMeta.build(RouteType.FRAGMENT, XXParaCommentReplyFragment.class, "/para_comment/detail", "para_comment", null, -1, -2147483648));
  }
}
