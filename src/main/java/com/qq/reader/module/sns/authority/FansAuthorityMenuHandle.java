/*
 * Carries out moderation actions on one comment from a menu: marking it best, pinning or
 * hot-pinning it, locking the thread, banning its author, reducing its heat, deleting it and
 * opening its detail page. Each action builds a protocol task from the shared AuthorityConfig and
 * queues it on ReaderTaskHandler. The task's listener never touches the UI; it only posts a code
 * to the weak-reference handler. handleMessage then shows a toast, writes the new state into
 * AuthorityConfig and passes that same object to the AuthorityConfigReseter. The static helpers
 * add menu items gated by authority bits and store each item's current on/off state in its bundle,
 * which getAuthorityStatus reads back when the item is clicked.
 */
package com.qq.reader.module.sns.authority;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.appconfig.OldServerUrl;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.readertask.protocol.CommentDetailSetBanCommentTask;
import com.qq.reader.common.readertask.protocol.CommentDetailSetBestCommentTask;
import com.qq.reader.common.readertask.protocol.CommentDetailSetLockPostTask;
import com.qq.reader.common.readertask.protocol.CommentDetailSetTopTask;
import com.qq.reader.common.readertask.protocol.DelCommentTask;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.login.client.api.define.LoginManager;
import com.qq.reader.login.client.api.model.LoginUser;
import com.qq.reader.module.bookstore.qnative.fragment.NativePageFragmentOfClub;
import com.qq.reader.module.bookstore.qnative.fragment.NativePageFragmentOfReply;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.module.bookstore.qnative.page.impl.NativeServerPage;
import com.qq.reader.module.sns.fansclub.task.CommentDetailHotSetTopTask;
import com.qq.reader.module.sns.fansclub.task.CommentDetailReduceHeatTask;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.view.AlertDialog;
import com.qq.reader.view.BlueCircleBlackBGDialog;
import com.qq.reader.view.ReaderToast;
import com.qq.reader.view.linearmenu.LinearBaseMenu;
import com.qq.reader.view.linearmenu.LinearMenuOfBottom;
import com.tencent.util.WeakReferenceHandler;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask;
import com.ixlefen.component.rdm.RDM;
import com.ixlefen.component.task.ReaderTaskHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class FansAuthorityMenuHandle
  implements Handler.Callback
{
  /**
   * Host activity: it owns the dialogs and toasts, and after a delete it receives the result and
   * is finished.
   */
  private ReaderBaseActivity activity;
  /**
   * State of the comment being moderated. Every request is built from it, and handleMessage
   * updates it after each success. It is package-private so the menu listeners can read authorId.
   */
  AuthorityConfig config;
  /**
   * Every network listener posts its result code here, and the messages arrive in handleMessage
   * through the Callback this class implements.
   */
  private WeakReferenceHandler handler = new WeakReferenceHandler(this);
  /**
   * Created lazily by showLoadingDialog and then reused. Whether it is still showing decides if a
   * delete result is acted on.
   */
  private BlueCircleBlackBGDialog loadingDialog;
  /**
   * Supplies the current fragment and page. When it is null, getCurrentFragment and getCurrentPage
   * return fresh empty objects instead.
   */
  private FragPageGetter pageGetter;
  /**
   * Notified after each state change. It may be null, in which case notifyConfigReset does
   * nothing.
   */
  private AuthorityConfigReseter configReseter;

  /**
   * Treats a reply as success only when it parses and has a "code" key equal to 0. For example,
   * {"code":0} is true, while {} is false even though optInt alone would give 0. An empty or
   * malformed string is also false.
   */
  private boolean isSuccessJson(String json)
  {
    if (TextUtils.isEmpty(json))
      return false;
    try
    {
      JSONObject jsonObject = new JSONObject(json);
      if (jsonObject.has("code") && jsonObject.optInt("code") == 0)
        return true;
    }
    catch (Exception e)
    {
    }
    return false;
  }

  /**
   * Requests locking (true) or unlocking (false) of the thread. Success posts 12345005 or
   * 12345006, a rejected reply posts 12345011 and a connection error posts 12345010. The last two
   * have no case in handleMessage, so they end in its default branch.
   */
  final void lockPost(final boolean lock)
  {
    ReaderJSONNetTaskListener listener = new ReaderJSONNetTaskListener()
    {
      @Override
      public void onConnectionError(ReaderProtocolTask task, Exception e)
      {
        Message message = Message.obtain();
        message.what = 12345010;
        FansAuthorityMenuHandle.this.handler.sendMessage(message);
      }

      @Override
      public void onConnectionRecieveData(ReaderProtocolTask task, String json, long length)
      {
        Message message = Message.obtain();
        if (FansAuthorityMenuHandle.this.isSuccessJson(json))
        {
          if (lock)
            message.what = 12345005;
          else
            message.what = 12345006;
        }
        else
          message.what = 12345011;
        FansAuthorityMenuHandle.this.handler.sendMessage(message);
      }
    };
    CommentDetailSetLockPostTask task = new CommentDetailSetLockPostTask(listener, this.config.commentId, this.config.bookId, this.config.ctype, lock);
    ReaderTaskHandler.getInstance().addTask(task);
  }

  /**
   * Passes the shared config object itself, so the receiver sees every field handleMessage has
   * just changed.
   */
  private void notifyConfigReset()
  {
    if (this.configReseter != null)
      this.configReseter.onConfigReset(this.config);
  }

  /**
   * Sends the ban request with days set to -1, unlike the timed bans of 3 to 30 days from
   * createMenuListener.
   */
  final void banComment(boolean ban)
  {
    banCommentWithDays(ban, -1);
  }

  /**
   * Targets the comment's author rather than the comment: the request carries authorId and bookId,
   * and ctype is added afterwards as a string. Success posts 12345008 for a ban or 12345009 for a
   * lift.
   */
  private void banCommentWithDays(final boolean ban, int days)
  {
    ReaderJSONNetTaskListener listener = new ReaderJSONNetTaskListener()
    {
      @Override
      public void onConnectionError(ReaderProtocolTask task, Exception e)
      {
        Message message = Message.obtain();
        message.what = 12345010;
        FansAuthorityMenuHandle.this.handler.sendMessage(message);
      }

      @Override
      public void onConnectionRecieveData(ReaderProtocolTask task, String json, long length)
      {
        Message message = Message.obtain();
        if (FansAuthorityMenuHandle.this.isSuccessJson(json))
        {
          if (ban)
            message.what = 12345008;
          else
            message.what = 12345009;
        }
        else
          message.what = 12345011;
        FansAuthorityMenuHandle.this.handler.sendMessage(message);
      }
    };
    long bookId = this.config.bookId;
    CommentDetailSetBanCommentTask task = new CommentDetailSetBanCommentTask(listener, this.config.authorId, bookId, ban, days);
    task.setCtype(String.valueOf(this.config.ctype));
    ReaderTaskHandler.getInstance().addTask(task);
  }

  /**
   * Marks the comment as best or removes the mark. Success posts 12345003 or 12345004, and
   * handleMessage then also refreshes a reply fragment.
   */
  final void setBestComment(final boolean best)
  {
    ReaderJSONNetTaskListener listener = new ReaderJSONNetTaskListener()
    {
      @Override
      public void onConnectionError(ReaderProtocolTask task, Exception e)
      {
        Message message = Message.obtain();
        message.what = 12345010;
        FansAuthorityMenuHandle.this.handler.sendMessage(message);
      }

      @Override
      public void onConnectionRecieveData(ReaderProtocolTask task, String json, long length)
      {
        Message message = Message.obtain();
        if (FansAuthorityMenuHandle.this.isSuccessJson(json))
        {
          if (best)
            message.what = 12345003;
          else
            message.what = 12345004;
        }
        else
          message.what = 12345011;
        FansAuthorityMenuHandle.this.handler.sendMessage(message);
      }
    };
    CommentDetailSetBestCommentTask task = new CommentDetailSetBestCommentTask(listener, this.config.commentId, this.config.bookId, this.config.ctype, best);
    ReaderTaskHandler.getInstance().addTask(task);
  }

  /**
   * Hot-pins or unpins the comment. On success it first writes hottop 1 or 0 into the "comment"
   * object of the current page's JSON and saves the page to cache, then posts 6000019 or 6000020.
   */
  final void setHotTop(final boolean hotTop)
  {
    ReaderJSONNetTaskListener listener = new ReaderJSONNetTaskListener()
    {
      @Override
      public void onConnectionError(ReaderProtocolTask task, Exception e)
      {
        Message message = Message.obtain();
        message.what = 12345010;
        FansAuthorityMenuHandle.this.handler.sendMessage(message);
      }

      @Override
      public void onConnectionRecieveData(ReaderProtocolTask task, String json, long length)
      {
        Message message = Message.obtain();
        if (FansAuthorityMenuHandle.this.isSuccessJson(json))
        {
          try
          {
            JSONObject pageData = FansAuthorityMenuHandle.this.getCurrentPage().getJsonData();
            if (pageData != null)
            {
              JSONObject comment = pageData.optJSONObject("comment");
              if (comment != null)
              {
                if (hotTop)
                  comment.put("hottop", 1);
                else
                  comment.put("hottop", 0);
                FansAuthorityMenuHandle.this.getCurrentPage().saveToCache();
              }
            }
          }
          catch (Exception e)
          {
            // A cache-update failure is only logged. The success message is still sent, since
            // isSuccessJson has already passed.
            Logger.e("Twolevel setHotTop", e.getMessage());
          }
          if (hotTop)
            message.what = 6000019;
          else
            message.what = 6000020;
        }
        else
        {
          message.what = 12345011;
        }
        FansAuthorityMenuHandle.this.handler.sendMessage(message);
      }
    };
    CommentDetailHotSetTopTask task = new CommentDetailHotSetTopTask(listener, this.config.commentId, this.config.bookId, this.config.ctype, hotTop);
    ReaderTaskHandler.getInstance().addTask(task);
  }

  /**
   * Same flow as setHotTop, but for the "top" key and codes 12345001 and 12345002.
   */
  final void setTop(final boolean top)
  {
    ReaderJSONNetTaskListener listener = new ReaderJSONNetTaskListener()
    {
      @Override
      public void onConnectionError(ReaderProtocolTask task, Exception e)
      {
        Message message = Message.obtain();
        message.what = 12345010;
        FansAuthorityMenuHandle.this.handler.sendMessage(message);
      }

      @Override
      public void onConnectionRecieveData(ReaderProtocolTask task, String json, long length)
      {
        Message message = Message.obtain();
        if (FansAuthorityMenuHandle.this.isSuccessJson(json))
        {
          try
          {
            JSONObject pageData = FansAuthorityMenuHandle.this.getCurrentPage().getJsonData();
            if (pageData != null)
            {
              JSONObject comment = pageData.optJSONObject("comment");
              if (comment != null)
              {
                if (top)
                  comment.put("top", 1);
                else
                  comment.put("top", 0);
                FansAuthorityMenuHandle.this.getCurrentPage().saveToCache();
              }
            }
          }
          catch (Exception e)
          {
            Logger.e("Twolevel setTop", e.getMessage());
          }
          if (top)
            message.what = 12345001;
          else
            message.what = 12345002;
        }
        else
        {
          message.what = 12345011;
        }
        FansAuthorityMenuHandle.this.handler.sendMessage(message);
      }
    };
    CommentDetailSetTopTask task = new CommentDetailSetTopTask(listener, this.config.commentId, this.config.bookId, this.config.ctype, top);
    ReaderTaskHandler.getInstance().addTask(task);
  }

  /**
   * Does nothing unless a user is logged in with a non-null nickname. The confirm button shows the
   * loading dialog before calling deleteComment. That order matters, because the delete result is
   * acted on only while the dialog is still showing.
   */
  final void showDeleteDialog()
  {
    LoginUser loginUser = LoginManager.getLoginUser();
    if ((LoginManager.isLogin() ? loginUser.getNickname() : null) == null)
      return;
    new AlertDialog.Builder(this.activity).setIcon(R.drawable.alert_dialog_icon).setTitle(R.string.bookstand_menu_del).setMessage(R.string.bookclub_comment_delete_msg).setPositiveButton(R.string.bookclub_reply_delete, new DialogInterface.OnClickListener()
    {
      @Override
      public void onClick(DialogInterface dialog, int which)
      {
        FansAuthorityMenuHandle.this.showLoadingDialog();
        FansAuthorityMenuHandle.this.deleteComment();
        EventTrackAgent.trackDialogButtonClick(dialog, which);
      }
    }).setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener()
    {
      @Override
      public void onClick(DialogInterface dialog, int which)
      {
        EventTrackAgent.trackDialogButtonClick(dialog, which);
      }
    }).create().show();
  }

  /**
   * Uses the same login gate as showDeleteDialog. Confirm does not call reduceHeat directly; it
   * posts 6000017, so the request is started from handleMessage.
   */
  final void showReduceHeatDialog()
  {
    LoginUser loginUser = LoginManager.getLoginUser();
    if ((LoginManager.isLogin() ? loginUser.getNickname() : null) == null)
      return;
    new AlertDialog.Builder(this.activity).setIcon(R.drawable.alert_dialog_icon).setTitle("降低热度").setMessage("是否降低该书评热度？降低热度后，该书评不会进入热门，书评广场模块。").setPositiveButton("降低热度", new DialogInterface.OnClickListener()
    {
      @Override
      public void onClick(DialogInterface dialog, int which)
      {
        FansAuthorityMenuHandle.this.handler.sendEmptyMessage(6000017);
        EventTrackAgent.trackDialogButtonClick(dialog, which);
      }
    }).setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener()
    {
      @Override
      public void onClick(DialogInterface dialog, int which)
      {
        EventTrackAgent.trackDialogButtonClick(dialog, which);
      }
    }).create().show();
  }

  /**
   * Runs each posted code: it shows a toast, updates the matching AuthorityConfig field and calls
   * notifyConfigReset. It returns true for every code, including ones with no case.
   */
  @Override
  public boolean handleMessage(Message message)
  {
    switch (message.what)
    {
    case 6000011:
      // dismissLoadingDialog returns true only if the dialog was still up. If the user cancelled
      // it first, the success is dropped silently and the activity stays open.
      if (dismissLoadingDialog())
      {
        ReaderToast.makeTextWithMessage(ReaderApplication.getApplicationImp(), "书评已删除", 0).show();
        String commentId = this.config.commentId;
        Intent intent = new Intent();
        // Result code -1 is Activity.RESULT_OK. The extras give the caller the deleted comment id
        // and the value 2 under operation_commentcount_action.
        intent.putExtra("operation_comment_action", "operation_comment_action_del");
        intent.putExtra("operation_comment_id", commentId);
        intent.putExtra("operation_commentcount_action", 2);
        this.activity.setResult(-1, intent);
        this.activity.finish();
      }
      break;
    case 6000012:
      if (dismissLoadingDialog())
        ReaderToast.makeTextWithMessage(ReaderApplication.getApplicationImp(), "评论删除失败", 0).show();
      break;
    case 6000017:
      // notifyConfigReset runs right after the request is queued, before any reply arrives.
      // heatReduced is set only later, by 6000018.
      reduceHeat();
      notifyConfigReset();
      break;
    case 6000018:
      showToast("已降低热度");
      this.config.heatReduced = 1;
      notifyConfigReset();
      break;
    case 6000019:
      showToast("已热门置顶");
      this.config.hotTop = 1;
      notifyConfigReset();
      break;
    case 6000020:
      showToast("已取消热门置顶");
      this.config.hotTop = 0;
      notifyConfigReset();
      break;
    case 12345001:
      showToast("已置顶");
      this.config.top = 1;
      notifyConfigReset();
      break;
    case 12345002:
      showToast("已取消置顶");
      this.config.top = 0;
      notifyConfigReset();
      break;
    case 12345003:
      showToast("已设为精华书评");
      // Only a reply fragment is refreshed. The empty Fragment returned when pageGetter is null
      // fails the instanceof check.
      if ((getCurrentFragment() != null) && ((getCurrentFragment() instanceof NativePageFragmentOfReply)))
        ((NativePageFragmentOfClub)getCurrentFragment()).onUpdate();
      this.config.best = 1;
      notifyConfigReset();
      break;
    case 12345004:
      showToast("已取消精华书评");
      if ((getCurrentFragment() != null) && ((getCurrentFragment() instanceof NativePageFragmentOfReply)))
        ((NativePageFragmentOfClub)getCurrentFragment()).onUpdate();
      this.config.best = 0;
      notifyConfigReset();
      break;
    case 12345005:
      showToast("已锁帖");
      // Lock stores lockState 9 and unlock stores 6. These are the only values this class writes
      // to that field.
      this.config.lockState = 9;
      notifyConfigReset();
      break;
    case 12345006:
      showToast("已解锁");
      this.config.lockState = 6;
      notifyConfigReset();
      break;
    case 12345008:
      showToast("已禁言");
      this.config.banned = 1;
      notifyConfigReset();
      break;
    case 12345009:
      showToast("已解禁");
      this.config.banned = 0;
      notifyConfigReset();
      break;
    default:
      break;
    }
    return true;
  }

  // Checks whether the authority bit at the given position is set
  public static boolean hasAuthority(long authorities, int bit)
  {
    // Example: authorities 24 (binary 11000) with bit 4 gives mask 16, and 24 & 16 == 16, so the
    // result is true. With bit 2 the mask is 4 and 24 & 4 == 0, so the result is false. Java masks
    // a long shift count to 0 to 63, so bit 64 acts like bit 0.
    long mask = 1L << bit;
    return (authorities & mask) == mask;
  }

  /**
   * Adds the ban item (id 4) only for holders of authority bit 4. banStatus 1 shows labels[1] and
   * stores true; banStatus 0 shows labels[0] and stores false. Any other value stores false and
   * adds no item.
   */
  public static void addBanMenuItem(LinearBaseMenu menu, long authorities, int banStatus, Bundle bundle)
  {
    if (!hasAuthority(authorities, 4))
      return;
    bundle.putBoolean("authority_status", banStatus == 1);
    if (banStatus == 1)
      menu.addMenuItem(4, FansAuthorityConstant.authorities.get(Integer.valueOf(4)).labels[1], bundle);
    else if (banStatus == 0)
      menu.addMenuItem(4, FansAuthorityConstant.authorities.get(Integer.valueOf(4)).labels[0], bundle);
  }

  /**
   * Delete (id 3) is offered to holders of bit 3 or to the comment's author, and the bundle is
   * passed through unchanged.
   */
  public static void addDeleteMenuItem(LinearBaseMenu menu, long authorities, boolean isAuthor, Bundle bundle)
  {
    if ((hasAuthority(authorities, 3)) || (isAuthor))
      menu.addMenuItem(3, FansAuthorityConstant.authorities.get(Integer.valueOf(3)).labels[0], bundle);
  }

  public static boolean getAuthorityStatus(Bundle bundle)
  {
    // Bundle.getBoolean returns false when the key was never stored, as for items not added
    // through addBanMenuItem.
    return bundle.getBoolean("authority_status");
  }

  /**
   * Reports whether a visible dialog was closed. It returns false when the dialog was never
   * created, is already hidden, or cancelling it threw.
   */
  private boolean dismissLoadingDialog()
  {
    try
    {
      if ((this.loadingDialog != null) && (this.loadingDialog.isShowing()))
      {
        this.loadingDialog.cancel();
        return true;
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return false;
  }

  private void showToast(String text)
  {
    ReaderToast.makeTextWithMessage(this.activity, text, 0).show();
  }

  private void showLoadingDialog()
  {
    try
    {
      if (this.loadingDialog == null)
      {
        this.loadingDialog = new BlueCircleBlackBGDialog(this.activity);
        this.loadingDialog.setMessage(this.activity.getResources().getString(R.string.loading_tips));
        // Cancelable, so the user can close it, and a delete result that arrives afterwards is
        // then not shown (see handleMessage).
        this.loadingDialog.setCancelable(true);
      }
      if (!this.loadingDialog.isShowing())
        this.loadingDialog.show();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Deletes by bookId as a string, commentId and ctype. Success posts 6000011, and every other
   * outcome except code -100 posts 6000012.
   */
  private void deleteComment()
  {
    String bookId = String.valueOf(this.config.bookId);
    String commentId = this.config.commentId;
    int ctype = this.config.ctype;
    ReaderProtocolJSONTask task = new DelCommentTask(bookId, commentId, ctype);
    task.registerNetTaskListener(new ReaderJSONNetTaskListener()
    {
      @Override
      public void onConnectionError(ReaderProtocolTask task, Exception e)
      {
        FansAuthorityMenuHandle.this.handler.sendEmptyMessage(6000012);
      }

      @Override
      public void onConnectionRecieveData(ReaderProtocolTask task, String json, long length)
      {
        try
        {
          // Code -100 posts nothing, so the loading dialog stays up. A JSONException, for example
          // on an empty reply, is logged and posts the failure code.
          switch (new JSONObject(json).optInt("code"))
          {
          case -100:
            break;
          case 0:
            FansAuthorityMenuHandle.this.handler.sendEmptyMessage(6000011);
            break;
          default:
            FansAuthorityMenuHandle.this.handler.sendEmptyMessage(6000012);
          }
        }
        catch (JSONException e)
        {
          e.printStackTrace();
          FansAuthorityMenuHandle.this.handler.sendEmptyMessage(6000012);
        }
      }
    });
    ReaderTaskHandler.getInstance().addTask(task);
  }

  /**
   * For a non-null bundle it records a statistics event through RDM; a null bundle does nothing.
   */
  final void editComment(Bundle bundle)
  {
    if (bundle == null)
      return;
    bundle.getString("commentid");
    bundle.getString("PARA_TYPE_TOPIC_CONTENT");
    bundle.getInt("ctype");
    bundle.getLong("bid");
    RDM.stat("event_Z445", null, ReaderApplication.getApplicationImp());
  }

  /**
   * Reply code 0 posts 6000018, any other code posts 12345011 and a connection error posts
   * 12345010. A reply that fails to parse is only printed, so no message follows.
   */
  private void reduceHeat()
  {
    String commentId = this.config.commentId;
    long bookId = this.config.bookId;
    int ctype = this.config.ctype;
    CommentDetailReduceHeatTask task = new CommentDetailReduceHeatTask(true, String.valueOf(bookId), commentId, ctype, new ReaderJSONNetTaskListener()
    {
      @Override
      public void onConnectionError(ReaderProtocolTask task, Exception e)
      {
        FansAuthorityMenuHandle.this.handler.sendEmptyMessage(12345010);
      }

      @Override
      public void onConnectionRecieveData(ReaderProtocolTask task, String json, long length)
      {
        try
        {
          if (new JSONObject(json).optInt("code") != 0)
          {
            FansAuthorityMenuHandle.this.handler.sendEmptyMessage(12345011);
            return;
          }
          FansAuthorityMenuHandle.this.handler.sendEmptyMessage(6000018);
        }
        catch (JSONException e)
        {
          e.printStackTrace();
        }
      }
    });
    ReaderTaskHandler.getInstance().addTask(task);
  }

  /**
   * Builds the detail URL from config. For example, bookId 100, ctype 2 and commentId "abc" append
   * "bid=100&ctype=2&cid=abc" to COMMENT_DETAIL_URL. URLCenter then opens it, and any exception is
   * printed and ignored.
   */
  final void openCommentPage()
  {
    String commentId = this.config.commentId;
    long bookId = this.config.bookId;
    int ctype = this.config.ctype;
    String url = OldServerUrl.COMMENT_DETAIL_URL + "bid=" + bookId + "&ctype=" + ctype + "&cid=" + commentId;
    try
    {
      URLCenter.excuteURL(this.activity, url);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Never returns null: without pageGetter it returns a new, unattached Fragment, so callers'
   * instanceof checks simply fail.
   */
  private Fragment getCurrentFragment()
  {
    if (this.pageGetter != null)
      return this.pageGetter.getFragment();
    return new Fragment();
  }

  /**
   * Without pageGetter it returns a new anonymous NativeServerPage built with null. setTop and
   * setHotTop call this inside try blocks that catch any exception.
   */
  final NativeBasePage getCurrentPage()
  {
    if (this.pageGetter != null)
      return this.pageGetter.getPage();
    return new NativeServerPage(null) {
    };
  }

  /**
   * Handles the ban-duration menu: ids 110 to 113 ban for 3, 7, 15 and 30 days respectively. It
   * returns false for every id.
   */
  protected LinearBaseMenu.OnLinearMenuListener createMenuListener()
  {
    return new LinearBaseMenu.OnLinearMenuListener()
    {
      @Override
      public boolean onMenuItemClick(int menuId, Bundle bundle)
      {
        switch (menuId)
        {
        case 110:
          FansAuthorityMenuHandle.this.banCommentWithDays(true, 3);
          break;
        case 111:
          FansAuthorityMenuHandle.this.banCommentWithDays(true, 7);
          break;
        case 112:
          FansAuthorityMenuHandle.this.banCommentWithDays(true, 15);
          break;
        case 113:
          FansAuthorityMenuHandle.this.banCommentWithDays(true, 30);
          break;
        default:
          break;
        }
        return false;
      }
    };
  }

  /**
   * Reached from the ban item only when the author is not yet banned; lifting a ban skips this
   * menu and goes straight to banComment.
   */
  protected void showBanMenu()
  {
    if (this.activity == null)
      return;
    LinearMenuOfBottom bottomMenu = new LinearMenuOfBottom(this.activity);
    bottomMenu.addMenuItem(110, "禁言3天", null);
    bottomMenu.addMenuItem(111, "禁言7天", null);
    bottomMenu.addMenuItem(112, "禁言15天", null);
    bottomMenu.addMenuItem(113, "禁言30天", null);
    bottomMenu.setMenuListener(createMenuListener());
    bottomMenu.show();
  }

  public static abstract interface EditDelMoreMenuProvider
  {
  }

  /**
   * Holds both the request keys (bookId, commentId, ctype, authorId) and the current toggle
   * states. handleMessage sets the toggles to 1 or 0, and lockState to 9 or 6, after successful
   * replies.
   */
  public static class AuthorityConfig
  {
    String authorId;
    public int best;
    public int top;
    public int lockState;
    public int banned;
    public int hotTop;
    public int heatReduced;
    public long bookId;
    public String commentId;
    public int ctype;
  }

  /**
   * Called from notifyConfigReset with the shared config after each change that handleMessage
   * applies.
   */
  public static abstract interface AuthorityConfigReseter
  {
    public abstract void onConfigReset(FansAuthorityMenuHandle.AuthorityConfig config);
  }

  /**
   * Lets the owner expose its current fragment and page. setTop and setHotTop edit the page's JSON
   * in place.
   */
  public static abstract interface FragPageGetter
  {
    public abstract Fragment getFragment();

    public abstract NativeBasePage getPage();
  }
}
