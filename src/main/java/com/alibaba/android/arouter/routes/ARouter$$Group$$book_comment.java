/*
 * Registers the comment detail and comment list fragments under the book_comment group, keyed by
 * path. The router fills the map from this method when a path in this group is first needed.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.xx.reader.bookcomment.detail.XXCommentDetailFragment;
import com.xx.reader.bookcomment.list.XXBookCommentListFragment;

import java.util.Map;

public class ARouter$$Group$$book_comment implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // Both entries carry the group name book_comment, the same key the root table maps to this
    // class.
    atlas.put("/book_comment/detail", RouteMeta.build(RouteType.FRAGMENT, XXCommentDetailFragment.class, "/book_comment/detail", "book_comment", null, -1, -2147483648));
    atlas.put("/book_comment/list", RouteMeta.build(RouteType.FRAGMENT, XXBookCommentListFragment.class, "/book_comment/list", "book_comment", null, -1, -2147483648));
  }
}
