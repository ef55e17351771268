/*
 * Serializable pair of a display name and an integer value for a card type.
 */
package com.gartetro.battery.star.bean;

import java.io.Serializable;

public class CardType implements Serializable {

    private static final long serialVersionUID = 1L;

    private String cardTypeName;
    private int  cardTypeValue;

    /**
     * The no-arg form leaves the name null and the value 0. The two-arg form sets both at once.
     */
    public CardType(){}
    public CardType(String cardTypeName, int cardTypeValue){
        this.cardTypeName = cardTypeName;
        this.cardTypeValue = cardTypeValue;
    }
    public String getCardTypeName() {
        return cardTypeName;
    }

    public void setCardTypeName(String cardTypeName) {
        this.cardTypeName = cardTypeName;
    }

    public int getCardTypeValue() {
        return cardTypeValue;
    }

    public void setCardTypeValue(int cardTypeValue) {
        this.cardTypeValue = cardTypeValue;
    }
}
