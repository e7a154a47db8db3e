/*
 * Sends transfer-account requests over the shared web socket and turns each reply into a typed
 * callback. Every public method builds a request stamped with the server API version and app id
 * from construction. It hands the socket a lambda that routes the reply to a static handler. Each
 * handler reports a transport error first, then a non-successful status through AuthErrors, and
 * only then parses the body; a parse failure becomes error code 4. Only renewal validates input
 * locally, through isValidRenewConfiguration, and it fails without any network call when the
 * password is rejected.
 */
package com.pridalio.android.gamebase.auth.transfer;

import com.pridalio.android.gamebase.GamebaseWebSocketManager;
import com.pridalio.android.gamebase.auth.AuthErrors;
import com.pridalio.android.gamebase.auth.data.AuthToken;
import com.pridalio.android.gamebase.auth.request.AskTransferAccountRequest;
import com.pridalio.android.gamebase.auth.request.IssueTransferAccountRequest;
import com.pridalio.android.gamebase.auth.request.RenewTransferAccountRequest;
import com.pridalio.android.gamebase.auth.request.TransferAccountWithIdPLoginRequest;
import com.pridalio.android.gamebase.auth.transfer.data.RenewalModeType;
import com.pridalio.android.gamebase.auth.transfer.data.RenewalTargetType;
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountInfo;
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountRenewConfiguration;
import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.JsonUtil;
import com.pridalio.android.gamebase.base.ValueObject;
import com.pridalio.android.gamebase.base.auth.AuthProviderConfiguration;
import com.pridalio.android.gamebase.base.auth.AuthProviderCredential;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.websocket.RequestInfo;
import com.pridalio.android.gamebase.protocol.ServerResponse;

import java.util.regex.Pattern;

public final class AuthTransferImpl implements AuthTransferApi {

    /**
     * Transport shared by all four requests; replies return through the lambdas given to its
     * request method.
     */
    private final GamebaseWebSocketManager webSocket;
    private final String serverApiVersion;
    private final String appId;
    /**
     * Whole-string character class of letters, digits and !@#$%^&*()_+-=~ repeated any number of
     * times, so an empty string also matches. The escaped hyphen is a literal, not a range.
     * "abc123!" matches, while "abc 123" fails on the space.
     */
    public static final String PASSWORD_PATTERN = "[a-zA-Z0-9!@#$%^&*()_+\\-=~]*";

    public AuthTransferImpl(GamebaseWebSocketManager webSocket, String serverApiVersion, String appId) {
        this.webSocket = webSocket;
        this.serverApiVersion = serverApiVersion;
        this.appId = appId;
    }

    @Override
    public void askTransferAccount(final String userId, final String accessToken, final AskCallback callback) {
        Logger.d("AuthTransfer", "askTransferAccount()");

        // No arguments are checked locally; userId and accessToken go into the request as given.
        AskTransferAccountRequest requestData = new AskTransferAccountRequest(userId, accessToken,
                serverApiVersion, appId);
        webSocket.request(requestData, (requestInfo, response, error) -> handleAskTransferAccountResult(callback, requestInfo, response, error));
    }

    @Override
    public void issueTransferAccount(final String userId, final String accessToken, final IssueCallback callback) {
        Logger.d("AuthTransfer", "issueTransferAccount()");

        IssueTransferAccountRequest requestData = new IssueTransferAccountRequest(userId, accessToken,
                serverApiVersion, appId);
        webSocket.request(requestData, (requestInfo, response, error) -> handleIssueTransferAccountResult(callback, requestInfo, response, error));
    }

    @Override
    public void renewTransferAccount(final String userId, final String accessToken, final TransferAccountRenewConfiguration renewConfiguration, final RenewCallback callback) {
        // All four values are read before validation, so renewConfiguration must be non-null.
        RenewalModeType renewalModeType = renewConfiguration.getRenewalModeType();
        RenewalTargetType renewalTargetType = renewConfiguration.getRenewalTargetType();
        String accountId = renewConfiguration.getAccountId();
        String accountPassword = renewConfiguration.getAccountPassword();

        Logger.d("AuthTransfer", "renewTransferAccount()");

        // Validation runs before any request is built, so a rejected password fails through the
        // callback with code 3 and nothing is sent.
        if (!isValidRenewConfiguration(renewConfiguration)) {
            callback.onFailure(null, GamebaseError.newErrorWithAppendMessage(
                    "com.pridalio.android.gamebase.auth.transfer.AuthTransfer",
                    3,
                    "The Account Password should be alphabet or number or one of the !@#$%^&*()_+-=."));
            return;
        }

        // accountPassword can reach this point as null only in AUTO mode, per
        // isValidRenewConfiguration.
        RenewTransferAccountRequest requestData = new RenewTransferAccountRequest(userId, accessToken,
                renewalModeType, renewalTargetType, accountId, accountPassword, serverApiVersion, appId);
        webSocket.request(requestData, (requestInfo, response, error) -> handleRenewTransferAccountResult(callback, requestInfo, response, error));
    }

    @Override
    public void requestTransferAccountWithIdpLogin(String accountId, String accountPassword,
                                                   AuthProviderConfiguration providerConfiguration, AuthProviderCredential providerCredential, IdpLoginCallback callback) {
        Logger.d("AuthTransfer", "requestTransferAccountWithIdpLogin()");

        // The identity-provider configuration and credential travel with the account id and
        // password in a single request, and none of them is checked locally.
        TransferAccountWithIdPLoginRequest requestData = new TransferAccountWithIdPLoginRequest(accountId, accountPassword,
                providerConfiguration, providerCredential, serverApiVersion, appId);
        webSocket.request(requestData,
                (requestInfo, response, error) -> handleTransferAccountWithIdpLoginResult(callback, requestInfo, response, error));
    }

    /**
     * The failure paths never parse the body, so onFailure gets null info. A non-successful status
     * is reported under the getTransferAccount name, not askTransferAccount.
     */
    private static void handleAskTransferAccountResult(AskCallback callback, RequestInfo requestInfo,
                                                       ServerResponse response, GamebaseException error) {
        if (error != null) {
            Logger.d("AuthTransfer", "askTransferAccount failed(" + error.toString() + ").");
            callback.onFailure(null, error);
            return;
        }

        // Reached only when error is null; from here the handler relies on response being present.
        if (!response.isSuccessful()) {
            String body = response.getBody();
            Logger.v("AuthTransfer", "Request askTransferAccount failed (" + body + ")");

            callback.onFailure(null,
                    AuthErrors.createError("com.pridalio.android.gamebase.auth.transfer.AuthTransfer",
                            "getTransferAccount", response));
            return;
        }

        try {
            // The body is read through getJsonObject and re-serialized by JsonUtil before
            // ValueObject maps it to TransferAccountInfo.
            String responseJson = JsonUtil.toJSONString(response.getJsonObject());
            TransferAccountInfo transferAccountInfo = ValueObject.fromJson(responseJson, TransferAccountInfo.class);
            callback.onSuccess(transferAccountInfo);
        } catch (Exception e) {
            Logger.e("AuthTransfer", "An exception occur when try to askTransferAccount : " + e.getMessage());
            // Any exception in this block becomes code 4, with the exception passed along to the
            // error.
            callback.onFailure(null, GamebaseError.newError("com.pridalio.android.gamebase.auth.transfer.AuthTransfer",
                    4, e));
        }
    }

    /**
     * Same order as the ask handler; a server failure is created under the issueTransferAccount
     * name.
     */
    private static void handleIssueTransferAccountResult(IssueCallback callback, RequestInfo requestInfo,
                                                         ServerResponse response, GamebaseException error) {
        if (error != null) {
            Logger.d("AuthTransfer", "issueTransferAccount failed(" + error.toString() + ").");
            callback.onFailure(null, error);
            return;
        }

        if (!response.isSuccessful()) {
            String body = response.getBody();
            Logger.v("AuthTransfer", "Request issueTransferAccount failed (" + body + ")");

            callback.onFailure(null,
                    AuthErrors.createError("com.pridalio.android.gamebase.auth.transfer.AuthTransfer",
                            "issueTransferAccount", response));
            return;
        }

        try {
            String responseJson = JsonUtil.toJSONString(response.getJsonObject());
            TransferAccountInfo transferAccountInfo = ValueObject.fromJson(responseJson, TransferAccountInfo.class);
            callback.onSuccess(transferAccountInfo);
        } catch (Exception e) {
            Logger.e("AuthTransfer", "An exception occur when try to issueTransferAccount : " + e.getMessage());
            callback.onFailure(null, GamebaseError.newError("com.pridalio.android.gamebase.auth.transfer.AuthTransfer",
                    4, e));
        }
    }

    /**
     * Same order again, under the renewTransferAccount name; a successful reply is mapped to
     * TransferAccountInfo just as for ask and issue.
     */
    private static void handleRenewTransferAccountResult(RenewCallback callback, RequestInfo requestInfo,
                                                         ServerResponse response, GamebaseException error) {
        if (error != null) {
            Logger.d("AuthTransfer", "renewTransferAccount failed(" + error.toString() + ").");
            callback.onFailure(null, error);
            return;
        }

        if (!response.isSuccessful()) {
            String body = response.getBody();
            Logger.v("AuthTransfer", "renewTransferAccount failed.(" + body + ").");

            callback.onFailure(null,
                    AuthErrors.createError("com.pridalio.android.gamebase.auth.transfer.AuthTransfer",
                            "renewTransferAccount", response));
            return;
        }

        try {
            String responseJson = JsonUtil.toJSONString(response.getJsonObject());
            TransferAccountInfo transferAccountInfo = ValueObject.fromJson(responseJson, TransferAccountInfo.class);
            callback.onSuccess(transferAccountInfo);
        } catch (Exception e) {
            Logger.e("AuthTransfer", "An exception occurred from renewTransferAccount : " + e.getMessage());
            callback.onFailure(null, GamebaseError.newError("com.pridalio.android.gamebase.auth.transfer.AuthTransfer",
                    4, e));
        }

    }

    /**
     * Login replies follow the same order, but the AuthToken is parsed straight from the raw body
     * instead of through getJsonObject.
     */
    private static void handleTransferAccountWithIdpLoginResult(IdpLoginCallback callback,
                                                                RequestInfo requestInfo, ServerResponse response,
                                                                GamebaseException error) {
        if (error != null) {
            Logger.d("AuthTransfer", "requestTransferAccountWithIdpLogin failed(" + error.toString() + ").");
            callback.onFailure(null, error);
            return;
        }

        if (!response.isSuccessful()) {
            String body = response.getBody();
            Logger.v("AuthTransfer", "requestTransferAccountWithIdpLogin failed.(" + body + ").");

            callback.onFailure(null,
                    AuthErrors.createError("com.pridalio.android.gamebase.auth.transfer.AuthTransfer",
                            "transferAccountWithIdPLogin", response));
            return;
        }

        try {
            AuthToken authToken = ValueObject.fromJson(response.getBody(), AuthToken.class);
            callback.onSuccess(authToken);
        } catch (Exception e) {
            Logger.e("AuthTransfer", "An exception occurred from requestTransferAccountWithIdpLogin : " + e.getMessage());
            callback.onFailure(null, GamebaseError.newError("com.pridalio.android.gamebase.auth.transfer.AuthTransfer",
                    4, e));
        }

    }

    /**
     * Skips the pattern check only when the password is null and the mode is AUTO; every other
     * combination must pass isValidPassword. For example, AUTO with null gives true, and AUTO with
     * "abc 1" gives false because of the space. A null password in any other mode gives false.
     */
    public boolean isValidRenewConfiguration(final TransferAccountRenewConfiguration renewConfiguration) {
        if (renewConfiguration.getAccountPassword() == null && renewConfiguration.getRenewalModeType() == RenewalModeType.AUTO) {
            return true;
        }
        return isValidPassword(renewConfiguration.getAccountPassword());
    }

    /**
     * Null is rejected before matching, and matches() requires the whole string to fit
     * PASSWORD_PATTERN. So "Pass-123" passes, while "Pass 123" fails on the space.
     */
    public boolean isValidPassword(final String accountPassword) {
        return accountPassword != null && Pattern.compile(PASSWORD_PATTERN).matcher(accountPassword).matches();
    }

}
