/*
 * Wraps a Parse object of class FLTreasureSale that links a treasure to a buyer and a seller and
 * records whether the sale was accepted and when. The setters write pointers and fields into the
 * wrapped object and never save it. The buyer and seller setters run synchronous user queries, so
 * they must be called off the main thread.
 */
package com.pritaro.model;

import android.support.annotation.Nullable;

import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseUser;

import java.util.Date;

import org.json.JSONObject;

public class TreasureSale {

    private static final String KEY_ACCEPTED = "accepted";
    private static final String KEY_ACCEPTED_DATE = "acceptedDate";
    private static final String KEY_TREASURE = "treasure";
    private static final String KEY_BUYER = "buyer";
    private static final String KEY_SELLER = "seller";

    private final ParseObject mParseObject;

    public TreasureSale() {
        mParseObject = new ParseObject("FLTreasureSale");
    }

    public TreasureSale(ParseObject parseObject) {
        this.mParseObject = parseObject;
    }

    public void setIsAccepted(boolean isAccepted) {
        mParseObject.put(KEY_ACCEPTED, isAccepted);
    }

    public void setAcceptedDate(Date date) {
        mParseObject.put(KEY_ACCEPTED_DATE, date);
    }

    public void setNullAcceptedDate() {
        // Writes an explicit JSON null, so the column is cleared on save instead of being left
        // unchanged as it would be if the key were simply absent.
        mParseObject.put(KEY_ACCEPTED_DATE, JSONObject.NULL);
    }

    public void setTreasureId(String treasureId) {
        // Stores a pointer built from the id alone, without a query. A Treasure later read from it
        // has no loaded fields until it is fetched.
        mParseObject.put(KEY_TREASURE, ParseObject.createWithoutData("FLTreasure", treasureId));
    }

    public void setBuyerId(String buyerId) {
        try {
            // The user lookup blocks until the server answers. If it fails, the stack trace is
            // printed and the buyer field is left unchanged. setSellerId below behaves the same
            // way.
            mParseObject.put(KEY_BUYER, ParseUser.getQuery().get(buyerId));
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    public void setSellerId(String sellerId) {
        try {
            mParseObject.put(KEY_SELLER, ParseUser.getQuery().get(sellerId));
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    public boolean isAccepted() {
        return mParseObject.getBoolean(KEY_ACCEPTED);
    }

    public Date getAcceptedDate() {
        return mParseObject.getDate(KEY_ACCEPTED_DATE);
    }

    @Nullable
    public Treasure getTreasure() {
        ParseObject treasureParseObject = mParseObject.getParseObject(KEY_TREASURE);
        // Returns null when the sale has no treasure pointer. Otherwise it builds a new Treasure
        // wrapper on each call.
        return treasureParseObject != null ? new Treasure(treasureParseObject) : null;
    }

    public ParseUser getSeller() {
        return mParseObject.getParseUser(KEY_SELLER);
    }

    public ParseUser getBuyer() {
        return mParseObject.getParseUser(KEY_BUYER);
    }

    public ParseObject getParseObject() {
        return mParseObject;
    }
}
