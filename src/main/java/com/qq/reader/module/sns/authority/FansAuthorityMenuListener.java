/*
 * Routes clicks on moderation menu items to FansAuthorityMenuHandle. For toggles it reads the
 * item's stored authority_status and requests the opposite state; for example, a pinned comment
 * (true) calls setTop(false).
 */
package com.qq.reader.module.sns.authority;

import android.os.Bundle;

import com.qq.reader.view.linearmenu.LinearBaseMenu;

class FansAuthorityMenuListener
  implements LinearBaseMenu.OnLinearMenuListener
{
  FansAuthorityMenuHandle handle;

  @Override
  public boolean onMenuItemClick(int menuId, Bundle bundle)
  {
    boolean status = FansAuthorityMenuHandle.getAuthorityStatus(bundle);
    switch (menuId)
    {
    case 1:
      this.handle.setBestComment(!status);
      break;
    case 2:
      this.handle.setTop(!status);
      break;
    case 3:
      this.handle.showDeleteDialog();
      break;
    case 4:
      // An unbanned author (false) gets the duration menu, while a banned one is lifted at once
      // through banComment(false).
      if (!status)
        this.handle.showBanMenu();
      else
        this.handle.banComment(!status);
      break;
    case 6:
      this.handle.setHotTop(!status);
      break;
    case 7:
      this.handle.showReduceHeatDialog();
      break;
    case 8:
      this.handle.lockPost(!status);
      break;
    case 9:
      this.handle.openCommentPage();
      break;
    case 61:
      this.handle.editComment(bundle);
      break;
    default:
      break;
    }
    return false;
  }
}
