/*
 * Binds bookshelf marks into recycled list rows for a category's book list, reusing each row's
 * CategoryDetailListItem holder through the view tag. getView fills title, cover name, type tag
 * and private property, turns the row's checkbox on or off from the adapter's edit mode and
 * selected list, then starts a cover image load that falls back to a default cover on failure.
 * bindStatusText builds the one-line status string from the mark and its OnlineTag progress
 * record. setEditMode and setSelectedMarks only store state, which each row picks up on its next
 * getView.
 */
package com.qq.reader.module.bookshelf.sub.category;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.xx.reader.bookshelf.db.OnlineTagHandle;
import com.qq.reader.common.imageloader.YWImageOptionUtil;
import com.qq.reader.cservice.onlineread.OnlineTag;
import com.xx.reader.bookshelf.model.Mark;
import com.qq.reader.module.bookshelf.BooksAdapter;
import com.qq.reader.module.bookshelf.model.BookShelfNode;
import com.xx.reader.R;
import com.ixlefen.component.imageloader.YWImageLoader;
import com.ixlefen.component.imageloader.strategy.OnImageListener;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class CategoryBooksAdapter extends BooksAdapter
{
    /**
     * Held by reference from the caller, so later changes to that list show on the next bind; in
     * edit mode a row is checked when this list contains its Mark by equals, so it must not be
     * null while edit mode is on.
     */
    private ArrayList<Mark> selectedMarks = new ArrayList<>();
    // 10101: not in edit mode
    private int editMode = 10101;

    public CategoryBooksAdapter(Context context, List<BookShelfNode> objs)
    {
        super(context, objs);
    }

    /**
     * 设置编辑模式
     */
    public void setEditMode(int editMode)
    {
        this.editMode = editMode;
    }

    /**
     * 设置选中的书籍
     */
    public void setSelectedMarks(ArrayList<Mark> selectedMarks)
    {
        this.selectedMarks = selectedMarks;
    }

    @Override
    public View getView(ViewGroup parent, View convertView, int position, int state)
    {
        CategoryDetailListItem item;
        // A row is inflated only when no view is recycled, and its holder is stored as the tag so
        // recycled views reuse the same holder.
        if (null == convertView)
        {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.category_detail_list_item, null);
            item = new CategoryDetailListItem(convertView);
            convertView.setTag(item);
        }
        else
        {
            item = (CategoryDetailListItem) convertView.getTag();
        }

        // Positions must hold Mark instances, since the item is cast straight to Mark; a null item
        // leaves a recycled view showing its previous content.
        Mark mark = (Mark) getItemAt(position);
        if (mark != null)
        {
            // 标题
            item.setTitle(mark.getBookShortName());
            // 封面
            item.setCoverName(mark.getBookShortName());
            // tag
            item.setTypeTag(mark.getType());
            // 最新章节/阅读至哪一章
            bindStatusText(mark, item);
            // 编辑模式
            if (this.editMode == 10101)
            {
                item.setEditMode(false);
            }
            else
            {
                item.setEditMode(true);
                item.setChecked(selectedMarks.contains(mark));
            }

            item.setPrivateProperty(mark.getPrivateProperty());
            item.updateView();

            // Copied into finals because the anonymous listener can only capture effectively final
            // locals; the fallback cover uses the full book name, not the short name used for the
            // title.
            final String bookName = mark.getBookName();
            final CategoryDetailListItem holder = item;

            YWImageLoader.p(item.coverImage, mark.getImageURI(), YWImageOptionUtil.getInstance().bookStoreCoverConfig(),new OnImageListener()
            {
                @Override
                public void onFail(@NotNull String failReason)
                {
                    holder.showDefaultCover(bookName);
                }

                @Override
                public void a(@NotNull Drawable bitmapDrawable)
                {
                }
            });

        }
        return convertView;
    }

    /**
     * 最新章节、阅读至哪一章
     */
    private void bindStatusText(Mark mark, CategoryDetailListItem item)
    {
        String newestChapterName = mark.getLastUpdateChapter();
        String currentChapterName = mark.getLastReadChapterName();
        StringBuilder strBuilder = new StringBuilder();

        // Looked up by the decimal book id, but only used in the branch for marks that are not
        // type 1.
        OnlineTag onlineTag = OnlineTagHandle.getInstance().getTag(String.valueOf(mark.getBookId()));

        // Ids of zero or below skip the online tag entirely: percent read if ever opened,
        // otherwise 未读.
        if (mark.getBookId() > 0)
        {
            // A book never opened and without new content shows its author instead of progress.
            if (mark.getReadTime() > 0 || mark.hasNewContent())
            {
                // type 1: local book
                if (mark.getType() != 1 && onlineTag != null)
                {
                    int totalCount = onlineTag.getTotalChapterCount();
                    int curChapterId = onlineTag.getCurChapterId();
                    // 看到倒数第一章
                    if (totalCount == curChapterId)
                    {
                        // 完结
                        if (mark.getIsFinish() == 1)
                        {
                            if (mark.getType() == 8)
                            {
                                strBuilder.append("已听完整本");
                            }
                            else
                            {
                                strBuilder.append("已读完整本");
                            }
                        }
                        else
                        {
                            if (mark.getType() == 8)
                            {
                                strBuilder.append("听至最新");
                            }
                            else if (mark.getType() == 9)
                            {
                                strBuilder.append("读至最新");
                            }
                            else
                            {
                                strBuilder.append("读至最新");
                            }
                            if (!TextUtils.isEmpty(currentChapterName))
                            {
                                strBuilder.append(currentChapterName);
                            }
                        }
                    }
                    else
                    {
                        // Counts zero chapters read when the book was never opened; e.g. total 50
                        // and current 30 give 20章未读 if read and 50章未读 if not, and a current id
                        // above the total clamps the count to 0.
                        int readedCount = mark.getReadTime() <= 0 ? 0 : curChapterId;
                        int unReadCount = totalCount - readedCount;
                        strBuilder.append(unReadCount < 0 ? 0 : unReadCount);
                        if (mark.getType() == 8)
                        {
                            strBuilder.append("集未听");
                        }
                        else if (mark.getType() == 9)
                        {
                            strBuilder.append("话未读");
                        }
                        else
                        {
                            strBuilder.append("章未读");
                        }
                        // The newest chapter name is appended only for marks flagged with new
                        // content.
                        if (mark.hasNewContent() && !TextUtils.isEmpty(newestChapterName))
                        {
                            strBuilder.append("\u00b7更新至" + newestChapterName);
                        }
                    }
                }
                else
                {
                    // Type 1 marks, or marks with no online tag, fall back to the mark's percent
                    // string.
                    strBuilder.append(mark.getPercentStr());
                }
            }
            else
            {
                strBuilder.append(mark.getAuthor());
            }
        }
        else
        {
            if (mark.getReadTime() > 0)
            {
                strBuilder.append(mark.getPercentStr());
            }
            else
            {
                strBuilder.append("未读");
            }
        }

        item.setStatusText(strBuilder.toString());
    }

}
