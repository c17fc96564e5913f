/*
 * Plain data holder for a message row. Callers set the public fields directly and can attach an
 * FLMessage through the accessor pair.
 */
package com.pritaro.model;

import java.util.Date;

public class FLCustomMessage {
    public String messageId;
    public String title;
    public String snippet;
    public boolean isHeader;
    public boolean isGroupMessage;
    public boolean isUnread;
    public boolean isTutorial;
    public Date createdAt;
    public GroupInfo mGroupInfo;

    private FLMessage mFLMessage;

    public FLMessage getFLMessage() {
        return mFLMessage;
    }

    public void setFLMessage(FLMessage FLMessage) {
        mFLMessage = FLMessage;
    }

}
