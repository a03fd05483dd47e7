/*
 * Plain holder for one TBL_MSG row. Apart from rowId, its fields map one-to-one to the columns
 * that MessageDatabase.insertMessage writes. All fields are strings that default to empty, so
 * toString prints '' rather than null unless a caller assigns null.
 */
package com.tms.sdk.log;

public class MessageItem {

    /**
     * Starts at "-1". insertMessage does not store it, since SQLite assigns _id.
     */
    public String rowId = "-1";
    public String userMsgId = "";
    public String msgGrpNm = "";
    public String appLink = "";
    public String iconName = "";
    public String msgId = "";
    public String pushTitle = "";
    public String pushMsg = "";
    public String pushImg = "";
    public String msgText = "";
    public String map1 = "";
    public String map2 = "";
    public String map3 = "";
    public String msgType = "";
    public String readYn = "";
    public String delYn = "";
    public String expireDate = "";
    public String regDate = "";
    public String msgGrpCd = "";

    /**
     * Prints every field in quotes, with rowId shown under the label id.
     */
    @Override
    public String toString() {
        return "Msg{" +
                "id='" + rowId + '\'' +
                ", userMsgId='" + userMsgId + '\'' +
                ", msgGrpNm='" + msgGrpNm + '\'' +
                ", appLink='" + appLink + '\'' +
                ", iconName='" + iconName + '\'' +
                ", msgId='" + msgId + '\'' +
                ", pushTitle='" + pushTitle + '\'' +
                ", pushMsg='" + pushMsg + '\'' +
                ", pushImg='" + pushImg + '\'' +
                ", msgText='" + msgText + '\'' +
                ", map1='" + map1 + '\'' +
                ", map2='" + map2 + '\'' +
                ", map3='" + map3 + '\'' +
                ", msgType='" + msgType + '\'' +
                ", readYn='" + readYn + '\'' +
                ", delYn='" + delYn + '\'' +
                ", expireDate='" + expireDate + '\'' +
                ", regDate='" + regDate + '\'' +
                ", msgGrpCd='" + msgGrpCd + '\'' +
                '}';
    }
}
