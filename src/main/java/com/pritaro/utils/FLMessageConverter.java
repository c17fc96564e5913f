/*
 * Maps group messages and direct FLMessages onto one FLCustomMessage shape. A group message gives
 * its subject as the title and its body as the snippet, and isUnread is set from isRemoved(). A
 * direct message gives the sender's display name as the title and its text as the snippet, and the
 * source FLMessage stays attached.
 */
package com.pritaro.utils;

import com.pritaro.model.FLCustomMessage;
import com.pritaro.model.FLMessage;
import com.pritaro.model.GroupMessage;

import java.util.ArrayList;
import java.util.List;

public abstract class FLMessageConverter {

    public static List<FLCustomMessage> convertGroupMessage(List<GroupMessage> _message) {

        List<FLCustomMessage> customMessageList = new ArrayList<>();

        // The output keeps the input order with one entry per message; a null list throws during
        // the loop.
        for (GroupMessage message : _message) {
            FLCustomMessage customMessage = new FLCustomMessage();
            customMessage.messageId = message.getId();
            customMessage.createdAt = message.getCreatedDate();
            customMessage.isUnread = message.isRemoved();
            customMessage.snippet = message.getBody();
            customMessage.title = message.getSubject();
            customMessage.isGroupMessage = true;
            // Only the list variant copies the group info and sets isGroupMessage.
            customMessage.mGroupInfo = message.getGroupInfo();

            customMessageList.add(customMessage);
        }

        return customMessageList;
    }

    /**
     * This single-message variant sets neither isGroupMessage nor mGroupInfo, so those fields keep
     * FLCustomMessage's defaults.
     */
    public static FLCustomMessage convertGroupMessage(GroupMessage _message) {

        FLCustomMessage customMessage = new FLCustomMessage();
        customMessage.messageId = _message.getId();
        customMessage.createdAt = _message.getCreatedDate();
        customMessage.isUnread = _message.isRemoved();
        customMessage.snippet = _message.getBody();
        customMessage.title = _message.getSubject();

        return customMessage;
    }

    public static List<FLCustomMessage> convertFlMessage(List<FLMessage> _list) {

        List<FLCustomMessage> customMessageList = new ArrayList<>();

        for (FLMessage message : _list) {
            FLCustomMessage customMessage = new FLCustomMessage();
            customMessage.messageId = message.getId();
            customMessage.isUnread = message.isUnread();
            customMessage.createdAt = message.getCreatedDate();
            customMessage.snippet = message.getText();
            customMessage.isGroupMessage = false;
            customMessage.title = message.getFromDisplayName();
            // Keeps the source FLMessage on the converted item, which the group conversions do not
            // do.
            customMessage.setFLMessage(message);
            customMessageList.add(customMessage);
        }
        return customMessageList;
    }
}
