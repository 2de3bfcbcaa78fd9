/*
 * Vote-item data holder whose public fields carry author, title, status, rank, vote count and
 * avatar, while its private string fields start out holding their own key names as text.
 */
package com.qq.reader.view.votedialogfragment;

public class VoteItemBean  {
    public String author;
    public String title;
    public int status;
    private String money = "money";
    private String mticket = "mticket";
    private String name = "name";
    private String imgUrl = "imgurl";
    private String applyType = "applyType";
    private String comment = "comment";
    private String activityContent = "activityContent";
    private String description = "description";
    private String activityId = "activityId";
    private boolean selected = false;
    public int rank;
    public int voteCount;

    public String avatar;
}
