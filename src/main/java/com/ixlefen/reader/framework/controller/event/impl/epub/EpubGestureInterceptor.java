/*
 * Routes gestures on EPUB pages to region actions for hyperlinks, images and preformatted blocks,
 * which init registers in one QEPubPageActionManager. onDown snapshots the page's element areas
 * into a shared list, and the later tap, scroll, fling and scroll-end callbacks test points
 * against that snapshot. Each handled callback also stores the page, so the action callbacks can
 * read its vertical offset or move its end offset. Link, annotation and image actions first go to
 * the optional rich-text listener, and otherwise the built-in behaviour runs: jumping in the book,
 * opening a browser, showing a popup or launching an image viewer.
 */
package com.ixlefen.reader.framework.controller.event.impl.epub;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PointF;
import android.net.Uri;
import android.view.View;

import androidx.annotation.Nullable;

import com.ixlefen.reader.engine.QTextPage;
import com.ixlefen.reader.engine.QTextPosition;
import com.ixlefen.reader.engine.epublib.QEPubPage;
import com.ixlefen.reader.framework.R;
import com.ixlefen.reader.framework.YWBookReader;
import com.ixlefen.reader.framework.controller.event.IGestureInterceptor;
import com.ixlefen.reader.framework.controller.event.MotionPointF;
import com.ixlefen.reader.framework.controller.event.impl.epub.view.PagePopupWindow;
import com.ixlefen.reader.framework.controller.event.impl.epub.view.PagePopupWindowOnClickListener;
import com.ixlefen.reader.framework.fileparse.epub.EPubSingleInput;
import com.ixlefen.reader.framework.pageinfo.EpubReadPageInfo;
import com.ixlefen.reader.framework.pageinfo.ReadPageInfo;
import com.ixlefen.reader.framework.utils.log.Logger;

import format.epub.ImageViewActivity;
import format.epub.action.ProcessHyperlinkRegionAction;
import format.epub.action.ProcessImageRegionAction;
import format.epub.action.ProcessPreBlockRegionAction;
import format.epub.action.QEPubPageActionManager;
import format.epub.common.bookmodel.OpfFileModel;
import format.epub.common.bookmodel.XHtmlFileModel;
import format.epub.view.ZLTextElementArea;
import format.epub.view.ZLTextElementAreaArrayList;
import format.epub.view.ZLTextImageElement;

import java.util.Vector;

public class EpubGestureInterceptor implements IGestureInterceptor {
    private static String logTag = "EpubGestureInterceptor";
    private Activity activity;
    /**
     * This snapshot is refilled only in onDown and reused by every later callback of the gesture,
     * so a tap with no preceding down is tested against the previous page's areas.
     */
    ZLTextElementAreaArrayList elementAreas = new ZLTextElementAreaArrayList();
    private YWBookReader bookReader;

    /**
     * Holds the last EPUB page passed to any handled callback and stays null until the first one.
     * The image callbacks read its offset, and the pre-block callback rewrites its end offset.
     */
    private EpubReadPageInfo pageInfo;

    /**
     * init adds its processes here in hyperlink, pre-block, image order, and adds none if it got a
     * null activity.
     */
    private final QEPubPageActionManager actionManager = new QEPubPageActionManager();

    /**
     * Created lazily by showPopupWindow and reset to null when the popup's hide link is clicked.
     */
    private PagePopupWindow popupWindow;

    /**
     * These optional hooks are consulted before the built-in action; returning true skips the
     * default for links, annotations and images.
     */
    @Nullable
    private IRichTextTagActionListener richTextListener;

    private void registerHyperlinkAction(final Context context, final ActionExecutor actionExecutor) {
        ProcessHyperlinkRegionAction processHyperlinkRegionAction = new ProcessHyperlinkRegionAction(new ProcessHyperlinkRegionAction.HyperLinkActionListener() {
            @Override
            public void onLinkOpen(String hyperlinkId) {
                Logger.warn(logTag, "tryOpenFootnote : " + hyperlinkId);
                // In-book links are followed only when the presenter's source is an
                // EPubSingleInput and a current page exists; otherwise the tap does nothing.
                if (bookReader != null && bookReader.getReadController().getPresenter() != null
                        && bookReader.getReadController().getPresenter().getSource() instanceof EPubSingleInput) {
                    EPubSingleInput input = (EPubSingleInput) bookReader.getReadController().getPresenter().getSource();
                    ReadPageInfo readPageInfo = bookReader.getViewController().getCurrentPageInfo();
                    OpfFileModel mEpubLibEpubModel = input.getOpfModel();
                    if (readPageInfo != null) {
                        // The current page's chapter id, narrowed to int, selects the XHTML model
                        // in which the link id is resolved; an unresolved id is ignored.
                        XHtmlFileModel xHtmlFileModel = input.getXHtmlModel((int) readPageInfo.getChapterId());
                        if (xHtmlFileModel != null) {
                            QTextPosition pos = ProcessHyperlinkRegionAction.resolveHyperlink(mEpubLibEpubModel, xHtmlFileModel, hyperlinkId);
                            if (pos != null) {
                                actionExecutor.jumpToPosition(pos);
                            }
                        }
                    }
                }

            }

            @Override
            public void onLinkClick(String url) {
                // 优先交给外部监听处理，未处理时用系统浏览器打开
                Logger.warn(logTag, "openInBrowser urlString : " + url);
                if (richTextListener != null && richTextListener.onOpenUrl(context, url)) {
                    return;
                }
                Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                browserIntent.setData(Uri.parse(url));
                // NEW_TASK lets startActivity run from a context that is not an Activity.
                browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(browserIntent);

            }
        });
        actionManager.addProcess(processHyperlinkRegionAction);
    }

    private void registerImageAction(final Activity activity, final ActionExecutor actionExecutor) {
        ProcessImageRegionAction processImageRegionAction = new ProcessImageRegionAction(new ProcessImageRegionAction.ImageActionListener() {
            @Override
            public void onImageTapped(ZLTextImageElement element, ZLTextElementArea area) {
                // Plain image taps only log.
                Logger.warn(logTag, "showOther element");
            }

            @Override
            public void onImageLink(ZLTextImageElement element, ZLTextElementArea area, String hyperlinkId) {
                Logger.warn(logTag, "showAnnotationStr : " + hyperlinkId);
                // dy is the stored page's vertical offset, or 0 before any page was seen. The
                // listener receives it, and the popup adds it to the area's top and bottom.
                int dy = 0;
                if (pageInfo != null) {
                    dy = pageInfo.getOffsetY();
                }
                if (richTextListener != null && richTextListener.onShowAnnotation(activity, dy, element, area, hyperlinkId)) {
                    return;
                }
                showPopupWindow(dy, element, area, hyperlinkId, actionExecutor);
            }

            @Override
            public void onImageAlt(ZLTextImageElement element, ZLTextElementArea area, String altStr) {
                Logger.warn(logTag, "showVideo element : " + altStr);
                // Video links have no built-in fallback, so without a listener they are only
                // logged.
                if (richTextListener != null) {
                    int dy = 0;
                    if (pageInfo != null) {
                        dy = pageInfo.getOffsetY();
                    }
                    richTextListener.onShowVideo(activity, dy, element, area, altStr);
                }
            }

            @Override
            public void onImageSource(ZLTextImageElement element, ZLTextElementArea area, String imageUrl) {
                Logger.warn(logTag, "showImage element : " + imageUrl);
                int dy = 0;
                if (pageInfo != null) {
                    dy = pageInfo.getOffsetY();
                }
                // Unless the listener handles it, the image opens in ImageViewActivity.
                if (richTextListener != null && richTextListener.onShowImage(activity, dy, element, area, imageUrl)) {
                    return;
                }
                openImageViewer(element, area, dy, activity);
            }
        });
        actionManager.addProcess(processImageRegionAction);
    }

    private void registerPreBlockAction(final ActionExecutor actionExecutor) {
        ProcessPreBlockRegionAction processPreBlockRegionAction = new ProcessPreBlockRegionAction(new ProcessPreBlockRegionAction.OnProBlockMoveListener() {
            @Override
            public void onMove(int disX, int disY) {
                // Only horizontally dominant moves count. The stored page's end offset shifts by
                // disX, e.g. 300 with disX -20 becomes 280, and the executor then refreshes that
                // page. This relies on an earlier callback having stored a page.
                if (Math.abs(disX) > Math.abs(disY)) {
                    Logger.warn(logTag, "ProcessPreBlockRegionAction onMove: disX=" + disX);
                    int pageEnd = pageInfo.getPageEndOffset();
                    pageEnd = pageEnd + disX;
                    pageInfo.setPageEndOffset(pageEnd);
                    actionExecutor.updatePageInfo(pageInfo);
                }
            }
        });
        actionManager.addProcess(processPreBlockRegionAction);
    }

    private void showPopupWindow(int dy, ZLTextImageElement element, ZLTextElementArea area, String annotationStr, ActionExecutor actionExecutor) {
        // The window is created once and reused until a "hide" click dismisses it and clears the
        // field. Position and text are set on every call, for the annotation just tapped.
        if (popupWindow == null) {
            popupWindow = new PagePopupWindow(activity, bookReader.getDrawStateManager());
            // The popup is sized from the draw state's page rect once, when it is created.
            popupWindow.setParentViewDate(bookReader.getDrawStateManager().getPageRect().getWidth(), bookReader.getDrawStateManager().getPageRect().getHeight());
        }
        // Only the vertical edges get dy; e.g. area top 100, bottom 140 and dy 30 place the box
        // from 130 to 170.
        popupWindow.setBaseRect((int) area.getLeft(), (int) area.getTop() + dy, (int) area.getRight(), (int) area.getBottom() + dy);
        popupWindow.setShowStr(element.annotation);
        popupWindow.show(actionExecutor.getView(), new PagePopupWindowOnClickListener() {
            @Override
            public void onLinkClick(String value) {
                // Any other link value leaves the popup showing.
                if ("hide".equals(value)) {
                    popupWindow.dismiss();
                    popupWindow = null;
                }
            }
        });
    }

    private void openImageViewer(ZLTextImageElement element, ZLTextElementArea area, int dy, Activity activity) {
        // intRect holds left, top, width and height; e.g. an area from 10,100 to 210,250 with dy
        // 30 gives 10, 138, 200, 188.
        int[] intRect = new int[4];
        intRect[0] = (int) area.getLeft();
        // 纵向位置与高度都补上 8 像素和页面偏移
        intRect[1] = ((int) area.getTop()) + 8 + dy;
        intRect[2] = ((int) area.getRight()) - ((int) area.getLeft());
        intRect[3] = ((int) area.getBottom()) - ((int) area.getTop()) + 8 + dy;

        Intent intent = new Intent();
        intent.setClass(activity, ImageViewActivity.class);
        intent.putExtra("EXTRA_IMAGE_VIEW_POSITION", intRect);
        // The rect travels under EXTRA_IMAGE_VIEW_POSITION, with the image url as the intent data.
        intent.setData(Uri.parse(element.url));
        activity.startActivity(intent);
        // Called right after startActivity so the fade animations apply to this transition.
        activity.overridePendingTransition(R.anim.popup_enter_alpha, R.anim.popup_exit_alpha);
    }

    @Override
    public boolean onDown(MotionPointF e, ReadPageInfo pageInfo) {
        if (pageInfo instanceof EpubReadPageInfo) {
            PointF point = e.getPointF();
            this.pageInfo = (EpubReadPageInfo) pageInfo;
            float x = point.x;
            float y = point.y;
            // The snapshot is cleared even when the page is not a QEPubPage, which leaves no areas
            // for the gesture; non-EPUB pages are ignored entirely.
            elementAreas.clear();
            QTextPage page = this.pageInfo.getPage();
            if (page instanceof QEPubPage) {
                ZLTextElementAreaArrayList tmpElementAreas = ((QEPubPage) page).getElementAreaList();
                elementAreas.addAll(tmpElementAreas);
            }
            actionManager.onTouchDown(x, y, elementAreas);
        }
        return false;
    }

    @Override
    public boolean onUp(MotionPointF e, ReadPageInfo pageInfo) {
        return false;
    }

    @Override
    public boolean onShowPress(MotionPointF e, ReadPageInfo pageInfo) {
        return false;
    }

    @Override
    public boolean onSingleTapUp(MotionPointF e, ReadPageInfo pageInfo, Vector<ReadPageInfo> chapterPageInfo) {
        if (pageInfo instanceof EpubReadPageInfo) {
            PointF point = e.getPointF();
            this.pageInfo = (EpubReadPageInfo) pageInfo;
            float x = point.x;
            float y = point.y;
            // Taps are tested against the areas captured at the last onDown.
            return actionManager.onTap(x, y, elementAreas);
        }
        return false;
    }

    @Override
    public boolean onLongPress(MotionPointF e, ReadPageInfo pageInfo) {
        return false;
    }

    @Override
    public boolean onScroll2(MotionPointF e1, MotionPointF e2, float distanceX, float distanceY, ReadPageInfo pageInfo) {
        if (pageInfo instanceof EpubReadPageInfo) {
            // Scroll and fling forward only the latest point from e2; distances and velocities are
            // not used.
            PointF point = e2.getPointF();
            this.pageInfo = (EpubReadPageInfo) pageInfo;
            return actionManager.onTouchMove(point, elementAreas, activity);
        }
        return false;
    }

    @Override
    public boolean onScrollEnd(MotionPointF e1, MotionPointF e2, ReadPageInfo pageInfo) {
        if (pageInfo instanceof EpubReadPageInfo) {
            PointF point = e2.getPointF();
            this.pageInfo = (EpubReadPageInfo) pageInfo;
            float x = point.x;
            float y = point.y;
            // The scroll counts as handled when actionManager reports an active region at its end
            // point.
            if (actionManager.hasActiveRegion(x, y, elementAreas)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onFling(MotionPointF e1, MotionPointF e2, float velocityX, float velocityY, ReadPageInfo pageInfo) {
        if (pageInfo instanceof EpubReadPageInfo) {
            PointF point = e2.getPointF();
            this.pageInfo = (EpubReadPageInfo) pageInfo;
            return actionManager.onTouchMove(point, elementAreas, activity);
        }
        return false;
    }

    @Override
    public boolean onFlingEnd(MotionPointF e1, MotionPointF e2, ReadPageInfo pageInfo) {
        return false;
    }

    @Override
    public boolean onDoubleTap(MotionPointF e, ReadPageInfo pageInfo) {
        return false;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionPointF e, ReadPageInfo pageInfo) {
        return false;
    }

    /**
     * These are host-side operations: the view that anchors the annotation popup, redrawing a
     * changed page, and jumping to a resolved link target.
     */
    public interface ActionExecutor {
        View getView();

        void updatePageInfo(ReadPageInfo pageInfo);

        void jumpToPosition(QTextPosition pos);
    }

    /**
     * 绑定页面、监听与执行器，并注册超链接、预格式块和图片的点击处理。
     */
    public void init(Activity activity, @Nullable IRichTextTagActionListener richTextListener, YWBookReader bookReader, ActionExecutor pdfGesturenExecutor) {
        this.activity = activity;
        this.bookReader = bookReader;
        this.richTextListener = richTextListener;
        // Call init before gestures arrive, since the callbacks read the fields it sets; with a
        // null activity, no region processes are added.
        if (activity != null) {
            registerHyperlinkAction(activity, pdfGesturenExecutor);
            registerPreBlockAction(pdfGesturenExecutor);
            registerImageAction(activity, pdfGesturenExecutor);
        }
    }
}
