package com.qq.reader.module.readpage.business.endpage.data.welfare;

/**
 * What the reader screen does when a welfare refresh finds the chapter unlocked: reopen the book after a
 * subscription of all chapters or after a month-ticket vote, or just tell the user.
 */
public interface WelfareRefreshListener {

    /** Every chapter is now subscribed; the book is reopened from the info's tag. */
    void allSubRefresh(WelfareRefreshInfo welfareRefreshInfo);

    /** The month-ticket welfare unlocked the chapter; the book is reopened from the info's tag. */
    void monthTicketRefresh(WelfareRefreshInfo welfareRefreshInfo);

    /** A message to show when the user comes back to the page. */
    void showBackToast(String content);
}
