/*
 * String holder for one card: its id, name and summary. TakeCardAdapter shows the name and
 * summary.
 */
package com.ralvitra.yxhz.data;

/**
 * 一个服务器下可领取的一种礼包卡
 */
public class TakeCardData {
	private String cardId;
	private String cardName;
	private String cardSummary;

	public String getCardId() {
		return cardId;
	}

	public void setCardId(String cardId) {
		this.cardId = cardId;
	}

	public String getCardName() {
		return cardName;
	}

	public void setCardName(String cardName) {
		this.cardName = cardName;
	}

	public String getCardSummary() {
		return cardSummary;
	}

	public void setCardSummary(String cardSummary) {
		this.cardSummary = cardSummary;
	}
}
