package com.telvivia.eask.model;

/**
 * Element type of the message lists of SysMsgFragment and ReplyMsgFragment. Those fragments read
 * no member of it.
 */
public class Message2 {
}
