/*
 * Sent by its constant name as the renewalModeType payload value of RenewTransferAccountRequest.
 */
package com.pridalio.android.gamebase.auth.transfer.data;

/**
 * AUTO lets the server make the new password (and id); MANUAL sends the ones the user chose.
 */
public enum RenewalModeType {
    AUTO,
    MANUAL
}
