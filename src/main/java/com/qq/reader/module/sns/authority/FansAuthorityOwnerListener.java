/*
 * Handles only the delete (3) and edit (61) items for the comment's own author. It compares the
 * logged-in nickname, ignoring case, with UinUtil.decode of the author id, then either calls the
 * handle or shows a not-the-author toast. Other ids return false. Ids 3 and 61 return true even
 * when nobody is logged in and nothing happens.
 */
package com.qq.reader.module.sns.authority;

import android.os.Bundle;

import com.qq.reader.login.client.api.define.LoginManager;
import com.qq.reader.login.client.api.model.LoginUser;
import com.qq.reader.module.bookstore.qnative.page.impl.NativeServerPageOfReply;
import com.qq.reader.utils.UinUtil;
import com.qq.reader.view.ReaderToast;
import com.qq.reader.view.linearmenu.LinearBaseMenu;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;

class FansAuthorityOwnerListener
  implements LinearBaseMenu.OnLinearMenuListener
{
  FansAuthorityMenuHandle handle;

  @Override
  public boolean onMenuItemClick(int menuId, Bundle bundle)
  {
    String authorId = this.handle.config.authorId;
    // On a reply page, the reply's author is checked instead of the config's author.
    if ((this.handle.getCurrentPage() instanceof NativeServerPageOfReply))
      authorId = ((NativeServerPageOfReply)this.handle.getCurrentPage()).replyAuthorId;
    LoginUser loginUser = LoginManager.getLoginUser();
    String loginName = null;
    // loginName stays null when logged out, which skips both the action and the toast below.
    if (LoginManager.isLogin())
      loginName = loginUser.getNickname();
    if (menuId != 3)
    {
      if (menuId != 61)
        return false;
      if (loginName != null)
      {
        if (loginName.equalsIgnoreCase(UinUtil.decode(authorId)))
          this.handle.editComment(bundle);
        else
          ReaderToast.makeTextWithMessage(ReaderApplication.getApplicationImp(), ReaderApplication.getApplicationImp().getResources().getString(R.string.edit_comment_fail_msg_notauthor), 0).show();
      }
      return true;
    }
    if (loginName != null)
    {
      if (loginName.equalsIgnoreCase(UinUtil.decode(authorId)))
        this.handle.showDeleteDialog();
      else
        ReaderToast.makeTextWithMessage(ReaderApplication.getApplicationImp(), ReaderApplication.getApplicationImp().getResources().getString(R.string.del_comment_fail_msg_notauthor), 0).show();
    }
    return true;
  }
}
