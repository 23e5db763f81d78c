/*
 * Five plain holders, one for each kind of challenge record: players, ranking rows, running
 * challenges, ended challenges with the user's place, and invitations. Each nested static class
 * has only private text fields with bean-style accessors. Callers fill them one field at a time
 * and read them back. None of the classes checks or converts a value, and none refers to another.
 */
package com.normelor.android.iohawk.bean;

/**
 * Challenge data as the server sends it, all values kept as text.
 */
public class ChallengeInfo {

    /** A player of a challenge (seeChallengeInfo userArr). */
    public static class ContestantBean {
        /**
         * Each field stays null until its setter runs, and its getter then returns that same
         * reference unchanged.
         */
        private String nickName, id, portraitUrl;

        public String getNickName() { return nickName; }
        public void setNickName(String nickName) { this.nickName = nickName; }
        public String getId() { return id; }
        public void setId(String id) { this.id = id; }
        public String getPortraitUrl() { return portraitUrl; }
        public void setPortraitUrl(String portraitUrl) { this.portraitUrl = portraitUrl; }
    }

    /** A row of a challenge's ranking (challengeScore userArr). */
    public static class RankingBean {
        /**
         * The numeric values score, carNumber and ranking are kept as text, so "10" sorts before
         * "9" when compared as strings; parse them before ordering rows.
         */
        private String nickName, id, portraitUrl, score, carNumber, ranking;

        /**
         * Returns the stored reference as it is, or null if setNickName was never called.
         */
        public String getNickName() { return nickName; }
        public void setNickName(String nickName) { this.nickName = nickName; }
        public String getId() { return id; }
        public void setId(String id) { this.id = id; }
        public String getPortraitUrl() { return portraitUrl; }
        public void setPortraitUrl(String portraitUrl) { this.portraitUrl = portraitUrl; }
        public String getScore() { return score; }
        public void setScore(String score) { this.score = score; }
        public String getCarNumber() { return carNumber; }
        public void setCarNumber(String carNumber) { this.carNumber = carNumber; }
        public String getRanking() { return ranking; }
        public void setRanking(String ranking) { this.ranking = ranking; }
    }

    /** A running challenge (allChallenge challengeArr). */
    public static class ChallengesBean {
        /**
         * The values longTime, count and surplusTime are stored exactly as received; no unit is
         * assumed or converted here, so any countdown or duration math happens where they are
         * read.
         */
        private String id, challengeType, initiatorId, initiatorName, longTime, count, surplusTime;

        public String getId() { return id; }
        public void setId(String id) { this.id = id; }
        public String getChallengeType() { return challengeType; }
        public void setChallengeType(String challengeType) { this.challengeType = challengeType; }
        public void setInitiatorId(String initiatorId) { this.initiatorId = initiatorId; }
        public String getInitiatorName() { return initiatorName; }
        public void setInitiatorName(String initiatorName) { this.initiatorName = initiatorName; }
        public void setLongTime(String longTime) { this.longTime = longTime; }
        public String getCount() { return count; }
        public void setCount(String count) { this.count = count; }
        /**
         * Returns the text set last, with no parsing, so an empty or non-numeric value comes back
         * as it is.
         */
        public String getSurplusTime() { return surplusTime; }
        public void setSurplusTime(String surplusTime) { this.surplusTime = surplusTime; }
    }

    /** An ended challenge with the user's place (allEndChallenge challengeArr). */
    public static class MyRanking {
        /**
         * The createTime value is kept exactly as received, so any date formatting belongs to the
         * code that shows it.
         */
        private String name, cid, challengeType, createTime, ranking;

        public String getName() { return name; }
        public void setName(String name) { this.name = name; }
        /**
         * Returns whatever setCid stored; no format is checked.
         */
        public String getCid() { return cid; }
        public void setCid(String cid) { this.cid = cid; }
        public String getChallengeType() { return challengeType; }
        public void setChallengeType(String challengeType) { this.challengeType = challengeType; }
        public String getCreateTime() { return createTime; }
        public void setCreateTime(String createTime) { this.createTime = createTime; }
        public String getRanking() { return ranking; }
        public void setRanking(String ranking) { this.ranking = ranking; }
    }

    /** An invitation into a challenge (addChallengeShow userArrs). */
    public static class ChallengeMessages {
        /**
         * The values id, cid and mid are three separate identifiers kept as given; this class
         * neither checks them nor relates them to each other.
         */
        private String nickName, id, cid, mid, challengeType, portraitUrl;

        public String getNickName() { return nickName; }
        public void setNickName(String nickName) { this.nickName = nickName; }
        public void setId(String id) { this.id = id; }
        public String getCid() { return cid; }
        public void setCid(String cid) { this.cid = cid; }
        public String getMid() { return mid; }
        public void setMid(String mid) { this.mid = mid; }
        /**
         * Returns the challenge type text as stored, so compare it with equals and not by
         * identity.
         */
        public String getChallengeType() { return challengeType; }
        public void setChallengeType(String challengeType) { this.challengeType = challengeType; }
        public String getPortraitUrl() { return portraitUrl; }
        public void setPortraitUrl(String portraitUrl) { this.portraitUrl = portraitUrl; }
    }
}
