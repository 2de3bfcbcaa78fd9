package com.tencent.qcloud.tuikit.tuicontact.interfaces;

import com.tencent.qcloud.tuikit.tuicontact.bean.ContactItemBean;

import java.util.List;

/**
 * A view that shows a contact list and is told when it changes.
 */
public interface IContactListView {
    void onDataSourceChanged(List<ContactItemBean> dataSource);

    void onFriendApplicationChanged();
}
