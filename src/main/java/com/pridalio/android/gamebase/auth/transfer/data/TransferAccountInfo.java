/*
 * Read-only holder of a transfer account's id, password and expiry. The class declares no setters
 * and no constructor, so nothing in it assigns the fields, and an unset expiry reads as 0.
 */
package com.pridalio.android.gamebase.auth.transfer.data;

import com.pridalio.android.gamebase.base.ValueObject;

/**
 * The account (id and password) with which another device can log in as this user.
 */
public class TransferAccountInfo extends ValueObject {

    private String accountId;
    private String accountPassword;
    private long expirationDate;

    public String getAccountId() {
        return accountId;
    }

    public String getAccountPassword() {
        return accountPassword;
    }

    /**
     * In epoch milliseconds.
     */
    public long getExpirationDate() {
        return expirationDate;
    }
}
