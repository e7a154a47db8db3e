/*
 * Exposes one long value read from the reply; it has no setter, so it is 0 on an instance not
 * filled from a reply.
 */
package com.pridalio.android.gamebase.auth.data;

import com.pridalio.android.gamebase.base.ValueObject;

/**
 * The reply to a temporary withdrawal: the account is withdrawn for good after the grace period
 * unless the withdrawal is cancelled.
 */
public class TemporaryWithdrawalInfo extends ValueObject {

    private long gracePeriodDate;

    /**
     * End of the grace period, in epoch milliseconds.
     */
    public long getGracePeriodDate() {
        return gracePeriodDate;
    }
}
