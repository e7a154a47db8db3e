/*
 * Sends the ticket's three fields to addMappingForcibly, the same API a forced AddMappingRequest
 * uses, but with the holder's token instead of IdP credentials.
 */
package com.pridalio.android.gamebase.auth.request;

import com.pridalio.android.gamebase.auth.mapping.data.ForcingMappingTicket;

/**
 * Forced mapping with the ticket of the "already mapped" reply.
 */
public final class AddMappingWithTicketRequest extends UserRequest {

    public static final String PRODUCT_ID = "auth";
    public static final String API_ID = "addMappingForcibly";

    public AddMappingWithTicketRequest(String userId, String accessToken, ForcingMappingTicket ticket, String version, String appId) {
        super(PRODUCT_ID, API_ID, userId, accessToken, version, appId);
        // ticket must be non-null, since its fields are read without a check.
        putPayload("idPCode", ticket.idPCode);
        putPayload("forcingMappingKey", ticket.forcingMappingKey);
        putPayload("mappedUserAccessToken", ticket.accessToken);
    }
}
