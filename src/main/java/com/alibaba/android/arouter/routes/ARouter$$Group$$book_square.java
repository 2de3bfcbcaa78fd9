/*
 * Fills ARouter's path table with the six fragment destinations of group "book_square" when that
 * group is loaded, and each entry names the fragment class to create for its path. Every entry
 * repeats its key as the path argument and uses "book_square" as its group. Every entry also
 * passes no parameter-type map, priority -1 and extra -2147483648.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.qq.reader.module.booksquare.post.commit.BookSquareCommitPostFragment;
import com.qq.reader.module.booksquare.post.list.BookSquareUserPostListFragment;
import com.qq.reader.module.booksquare.post.main.BookSquarePostMainFragment;
import com.qq.reader.module.booksquare.topic.commit.BookSquareCommitTopicFragment;
import com.qq.reader.module.booksquare.topic.list.BookSquareTopicListFragment;
import com.qq.reader.module.booksquare.topic.main.BookSquareTopicMainFragment;

import java.util.Map;

/**
 * Group "book_square": the book square's fragment routes (their @Route paths), which BookSquareBridge opens in
 * CommonPageFrameActivity through PAGE_FRAME_FRAGMENT_PATH.
 */
public class ARouter$$Group$$book_square implements IRouteGroup {
  /**
   * Writes into the router's shared path map. Map.put replaces any entry already under the same
   * path, so a path that another table also registers keeps whichever table loaded last.
   */
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // The key and the path argument must stay equal, and the group string must match the root
    // table's key, or the entry will not be reached through its group.
    atlas.put("/book_square/commit_post", RouteMeta.build(RouteType.FRAGMENT, BookSquareCommitPostFragment.class, "/book_square/commit_post", "book_square", null, -1, -2147483648));
    atlas.put("/book_square/commit_topic", RouteMeta.build(RouteType.FRAGMENT, BookSquareCommitTopicFragment.class, "/book_square/commit_topic", "book_square", null, -1, -2147483648));
    atlas.put("/book_square/post_main", RouteMeta.build(RouteType.FRAGMENT, BookSquarePostMainFragment.class, "/book_square/post_main", "book_square", null, -1, -2147483648));
    atlas.put("/book_square/topic_list", RouteMeta.build(RouteType.FRAGMENT, BookSquareTopicListFragment.class, "/book_square/topic_list", "book_square", null, -1, -2147483648));
    atlas.put("/book_square/topic_main", RouteMeta.build(RouteType.FRAGMENT, BookSquareTopicMainFragment.class, "/book_square/topic_main", "book_square", null, -1, -2147483648));
    atlas.put("/book_square/user_post_list", RouteMeta.build(RouteType.FRAGMENT, BookSquareUserPostListFragment.class, "/book_square/user_post_list", "book_square", null, -1, -2147483648));
  }
}
