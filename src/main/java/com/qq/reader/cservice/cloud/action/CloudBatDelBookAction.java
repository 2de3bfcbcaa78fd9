/*
 * Batch "batdel" request holding a list of BatDelBookInfo, plus an optional list of bookshelf
 * categories. Equality mirrors the batch add action: same method, type and resType, and the same
 * book ids in any order.
 */
package com.qq.reader.cservice.cloud.action;

import com.xx.reader.bookshelf.model.BookShelfBookCategory;

import java.util.ArrayList;
import java.util.List;

public class CloudBatDelBookAction extends CloudSyncSingleBookAction {
    private List< BookShelfBookCategory > categories;
    private List<BatDelBookInfo> bookInfos;
    /**
     * The parent receives book id -1, timestamp 1, type 0 and offset 0, and the info list is
     * stored by reference.
     */
    public CloudBatDelBookAction(List<BatDelBookInfo> bookInfos) {
        super(-1L, 1L, 0, 0L);
        this.method = "batdel";
        this.bookInfos = bookInfos;
        this.subType = 1;
    }

    /**
     * Checks the sizes first, then requires each id of this action to appear in the other; order
     * does not matter.
     */
    private boolean hasSameBookIds(CloudBatDelBookAction cloudSyncAction) {
        List<Long> ids = getBookIds();
        List<Long> otherIds = cloudSyncAction.getBookIds();
        if(this.bookInfos.size() != otherIds.size())
            return false;

        for(Long id : ids) {
            if(!otherIds.contains(id)) {
                return false;
            }
        }
        return true;
    }

    public List< BookShelfBookCategory > getCategories() {
        return categories;
    }

    /**
     * Once a list is held, a different list passed in is copied into it, so callers holding the
     * first list see the new contents. Passing null in that case makes addAll throw after the
     * clear. If nothing is held yet, or the same list is passed, the argument is stored as is.
     */
    public void setCategories( List< BookShelfBookCategory > categories ) {
        if (this.categories != null && this.categories != categories) {
            this.categories.clear();
            this.categories.addAll(categories);
        } else {
            this.categories = categories;
        }
    }

    @Override
    public boolean equals(Object obj) {
        if(this == obj)
            return true;
        if(obj == null)
            return false;

        if(!(obj instanceof CloudBatDelBookAction))
            return false;

        return this.method.equals(((CloudBatDelBookAction)obj).getMethod()) &&
                hasSameBookIds((CloudBatDelBookAction)obj) &&
                this.type == ((CloudBatDelBookAction)obj).getType() &&
                this.resType == ((CloudBatDelBookAction)obj).getSyncResType();
    }

    /**
     * A null bookInfos yields an empty list rather than throwing.
     */
    public List<Long> getBookIds() {
        List<Long> ids = new ArrayList<>();
        if(this.bookInfos != null) {
            for(int i=0; i<this.bookInfos.size(); i++) {
                ids.add(bookInfos.get(i).getBookId());
            }
        }
        return ids;
    }

    public List<BatDelBookInfo> getBookInfos() {
        return this.bookInfos;
    }
}
