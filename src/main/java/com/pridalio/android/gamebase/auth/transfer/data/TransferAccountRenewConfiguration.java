/*
 * Immutable choice of how to renew a transfer account. Because the constructor is private, it is
 * built only through the three static factories, each fixing its own mode and target pair. The
 * getters match the arguments RenewTransferAccountRequest takes for its payload.
 */
package com.pridalio.android.gamebase.auth.transfer.data;

/**
 * How to renew the transfer account.
 */
public final class TransferAccountRenewConfiguration {

    private final RenewalModeType renewalModeType;
    private final RenewalTargetType renewalTargetType;
    private final String accountId;
    private final String accountPassword;

    private TransferAccountRenewConfiguration(RenewalModeType renewalModeType, RenewalTargetType renewalTargetType,
                                              String accountId, String accountPassword) {
        this.renewalModeType = renewalModeType;
        this.renewalTargetType = renewalTargetType;
        this.accountId = accountId;
        this.accountPassword = accountPassword;
    }

    /**
     * The server makes the new values of the target.
     */
    public static TransferAccountRenewConfiguration newAutoRenewConfiguration(RenewalTargetType renewalTargetType) {
        // Both credentials stay null; for example, newAutoRenewConfiguration(PASSWORD) gives AUTO,
        // PASSWORD, null, null. The target is passed through as given, so a null target stays
        // null.
        return new TransferAccountRenewConfiguration(RenewalModeType.AUTO, renewalTargetType, null, null);
    }

    /**
     * A new password of the user's choice.
     */
    public static TransferAccountRenewConfiguration newManualRenewConfiguration(String accountPassword) {
        // The target is fixed to PASSWORD and the id is left null, since only the password is
        // replaced.
        return new TransferAccountRenewConfiguration(RenewalModeType.MANUAL, RenewalTargetType.PASSWORD, null, accountPassword);
    }

    /**
     * A new id and password of the user's choice.
     */
    public static TransferAccountRenewConfiguration newManualRenewConfiguration(String accountId, String accountPassword) {
        // The target is fixed to ID_PASSWORD. Neither value is checked for null or emptiness here.
        return new TransferAccountRenewConfiguration(RenewalModeType.MANUAL, RenewalTargetType.ID_PASSWORD, accountId, accountPassword);
    }

    public RenewalModeType getRenewalModeType() {
        return renewalModeType;
    }

    public RenewalTargetType getRenewalTargetType() {
        return renewalTargetType;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getAccountPassword() {
        return accountPassword;
    }

    @Override
    public String toString() {
        // The password is left out of the text, so logging this object shows no password.
        return "TransferAccountRenewConfiguration{mode=" + renewalModeType + ", target=" + renewalTargetType
                + ", accountId='" + accountId + "'}";
    }
}
