/*
 * Drives the account-transfer flow end to end against the SDK's test server. A guest logs in,
 * issues a transfer account, renews it automatically and then by hand, logs out, and uses the
 * transfer id and password under a different stored guest uuid to get the same user back. setUp
 * initializes the SDK before each test and tearDown closes it. The login and logout helpers come
 * from GamebaseAuthTest, and await turns each callback call into a Result that can be read right
 * away.
 */
package com.pridalio.android.gamebase;

import static com.pridalio.android.gamebase.GamebaseAuthTest.login;
import static com.pridalio.android.gamebase.GamebaseAuthTest.logout;
import static com.pridalio.android.gamebase.SdkTestSupport.await;
import static org.junit.Assert.*;

import com.pridalio.android.gamebase.GamebaseCore.AuthHelper;
import com.pridalio.android.gamebase.SdkTestSupport.Result;
import com.pridalio.android.gamebase.auth.data.AuthToken;
import com.pridalio.android.gamebase.auth.transfer.data.RenewalTargetType;
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountInfo;
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountRenewConfiguration;
import com.pridalio.android.gamebase.base.PreferencesUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AuthTransferTest {
    private SdkTestSupport sdk;

    @Before
    public void setUp() throws Exception {
        sdk = new SdkTestSupport();
        sdk.initialize();
    }

    @After
    public void tearDown() throws Exception {
        sdk.close();
    }

    /**
     * Wraps renewTransferAccount in await so the test can read code() when renewal fails and data
     * when it succeeds.
     */
    private static Result<TransferAccountInfo> renew(TransferAccountRenewConfiguration configuration) {
        return await(cb -> AuthHelper.renewTransferAccount(configuration, cb));
    }

    @Test
    public void issueRenewAndTransferToAnotherDevice() {
        String userId = login(sdk, "guest").data.getUserId();
        // Before anything is issued, querying the transfer account must fail with code 3999.
        assertEquals(3999, SdkTestSupport.<TransferAccountInfo>await(AuthHelper::queryTransferAccount).code());
        TransferAccountInfo issued = SdkTestSupport.<TransferAccountInfo>await(AuthHelper::issueTransferAccount).data;
        // A query made after issuing must return the id just issued, so issuing stores the account
        // for the logged-in user.
        assertEquals(issued.getAccountId(), SdkTestSupport.<TransferAccountInfo>await(AuthHelper::queryTransferAccount).data.getAccountId());

        // Automatic renewal with the PASSWORD target keeps the account id and replaces only the
        // password, as the next two assertions check.
        TransferAccountInfo auto = renew(TransferAccountRenewConfiguration.newAutoRenewConfiguration(RenewalTargetType.PASSWORD)).data;
        assertEquals(issued.getAccountId(), auto.getAccountId());
        assertNotEquals(issued.getAccountPassword(), auto.getAccountPassword());
        // The server call count is recorded so the check after the null-id renewal can show that
        // it fails with code 3 without sending anything.
        int calls = sdk.server.calls().size();
        assertEquals(3, renew(TransferAccountRenewConfiguration.newManualRenewConfiguration(null)).code());
        assertEquals(calls, sdk.server.calls().size());
        // Manual renewal with an explicit id and password replaces both, and the transfer below
        // uses this id.
        assertEquals("MYACCOUNT", renew(TransferAccountRenewConfiguration.newManualRenewConfiguration("MYACCOUNT", "pass!word1")).data.getAccountId());

        assertNull(logout(sdk).error);
        // Overwriting the stored guest uuid makes later logins come from another device's
        // identity, yet the transfer must still reach the original user.
        PreferencesUtil.putString(StorageKeys.guestUuid, "another-device");
        // The password from the automatic renewal was replaced by the manual one, so it is now
        // rejected with 3999.
        assertEquals(3999, SdkTestSupport.<AuthToken>await(cb -> AuthHelper.transferAccountWithIdPLogin("MYACCOUNT", auto.getAccountPassword(), cb)).code());
        Result<AuthToken> transferred = await(cb -> AuthHelper.transferAccountWithIdPLogin("MYACCOUNT", "pass!word1", cb));
        assertEquals(userId, transferred.data.getUserId());
        assertEquals("guest", AuthHelper.getLastLoggedInProvider());
        assertNull(logout(sdk).error);
        // After the transfer, a plain guest login under the new uuid must return the transferred
        // user id.
        assertEquals(userId, login(sdk, "guest").data.getUserId());
    }
}
