/*
 * Splits a bottom row's left text on the middle dot into a linked list of pieces. The constructor
 * appends the left string to messageText and calls parseMessages, which builds a new list on each
 * call. Each node's id is the piece's position in the split, counted from 1, so empty pieces leave
 * gaps in the ids. toText joins the pieces back with the same dot.
 */
package com.qq.reader.module.bookstore.qnative.card.model;

import android.text.TextUtils;

public class SingleBookBottomWithRightTagLeftTextModel extends SingleBookBottomTwoRightTextModel {

    private LeftMessageLinkList messageList;
    private String messageText = "";

    public String getMessageText(){
        return messageText;
    }

    public LeftMessageLinkList getMessageList(){
        return messageList;
    }

    public SingleBookBottomWithRightTagLeftTextModel(int type, String leftStr, String firstRight, String secondRigh) {
        super(type, leftStr, firstRight, secondRigh);
        // Because messageText starts empty, a null leftStr is concatenated as the text null and
        // then parses as one piece.
        messageText+=leftStr;
        parseMessages();
    }

    /////////////////////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////// 左侧文本解析逻辑 //////////////////////////////////////////////
    /////////////////////////////////////////////////////////////////////////////////////////////
    public void parseMessages(){
        // Replaces null or empty text with an empty string so the split below always has input.
        if(TextUtils.isEmpty(messageText))
            messageText = "";

        // For example, "A·B" gives ["A","B"], and an empty text gives a single empty piece, which
        // the loop skips and so leaves an empty list.
        String[] messages = messageText.split("·");
        // split never returns null. It returns an empty array only when the text is nothing but
        // dots, such as "··". In that case no new list is built, and messageList keeps its earlier
        // value, which is null on the first parse.
        if(messages == null || messages.length == 0){
            return;
        }

        messageList = new LeftMessageLinkList();
        for(int i=0;i<messages.length;i++){
            if(TextUtils.isEmpty(messages[i]))
                continue;
            // The id is the index plus one, so "A··B" splits into ["A","","B"] and produces ids 1
            // and 3.
            messageList.add(i + 1,messages[i]);
        }
    }

    /**
     * Singly linked list that starts with a sentinel head node (id 0, empty text). Real entries
     * begin at head.next, and size counts them.
     */
    public static class LeftMessageLinkList{
        private LeftMessageNode head;
        private int size = 0;

        public LeftMessageLinkList(){
            head = new LeftMessageNode(0,"");
        }

        public String toText(){
            StringBuilder builder = new StringBuilder();
            if(isEmpty()){
                return "";
            }
            LeftMessageNode p = head.next;
            while(p != null){
                builder.append(p.text);
                builder.append("·");
                p = p.next;
            }
            // Drops the dot added after the last piece, so "A·B·" becomes "A·B". The isEmpty check
            // above guarantees at least one piece is present.
            builder.deleteCharAt(builder.length()-1);
            return builder.toString();
        }

        public boolean isEmpty(){
            // Treated as empty when either no entry has been counted or the sentinel has no
            // successor.
            if(size == 0 || head.next == null)
                return true;
            return false;
        }

        /**
         * Appends at the tail. Ids are not checked, so duplicates are kept.
         */
        public void add(int id,String text){
            if(isEmpty()){
                head.next = new LeftMessageNode(id,text);
                size+=1;
                return;
            }

            LeftMessageNode q = head;
            // Walks to the last node and links the new node after it. The walk then moves onto the
            // new node, whose next is null, so q becomes null and the loop ends.
            while(q != null){
                LeftMessageNode p = q.next;
                if(p == null){
                    q.next = new LeftMessageNode(id,text);
                }
                q = p;
            }
            size+=1;
        }

        /**
         * Unlinks only the first node whose id matches; any later node with the same id stays.
         */
        public void remove(int id){
            if(isEmpty())
                return;

            LeftMessageNode q = head;
            while(q != null){
                LeftMessageNode p = q.next;
                // When the end is reached without a match, the method returns before size is
                // decremented.
                if(p == null)
                    return;
                if(p.id == id) {
                    q.next = p.next;
                    break;
                }
                q = p;
            }
            size-=1;
        }

    }

    /**
     * Node holding an id, its text and the link to the next node.
     */
    public static class LeftMessageNode{
        private int id = 0;
        private String text = "";
        private LeftMessageNode next;

        public LeftMessageNode(int id, String text) {
            this.id = id;
            this.text = text;
        }
    }

    public static final int TAG_ORDER[] =
            {
                    1,
                    4,
                    3,
                    2
            };
}
