/*
 * Holds one question and its reply as a plain mutable bean. Every field is private and reached
 * only through a matching getter and setter, with no validation, defaults or derived values. Times
 * are kept as strings exactly as set, so whoever fills or reads the object does any parsing or
 * formatting.
 */
package com.torralor.expert.model;

/**
 * 问题和回复
 */
public class QuizInfo {
	private String answer;
	private String answerer;
	private String askTime;
	private String asker;
	private String question;
	/**
	 * Identifiers, counts and status markers are primitive ints, so an unset one reads as 0 rather
	 * than null, and a caller cannot tell a missing value from an explicit 0.
	 */
	private int questionID;
	private int replyFlag;
	private int editFlag;
	private int flowerNum;
	private String replyTime;
	/**
	 * The numeric counterpart is stored apart from the string asker field, and nothing here keeps
	 * the two consistent.
	 */
	private int questUserID;
	private int questionReplyId;
	private int isShow;
	private int isPublic;
	
	public int getQuestUserID() {
		return questUserID;
	}
	public void setQuestUserID(int questUserID) {
		this.questUserID = questUserID;
	}
	public String getAnswer() {
		return answer;
	}
	public void setAnswer(String answer) {
		this.answer = answer;
	}
	public String getAnswerer() {
		return answerer;
	}
	public void setAnswerer(String answerer) {
		this.answerer = answerer;
	}
	public String getAskTime() {
		return askTime;
	}
	public void setAskTime(String askTime) {
		this.askTime = askTime;
	}
	public String getAsker() {
		return asker;
	}
	public void setAsker(String asker) {
		this.asker = asker;
	}
	public String getQuestion() {
		return question;
	}
	public void setQuestion(String question) {
		this.question = question;
	}
	public int getQuestionID() {
		return questionID;
	}
	public void setQuestionID(int questionID) {
		this.questionID = questionID;
	}
	public int getReplyFlag() {
		return replyFlag;
	}
	public void setReplyFlag(int replyFlag) {
		this.replyFlag = replyFlag;
	}
	public int getEditFlag() {
		return editFlag;
	}
	public void setEditFlag(int editFlag) {
		this.editFlag = editFlag;
	}
	public int getFlowerNum() {
		return flowerNum;
	}
	public void setFlowerNum(int flowerNum) {
		this.flowerNum = flowerNum;
	}
	public String getReplyTime() {
		return replyTime;
	}
	public void setReplyTime(String replyTime) {
		this.replyTime = replyTime;
	}
	public int getQuestionReplyId() {
		return questionReplyId;
	}
	public void setQuestionReplyId(int questionReplyId) {
		this.questionReplyId = questionReplyId;
	}
	public int getIsShow() {
		return isShow;
	}
	public void setIsShow(int isShow) {
		this.isShow = isShow;
	}
	public int getIsPublic() {
		return isPublic;
	}
	public void setIsPublic(int isPublic) {
		this.isPublic = isPublic;
	}
}
