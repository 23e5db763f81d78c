/*
 * Three text-only holders for friend records: friends as listed, users found by a search together
 * with their relation to the user, and users asking to be friends. Each nested static class
 * carries only private fields with getters and setters, which callers fill one field at a time.
 * None of them validates or converts a value, and a field that was never set reads null.
 */
package com.normelor.android.iohawk.bean;

/**
 * Friend data as the server sends it, all values kept as text.
 */
public class FriendsInfo {

    /** A friend (friend list, friend search, friends to invite). */
    public static class FriendsBean {
        /**
         * The birthday value is stored exactly as received; no date parsing or format check
         * happens here.
         */
        private String nickName, id, portraitUrl, birthday;

        public String getNickName() { return nickName; }
        public void setNickName(String nickName) { this.nickName = nickName; }
        public String getId() { return id; }
        public void setId(String id) { this.id = id; }
        public String getPortraitUrl() { return portraitUrl; }
        public void setPortraitUrl(String portraitUrl) { this.portraitUrl = portraitUrl; }
        public String getBirthday() { return birthday; }
        public void setBirthday(String birthday) { this.birthday = birthday; }
    }

    /** A user found to add, with the relation to the user ("1" pending, "3" friends). */
    public static class SearchBean {
        /**
         * The email value is kept only on search results; the other two holders have no such
         * field.
         */
        private String id, email, nickName, portraitUrl, friendStatus;

        public String getId() { return id; }
        public void setId(String id) { this.id = id; }
        public String getEmail() { return email; }
        public void setEmail(String email) { this.email = email; }
        public String getNickName() { return nickName; }
        public void setNickName(String nickName) { this.nickName = nickName; }
        public String getPortraitUrl() { return portraitUrl; }
        public void setPortraitUrl(String portraitUrl) { this.portraitUrl = portraitUrl; }
        /**
         * Returns the status text unchanged; compare it with equals against "1" or "3", and any
         * other value passes through as it is.
         */
        public String getFriendStatus() { return friendStatus; }
        public void setFriendStatus(String friendStatus) { this.friendStatus = friendStatus; }
    }

    /** A user asking to be friends. */
    public static class MessagesBean {
        private String nickName, id, portraitUrl;

        public String getNickName() { return nickName; }
        public void setNickName(String nickName) { this.nickName = nickName; }
        public String getId() { return id; }
        public void setId(String id) { this.id = id; }
        public String getPortraitUrl() { return portraitUrl; }
        public void setPortraitUrl(String portraitUrl) { this.portraitUrl = portraitUrl; }
    }
}
